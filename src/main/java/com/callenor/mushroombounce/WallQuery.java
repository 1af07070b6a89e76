/*
 * Serves as a Box2D area-query callback. With a tag set, it stamps that tag onto the ObjectState
 * of each body found, except players and a few group ids. In either mode it sets hitNothing when a
 * found body has no ObjectState. Call reset() before each query, then setAttachTag to tag bodies.
 * reportFixture returns true on every path, so the query visits all fixtures.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

public final class WallQuery implements QueryCallback
{
	private ObjectState cachedBody;
	private ObjectState hitData;
	private int attachTag;

	public boolean hitNothing;

	public final void initialize()
	{
		this.hitData = new ObjectState();
		this.cachedBody = new ObjectState();
	}

	public final void setAttachTag(int attachTag)
	{
		this.attachTag = attachTag;
	}

	public final void reset()
	{
		// 999 means no attachTag: reportFixture then only records hits on bodies without ObjectState.
		this.attachTag = 999;
		this.hitNothing = false;
	}

	public final boolean reportFixture(Fixture fixture)
	{
		hitData = (ObjectState)fixture.getBody().getUserData();

		if (hitData != null)
		{
			if (attachTag != 999)
			{
				// Players and these group ids keep their current attachTag.
				if (hitData.isPlayer || hitData.groupId == 47 || hitData.groupId == 48 || hitData.groupId == 43 || hitData.groupId == 44 || hitData.groupId == 41 || hitData.groupId == 42 || hitData.groupId == 51 || hitData.groupId == 10)
				{
					return true;
				}

				// The cast keeps the low byte, so tags above 127 wrap, e.g. 200 becomes -56.
				hitData.attachTag = (byte)attachTag;
				fixture.getBody().setUserData(hitData);
			}

		} else
		{
			this.hitNothing = true;
		}

		return true;
	}
}
