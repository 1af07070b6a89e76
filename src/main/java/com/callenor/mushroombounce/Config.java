package com.callenor.mushroombounce;

import java.util.Arrays;

/**
 * Per level values (index = level 0..61, 0 being the tutorial), per world values (index = world
 * 0..30), the marker definition sets of the .chr files and the editions' level sets.
 */
public final class Config {
	/** "world-stage"; the map and object files are data/world/<name>.tmx and .chr. */
	public static final String[] levelFiles = new String[62];
	public static final String[] mapNames = levelFiles;
	public static final String[] levelCodes = levelFiles;
	public static final String[] levelNames = new String[62];
	public static final int[] maxCells = new int[62];
	/** Seconds; the time bonus counts the seconds left. */
	public static final int[] timeLimits = new int[62];
	/** Seconds between spawn waves. */
	public static final int[] spawnDelay = new int[62];
	public static final float[] gravityX = new float[62];
	public static final float[] gravityY = new float[62];
	public static final boolean[] levelCells = new boolean[62];
	public static final float[][] clearColors = new float[62][];
	/** RGBA 0..255 of the overlay over the level; alpha 0 leaves the level visible. */
	public static final int[][] backgroundColors = new int[62][];
	/** RGBA 0..255 the level end fades from; only black lets the fade run. */
	public static final int[][] levelFades = new int[62][];
	/** Up to five cone lights: tile column, tile row from the top, distance and cone in px and degrees. */
	public static final boolean[][] lightEnabled = new boolean[62][5];
	public static final float[][] lightDistance = new float[62][5];
	public static final float[][] lightX = new float[62][5];
	public static final float[][] lightY = new float[62][5];
	public static final float[][] lightDirection = new float[62][5];
	public static final float[][] lightConeDegree = new float[62][5];
	/** Editions 0, 1 and 3 hold the first levels; edition 2 holds them all. */
	public static final boolean[] defaultDifficultyLevels = new boolean[62];
	public static final boolean[] difficulty1Levels = defaultDifficultyLevels;
	public static final boolean[] difficulty2Levels = new boolean[62];
	public static final boolean[] difficulty3Levels = defaultDifficultyLevels;
	/** Music track data/sound/<n>.ogg per world. */
	public static final int[] trackTable = new int[31];
	/** Per world: gid of the blank tile, and the gid after which layer-1 tiles are object markers. */
	public static final int[] blankTileIds = new int[31];
	public static final int[] gidOffsets = new int[31];
	public static final boolean[] wideReach = new boolean[31];
	public static final boolean[] useSmallShapes = new boolean[31];
	/** Marker set n (first line of a .chr): marker gidOffsets+1+i is "kind[,param]" i. */
	public static final int[] defCounts = { 3 };
	public static final String[][] objectDefs = { { "1", "13", "8" } };
	/** Time bonus per second left, by difficulty. */
	public static final int[] bonusScale = { 5, 10 };
	/** HUD frame regions, one per bouncer frame. */
	public static final String[] frameRegionNames = new String[11];

	static {
		Arrays.fill(levelFiles, "1-3");
		levelFiles[0] = "1-1";
		levelFiles[1] = "1-2";
		// LoadingScreen and TiledWorld give levels 40 and 59 the narrow-screen maps 8-2s and 28-1s.
		levelFiles[40] = "8-2";
		levelFiles[59] = "28-1";
		levelNames[0] = "Tutorial";
		for (int i = 1; i < 62; i++) {
			levelNames[i] = "Level " + i;
		}
		Arrays.fill(maxCells, 15);
		Arrays.fill(timeLimits, 120);
		Arrays.fill(spawnDelay, 10);
		Arrays.fill(clearColors, new float[] { 0.1F, 0.1F, 0.1F });
		Arrays.fill(backgroundColors, new int[] { 0, 0, 0, 0 });
		Arrays.fill(levelFades, new int[] { 0, 0, 0, 0 });
		for (int i = 0; i < 62; i++) {
			lightEnabled[i][0] = true;
			lightDistance[i][0] = 400.0F;
			lightX[i][0] = 10.0F;
			lightY[i][0] = 2.0F;
			lightDirection[i][0] = 270.0F;
			lightConeDegree[i][0] = 45.0F;
		}
		Arrays.fill(defaultDifficultyLevels, 0, 11, true);
		Arrays.fill(difficulty2Levels, true);
		Arrays.fill(trackTable, 20);
		Arrays.fill(blankTileIds, 1);
		Arrays.fill(gidOffsets, 100);
		for (int i = 0; i < 11; i++) {
			frameRegionNames[i] = "frame" + i;
		}
	}
}
