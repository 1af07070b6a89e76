package com.callenor.mushroombounce;

import java.util.Arrays;

/**
 * Object kind names as the level files write them (index = type id 0..109), and what TiledWorld
 * needs to turn marker tiles into object lines. Kinds without a name of their own are "T<id>".
 */
public final class ObjectTypes {
	public static final String[] names = new String[110];
	/** Tinted kinds take a colour from the level's palette. */
	public static final boolean[] tinted = new boolean[111];
	/** Field 3 of a marker's object line: the facing 1..4. */
	public static final int[] defaultParams = new int[111];
	/** Objects two tiles high (2) clear the tile below theirs too. */
	public static final int[] tileHeights = new int[111];

	static {
		for (int i = 0; i < names.length; i++) {
			names[i] = "T" + i;
		}
		names[1] = "MUSHROOM";
		names[2] = "PLAYER";
		names[8] = "SPAWN";
		names[13] = "HOLE";
		names[23] = "FACE2";
		names[24] = "FACE";
		names[46] = "MUSHROOM2";
		names[47] = "GATEA";
		names[48] = "GATEB";
		names[50] = "SMALLITEM";
		names[51] = "GATEPOINT";
		names[53] = "LARGEITEM";
		names[109] = "PUSHITEM";
		tinted[1] = true;
		tinted[46] = true;
		Arrays.fill(defaultParams, 1);
		Arrays.fill(tileHeights, 1);
	}
}
