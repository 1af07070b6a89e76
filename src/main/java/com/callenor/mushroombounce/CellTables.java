package com.callenor.mushroombounce;

import java.util.Arrays;

/**
 * Per object type values that GameBoard reads (index = type id, plus one slot for a name that
 * matches no type), the effect row values (index = row 0..16) and the player types.
 */
public final class CellTables {
	public static final String[] typeNames = ObjectTypes.names;
	/** Counted for the level end and the spawn cap. */
	public static final boolean[] isEnemy = new boolean[111];
	public static final boolean[] canAttach = new boolean[111];
	public static final boolean[] resetsOnHit = new boolean[111];
	/** Drawn from the face sprites of set faceSet, tinted with the object's colour. */
	public static final boolean[] hasFace = new boolean[111];
	public static final boolean[] fixedRotation = Globals.fixedRotations;
	public static final boolean[] tinted = ObjectTypes.tinted;
	/** Percent; above 0 a removed object of the type comes back in spawn waves. */
	public static final byte[] spawnChance = new byte[111];
	public static final float[] sideReach = new float[111];
	public static final float[] sizeScale = new float[111];
	public static final float[] bobOffset = new float[111];
	/** Knockback by the hitter's type: minimum speed, spin on or off, spin factor. */
	public static final float[] knockbackSpeed = new float[111];
	public static final boolean[] knockbackSpins = new boolean[111];
	public static final float[] knockbackSpinFactor = new float[111];
	/** Draw phase 1, 2 or 4. */
	public static final int[] drawLayer = new int[111];
	/** Face sprite set 0 (types 1 and 24) or 1 (types 46 and 23). */
	public static final int[] faceSet = new int[111];
	public static final boolean[] iconTinted = new boolean[17];
	public static final int[] iconOffsetX = new int[17];
	public static final int[] iconOffsetY = new int[17];
	public static final int[] iconBob = new int[17];
	/** Player type names; every role plays the PLAYER type. */
	public static final String[] playerTypes = { "PLAYER" };
	public static final int[] playerTypeIndex = new int[13];

	static {
		Arrays.fill(sizeScale, 1.0F);
		Arrays.fill(knockbackSpeed, 3.0F);
		Arrays.fill(knockbackSpinFactor, 1.0F);
		Arrays.fill(drawLayer, 2);
		isEnemy[1] = true;
		isEnemy[46] = true;
		hasFace[1] = true;
		hasFace[2] = true;
		hasFace[46] = true;
		faceSet[46] = 1;
		spawnChance[1] = 30;
		spawnChance[46] = 30;
	}
}
