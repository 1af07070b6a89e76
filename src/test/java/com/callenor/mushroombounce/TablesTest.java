/*
 * Checks the level tables against the shipped resources without a window: each of the 62 levels
 * has a title and an existing .ogg track, editions differ in how far selectNext walks a fully
 * completed progress table, and each .chr object line names a known type.
 */
package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class TablesTest
{
	private static final String WORLD = "src/main/resources/data/world/";

	private static void assertShipped(String path)
	{
		assertTrue("missing " + path, new File("src/main/resources/" + path).exists());
	}

	/** Levels reachable with selectNext once every level is completed, under one edition. */
	private static TreeSet<Integer> reachable(int edition)
	{
		IntCsvArray done = new IntCsvArray();
		for (int i = 0; i < 62; i++) done.setValue(i, 1);
		LevelSelector s = new LevelSelector();
		s.setProgress(done);
		s.setDifficulty(edition);
		TreeSet<Integer> levels = new TreeSet<Integer>();
		// The 70-step cap ends the loop even if selectNext keeps returning true, and the set drops
		// repeats, so its size counts distinct levels.
		for (int i = 0; i < 70 && s.selectNext(); i++) levels.add(s.getLevel());
		return levels;
	}

	/** LevelFilesTest loads each level's map, objects and tile files; the track and title tables are read here. */
	@Test
	public void everyLevelHasATitleAndAShippedTrack()
	{
		LevelSelector s = new LevelSelector();
		for (int level = 0; level < 62; level++)
		{
			s.setLevel(level);
			assertShipped("data/sound/" + Config.trackTable[s.getWorld()] + ".ogg");
			assertNotNull(LevelTable.levelTitles[level]);
		}
	}

	@Test
	public void onlyEditionTwoUnlocksEveryLevel()
	{
		assertEquals(62, reachable(2).size());
		for (int edition : new int[] { 0, 1, 3 })
		{
			TreeSet<Integer> lite = reachable(edition);
			assertTrue(lite.contains(1) && lite.contains(2));
			assertFalse(lite.contains(61));
		}
	}

	@Test
	public void shippedObjectLinesNameKnownTypes() throws Exception
	{
		List<String> typeNames = Arrays.asList(CellTables.typeNames);
		assertTrue(typeNames.containsAll(Arrays.asList(CellTables.playerTypes)));
		for (File chr : new File(WORLD).listFiles())
		{
			if (!chr.getName().endsWith(".chr")) continue;
			List<String> lines = Files.readAllLines(chr.toPath());
			int stars = 0;
			int data = 0;
			for (String line : lines)
			{
				// Every line up to and including the third "*" is skipped unchecked.
				if (stars < 3)
				{
					if (line.equals("*")) stars++;
					continue;
				}
				// Lines of three characters or fewer are passed over uncounted; the first two
				// longer lines are skipped, so with data lines A, B, C only C is checked.
				if (line.length() <= 3 || data++ < 2) continue;
				assertTrue(chr.getName() + ": " + line, typeNames.contains(line.split(",")[0].trim()));
			}
			// Each file needs at least those two skipped lines after its third "*".
			assertTrue(chr.getName(), data >= 2);
		}
	}
}
