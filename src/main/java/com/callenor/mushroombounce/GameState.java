package com.callenor.mushroombounce;

/**
 * The alternate gamepad's state as the platform layer last read it (GameCallback.pollRemoteState).
 * status is 1 while the pad is connected. keyStates holds its 16 buttons, 0 while a button is down
 * and 1 while it is up, for button codes 500 to 515. axisValues holds its 6 axes, for axis codes
 * 100 to 105. modelKnown is true when the platform could read the pad's model, and model is then 1
 * for the pro model.
 */
public final class GameState {
	public int status;
	public int[] keyStates;
	public float[] axisValues;
	public boolean modelKnown;
	public int model;

	public GameState() {
		this.keyStates = new int[16];
		this.axisValues = new float[6];
	}
}
