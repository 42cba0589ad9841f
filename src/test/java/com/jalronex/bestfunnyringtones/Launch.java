/*
 * Opens the app under Robolectric for the tests and for a look at the screen. controller()
 * registers the in-memory media store provider and a fixed sound length before it builds the
 * activity, so every caller of start() or controller() gets both. run() renders the window to a
 * PNG and prints each page's title with the texts on that page.
 */
package com.jalronex.bestfunnyringtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The host's part: Robolectric stands in for the phone, MediaStoreStandIn for its media store.
 * start() is how a run and the tests open the app; run() (mvn -q test -Dtest=Launch) draws the
 * screen to target/screen.png and prints the texts of each page's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Every sound lasts this long: Robolectric's player has no decoder to tell. */
	public static final int SOUND_MILLIS = 800;

	public static MainActivity start() {
		return controller().get();
	}

	/** Starts the app and hands back its controller, which can turn the phone. */
	public static ActivityController<MainActivity> controller() {
		// Each call registers a new provider, so the store starts empty and hands out ids from 1.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// Every data source reports 800 ms with no preparation delay, so a test can idle the
		// looper that long to reach the end of a sound.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
		// setup() takes the activity through create, start and resume, so the pages are laid out
		// by the time it returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void run() throws Exception {
		MainActivity activity = start();
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int position = 0; position < pager.getAdapter().getCount(); position++) {
			System.out.println(pager.getAdapter().getPageTitle(position) + ": "
					+ Pages.texts(Pages.page(activity, position)));
		}
	}
}
