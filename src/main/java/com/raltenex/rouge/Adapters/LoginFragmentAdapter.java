/*
 * Pager adapter that builds day-list fragments for positions 0 and 1 through
 * FragmentActivity.newInstance, each with a French title and a timestamp taken at call time. Other
 * positions get null.
 */
package com.raltenex.rouge.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raltenex.rouge.Fragments.FragmentActivity;

import java.util.Date;

public class LoginFragmentAdapter extends FragmentPagerAdapter {

	public LoginFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 0;
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {

		switch (position) {
			case 0:
				return FragmentActivity.newInstance(0,"Aujourd'hui",new Date().getTime());
			case 1:
				return FragmentActivity.newInstance(1,"Demain",new Date().getTime());
			default:
				return null;
		}
	}
}
