package com.callenor.mushroombounce;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

public final class WallQuery implements QueryCallback
{
	private ObjectState cachedBody;
	private ObjectState hitBody;
	private int mask;

	public boolean hitNothing;

	public final void initialize()
	{
		this.hitBody = new ObjectState();
		this.cachedBody = new ObjectState();
	}

	public final void setMask(int mask)
	{
		this.mask = mask;
	}

	public final void reset()
	{
		// 999 means no mask: reportFixture then only records hits on bodies without ObjectState.
		this.mask = 999;
		this.hitNothing = false;
	}

	/**
	 * Always returns true, so the query visits every fixture in the box.
	 */
	public final boolean reportFixture(Fixture fixture)
	{
		hitBody = (ObjectState)fixture.getBody().getUserData();

		if (hitBody != null)
		{
			if (mask != 999)
			{
				// Flipped bodies and these group ids keep their current kind.
				if (hitBody.flipped || hitBody.groupId == 47 || hitBody.groupId == 48 || hitBody.groupId == 43 || hitBody.groupId == 44 || hitBody.groupId == 41 || hitBody.groupId == 42 || hitBody.groupId == 51 || hitBody.groupId == 10)
				{
					return true;
				}

				hitBody.kind = (byte)mask;
				fixture.getBody().setUserData(hitBody);
			}

		} else
		{
			this.hitNothing = true;
		}

		return true;
	}
}
