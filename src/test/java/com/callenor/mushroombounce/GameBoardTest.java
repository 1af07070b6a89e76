/*
 * Checks the board's physics pieces on small Box2D worlds, and the full board inside a game
 * window. The plain tests build worlds of square bodies with box, attach ObjectState records as
 * user data, and drive a query, a contact listener, a ray cast or the burst pool directly. The
 * last test opens a level through GameInWindow and runs all its steps on the GL thread, using
 * knockOut to move a cell onto a hole until the board removes it.
 */
package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.GdxNativesLoader;

public class GameBoardTest extends GameInWindow
{
	/**
	 * Box2D's native code must be loaded before the first World is created, so this runs once
	 * before any test.
	 */
	@BeforeClass
	public static void natives()
	{
		GdxNativesLoader.load();
	}

	/**
	 * Makes a square body of side 2*half at (x, y) with one fixture of density 1 in the given
	 * collision category; the shape can be disposed once the fixture exists, since Box2D copies it
	 * into the fixture.
	 */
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

	/**
	 * A fresh state record with only the group and the player flag set.
	 */
	private static ObjectState state(int groupId, boolean player)
	{
		ObjectState data = new ObjectState();
		data.groupId = groupId;
		data.isPlayer = player;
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

		// The first box, x 1 to 3, covers only the enemy: the query reports a hit (hitNothing
		// false), yet with the tag as reset left it, the enemy's attachTag stays 0.
		query.reset();
		world.QueryAABB(query, 1, -1, 3, 1);
		assertFalse(query.hitNothing);
		assertEquals(0, ((ObjectState) enemy.getUserData()).attachTag);

		// With tag 2 and a box over all four bodies, only the enemy is tagged; the player and the
		// group-47 body keep 0, the wall has no user data at all, and hitNothing now reads true.
		query.setAttachTag(2);
		world.QueryAABB(query, -1, -1, 7, 1);
		assertTrue(query.hitNothing);
		assertEquals(2, ((ObjectState) enemy.getUserData()).attachTag);
		assertEquals(0, ((ObjectState) player.getUserData()).attachTag);
		assertEquals(0, ((ObjectState) gate.getUserData()).attachTag);
		assertNull(wall.getUserData());
	}

	@Test
	public void aOneWayFixtureStopsOnlyCellsMovingAgainstIt()
	{
		World world = new World(new Vector2(0, 0), true);
		world.setContactListener(new OneWayContactListener());
		// category 0x10 blocks only bodies moving toward negative x
		box(world, BodyType.StaticBody, 0, 0, 0.5f, (short) 0x10);
		// Both cells start 2 units from the wall's centre, one 0.3 below heading left at 5
		// units/s, the other 0.3 above heading right.
		Body leftward = box(world, BodyType.DynamicBody, 2, -0.3f, 0.25f, (short) 1);
		leftward.setUserData(new ObjectState());
		leftward.setLinearVelocity(-5, 0);
		Body rightward = box(world, BodyType.DynamicBody, -2, 0.3f, 0.25f, (short) 1);
		rightward.setUserData(new ObjectState());
		rightward.setLinearVelocity(5, 0);

		// One second of steps at 60 Hz: unhindered, a cell at 5 units/s moves about 5 units.
		for (int i = 0; i < 60; i++) world.step(1 / 60f, 8, 3);

		// The leftward cell is held beyond the wall's right face at x 0.5; the rightward one,
		// starting at x -2, passes through and ends past x 2.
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

		// The ray runs from the origin along +x to x 6, through the cell centred at x 2, with the
		// callback set to power 1.
		world.rayCast(ray, new Vector2(0, 0), new Vector2(6, 0));

		// The hit cell's state must show the hit, a source of 1 and a positive hit time, and the
		// cell must be pushed along +x.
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
		// Before setTextures the pool refuses to spawn and returns -1.
		assertEquals(-1, pool.spawn(50, 1, 1));
		pool.setTextures();
		// Once armed, five spawns in a row each return 1, and the sixth call, with 50 again,
		// returns -1.
		for (int i = 0; i < 5; i++) assertEquals(1, pool.spawn(53, 1, 1));
		assertEquals(-1, pool.spawn(50, 1, 1));
	}

	@Test
	public void collinearEdgesThatTouchOrOverlapMergeIntoOneEdgeSpanningBoth()
	{
		// one-pixel pieces either way round, and a tile's edge met again on the other layer
		Edge first = new Edge(null, 0, 0, 1, 0);
		// Collinear pieces sharing an end join in either order: [0,1] and [1,2] become [0,2].
		assertTrue(first.merge(new Edge(null, 1, 0, 2, 0)));
		assertEquals("[0.0x0.0] -> [2.0x0.0]", first.toString());
		Edge second = new Edge(null, 1, 0, 2, 0);
		assertTrue(second.merge(new Edge(null, 0, 0, 1, 0)));
		assertEquals("[0.0x0.0] -> [2.0x0.0]", second.toString());
		Edge top = new Edge(null, 0, 32, 31, 32);
		// Merging an identical edge succeeds and leaves it as it was.
		assertTrue(top.merge(new Edge(null, 0, 32, 31, 32)));
		assertEquals("[0.0x32.0] -> [31.0x32.0]", top.toString());
		// ends that meet: a shorter piece inside, a longer one reaching back
		assertTrue(top.merge(new Edge(null, 16, 32, 31, 32)));
		assertEquals("[0.0x32.0] -> [31.0x32.0]", top.toString());
		// A piece from -3 to 2 overlaps [0,2] and moves the start back to -3 while the end stays.
		assertTrue(first.merge(new Edge(null, -3, 0, 2, 0)));
		assertEquals("[-3.0x0.0] -> [2.0x0.0]", first.toString());
	}

	/** Moves the cell onto the level's first hole and runs the board until the knock-out removes it. */
	private static void knockOut(GameBoard board, GameObject cell)
	{
		// The first level line whose type name is typeNames[13], split into name, tile column and
		// tile row.
		String[] hole = null;
		for (String line : board.lines) if (hole == null && line.startsWith(CellTables.typeNames[13] + ",")) hole = line.split(",");
		// getSnappedPosition gives the tile row counted from the top: levelHeight - round(y + 0.5)
		float height = board.cells[0].getSnappedPosition().y + Math.round(board.cells[0].body.getPosition().y + 0.5f);
		// The hole tile's centre: x is column + 0.5, and y flips the row counted from the top,
		// height - row - 0.5.
		cell.body.setTransform(Integer.parseInt(hole[1]) + 0.5f, height - Integer.parseInt(hole[2]) - 0.5f, 0);
		// At most 500 board updates, stopping once the cell turns inactive; the assert fails if it
		// never does.
		for (int i = 0; i < 500 && cell.active; i++) board.update();
		assertFalse(cell.active);
	}

	@Test
	public void aRemovedMushroomSortsByItsPopupAndWavesReviveItFromThePoolsLastSlot() throws Exception
	{
		// openLevel plays through the menu into the first level; the checks then run on the GL
		// thread, where the board is updated and drawn.
		MushroomGame game = openLevel();
		app.onGl(() -> {
			GameBoard board = game.level;
			// From index 2, past the two players, k moves to the first cell whose type has a
			// nonzero spawn chance.
			int k = 2;
			while (CellTables.spawnChance[board.cells[k].type] == 0) k++;
			GameObject mushroom = board.cells[k];

			// removed while its popup still fades, it is drawn by the popup's anchor
			knockOut(board, mushroom);
			// After the knock-out the mushroom is still flagged as bouncing; draw fills drawOrder
			// with rows of [sort key, cell index].
			assertTrue(mushroom.isBouncing);
			SpriteBatch batch = new SpriteBatch();
			board.draw(batch, false, false);
			batch.dispose();
			// NaN stays only if no row names k, and then the compare with popupY fails.
			float key = Float.NaN;
			for (Object row : board.drawOrder) if (((float[]) row)[1] == k) key = ((float[]) row)[0];
			assertEquals(mushroom.popupY, key, 0f);

			// in the pool's last slot (as when the level's lines fill the slots before it) the wave's
			// walk meets it at 239 and passes over it on three rolls in ten
			board.cells[k] = board.cells[239];
			board.cells[239] = mushroom;
			// Each of 30 waves zeroes the spawn timer so update starts a wave at once; a revived
			// mushroom is knocked out again so a later wave can revive it.
			int revived = 0;
			for (int wave = 0; wave < 30; wave++)
			{
				board.nextSpawnTime = 0;
				board.update();
				if (mushroom.active)
				{
					revived++;
					knockOut(board, mushroom);
				}
			}
			// Passed over on three rolls in ten, it stays down through all thirty waves with odds
			// of 0.3 to the 30th.
			assertTrue(revived > 0);
			return null;
		});
	}
}
