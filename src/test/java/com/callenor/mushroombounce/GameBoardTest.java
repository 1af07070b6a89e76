package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.GdxNativesLoader;

public class GameBoardTest
{
	@BeforeClass
	public static void natives()
	{
		GdxNativesLoader.load();
	}

	private static Body box(World world, BodyType type, float x, float y, float half, short category)
	{
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(x, y);
		Body body = world.createBody(def);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(half, half);
		FixtureDef fixture = new FixtureDef();
		fixture.shape = shape;
		fixture.density = 1.0f;
		fixture.filter.categoryBits = category;
		body.createFixture(fixture);
		shape.dispose();
		return body;
	}

	private static ObjectState state(int groupId, boolean player)
	{
		ObjectState data = new ObjectState();
		data.groupId = groupId;
		data.flipped = player;
		return data;
	}

	@Test
	public void wallQueryMarksGrabbableCellsAndReportsWalls()
	{
		World world = new World(new Vector2(0, 0), true);
		Body wall = box(world, BodyType.StaticBody, 0, 0, 0.4f, (short) 1);
		Body enemy = box(world, BodyType.DynamicBody, 2, 0, 0.4f, (short) 1);
		enemy.setUserData(state(3, false));
		Body player = box(world, BodyType.DynamicBody, 4, 0, 0.4f, (short) 4);
		player.setUserData(state(3, true));
		Body gate = box(world, BodyType.DynamicBody, 6, 0, 0.4f, (short) 1);
		gate.setUserData(state(47, false));
		WallQuery query = new WallQuery();
		query.initialize();

		query.reset();
		world.QueryAABB(query, 1, -1, 3, 1);
		assertFalse(query.hitNothing);
		assertEquals(0, ((ObjectState) enemy.getUserData()).kind);

		query.setMask(2);
		world.QueryAABB(query, -1, -1, 7, 1);
		assertTrue(query.hitNothing);
		assertEquals(2, ((ObjectState) enemy.getUserData()).kind);
		assertEquals(0, ((ObjectState) player.getUserData()).kind);
		assertEquals(0, ((ObjectState) gate.getUserData()).kind);
		assertNull(wall.getUserData());
	}

	@Test
	public void aOneWayFixtureStopsOnlyCellsMovingAgainstIt()
	{
		World world = new World(new Vector2(0, 0), true);
		world.setContactListener(new OneWayContactListener());
		// category 0x10 blocks only bodies moving toward negative x
		box(world, BodyType.StaticBody, 0, 0, 0.5f, (short) 0x10);
		Body leftward = box(world, BodyType.DynamicBody, 2, -0.3f, 0.25f, (short) 1);
		leftward.setUserData(new ObjectState());
		leftward.setLinearVelocity(-5, 0);
		Body rightward = box(world, BodyType.DynamicBody, -2, 0.3f, 0.25f, (short) 1);
		rightward.setUserData(new ObjectState());
		rightward.setLinearVelocity(5, 0);

		for (int i = 0; i < 60; i++) world.step(1 / 60f, 8, 3);

		assertTrue(leftward.getPosition().x > 0.5f);
		assertTrue(rightward.getPosition().x > 2.0f);
	}

	@Test
	public void aRayHitMarksTheCellForItsShooterAndPushesItAway()
	{
		World world = new World(new Vector2(0, 0), true);
		Body cell = box(world, BodyType.DynamicBody, 2, 0, 0.5f, (short) 1);
		cell.setUserData(new ObjectState());
		ImpulseRayCallback ray = new ImpulseRayCallback();
		ray.init();
		ray.setPower(1);

		world.rayCast(ray, new Vector2(0, 0), new Vector2(6, 0));

		ObjectState hit = (ObjectState) cell.getUserData();
		assertTrue(hit.hit);
		assertEquals(1, hit.lastHitSource);
		assertTrue(hit.hitTime > 0);
		assertTrue(cell.getLinearVelocity().x > 0);
	}

	@Test
	public void theBurstPoolLaunchesOnlyOnceArmedAndAtMostFiveAtATime()
	{
		World world = new World(new Vector2(0, 0), true);
		MushroomBurstPool pool = new MushroomBurstPool(world, false);
		assertEquals(-1, pool.spawn(50, 1, 1));
		pool.setTextures();
		for (int i = 0; i < 5; i++) assertEquals(1, pool.spawn(53, 1, 1));
		assertEquals(-1, pool.spawn(50, 1, 1));
	}
}
