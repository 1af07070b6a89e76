/*
 * Loads each distinct level file the configuration names and builds it as the game does, all on
 * the GL thread of one window shared by the class. load queues and finishes the assets through a
 * LoadingScreen while collecting every failed file; build then creates the tiled map and its
 * collision bodies, the sprite and sound helpers, and the GameBoard from the level's object text.
 * The tests check each built level's contents, play each one to an empty board by moving mushrooms
 * onto a hole, and check that nothing spawns into a wall. Each task disposes its World and screen
 * at the end.
 */
package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/** Loads every shipped level through the game's own loaders, in a window (run under xvfb-run). */
public class LevelFilesTest
{
	/**
	 * One window for the whole class, opened before the first test and closed after the last.
	 */
	private static GdxWindow window;

	@BeforeClass
	public static void openWindow() throws InterruptedException
	{
		window = GdxWindow.open();
	}

	@AfterClass
	public static void closeWindow() throws InterruptedException
	{
		window.close();
	}

	/** The first level index of each distinct level file the tables name. */
	private static Map<String, Integer> shippedLevels()
	{
		// Walking from 61 down to 0, a file named at several indices keeps the lowest one, while
		// LinkedHashMap keeps the place where the file was first put: if 5 and 3 name one file, 5
		// places it and 3 overwrites its value.
		Map<String, Integer> levels = new LinkedHashMap<String, Integer>();
		for (int i = 61; i >= 0; i--) levels.put(Config.levelFiles[i], i);
		return levels;
	}

	/** Queues the shared and the level's assets as the game does and loads them all, recording every failed file. */
	private static LoadingScreen load(int level, List<String> failed)
	{
		// The world index is the number before the dash in the level's code, so "2-5" gives 2.
		LoadingScreen screen = new LoadingScreen(new SpriteBatch(), "test", false, level, Integer.parseInt(Config.levelCodes[level].split("-")[0]));
		final List<String> errors = failed;
		// Each failing asset adds "file: cause" to the caller's list.
		screen.assets.setErrorListener((asset, cause) -> errors.add(asset.fileName + ": " + cause));
		screen.setLoadLevel(true);
		// finishLoading blocks until the queue is empty, so the assets are ready when load
		// returns.
		screen.assets.finishLoading();
		return screen;
	}

	/** Builds the level as MushroomGame.loadLevel does: map, collision edges, then the objects of the .chr. */
	private static GameBoard build(LoadingScreen screen, TiledWorld map, World world)
	{
		int level = screen.levelIndex;
		int worldIndex = screen.worldIndex;
		// The map is sized for an 800x480 screen and read from the level's .tmx; the world's .txt
		// and .cat then give lines and tile definitions, and buildTiles returns the object text
		// loadLevel uses below.
		map.setScreenSize(800, 480);
		map.setMapFile("data/images");
		map.loadLevel(screen, "data/world/" + Config.mapNames[level] + ".tmx");
		map.loadLines(screen, "data/world/" + worldIndex + ".txt");
		map.loadTileDefs(screen, "data/world/" + worldIndex + ".cat");
		String objects = map.buildTiles(screen, Config.mapNames[level]);
		// The map's collision bodies go into the Box2D world before the board is made.
		map.createBodies(world, worldIndex);
		SpriteFactory sprites = new SpriteFactory();
		sprites.setGame(screen);
		sprites.setAtlas(screen.assets.get("data/images/graphics1pack.txt", TextureAtlas.class));
		sprites.setWorld(world);
		SoundPlayer sounds = new SoundPlayer(screen);
		sounds.loadSounds();
		sounds.loadLateSounds();
		GameBoard board = new GameBoard(sprites, world, screen, sounds);
		board.loadSprites();
		LevelSelector selector = new LevelSelector();
		selector.setLevel(level);
		board.setStageTracker(selector);
		// The first map layer's width and height in tiles give the board's level size.
		TiledMapTileLayer layer = (TiledMapTileLayer) map.tiledMap.getLayers().get(0);
		board.setLevelSize(layer.getWidth(), layer.getHeight());
		// Fills the cells from the object text, with the player type picked through
		// playerTypeIndex[0].
		board.loadLevel(objects, CellTables.playerTypes[CellTables.playerTypeIndex[0]]);
		return board;
	}

	@Test
	public void everyShippedLevelLoadsWithWallsPlayersMushroomsAHoleAndASpawnPoint() throws Exception
	{
		// Each level runs as its own GL task, and every assert names the level's file.
		for (final Map.Entry<String, Integer> entry : shippedLevels().entrySet())
		{
			window.onGl(() -> {
				String name = entry.getKey();
				List<String> failed = new ArrayList<String>();
				LoadingScreen screen = load(entry.getValue(), failed);
				// Compared against an empty list so that a failure prints every file that failed.
				assertEquals(name + ": files that failed to load", new ArrayList<String>(), failed);
				TiledWorld map = new TiledWorld();
				World world = new World(new Vector2(0, 0), true);
				GameBoard board = build(screen, map, world);
				// The four border edges come on top of the map's own walls.
				assertTrue(name + ": wall edges", map.staticBody.getFixtureList().size > 4);
				// Cells 0 and 1 must both be players, and cell 0 ready from the start.
				assertTrue(name + ": players", board.cells[0].isPlayer && board.cells[1].isPlayer && board.cells[0].ready);
				assertTrue(name + ": mushrooms", board.countActiveSolid() > 0);
				assertTrue(name + ": holes", board.holeCount > 0);
				assertTrue(name + ": spawn points", board.spawnCount > 0);
				world.dispose();
				screen.dispose();
				return null;
			});
		}
	}

	/**
	 * The first mushroom is pushed in by player 1 and pays him its score; the others walk in by
	 * themselves (lastHitSource -1) and are credited to themselves.
	 */
	@Test
	public void pushingEveryMushroomIntoAHoleClearsTheLevel() throws Exception
	{
		// A one-slot array, since the lambda may change an element but not a captured local.
		final int[] walkedIn = new int[1];
		for (final Map.Entry<String, Integer> entry : shippedLevels().entrySet())
		{
			window.onGl(() -> {
				LoadingScreen screen = load(entry.getValue(), new ArrayList<String>());
				TiledWorld map = new TiledWorld();
				World world = new World(new Vector2(0, 0), true);
				GameBoard board = build(screen, map, world);
				OrthographicCamera camera = map.getCamera();
				board.updateView(camera, map.scale);
				// The first line after the players that names a hole; its tile centre in world units.
				Vector2 hole = null;
				for (String line : board.lines)
				{
					String[] fields = line.split(",");
					// The row is flipped as in the game: a hole at column 4, row 2 of a 15-row map
					// sits at (4.5, 12.5).
					if (fields[0].equals(CellTables.typeNames[13])) hole = new Vector2(Integer.parseInt(fields[1]) + 0.5f, map.mapHeight - Integer.parseInt(fields[2]) - 0.5f);
				}
				assertNotNull(entry.getKey() + ": hole line", hole);
				// -1 marks that nobody is credited yet; the first mushroom found gets player 1 as
				// its pusher, and its base value becomes the score he must end with.
				int paid = -1;
				// At most 400 frames, ending early once no active solid cell is left.
				for (int frame = 0; frame < 400 && board.countActiveSolid() > 0; frame++)
				{
					for (int i = 2; i < 240; i++)
					{
						// Only active, ready, enabled enemy cells from index 2 on, past the
						// players, are moved.
						if (!board.cells[i].active || !board.cells[i].ready || !CellTables.isEnemy[board.cells[i].type] || board.cells[i].disabled) continue;
						ObjectState data = (ObjectState) board.cells[i].body.getUserData();
						if (paid < 0)
						{
							// pushed by player 1, as pushCell credits him
							data.lastHitSource = 0;
							paid = board.cells[i].baseValue;
						}
						// A lastHitSource below 0 counts as a mushroom that walked in by itself.
						if (data.lastHitSource < 0) walkedIn[0]++;
						board.cells[i].body.setTransform(hole, 0);
					}
					// Each frame updates the board, then steps the world by a 60th of a second.
					board.update();
					world.step(1 / 60f, 6, 2);
				}
				assertEquals(entry.getKey() + ": mushrooms left", 0, board.countActiveSolid());
				// Only the first mushroom was credited to player 1, so his score must equal its
				// base value alone.
				assertEquals(entry.getKey() + ": player 1's score", paid, board.cells[0].score);
				world.dispose();
				screen.dispose();
				return null;
			});
		}
		// Summed over all levels: at least one mushroom must have had no pusher.
		assertTrue("none walked in by itself", walkedIn[0] > 0);
	}

	@Test
	public void noItemIsSpawnedIntoAWallRightAhead() throws Exception
	{
		window.onGl(() -> {
			LoadingScreen screen = load(0, new ArrayList<String>());
			World world = new World(new Vector2(0, 0), true);
			GameBoard board = build(screen, new TiledWorld(), world);
			GameObject player = board.cells[0];
			// Player 1 faces direction 1, and a square of side 0.4 is placed 0.75 above his
			// centre.
			player.direction = 1;
			BodyDef def = new BodyDef();
			def.position.set(player.body.getPosition().x, player.body.getPosition().y + 0.75f);
			PolygonShape shape = new PolygonShape();
			shape.setAsBox(0.2f, 0.2f);
			// A default BodyDef with density 0 makes a static body.
			world.createBody(def).createFixture(shape, 0);
			shape.dispose();
			// With the square in the way, each of the three spawn calls for player 0 returns 0.
			assertEquals(0, board.pushCell(0));
			assertEquals(0, board.spawnA(0));
			assertEquals(0, board.spawnB(0));
			world.dispose();
			screen.dispose();
			return null;
		});
	}
}
