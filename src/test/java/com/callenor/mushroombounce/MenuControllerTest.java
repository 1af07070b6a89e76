/*
 * Checks the level selector's walk over the level tables, and the controller mapping chosen per
 * host, both of which read static state. withTables swaps in test unlock flags and level codes of
 * the form world-stage and copies the saved tables back in a finally, so other tests see the
 * shipped tables; the mapping test does the same for the current platform.
 */
package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuControllerTest
{
	/** Puts 'unlocked' into the difficulty-1 table and "w-s" codes into levelCodes, runs the check, then puts the tables back. */
	private static void withTables(boolean[] unlocked, Runnable check)
	{
		// The copies are taken before any change, and the finally restores them even when the
		// check throws.
		boolean[] savedFlags = Config.difficulty1Levels.clone();
		String[] savedCodes = Config.levelCodes.clone();
		try
		{
			// Only the first 62 flags are overwritten; level i gets code (i/10+1)-(i%10+1), so
			// level 31 is "4-2".
			System.arraycopy(unlocked, 0, Config.difficulty1Levels, 0, 62);
			for (int i = 0; i < 62; i++) Config.levelCodes[i] = (i / 10 + 1) + "-" + (i % 10 + 1);
			check.run();
		} finally
		{
			System.arraycopy(savedFlags, 0, Config.difficulty1Levels, 0, savedFlags.length);
			System.arraycopy(savedCodes, 0, Config.levelCodes, 0, savedCodes.length);
		}
	}

	/**
	 * A selector on difficulty 1 with the given progress, its current level set last.
	 */
	private static LevelSelector selector(IntCsvArray progress, int level)
	{
		LevelSelector s = new LevelSelector();
		s.setProgress(progress);
		s.setDifficulty(1);
		s.setLevel(level);
		return s;
	}

	@Test
	public void nextAndPreviousSkipLockedLevelsAndWrapAround()
	{
		boolean[] unlocked = new boolean[62];
		// Every level except 0 and 30 is unlocked, and every level has progress 100.
		for (int i = 1; i < 62; i++) unlocked[i] = i != 30;
		withTables(unlocked, () -> {
			IntCsvArray done = new IntCsvArray();
			for (int i = 0; i < 62; i++) done.setValue(i, 100);
			LevelSelector s = selector(done, 29);
			// From 29 the next unlocked level is 31, skipping 30; its code "4-2" gives world 4,
			// stage 2.
			assertTrue(s.selectNext());
			assertEquals(31, s.getLevel());
			assertEquals(4, s.getWorld());
			assertEquals(2, s.getStage());
			assertTrue(s.selectPrevious());
			assertEquals(29, s.getLevel());
			// From the last level, 61, next wraps to 1, since level 0 is locked.
			s = selector(done, 61);
			assertTrue(s.selectNext());
			assertEquals(1, s.getLevel());
			// back from the first level past the locked level 0 wraps to the last one
			assertTrue(s.selectPrevious());
			assertEquals(61, s.getLevel());
		});
	}

	@Test
	public void aLevelOpensOnlyWhenTheUnlockedLevelBeforeItIsCleared()
	{
		boolean[] unlocked = new boolean[62];
		// Only odd levels are unlocked, and only level 1 has progress.
		for (int i = 1; i < 62; i++) unlocked[i] = i % 2 == 1;
		withTables(unlocked, () -> {
			IntCsvArray progress = new IntCsvArray();
			progress.setValue(1, 50);
			LevelSelector s = selector(progress, 1);
			// Level 3 opens because level 1 before it is cleared; from 3, next wraps back to 1,
			// since 3 has no progress to open 5.
			assertTrue(s.selectNext());
			assertEquals(3, s.getLevel());
			assertTrue(s.selectNext());
			assertEquals(1, s.getLevel());
			assertFalse(s.allCompleted());
			// With progress 1 on levels 1 to 60, allCompleted turns true.
			for (int i = 1; i <= 60; i++) progress.setValue(i, 1);
			assertTrue(s.allCompleted());
		});
	}

	@Test
	public void theHostPicksTheControllerLayoutAndOtherHostsTakeTheFallback()
	{
		// PlatformInfo.current is static; the saved value is put back in the finally.
		Platform saved = PlatformInfo.current;
		try
		{
			PlatformInfo.current = Platform.Windows;
			ControllerMapping windows = new ControllerMapping(ControllerType.Ouya);
			PlatformInfo.current = Platform.Linux;
			ControllerMapping linux = new ControllerMapping(ControllerType.Ouya);
			PlatformInfo.current = Platform.Other;
			ControllerMapping other = new ControllerMapping(ControllerType.Ouya);
			// An Ouya pad on Windows takes buttons 0, 8 and 14, while Linux and any other host
			// take 3, 11 and 17.
			assertArrayEquals(new int[] { 0, 8, 14 }, new int[] { windows.buttonA, windows.buttonBack, windows.buttonStart });
			assertArrayEquals(new int[] { 3, 11, 17 }, new int[] { linux.buttonA, linux.buttonBack, linux.buttonStart });
			assertArrayEquals(new int[] { 3, 11, 17 }, new int[] { other.buttonA, other.buttonBack, other.buttonStart });
			// an Xbox pad on Windows: D-pad up is no face button, and the hat's Y axis is no stick axis
			PlatformInfo.current = Platform.Windows;
			ControllerMapping xbox = new ControllerMapping(ControllerType.Xbox);
			assertFalse(java.util.Arrays.asList(xbox.buttonA, xbox.buttonB, xbox.buttonX, xbox.buttonY).contains(xbox.buttonDpadUp));
			assertFalse(java.util.Arrays.asList(xbox.axisLeft, xbox.axisRight, xbox.axisUp, xbox.axisDown).contains(xbox.hatY));
		} finally
		{
			PlatformInfo.current = saved;
		}
	}
}
