package com.callenor.mushroombounce;

/**
 * Per-body state stored as Box2D user data and updated by ImpulseRayCallback. frameIndex,
 * lastHitSource and groupId start at -1; scales start at 1.
 */
public final class ObjectState
{
	public boolean active;
	public boolean solid;
	public boolean flipped;
	public boolean hit;
	public boolean falling;
	public boolean dying;
	public boolean collected;
	public boolean visible;
	public boolean grounded;
	public int lives;
	public boolean jumping;
	public boolean bouncing;
	public byte kind;
	public int frameIndex;
	public int lastHitSource;
	public float scaleX;
	public float rotation;
	public float scaleY;
	public int groupId;
	public long createdTime;
	public long hitTime;
	public String label;
	
	public ObjectState()
	{
		label = new String();
		this.active = false;
		this.solid = false;
		this.flipped = false;
		this.hit = false;
		this.falling = false;
		this.dying = false;
		this.collected = false;
		this.visible = false;
		this.grounded = false;
		this.lives = 0;
		this.jumping = false;
		this.bouncing = false;
		this.kind = 0;
		this.frameIndex = -1;
		this.lastHitSource = -1;
		this.scaleX = 1.0f;
		this.rotation = 1.0f;
		this.scaleY = 1.0f;
		this.groupId = -1;
		this.createdTime = 0L;
		this.hitTime = 0L;
		this.label = "";
	}
}
