/*
 * A pager page that holds a date picker set to today. Each date the user picks goes into one
 * Calendar, and the resulting Date is handed to the preview bottom sheet, which is shown on the
 * parent fragment manager.
 */
package com.raltenex.rouge.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetFragmentPrevisualization;
import com.raltenex.rouge.R;

import java.util.Calendar;

/**
 * The "choose a date" page: a chosen day opens the preview of every profile on that day, at the
 * current time of day as the other day pages use.
 */
public class FragmentActivityDatePicker extends abstractFragment {

    /**
     * Arguments go through setArguments so they survive the fragment being recreated.
     */
    public static FragmentActivityDatePicker newInstance(int page, String title) {
        FragmentActivityDatePicker fragment = new FragmentActivityDatePicker();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called first so the base class sets up sharedPreferencesHelper; this method then returns
        // its own inflated view.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_activity_date_picker, container, false);
        DatePicker datePicker = view.findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), (picker, year, month, dayOfMonth) -> {
            // Only the date fields change, so the hour stays as it was when the view was built:
            // built at 14:30, picking 3 March (month 2, zero-based) gives 3 March 14:30.
            calendar.set(year, month, dayOfMonth);
            BottomSheetFragmentPrevisualization.newInstance(calendar.getTime(), getContext()).show(getParentFragmentManager(), "previsualization");
        });
        return view;
    }
}
