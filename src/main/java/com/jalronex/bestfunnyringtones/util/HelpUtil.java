package com.jalronex.bestfunnyringtones.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jalronex.bestfunnyringtones.R;
import com.jalronex.bestfunnyringtones.Sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Static helpers that list the bundled sounds and copy one of them out of the assets to set it as
 * a system tone.
 */
public class HelpUtil {

	private static List<Sound> bundledSounds = null;
	private static final String MIME_TYPE = "audio/mp3";
	private static final String[] ReservedChars = { " ", "|", "\\", "?", "*", "<", "\"", ":", ">", "+", "[", "]", "/", "'" };

	/**
	 * Call getBundledSounds first, or bundledSounds is still null here. With an empty list max is
	 * -1, nextInt(0) throws, and no index is possible. With 10 sounds this is nextInt(10), giving
	 * 0 to 9.
	 */
	public static int getRandomIndex() {
		int min = 0;
		int max;
		Random r = new Random();
		max = bundledSounds.size() - 1;
		return r.nextInt(max - min + 1) + min;
	}
	
	/**
	 * Returns a list of the assets available in this application
	 * @param context The context to use to find the assets
	 * @return A list of the available assets
	 */
	public static List<Sound> getBundledSounds(Context context) {
		// The list is built once and cached. Because a failed or empty listing still stores a
		// non-null list, it is never rebuilt.
		if (bundledSounds == null) {
			List<Sound> sounds = new ArrayList<Sound>();
			Sound tmpSound = null;
			int counter = 0;
			String[] soundsArray = context.getResources().getStringArray(R.array.sounds_array);
			String[] files = null;
			AssetManager manager = context.getAssets();
			try {
				// A listing error is swallowed and leaves files null, which yields an empty list.
				files = manager.list("soundfiles");
			} catch (Exception e) {
			}

			if (files != null) {
				for (String f : files) {
					tmpSound = new Sound();
					// Entries are named by position (sound1.mp3, sound2.mp3, ...), not by the
					// listed name f. Only the count of listed files matters.
					tmpSound.setSound("sound" + (counter+1) + ".mp3");
					tmpSound.setId(counter);
					// sounds_array must have at least as many entries as the soundfiles folder has
					// files, or this index runs past its end.
					tmpSound.setSoundName(soundsArray[counter]);
					sounds.add(tmpSound);
					counter++;
				}
			}
			bundledSounds = sounds;
		}
		return bundledSounds;
	}

	/**
	 * Each reserved character becomes "_". For example, "my tone?.mp3" becomes "my_tone_.mp3".
	 */
	private static String stripInvalidFileChars(String fileName) {
		for (String c : ReservedChars) {
			fileName = fileName.replace(c, "_");
		}
		return fileName;
	}
	
	/**
	 * Sets the notification based on the sound file name.
	 * @param context The context for this method
	 * @param soundResourceName The name of the asset to use 
	 * @param toneTitle The title of the tone
	 * @param downloadFolder The directory the tone file is copied to
	 * @throws Exception Whenever anything happens during the save process 
	 */
	public static void setNotificationTone(final Context context,
			String soundResourceName, final String toneTitle,
			final File downloadFolder) throws Exception {
		byte[] readData = new byte[1024];
		AssetFileDescriptor fileDescriptor = null;
		// Only the copied file gets the stripped name. The asset below is still opened by the raw
		// name.
		String fileName = stripInvalidFileChars(soundResourceName);

		if (!downloadFolder.exists()) {
			downloadFolder.mkdirs();
		}

		File toneFile = new File(downloadFolder, fileName);

		try {
			fileDescriptor = context.getResources().getAssets()
					.openFd("soundfiles/" + soundResourceName);
		} catch (FileNotFoundException e) {
			throw e;
		}

		try {
			FileInputStream fi = fileDescriptor.createInputStream();
			FileOutputStream fo = new FileOutputStream(toneFile);
			// Copies 1024 bytes at a time until read returns -1.
			int i = fi.read(readData);

			while (i != -1) {
				fo.write(readData, 0, i);
				i = fi.read(readData);
			}

			fo.close();
			// closing the stream closes the asset descriptor too
			fi.close();
		} catch (IOException io) {
			throw io;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, toneTitle);
		values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE);
		// This is read after the copy has finished, so it records the size of the written file.
		values.put(MediaStore.MediaColumns.SIZE, toneFile.length());
		values.put(MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.app_name));
		// Only IS_NOTIFICATION is true, so the entry is filed as a notification sound.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile
				.getAbsolutePath());
		// Any existing row for the same path is removed first, so repeated calls replace the entry
		// instead of adding another.
		context.getContentResolver().delete(uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { toneFile.getAbsolutePath() });
		
		// The newly inserted entry becomes the default notification sound.
		Uri newUri = context.getContentResolver().insert(uri, values);
		try {
			RingtoneManager.setActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_NOTIFICATION, newUri);
			Toast.makeText(context, "Notification set", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Sets the ringtone based on the sound file name.
	 * @param context The context for this method
	 * @param soundResourceName The name of the asset to use
	 * @param toneTitle The title of the tone
	 * @param downloadFolder The directory the tone file is copied to
	 * @throws Exception Whenever anything happens during the save process
	 */
	public static void setRingTone(final Context context,
			String soundResourceName, final String toneTitle,
			final File downloadFolder) throws Exception {
		byte[] readData = new byte[1024];
		AssetFileDescriptor fileDescriptor = null;
		// This follows the same copy, delete and insert steps as setNotificationTone. Only the
		// tone flags and the tone type differ.
		String fileName = stripInvalidFileChars(soundResourceName);

		if (!downloadFolder.exists()) {
			downloadFolder.mkdirs();
		}

		File toneFile = new File(downloadFolder, fileName);

		try {
			fileDescriptor = context.getResources().getAssets()
					.openFd("soundfiles/" + soundResourceName);
		} catch (FileNotFoundException e) {
			throw e;
		}

		try {
			FileInputStream fi = fileDescriptor.createInputStream();
			FileOutputStream fo = new FileOutputStream(toneFile);
			int i = fi.read(readData);

			while (i != -1) {
				fo.write(readData, 0, i);
				i = fi.read(readData);
			}

			fo.close();
			fi.close();
		} catch (IOException io) {
			throw io;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, toneTitle);
		values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE);
		values.put(MediaStore.MediaColumns.SIZE, toneFile.length());
		values.put(MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.app_name));
		// Only IS_RINGTONE is true, so the entry is filed as a ringtone.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile
				.getAbsolutePath());
		context.getContentResolver().delete(uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { toneFile.getAbsolutePath() });
		
		Uri newUri = context.getContentResolver().insert(uri, values);
		try {
			RingtoneManager.setActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(context, "Ringtone set", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Sets the alarm tone based on the sound file name.
	 * @param context The context for this method
	 * @param soundResourceName The name of the asset to use
	 * @param toneTitle The title of the tone
	 * @param downloadFolder The directory the tone file is copied to
	 * @throws Exception Whenever anything happens during the save process
	 */
	public static void setAlarmTone(final Context context,
			String soundResourceName, final String toneTitle,
			final File downloadFolder) throws Exception {
		byte[] readData = new byte[1024];
		AssetFileDescriptor fileDescriptor = null;
		// This follows the same copy, delete and insert steps as setNotificationTone. Only the
		// tone flags and the tone type differ.
		String fileName = stripInvalidFileChars(soundResourceName);
		
		if (!downloadFolder.exists()) {
			downloadFolder.mkdirs();
		}

		File toneFile = new File(downloadFolder, fileName);

		try {
			fileDescriptor = context.getResources().getAssets()
					.openFd("soundfiles/" + soundResourceName);
		} catch (FileNotFoundException e) {
			throw e;
		}

		try {
			FileInputStream fi = fileDescriptor.createInputStream();
			FileOutputStream fo = new FileOutputStream(toneFile);
			int i = fi.read(readData);

			while (i != -1) {
				fo.write(readData, 0, i);
				i = fi.read(readData);
			}

			fo.close();
			fi.close();
		} catch (IOException io) {
			throw io;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, toneTitle);
		values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE);
		values.put(MediaStore.MediaColumns.SIZE, toneFile.length());
		values.put(MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.app_name));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		// Only IS_ALARM is true, so the entry is filed as an alarm sound.
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile
				.getAbsolutePath());
		context.getContentResolver().delete(uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { toneFile.getAbsolutePath() });
		
		Uri newUri = context.getContentResolver().insert(uri, values);
		try {
			RingtoneManager.setActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_ALARM, newUri);
			Toast.makeText(context, "Alarm Tone set",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			throw e;
		}
	}
	
}
