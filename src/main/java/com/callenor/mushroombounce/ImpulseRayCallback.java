/*
 * Box2D ray-cast callback that pushes the body it hits and marks that body's ObjectState with the
 * hit, the time and the power last given to setPower.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

public final class ImpulseRayCallback implements RayCastCallback
{
	private ObjectState hitData;
	private ObjectState scratchData;
	private Body body;
	
	private int power;

	public final void init()
	{
		hitData = new ObjectState();
		scratchData = new ObjectState();
	}
	
	public final void setPower(int powerLevel)
	{
		power = powerLevel;
	}
	
    public final float reportRayFixture (final Fixture fixture, final Vector2 point, final Vector2 normal, final float fraction)
    {
        body = fixture.getBody();
        hitData = (ObjectState)body.getUserData();
        if (hitData != null)
        {
        	// Rotating twice by 90 degrees reverses the normal in place, so the impulse pushes
        	// into the body at the hit point and wakes it.
        	body.applyLinearImpulse(normal.rotate90(-1).rotate90(-1), point, true);
        	hitData.lastHitSource = this.power;
        	hitData.hit = true;
        	hitData.hitTime = System.currentTimeMillis();
        	body.setUserData(hitData);
        }
    	// Returning 0 stops the cast at this first fixture, even when its body carries no
    	// ObjectState.
    	return 0.0f;
    }
}
