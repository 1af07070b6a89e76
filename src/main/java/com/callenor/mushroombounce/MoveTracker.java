package com.callenor.mushroombounce;

import com.badlogic.gdx.math.Vector2;

/**
 * Walks a grid walker tile by tile toward a random target tile inside the level. A new target is
 * picked when the walker reaches its target, when a step found it blocked, and after a number of
 * steps set by setLimit. Every walker type walks alike.
 */
final class MoveTracker {
	private int rangeX;
	private int rangeY;
	private int limit;
	private int steps;
	private int tileX;
	private int tileY;
	private int lastX;
	private int lastY;
	private int targetX;
	private int targetY;

	MoveTracker(int type) {
	}

	/**
	 * Targets are tiles 0 to levelWidth - 1 and 0 to levelHeight - 1.
	 */
	public final void setRange(int levelWidth, int levelHeight) {
		this.rangeX = levelWidth;
		this.rangeY = levelHeight;
	}

	/**
	 * The seed spreads walkers over 3 to 6 steps per target, so they don't all turn together.
	 */
	public final void setLimit(int seed) {
		this.limit = 3 + seed % 4;
	}

	public final void recordPositionXY(float x, float y) {
		this.tileX = Math.round(x);
		this.tileY = Math.round(y);
	}

	public final void recordPosition(Vector2 position) {
		recordPositionXY(position.x, position.y);
	}

	public final void randomizeTarget() {
		this.targetX = (int) (Math.random() * this.rangeX);
		this.targetY = (int) (Math.random() * this.rangeY);
		this.steps = 0;
	}

	/**
	 * Counts a step from the recorded tile. Returns true when the walker is still on the tile of
	 * the previous step, i.e. it was blocked; then, or at the target or the step limit, it turns
	 * to a new target.
	 */
	public final boolean step() {
		boolean blocked = this.tileX == this.lastX && this.tileY == this.lastY;
		this.lastX = this.tileX;
		this.lastY = this.tileY;
		this.steps++;
		if (blocked || this.steps >= this.limit || (this.tileX == this.targetX && this.tileY == this.targetY)) {
			randomizeTarget();
		}
		return blocked;
	}

	/**
	 * The move toward the target along the longer axis, in level rows (row 0 at the top): 1 is up
	 * (+y in the world), 2 down, 3 left, 4 right, 0 when on the target. The flags are left as
	 * they are.
	 */
	public final byte chooseMove(boolean[] inputFlags) {
		int dx = this.targetX - this.tileX;
		int dy = this.targetY - this.tileY;
		if (dx == 0 && dy == 0) return 0;
		if (Math.abs(dx) >= Math.abs(dy)) return (byte) (dx > 0 ? 4 : 3);
		return (byte) (dy > 0 ? 2 : 1);
	}
}
