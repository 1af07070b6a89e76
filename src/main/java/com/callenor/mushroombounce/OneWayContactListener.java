/*
 * Makes Box2D fixtures one-way. In preSolve, run each step for touching fixtures, a fixture whose
 * category bits include 0x10, 0x20, 0x40 or 0x80 lets the other body through by disabling the
 * contact when that body moves along the passable direction. Only the other body's velocity is
 * read, and only bodies carrying ObjectState user data are let through. beginContact, endContact
 * and postSolve do nothing.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

public final class OneWayContactListener implements ContactListener
{
	private Body bodyA;
	private Body bodyB;
	private Filter filterA;
	private Filter filterB;
	private Fixture fixtureA;
	private Fixture fixtureB;
	private Vector2 velocity;
	private ObjectState dataA;
	private ObjectState dataB;

	private byte indexA;
	private byte indexB;

	public OneWayContactListener()
	{
		this.velocity = new Vector2();
		this.dataA = new ObjectState();
		this.dataB = new ObjectState();

		this.filterA = new Filter();
		this.filterB = new Filter();

		indexA = -1;
		indexB = -1;
	}

	public void beginContact(Contact contact)
	{

	}

	public void endContact(Contact contact)
	{

	}

	// One-way fixtures: category bits 0x10..0x80 disable the contact depending on the other body's velocity
	public void preSolve(Contact contact, Manifold oldManifold)
	{
		 fixtureA = contact.getFixtureA();
		 fixtureB = contact.getFixtureB();

		 filterA = fixtureA.getFilterData();
		 filterB = fixtureB.getFilterData();

		bodyA = fixtureA.getBody();
		bodyB = fixtureB.getBody();

		indexA = -1;
		indexB = -1;

		// The casts throw ClassCastException if a body holds user data of another type.
		dataA = (ObjectState)bodyA.getUserData();
		dataB = (ObjectState)bodyB.getUserData();

		// Bit 0x10 passes bodies with x velocity >= 0, 0x20 with x <= 0, 0x40 with y <= 0 and 0x80
		// with y >= 0, so a body at rest passes all four. For example, if A has 0x40 and B moves
		// at (3, -2), y is <= 0 and the contact is disabled.
		if ((filterA.categoryBits & 0x10) != 0)
		{
			// Returning here also skips every later check, so when the other body has no
			// ObjectState the contact stays enabled.
			if (dataB == null) return;

			velocity = bodyB.getLinearVelocity();

			if (velocity.x >= 0.0f) contact.setEnabled(false);
		}

		if ((filterB.categoryBits & 0x10) != 0)
		{
			if (dataA == null) return;

			velocity = bodyA.getLinearVelocity();

			if (velocity.x >= 0.0f) contact.setEnabled(false);
		}

		if ((filterA.categoryBits & 0x20) != 0)
		{
			if (dataB == null) return;

			velocity = bodyB.getLinearVelocity();

			if (velocity.x <= 0.0f) contact.setEnabled(false);
		}

		if ((filterB.categoryBits & 0x20) != 0)
		{
			if (dataA == null) return;

			velocity = bodyA.getLinearVelocity();

			if (velocity.x <= 0.0f) contact.setEnabled(false);
		}

		if ((filterA.categoryBits & 0x40) != 0)
		{
			if (dataB == null) return;

			velocity = bodyB.getLinearVelocity();

			if (velocity.y <= 0.0f) contact.setEnabled(false);
		}

		if ((filterB.categoryBits & 0x40) != 0)
		{
			if (dataA == null) return;

			velocity = bodyA.getLinearVelocity();

			if (velocity.y <= 0.0f) contact.setEnabled(false);
		}

		if ((filterA.categoryBits & 0x80) != 0)
		{
			if (dataB == null) return;

			velocity = bodyB.getLinearVelocity();

			if (velocity.y >= 0.0f) contact.setEnabled(false);
		}

		if ((filterB.categoryBits & 0x80) != 0)
		{
			if (dataA == null) return;

			velocity = bodyA.getLinearVelocity();

			if (velocity.y >= 0.0f) contact.setEnabled(false);
		}
	}

	public void postSolve(Contact contact, ContactImpulse impulse)
	{

	}
}
