/*
 * Mutable per-body record with public fields and no behavior; the constructor only fills in
 * defaults, and code holding the body reads and writes the fields directly.
 */
package com.callenor.mushroombounce;

/**
 * Per-body state stored as Box2D user data and updated by ImpulseRayCallback. cellIndex,
 * lastHitSource and groupId start at -1; scales start at 1.
 */
public final class ObjectState
{
	public boolean active;
	public boolean solid;
	public boolean isPlayer;
	public boolean hit;
	public boolean falling;
	public boolean dying;
	public boolean collected;
	public boolean visible;
	public boolean grounded;
	public int lives;
	public boolean jumping;
	public boolean bouncing;
	public byte attachTag;
	public int cellIndex;
	/**
	 * Set from the power the ImpulseRayCallback held when it last hit this body.
	 */
	public int lastHitSource;
	public float scaleX;
	public float scale;
	public float appliedScale;
	public int groupId;
	public long createdTime;
	/**
	 * Wall-clock milliseconds from System.currentTimeMillis at the last ray hit; 0 until then.
	 */
	public long hitTime;
	public String label;
	
	public ObjectState()
	{
		label = "";
		this.active = false;
		this.solid = false;
		this.isPlayer = false;
		this.hit = false;
		this.falling = false;
		this.dying = false;
		this.collected = false;
		this.visible = false;
		this.grounded = false;
		this.lives = 0;
		this.jumping = false;
		this.bouncing = false;
		this.attachTag = 0;
		this.cellIndex = -1;
		this.lastHitSource = -1;
		this.scaleX = 1.0f;
		this.scale = 1.0f;
		this.appliedScale = 1.0f;
		this.groupId = -1;
		this.createdTime = 0L;
		this.hitTime = 0L;
		this.label = "";
	}
}
