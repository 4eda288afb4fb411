/*
 * Supplies the four pages of a fragment pager, mapping positions 0 to 3 to the main, tiny class,
 * latest and personal information fragments. Each fragment is created the first time its position
 * is requested and then cached in a field, so later requests return the same instance. Because
 * getItemPosition returns POSITION_NONE, the pager treats every page as changed whenever the data
 * set is notified and asks getItem again, which hands back the cached fragment.
 */
package com.bririfen.cartech.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bririfen.cartech.fragment.LatestFragment;
import com.bririfen.cartech.fragment.MainFragment;
import com.bririfen.cartech.fragment.PersonalInformationFragment;
import com.bririfen.cartech.fragment.TinyClassFragment;

public class DefinedFragmentAdapter extends FragmentStatePagerAdapter {

	private static final int MAIN = 0;
	private static final int TINY_CLASS = 1;
	private static final int MESSAGE = 2;
	private static final int MY = 3;

	private MainFragment mainFragment;
	private TinyClassFragment tinyClassFragment;
	private LatestFragment latestFragment;
	private PersonalInformationFragment informationFragment;

	public DefinedFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// A position outside 0 to 3 matches no case and returns null.
		switch (position) {
		case MAIN:
			if (mainFragment == null) {
				mainFragment = new MainFragment();
			}
			fragment = mainFragment;
			break;
		case TINY_CLASS:
			if (tinyClassFragment == null) {
				tinyClassFragment = new TinyClassFragment();
			}
			fragment = tinyClassFragment;
			break;
		case MESSAGE:
			if (latestFragment == null) {
				latestFragment = new LatestFragment();
			}
			fragment = latestFragment;
			break;
		case MY:
			if (informationFragment == null) {
				informationFragment = new PersonalInformationFragment();
			}
			fragment = informationFragment;
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
