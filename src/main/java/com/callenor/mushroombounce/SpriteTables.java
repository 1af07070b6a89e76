package com.callenor.mushroombounce;

import java.util.Arrays;

/**
 * Atlas layout of the object sheets (index = type id, the same sheet values GameObject reads from
 * Globals) and of the effect rows (index = row 0..16).
 */
public final class SpriteTables {
	public static final int[] objectFrameWidths = Globals.spriteWidths;
	public static final int[] objectSheetHeights = Globals.sheetHeights;
	public static final int[] objectRowCounts = Globals.frameCounts;
	public static final int[] objectRowMultipliers = Globals.stateCounts;
	public static final int[][] objectTrims = Globals.paddings;
	/** Above 0 the sheet is an atlas region, otherwise data/images/<name>.png. */
	public static final int[] objectAtlasFlags = new int[111];
	/** Sheet width in px: four 32 px frames, one per facing. */
	public static final int[] objectSheetWidths = new int[111];
	public static final int[] objectColumnSpacing = new int[111];
	public static final int[] objectRowSpacing = new int[111];
	/** "region,block,blocks"; the face overlays (23, 24) have their own region. */
	public static final String[] objectImageNames = new String[111];
	public static final boolean[] objectSingleSprites = new boolean[111];
	/** Each effect row is two rows of four 32 px frames from the region "effect". */
	public static final int[] effectFrameWidths = new int[17];
	public static final int[] effectFrameHeights = new int[17];
	public static final int[] effectColumnCounts = new int[17];
	public static final int[] effectRowCounts = new int[17];
	public static final int[] effectRowSpacing = new int[17];
	public static final String[] effectRegionNames = new String[17];
	public static final int[][] effectTrims = new int[17][4];

	static {
		Arrays.fill(objectAtlasFlags, 1);
		Arrays.fill(objectSheetWidths, 128);
		Arrays.fill(objectImageNames, "object,0,1");
		objectImageNames[23] = "face,0,1";
		objectImageNames[24] = "face,0,1";
		Arrays.fill(effectFrameWidths, 32);
		Arrays.fill(effectFrameHeights, 32);
		Arrays.fill(effectColumnCounts, 4);
		Arrays.fill(effectRowCounts, 2);
		Arrays.fill(effectRegionNames, "effect");
	}
}
