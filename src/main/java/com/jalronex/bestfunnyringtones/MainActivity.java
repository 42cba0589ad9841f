/*
 * Hosts a two-page swipe screen, all sounds on page 0 and favourites on page 1. onCreate builds
 * both page fragments unless onAttachFragment has already picked up restored ones, links the two
 * to each other and gives the pager an adapter over them. Each callback then passes a change from
 * one page to the other page's updateList.
 */
package com.jalronex.bestfunnyringtones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The start: one screen with two pages, every sound and the favourites. It relays the changes of
 * one page to the other.
 */
public class MainActivity extends FragmentActivity implements OnRingtoneUpdateCallBack, OnFavUpdateCallBack {

	/**
	 * Its length is the page count, and its order matches getItem.
	 */
	private static final String[] TITLES = { "Ringtones", "Favourites" };

	private RingtonesActivity ringtoneFragment;
	private FavouriteRingtonesActivity favFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// after a rotation the pages come back through onAttachFragment
		if (ringtoneFragment == null) {
			ringtoneFragment = RingtonesActivity.newInstance(0);
			favFragment = FavouriteRingtonesActivity.newInstance(1);
		}
		// Both links are set again on every create, restored pages included, so the callbacks
		// below reach the live pages.
		ringtoneFragment.setFavFragment(favFragment);
		favFragment.setRingtoneFragment(ringtoneFragment);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The adapter calls this only for a page the fragment manager does not hold yet,
				// and it uses restored pages as they are.
				return position == 0 ? ringtoneFragment : favFragment;
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof RingtonesActivity) {
			ringtoneFragment = (RingtonesActivity) fragment;
		} else if (fragment instanceof FavouriteRingtonesActivity) {
			favFragment = (FavouriteRingtonesActivity) fragment;
		}
	}

	@Override
	public void callFavAct(String stringtoSaveFav) {
		// Reaches the favourites page through the link set in onCreate, not through the
		// favFragment field.
		ringtoneFragment.getFavFragment().updateList(stringtoSaveFav, this);
	}

	@Override
	public void callRingtoneAct(String stringtoSave) {
		favFragment.getRingtoneFragment().updateList(stringtoSave, this);
	}

	@Override
	public void onRingtoneStop() {
	}
}
