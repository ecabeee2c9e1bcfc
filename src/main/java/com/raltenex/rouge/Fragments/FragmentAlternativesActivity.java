/*
 * Carries a page index and a title in its arguments and adds no behaviour to the base fragment.
 */
package com.raltenex.rouge.Fragments;

import android.os.Bundle;

/**
 * A page of FragmentAlternativesAdapder, which no screen shows.
 */
public class FragmentAlternativesActivity extends abstractFragment {

    /**
     * Uses the same "someInt" and "someTitle" keys as FragmentActivityDatePicker.
     */
    public static FragmentAlternativesActivity newInstance(int page, String title) {
        FragmentAlternativesActivity fragment = new FragmentAlternativesActivity();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }
}
