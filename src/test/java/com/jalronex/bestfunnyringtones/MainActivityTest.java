/*
 * Robolectric tests that drive the running app through its views and read state back from row
 * images, page texts and the shared preferences. They check the two pages and their rows. They
 * check that play toggles, switches, and resets when a sound completes or the activity pauses.
 * They also check how the "FAV" string of '#'-wrapped ids changes as hearts are pressed on either
 * page, including after the activity is recreated.
 */
package com.jalronex.bestfunnyringtones;

import static com.jalronex.bestfunnyringtones.Pages.ALL;
import static com.jalronex.bestfunnyringtones.Pages.FAVOURITES;
import static com.jalronex.bestfunnyringtones.Pages.image;
import static com.jalronex.bestfunnyringtones.Pages.names;
import static com.jalronex.bestfunnyringtones.Pages.page;
import static com.jalronex.bestfunnyringtones.Pages.prefs;
import static com.jalronex.bestfunnyringtones.Pages.row;
import static com.jalronex.bestfunnyringtones.Pages.rows;
import static com.jalronex.bestfunnyringtones.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** The two pages, playing, leaving the screen and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The row names of ids 0, 1 and 2, in list order.
	 */
	private static final String LOW = "Low Beep", MIDDLE = "Middle Beep", HIGH = "High Beep";

	@Test
	public void startShowsTwoPagesAndARowPerSoundWithALineUnderEach() {
		MainActivity activity = Launch.start();
		PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Ringtones", adapter.getPageTitle(0));
		assertEquals("Favourites", adapter.getPageTitle(1));

		View all = page(activity, ALL);
		assertEquals(Arrays.asList(LOW, MIDDLE, HIGH), names(all));
		ViewGroup list = (ViewGroup) rows(all).get(0).getParent();
		// Rows and separator lines alternate in the list, so each even child is a row and the
		// child after it is that row's line.
		for (int i = 0; i < list.getChildCount(); i += 2) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.soundText);
			assertEquals("fonts/MyriadPro-Cond_0.otf",
					shadowOf(name.getTypeface()).getFontDescription().getFamilyName());
			assertEquals(R.drawable.line, shadowOf(((ImageView) list.getChildAt(i + 1)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void playButtonPlaysStopsSwitchesAndResetsWhenTheSoundEnds() {
		View all = page(Launch.start(), ALL);
		clickPlay(all, LOW);
		assertPlaying(all, LOW, 0);
		// A second click on the playing row stops it, and "LAST" then reads -1.
		clickPlay(all, LOW);
		assertPlaying(all, null, -1);

		clickPlay(all, LOW);
		// Pressing another row while one is playing switches to it, so only High Beep shows pause.
		clickPlay(all, HIGH);
		assertPlaying(all, HIGH, 2);
		// The player reports 800 ms, so idling that long reaches the completion that resets the
		// row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launch.SOUND_MILLIS));
		assertPlaying(all, null, -1);
	}

	@Test
	public void favouritesPagePlaysAndResetsWhenTheSoundEnds() {
		// Stores ids 0 and 2, so the favourites page shows Low Beep and High Beep.
		prefs().edit().putString("FAV", "#0#2#").commit();
		View favourites = page(Launch.start(), FAVOURITES);
		clickPlay(favourites, HIGH);
		assertPlaying(favourites, HIGH, 2);
		clickPlay(favourites, HIGH);
		assertPlaying(favourites, null, -1);

		clickPlay(favourites, LOW);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launch.SOUND_MILLIS));
		assertPlaying(favourites, null, -1);
	}

	@Test
	public void leavingTheScreenStopsTheSound() {
		MainActivity activity = Launch.start();
		View all = page(activity, ALL);
		clickPlay(all, MIDDLE);
		// Only pause is called, without finishing, so the sound must stop at the pause step.
		new Instrumentation().callActivityOnPause(activity);
		assertPlaying(all, null, -1);
	}

	@Test
	public void favouriteOnTheAllPageIsStoredAndRebuildsTheFavouritesPage() {
		MainActivity activity = Launch.start();
		View all = page(activity, ALL);
		View favourites = page(activity, FAVOURITES);

		row(all, MIDDLE).findViewById(R.id.favBtn).performClick();
		assertEquals(R.drawable.fav_icon_on, image(row(all, MIDDLE), R.id.favBtn));
		// One favourite is stored as its id wrapped in '#', here 1 for Middle Beep.
		assertEquals("#1#", prefs().getString("FAV", null));
		assertEquals(Arrays.asList(MIDDLE), names(favourites));

		row(all, MIDDLE).findViewById(R.id.favBtn).performClick();
		assertEquals(R.drawable.fav_icon_off, image(row(all, MIDDLE), R.id.favBtn));
		// Removing the only favourite leaves the lone '#'.
		assertEquals("#", prefs().getString("FAV", null));
		assertEquals(Arrays.asList("No Favourites Added."), texts(favourites));

		// after the last is removed, "#" takes the next one without a second leading '#'
		row(all, HIGH).findViewById(R.id.favBtn).performClick();
		row(all, LOW).findViewById(R.id.favBtn).performClick();
		// From "#", adding 2 gives "#2#", and adding 0 then gives "#2#0#".
		assertEquals("#2#0#", prefs().getString("FAV", null));
		assertEquals("the stored order", Arrays.asList(HIGH, LOW), names(favourites));
	}

	@Test
	public void afterTurningThePhoneAFavouriteStillRebuildsTheFavouritesPage() {
		ActivityController<MainActivity> controller = Launch.controller();
		// Recreating rebuilds the activity with its restored page fragments, which reach it
		// through onAttachFragment.
		controller.recreate();
		MainActivity activity = controller.get();
		row(page(activity, ALL), MIDDLE).findViewById(R.id.favBtn).performClick();
		assertEquals(Arrays.asList(MIDDLE), names(page(activity, FAVOURITES)));
	}

	@Test
	public void unmarkingOnTheFavouritesPageRebuildsBothPages() {
		prefs().edit().putString("FAV", "#0#1#").commit();
		MainActivity activity = Launch.start();
		View all = page(activity, ALL);
		View favourites = page(activity, FAVOURITES);
		assertEquals(R.drawable.fav_icon_on, image(row(favourites, LOW), R.id.favBtn));

		// Pressing the heart on the favourites page unmarks Low Beep, and both pages must reflect
		// the change.
		row(favourites, LOW).findViewById(R.id.favBtn).performClick();
		assertEquals(Arrays.asList(MIDDLE), names(favourites));
		assertEquals("#1#", prefs().getString("FAV", null));
		assertEquals(R.drawable.fav_icon_off, image(row(all, LOW), R.id.favBtn));
		assertEquals(R.drawable.fav_icon_on, image(row(all, MIDDLE), R.id.favBtn));
	}

	@Test
	public void idsMatchOnlyWhole() {
		// Ids match only whole between '#' signs: "#12#" contains the digits 1 and 2 yet marks
		// neither row, and 12 lies past the three sounds.
		prefs().edit().putString("FAV", "#12#").commit();
		MainActivity activity = Launch.start();
		View all = page(activity, ALL);
		assertEquals(R.drawable.fav_icon_off, image(row(all, MIDDLE), R.id.favBtn));
		assertEquals(R.drawable.fav_icon_off, image(row(all, HIGH), R.id.favBtn));
		assertEquals("an id past the list shows nothing", Arrays.asList("No Favourites Added."),
				texts(page(activity, FAVOURITES)));
	}

	private static void clickPlay(View page, String name) {
		row(page, name).findViewById(R.id.playBtn).performClick();
	}

	/** Only the row named shows pause (none when null), and "LAST" holds the id. */
	private static void assertPlaying(View page, String name, int last) {
		for (View row : rows(page)) {
			boolean playing = ((TextView) row.findViewById(R.id.soundText)).getText().toString().equals(name);
			assertEquals(playing ? R.drawable.gtk_media_pause : R.drawable.gtk_media_play_ltr, image(row, R.id.playBtn));
		}
		// A missing "LAST" also reads -1, the default passed here.
		assertEquals(last, prefs().getInt("LAST", -1));
	}
}
