package com.raltenex.rouge.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raltenex.rouge.Fragments.FragmentAlternativesActivity;

/**
 * Two pages of FragmentAlternativesActivity. NUM_ITEMS must match the length of the title array.
 */
public class FragmentAlternativesAdapder extends FragmentPagerAdapter {
	private static int NUM_ITEMS = 2;
	private String[] title = { "Chaud-Chaud", "Toutes" };

	public FragmentAlternativesAdapder(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	// Returns total number of pages
	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				// This argument text differs from the tab title "Chaud-Chaud". The tab shows
				// title[position], not this string.
				return FragmentAlternativesActivity.newInstance(0, "Chaud chaud");
			case 1:
				return FragmentAlternativesActivity.newInstance(1, "Toutes");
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
