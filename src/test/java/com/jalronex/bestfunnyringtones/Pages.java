/*
 * Static lookups the tests use to reach the app's pages and rows. page() finds a pager page by the
 * tag FragmentPagerAdapter gives each fragment, and rows() walks that page's view tree for its
 * sound names. names(), row() and image() then read texts and icons from those rows.
 */
package com.jalronex.bestfunnyringtones;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helper: finds the pages, rows and images of the running app as a person sees them. */
final class Pages {

	/**
	 * Pager positions, as passed to page().
	 */
	static final int ALL = 0;
	static final int FAVOURITES = 1;

	static SharedPreferences prefs() {
		// The default preferences, where the tests read and seed "FAV" and "LAST".
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static View page(MainActivity activity, int position) {
		// The tag is "android:switcher:", the pager's id, ':' and the position. A page the adapter
		// has not built yet gives null here, and the call throws.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** The rows of a page, in the order shown. */
	static List<View> rows(View page) {
		List<View> rows = new ArrayList<View>();
		collect(page, rows);
		return rows;
	}

	static List<String> names(View page) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(page)) {
			names.add(((TextView) row.findViewById(R.id.soundText)).getText().toString());
		}
		return names;
	}

	/** Every text on a page, in the order shown. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static View row(View page, String name) {
		// A name that is not shown gives index -1, and get throws; if two rows share a name, the
		// first one is returned.
		return rows(page).get(names(page).indexOf(name));
	}

	/** The drawable resource an image of the row shows. */
	static int image(View row, int imageId) {
		return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	private static void collect(View view, List<View> rows) {
		if (view.getId() == R.id.soundText) {
			// A row is the parent of each view with the sound-name id, and the search does not
			// descend below a matching view.
			rows.add((View) view.getParent());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), rows);
			}
		}
	}
}
