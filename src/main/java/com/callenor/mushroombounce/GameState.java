package com.callenor.mushroombounce;

/**
 * The alternate gamepad's state as the platform layer last read it (GameCallback.getScreen).
 * coins is 1 while the pad is connected. stars holds its 16 buttons, 0 while a button is down and
 * 1 while it is up, for button codes 500 to 515. times holds its 6 axes, for axis codes 100 to
 * 105. paused is true when the platform could read the pad's model, and lives is then 1 for the
 * pro model.
 */
public final class GameState {
	public int coins;
	public int[] stars;
	public float[] times;
	public boolean paused;
	public int lives;

	public GameState() {
		this.stars = new int[16];
		this.times = new float[6];
	}
}
