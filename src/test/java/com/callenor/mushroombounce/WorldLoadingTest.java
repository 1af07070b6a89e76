package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Level loading: LoadingScreen queues a level's files, TiledWorld turns them into the tile map, the
 * object lines and the static collision edges (LevelFilesTest runs the shipped levels through the
 * same path); SpriteFactory and GameObject make the objects. Runs on the GL thread of an 800x480
 * window.
 */
public class WorldLoadingTest
{
	/** Lets a test add assets it builds itself. */
	private static final class TestAssets extends AssetManager
	{
		<T> void put(String fileName, Class<T> type, T asset)
		{
			addAsset(fileName, type, asset);
		}
	}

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

	private static TextData text(String s)
	{
		TextData data = new TextData();
		data.text = s;
		return data;
	}

	private static StaticTiledMapTile tile(TiledMapTileSet set, int id)
	{
		StaticTiledMapTile t = new StaticTiledMapTile(new TextureRegion());
		t.setId(id);
		set.putTile(id, t);
		return t;
	}

	private static void put(TiledMapTileLayer layer, int x, int y, TiledMapTile t)
	{
		TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
		cell.setTile(t);
		layer.setCell(x, y, cell);
	}

	/** Loads map 1-9 of world 1 from these files into map, up to buildTiles, whose object lines it returns. */
	private static String build(TiledWorld map, TiledMap tiledMap, String chr, String cat, String txt)
	{
		TestAssets assets = new TestAssets();
		assets.put("data/world/1-9.tmx", TiledMap.class, tiledMap);
		assets.put("data/world/1-9.chr", TextData.class, text(chr));
		assets.put("data/world/1.cat", TextData.class, text(cat));
		assets.put("data/world/1.txt", TextData.class, text(txt));
		LoadingScreen loading = new LoadingScreen(new SpriteBatch(), "test", false, 0, 1);
		loading.assets = assets;
		map.setScreenSize(800, 480);
		map.setMapFile("data/images");
		map.loadLevel(loading, "data/world/1-9.tmx");
		map.loadLines(loading, "data/world/1.txt");
		map.loadTileDefs(loading, "data/world/1.cat");
		return map.buildTiles(loading, "1-9");
	}

	private static boolean hasEdge(Iterable<Fixture> fixtures, float x1, float y1, float x2, float y2)
	{
		Vector2 a = new Vector2();
		Vector2 b = new Vector2();
		for (Fixture f : fixtures)
		{
			((EdgeShape)f.getShape()).getVertex1(a);
			((EdgeShape)f.getShape()).getVertex2(b);
			if (a.epsilonEquals(x1, y1, 0.0001f) && b.epsilonEquals(x2, y2, 0.0001f)) return true;
		}
		return false;
	}

	/**
	 * A 3x2 map: two solid tiles side by side and one preset-shape tile on layer 0; on layer 1 an
	 * object marker and a real tile under an object line.
	 */
	@Test
	public void markersBecomeObjectLinesAndTileSegmentsMergeIntoEdges() throws Exception
	{
		window.onGl(() -> {
			final int worldNo = 1;
			int blank = Config.blankTileIds[worldNo];
			int solid = blank + 1;
			int preset = blank + 2;
			// the first marker definition of set 0 whose kind takes no colour
			int def = 0;
			while (ObjectTypes.tinted[Integer.parseInt(Config.objectDefs[0][def].split(",")[0])]) def++;
			String[] fields = Config.objectDefs[0][def].split(",");
			int kind = Integer.parseInt(fields[0]);
			int param = fields.length > 1 ? Integer.parseInt(fields[1]) : ObjectTypes.defaultParams[kind];
			int marker = Config.gidOffsets[worldNo] + 1 + def;

			TiledMap tiledMap = new TiledMap();
			TiledMapTileSet set = new TiledMapTileSet();
			tile(set, blank);
			StaticTiledMapTile solidTile = tile(set, solid);
			StaticTiledMapTile presetTile = tile(set, preset);
			StaticTiledMapTile markerTile = tile(set, marker);
			tiledMap.getTileSets().addTileSet(set);
			TiledMapTileLayer ground = new TiledMapTileLayer(3, 2, 32, 32);
			TiledMapTileLayer objectLayer = new TiledMapTileLayer(3, 2, 32, 32);
			tiledMap.getLayers().add(ground);
			tiledMap.getLayers().add(objectLayer);
			put(ground, 0, 0, solidTile);
			put(ground, 1, 0, solidTile);
			put(ground, 2, 0, presetTile);
			put(objectLayer, 2, 1, markerTile);
			put(objectLayer, 0, 1, solidTile);

			String chr = "0\n*\n*\n*\n" + ObjectTypes.names[kind] + ",0,0,1,A\n";
			TiledWorld map = new TiledWorld();
			String objects = build(map, tiledMap, chr, "1 " + solid + "\n2 " + preset, solid + " 0x0,31x0 31x0,31x31 31x31,0x31 0x31,0x0\n" + preset);

			// the marker at column 2, layer row 1 is written with y counted from the top
			assertEquals(chr + ObjectTypes.names[kind] + ",2,0," + param + ",A\r\n", objects);
			// the camera clamps take the map size in pixels from these
			assertEquals(96, map.getPixelWidth());
			assertEquals(64, map.getPixelHeight());
			// the marker and the tile under the object line now hold the blank tile, id 0
			assertEquals(0, objectLayer.getCell(2, 1).getTile().getId());
			assertEquals(0, objectLayer.getCell(0, 1).getTile().getId());

			World world = new World(new Vector2(0, -10), true);
			map.createBodies(world, worldNo);
			// 2 solid tiles: top and bottom merge, 4 sides stay; plus the 4 map borders
			assertEquals(10, map.staticBody.getFixtureList().size);
			assertTrue(hasEdge(map.staticBody.getFixtureList(), 0f, 1f, 63f / 32f, 1f));
			assertTrue(hasEdge(map.staticBody.getFixtureList(), 63f / 32f, 1f / 32f, 0f, 1f / 32f));
			assertEquals(1, map.staticBody.getFixtureList().get(0).getFilterData().categoryBits);
			// the kind-2 tile takes its slot's preset segment, on the body that carries ObjectState
			assertEquals(1, map.edgeBody.getFixtureList().size);
			assertEquals(2, map.edgeBody.getFixtureList().get(0).getFilterData().categoryBits);
			assertEquals(0, ((ObjectState)map.edgeBody.getUserData()).groupId);
			world.dispose();
			return null;
		});
	}

	/** A preset-shape tile in the last slot of its .cat line, and .chr data that ends at its second "*". */
	@Test
	public void aPresetTileInSlot16AndChrDataWithoutObjectLinesLoad() throws Exception
	{
		window.onGl(() -> {
			final int worldNo = 1;
			int blank = Config.blankTileIds[worldNo];
			StringBuilder slots = new StringBuilder("2 ");
			for (int slot = 0; slot < 16; slot++) slots.append(blank + 1 + slot).append(',');
			int preset = blank + 17;
			TiledMap tiledMap = new TiledMap();
			TiledMapTileSet set = new TiledMapTileSet();
			tile(set, blank);
			StaticTiledMapTile presetTile = tile(set, preset);
			tiledMap.getTileSets().addTileSet(set);
			TiledMapTileLayer ground = new TiledMapTileLayer(2, 1, 32, 32);
			tiledMap.getLayers().add(ground);
			tiledMap.getLayers().add(new TiledMapTileLayer(2, 1, 32, 32));
			put(ground, 0, 0, presetTile);

			String chr = "0\n-\n#ff8000,1\n*\n*\n";
			TiledWorld map = new TiledWorld();
			assertEquals(chr, build(map, tiledMap, chr, slots.toString() + preset, String.valueOf(preset)));

			World world = new World(new Vector2(0, -10), true);
			map.createBodies(world, worldNo);
			// slot 16 folds onto the first preset segment, as slot 8 does
			assertEquals(1, map.edgeBody.getFixtureList().size);
			assertTrue(hasEdge(map.edgeBody.getFixtureList(), 29f / 32f, 1f / 32f, 31f / 32f, 3f / 32f));
			world.dispose();
			return null;
		});
	}

	/** Object sprites from the atlas in any order, and a timed item re-armed by reset. */
	@Test
	public void objectSpritesLoadInAnyOrderAndAResetItemLivesAndSpinsOn() throws Exception
	{
		window.onGl(() -> {
			TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/images/graphics1pack.txt"));
			World world = new World(new Vector2(0, 0), true);
			Sprite[] frames = new Sprite[56];
			// type 12's region "stool" is named without a comma: one whole 128 px sheet of 32 px frames
			SpriteFactory sprites = new SpriteFactory();
			sprites.setAtlas(atlas);
			sprites.setWorld(world);
			assertEquals(4, sprites.loadObjectSprites(frames, 12, 0));
			// the same after a single sprite whose name "face,0,1" is split
			SpriteFactory other = new SpriteFactory();
			other.setAtlas(atlas);
			SpriteTables.objectSingleSprites[24] = true;
			try
			{
				assertEquals(1, other.loadObjectSprites(frames, 24, 0));
			} finally
			{
				SpriteTables.objectSingleSprites[24] = false;
			}
			assertEquals(4, other.loadObjectSprites(frames, 12, 0));

			GameObject item = new GameObject();
			item.setLevelSize(10, 10);
			item.spawn(50, 2, 2, 1, "", 0);
			item.createSprites(sprites, 0);
			item.createBody(sprites, 0);
			item.reset(3, 3);
			item.body.setAngularVelocity(-3f);
			item.update();
			// reset gives type 50 its 2.6 s again, as spawn does
			assertFalse(item.expired);
			// a slow body spinning clockwise is slowed, not turned round
			assertEquals(-3f * 0.995f, item.body.getAngularVelocity(), 0.0001f);
			world.dispose();
			atlas.dispose();
			return null;
		});
	}

	/** The "Loading Next Level" text waits for its image; after dispose() the next render loads anew. */
	@Test
	public void theLoadingTextWaitsForItsImageAndARenderAfterDisposeLoadsAnew() throws Exception
	{
		window.onGl(() -> {
			LoadingScreen loading = new LoadingScreen(new SpriteBatch(), "test", false, 0, 1);
			TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/images/graphics1pack.txt"));
			FontManager fonts = new FontManager(loading);
			fonts.setAtlas(atlas);
			fonts.setSize(480, 800);
			fonts.load();
			loading.setFont(fonts);
			loading.setShowLoadingText(true);
			// the font's sheet is queued before the loading image, so frames come with one and not the other
			while (!loading.done) loading.render();
			loading.dispose();
			do loading.render(); while (!loading.done);
			// the shared images are queued on the new manager too
			assertTrue(loading.assets.isLoaded("data/images/titlescrn.png"));
			atlas.dispose();
			return null;
		});
	}

	/** Levels 40 and 59 load the "s" map variant below 570 pixels, and unloadLevel picks the same files. */
	@Test
	public void narrowScreensQueueAndUnloadTheSameMapVariant() throws Exception
	{
		window.onGl(() -> {
			final List<String> queued = new ArrayList<String>();
			LoadingScreen loading = new LoadingScreen(new SpriteBatch(), "test", false, 0, 1);
			loading.assets = new AssetManager()
			{
				public synchronized <T> void load(String fileName, Class<T> type)
				{
					queued.add(fileName);
				}
			};
			loading.screenWidth = 480;
			loading.changeLevel(40, 8);
			loading.setLoadLevel(true);
			String variant = "data/world/" + Config.levelFiles[40] + "s";
			assertTrue(queued.containsAll(Arrays.asList(variant + ".tmx", variant + ".chr", "data/world/8.cat", "data/world/8.txt")));
			loading.unloadLevel();
			assertEquals(variant + ".tmx", loading.mapPath);
			assertEquals(variant + ".chr", loading.chrPath);

			queued.clear();
			loading.screenWidth = 800;
			loading.changeLevel(40, 8);
			assertTrue(queued.contains("data/world/" + Config.levelFiles[40] + ".tmx"));
			// TiledWorld swaps in the narrow variant by map name, so these must be the two names
			assertTrue(Arrays.asList("8-2", "28-1").containsAll(Arrays.asList(Config.levelFiles[40], Config.levelFiles[59])));
			assertFalse(Config.levelFiles[40].equals(Config.levelFiles[59]));
			return null;
		});
	}
}
