package com.callenor.mushroombounce;

import java.util.Arrays;

/**
 * Per object type values (index = type id 0..109, plus one slot for a name that matches no
 * type): sprite sheet layout, body shape and physics, and the contact rules. Every type starts
 * from the same workable values; the mushrooms (1, 46) differ below.
 */
public final class Globals {
	/** Score per bounce; a pin sprite exists for 0, 20, 30, 40, 50, 60, 70, 100 and 300. */
	public static final int[] baseValues = new int[111];
	public static final float[] defaultScales = new float[111];
	/** Animation ticks per frame. */
	public static final int[] frameDelays = new int[111];
	/** Frame width in px (0 means 32). */
	public static final int[] spriteWidths = new int[111];
	/** Sheet height in px; 0 means frames 32 px high. */
	public static final int[] sheetHeights = new int[111];
	/** Frames per state and states; frameCounts * stateCounts * 4 may not exceed 56. */
	public static final int[] frameCounts = new int[111];
	public static final int[] stateCounts = new int[111];
	/** Per type {top, bottom, left, right} in px, taken off the sprite and the body. */
	public static final int[][] paddings = new int[111][];
	public static final boolean[] staticSprites = new boolean[111];
	/** Types that walk from tile to tile on their own. */
	public static final boolean[] gridMovers = new boolean[111];
	public static final boolean[] dynamicBodies = new boolean[111];
	public static final boolean[] fixedRotations = new boolean[111];
	public static final boolean[] hasFixture = new boolean[111];
	public static final boolean[] noSprites = new boolean[111];
	/** Velocity factor per tick while no move is applied. */
	public static final float[] dampings = new float[111];
	public static final float[] densities = new float[111];
	public static final float[] frictions = new float[111];
	public static final float[] restitutions = new float[111];
	/** Speed cap factor (scale squared times this; players at least 10). */
	public static final float[] impulseFactors = new float[111];
	/** Impulse of one move step. */
	public static final float[] moveForces = new float[111];
	/** Body shape kind; 1 is a box of one tile less the paddings. */
	public static final int[] shapeTypes = new int[111];
	/** Box2D category of non-player bodies; 8 meets the tile edges (mask 12) and both players. */
	public static final short[] categoryBits = new short[111];
	/** Grid walker rest time in units of 10 ms, and pause after a jump in seconds. */
	public static final int[] stepDelays = new int[111];
	public static final int[] pauseSeconds = new int[111];
	/** Contact rules by ObjectState.groupId (the type; 0 is also the edge body of kind-2 tiles). */
	public static final boolean[] hittable = new boolean[111];
	public static final boolean[] anchored = new boolean[111];
	public static final boolean[] grows = new boolean[111];
	/** 2 makes a growing partner grow, 3 knocks the partner out. */
	public static final float[] contactKind = new float[111];
	/** Largest scale a growing type reaches. */
	public static final float[] maxScale = new float[111];

	static {
		Arrays.fill(baseValues, 20);
		Arrays.fill(defaultScales, 1.0F);
		Arrays.fill(frameDelays, 8);
		Arrays.fill(spriteWidths, 32);
		Arrays.fill(frameCounts, 1);
		Arrays.fill(stateCounts, 1);
		Arrays.fill(paddings, new int[] { 4, 4, 4, 4 });
		Arrays.fill(dynamicBodies, true);
		Arrays.fill(fixedRotations, true);
		Arrays.fill(hasFixture, true);
		Arrays.fill(dampings, 0.6F);
		Arrays.fill(densities, 1.0F);
		Arrays.fill(frictions, 0.3F);
		Arrays.fill(restitutions, 0.2F);
		Arrays.fill(impulseFactors, 6.0F);
		Arrays.fill(moveForces, 0.5F);
		Arrays.fill(shapeTypes, 1);
		Arrays.fill(categoryBits, (short) 8);
		Arrays.fill(stepDelays, 50);
		Arrays.fill(pauseSeconds, 1);
		Arrays.fill(contactKind, 1.0F);
		Arrays.fill(maxScale, 1.0F);
		// The mushrooms walk the grid and are marked by a touch.
		gridMovers[1] = true;
		gridMovers[46] = true;
		hittable[1] = true;
		hittable[46] = true;
	}
}
