/*
 * Feeds a tabbed pager five pages: a blog page, three day pages for today, tomorrow and the day
 * after, and a date-picker page. getItem builds each fragment fresh, with a localized title and,
 * for day pages, that day's epoch milliseconds. getPageTitle serves titles from an array that the
 * context constructor fills from string resources.
 */
package com.raltenex.rouge.Adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raltenex.rouge.Fragments.FragmentActivity;
import com.raltenex.rouge.Fragments.FragmentActivityDatePicker;
import com.raltenex.rouge.Fragments.FragmentBlogActivity;
import com.raltenex.rouge.R;

import java.util.Calendar;
import java.util.Date;

public class FragmentAdapder extends FragmentPagerAdapter {
	/**
	 * getCount reads this value, and because it is static it sets the page count of every
	 * instance. It must not exceed the five titles, or getPageTitle indexes past the array.
	 */
	public static int NUM_ITEMS = 5;
	private String[] title = { "Blog", "Aujourd'hui", "Demain", "Après-demain","Choisir une date" };
	Context context;

	public FragmentAdapder(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public FragmentAdapder(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);
		this.context = context;
		// Replaces the hard-coded defaults with resource strings, so tab titles follow the device
		// locale. getItem needs this context, which the one-argument constructor leaves unset.
		title = new String[]{
			context.getResources().getString(R.string.blog),
			context.getResources().getString(R.string.aujourdhui),
			context.getResources().getString(R.string.demain),
			context.getResources().getString(R.string.apres_demain),
			context.getResources().getString(R.string.choisir_une_date)
		};
	}

	// Returns total number of pages
	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {
		// Dates are recomputed on every call, so a page created after midnight gets the new day.
		Date today = new Date();
		Calendar tomorrow_calendar = Calendar.getInstance();
		tomorrow_calendar.setTime(today);
		// Calendar.add rolls over month and year ends; for example, 31 December plus 1 gives 1
		// January of the next year. getTime().getTime() then yields epoch milliseconds.
		tomorrow_calendar.add(Calendar.DATE, 1);

		Calendar after_tomorrow_calendar = Calendar.getInstance();
		after_tomorrow_calendar.setTime(today);
		after_tomorrow_calendar.add(Calendar.DATE, 2);

		switch (position) {
			case 0:
				return FragmentBlogActivity.newInstance(0,context.getResources().getString(R.string.blog));
			case 1:
				return FragmentActivity.newInstance(1,context.getResources().getString(R.string.aujourdhui),today.getTime());
			case 2:
				return FragmentActivity.newInstance(2,context.getResources().getString(R.string.demain),tomorrow_calendar.getTime().getTime());
			case 3:
				return FragmentActivity.newInstance(3,context.getResources().getString(R.string.apres_demain),after_tomorrow_calendar.getTime().getTime());
			case 4:
				return FragmentActivityDatePicker.newInstance(3,context.getResources().getString(R.string.choisir_une_date));
			default:
				return null;
		}
	}

	// Returns the page title for the top indicator
	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}

}
