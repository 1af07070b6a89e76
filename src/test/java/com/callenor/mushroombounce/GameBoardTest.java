package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g2d.Sprite;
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
		// GameBoard only asks the screen width (large-screen bursts); nothing is drawn here.
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[] { Graphics.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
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

	/** GameBoard reads only the level and world indices of the loading screen, whose constructor needs GL. */
	private static LoadingScreen firstLevel() throws Exception
	{
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (LoadingScreen) ((sun.misc.Unsafe) f.get(null)).allocateInstance(LoadingScreen.class);
	}

	private static GameBoard board(World world, String levelLines) throws Exception
	{
		SpriteFactory factory = new SpriteFactory();
		factory.setWorld(world);
		GameBoard board = new GameBoard(factory, world, firstLevel(), new SoundPlayer(null));
		board.setStageTracker(new LevelSelector());
		board.setOrigin(20, 20);
		board.loadLevel("header\n*\n*\n*\n" + levelLines, "Bc");
		// no spawn wave during the test
		board.nextSpawnTime = Long.MAX_VALUE;
		return board;
	}

	@Test
	public void aKnockOutAtAWallPointPaysTheHitterOnceThenTheCellShrinksAwayAndFreesItsSlot() throws Exception
	{
		World world = new World(new Vector2(0, 0), true);
		GameBoard board = board(world, CellTables.typeNames[13] + ",3,4\n");
		GameObject cell = board.cells[2];
		cell.spawn(30, 3, 4, 1, "", 2);
		// the body shape is measured from frame 0; a bare 32 px sprite stands in for the sheet
		cell.frames[0] = new Sprite();
		cell.frames[0].setSize(32, 32);
		board.syncCell(2);
		// snapped tile (3,4) of a 20-row level
		cell.body.setTransform(3.5f, 15.5f, 0);
		cell.baseValue = 50;
		cell.data.lastHitSource = 0;
		int bodies = world.getBodyCount();

		board.update();
		assertTrue(cell.isBouncing);
		assertEquals(50, board.cells[0].score);
		board.update();
		assertEquals(50, board.cells[0].score);

		for (int i = 0; i < 200 && cell.ready; i++) board.update();
		// a removed non-player's slot is free again at once
		assertFalse(cell.active || cell.ready);
		assertEquals(0L, cell.deadlineTime);
		assertEquals(bodies - 1, world.getBodyCount());
	}

	@Test
	public void noItemIsSpawnedIntoAWallRightAhead() throws Exception
	{
		World world = new World(new Vector2(0, 0), true);
		GameBoard board = board(world, "-");
		BodyDef def = new BodyDef();
		def.position.set(5, 5);
		board.cells[0].body = world.createBody(def);
		board.cells[0].direction = 1;
		box(world, BodyType.StaticBody, 5, 6.25f, 0.2f, (short) 1);

		assertEquals(0, board.pushCell(0));
		assertEquals(0, board.spawnA(0));
		assertEquals(0, board.spawnB(0));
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
