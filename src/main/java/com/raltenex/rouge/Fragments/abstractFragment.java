/*
 * Gives pager fragments two shared fields that are set at different lifecycle points, so a
 * subclass may use each one only after its setting step has run.
 */
package com.raltenex.rouge.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltenex.rouge.DatabaseHandler.SharedPreferencesHelper;

/**
 * Base of the pager's fragments: Remote Config is ready in onCreate, the local profile store
 * once super.onCreateView has run.
 */
public abstract class abstractFragment extends Fragment {

    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper is built from the context here, not in onCreate; a subclass that overrides
        // onCreateView must call super first, as FragmentActivityDatePicker does, or
        // sharedPreferencesHelper stays null.
        sharedPreferencesHelper = new SharedPreferencesHelper(getContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
