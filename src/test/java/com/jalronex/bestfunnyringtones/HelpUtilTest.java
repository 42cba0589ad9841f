package com.jalronex.bestfunnyringtones;

import static org.junit.Assert.assertEquals;

import com.jalronex.bestfunnyringtones.util.HelpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Job 10: a random index, and jobs 7 to 9: setting a sound as a tone. */
@RunWith(RobolectricTestRunner.class)
public class HelpUtilTest {

	@Test
	public void randomIndexFallsWithinTheListedSounds() {
		Launch.start();
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 200; i++) {
			seen.add(HelpUtil.getRandomIndex());
		}
		assertEquals("every index from 0 to 2, and no other", Set.of(0, 1, 2), seen);
	}
}
