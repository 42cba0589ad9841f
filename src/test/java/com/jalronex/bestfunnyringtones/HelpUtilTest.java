/*
 * Robolectric tests for HelpUtil as the running app uses it: a random sound index, and the three
 * options of a row's settings dialog. Each option test opens Middle Beep's dialog through
 * chooseOption. assertToneSet then checks the whole chain: the asset copied to the public folder,
 * one media store row for it with the right flag, the system setting naming that row, and the
 * toast. The failure test breaks the alarm folder and expects the error dialog on both pages.
 */
package com.jalronex.bestfunnyringtones;

import static com.jalronex.bestfunnyringtones.Pages.ALL;
import static com.jalronex.bestfunnyringtones.Pages.FAVOURITES;
import static com.jalronex.bestfunnyringtones.Pages.page;
import static com.jalronex.bestfunnyringtones.Pages.prefs;
import static com.jalronex.bestfunnyringtones.Pages.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jalronex.bestfunnyringtones.util.HelpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** A random index, and a row's settings dialog setting its sound as a tone. */
@RunWith(RobolectricTestRunner.class)
public class HelpUtilTest {

	@Test
	public void randomIndexFallsWithinTheListedSounds() {
		Launch.start();
		Set<Integer> seen = new HashSet<Integer>();
		// With three indices, 200 draws miss a given one with chance (2/3)^200, so an index absent
		// from the set is taken as never drawn.
		for (int i = 0; i < 200; i++) {
			seen.add(HelpUtil.getRandomIndex());
		}
		assertEquals("every index from 0 to 2, and no other", Set.of(0, 1, 2), seen);
	}

	@Test
	public void firstOptionSetsTheRingtone() throws Exception {
		MainActivity activity = Launch.start();
		chooseOption(page(activity, ALL), R.id.enableDisableRelative_options);
		assertToneSet(activity, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.AudioColumns.IS_RINGTONE,
				Settings.System.RINGTONE, "Ringtone set");
	}

	@Test
	public void secondOptionSetsTheNotificationSound() throws Exception {
		MainActivity activity = Launch.start();
		chooseOption(page(activity, ALL), R.id.editRelative_options);
		assertToneSet(activity, Environment.DIRECTORY_NOTIFICATIONS, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				Settings.System.NOTIFICATION_SOUND, "Notification set");
	}

	@Test
	public void thirdOptionOnTheFavouritesPageSetsTheAlarmTone() throws Exception {
		// Marks id 1 as a favourite, so Middle Beep has a row on the favourites page.
		prefs().edit().putString("FAV", "#1#").commit();
		MainActivity activity = Launch.start();
		chooseOption(page(activity, FAVOURITES), R.id.duplicateRelative_options);
		assertToneSet(activity, Environment.DIRECTORY_ALARMS, MediaStore.Audio.AudioColumns.IS_ALARM,
				Settings.System.ALARM_ALERT, "Alarm Tone set");
	}

	@Test
	public void settingTheSameSoundTwiceLeavesOneRow() throws Exception {
		MainActivity activity = Launch.start();
		chooseOption(page(activity, ALL), R.id.enableDisableRelative_options);
		// After a second choice the store must still hold one row for the file, so the earlier row
		// is replaced rather than added to.
		chooseOption(page(activity, ALL), R.id.enableDisableRelative_options);
		assertToneSet(activity, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.AudioColumns.IS_RINGTONE,
				Settings.System.RINGTONE, "Ringtone set");
	}

	@Test
	public void aFailureShowsNotAvailableOnTheScreenOfEitherPage() throws Exception {
		prefs().edit().putString("FAV", "#1#").commit();
		MainActivity activity = Launch.start();
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
		// With a plain file where the alarm folder should be, the copy into it fails and the error
		// dialog must appear.
		assertTrue("a file where the folder should be", folder.delete() && folder.createNewFile());
		for (int page : new int[] { ALL, FAVOURITES }) {
			chooseOption(page(activity, page), R.id.duplicateRelative_options);
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
			assertEquals("Sorry this functionality is not available on your device", shadowOf(shown).getMessage().toString());
			// a phone refuses a dialog that has no window token: one built on the application context
			assertNotNull(shown.getWindow().getAttributes().token);
			// Dismissed so that on the next page the isShowing check passes only if a new dialog
			// appears.
			shown.dismiss();
		}
	}

	/** Middle Beep's settings button, then the option. */
	private static void chooseOption(View page, int optionId) {
		row(page, "Middle Beep").findViewById(R.id.settingsBtn).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// The title names the row, which confirms that the dialog belongs to the row that was
		// clicked.
		assertEquals("Set \"Middle Beep\" as",
				((TextView) options.findViewById(R.id.alarmTimeLabelText_options)).getText().toString());
		options.findViewById(optionId).performClick();
	}

	private static void assertToneSet(MainActivity activity, String folder, String flag, String setting,
			String toast) throws Exception {
		File tone = new File(Environment.getExternalStoragePublicDirectory(folder), "sound2.mp3");
		// The copied file must match the bundled asset byte for byte.
		assertArrayEquals(activity.getAssets().open("soundfiles/sound2.mp3").readAllBytes(),
				Files.readAllBytes(tone.toPath()));

		// The table is derived from the file's path, and the query lists every row in it.
		Uri table = MediaStore.Audio.Media.getContentUriForPath(tone.getAbsolutePath());
		try (Cursor rows = activity.getContentResolver().query(table, null, null, null, null)) {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals(tone.getAbsolutePath(), rows.getString(rows.getColumnIndex(MediaStore.MediaColumns.DATA)));
			assertEquals("true", rows.getString(rows.getColumnIndex(flag)));
			assertEquals("Ringtones", rows.getString(rows.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
			long id = rows.getLong(rows.getColumnIndex(MediaStore.MediaColumns._ID));
			// The setting holds the table URI, a slash and the row id, for example table/1 for the
			// first row the provider hands out in a test.
			assertEquals(table + "/" + id, Settings.System.getString(activity.getContentResolver(), setting));
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
