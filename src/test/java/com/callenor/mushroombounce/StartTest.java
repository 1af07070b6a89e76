package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import server.ScoreServer;

/**
 * The desktop start as DesktopLauncher joins it, in a window (run under xvfb-run with
 * ALSOFT_DRIVERS=null). The game's score requests go to the stand-in server on this machine.
 */
public class StartTest {

	private static ScoreServer server;
	private String prefsDir;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ScoreServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Before
	public void newPreferencesDirectory() {
		prefsDir = ".mushroombounce-test-" + System.nanoTime() + "/";
	}

	@After
	public void deletePreferences() {
		File dir = new File(System.getProperty("user.home"), prefsDir);
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
		dir.delete();
	}

	@Test
	public void aNewPlayerReachesTheMenuAndQuitGameSavesWhatTheNextStartReads() throws Exception {
		Logger.buffer.setLength(0);
		String device = null;
		for (int start = 1; start <= 2; start++) {
			LwjglApplicationConfiguration config = config();
			GdxWindow app = GdxWindow.open(DesktopLauncher.newGame(config), config);
			final MushroomGame game = (MushroomGame) app.getApplicationListener();
			awaitOnGl(app, () -> game.gameState.state == 2 && game.menu != null && menuShows(game, "Quit Game"));
			// Quit Game, the last row; chosen again until the menu has faded in and takes it
			long end = System.currentTimeMillis() + 60000;
			while (app.running() && System.currentTimeMillis() < end) {
				app.postRunnable(() -> game.menu.selectRow(game.menu.script.getCount() - 1));
				app.awaitEnd(500);
			}
			assertFalse("Quit Game did not end the program", app.running());
			assertFalse(Logger.buffer.toString().contains("PIR01"));
			Preferences saved = prefs();
			assertEquals(start, saved.getInteger("k"));
			if (device == null) device = saved.getString("o");
			assertEquals(device, saved.getString("o"));
		}
		assertEquals(32, device.length());
	}

	@Test
	public void aLicenceTokenOfAnotherDeviceEndsTheProgram() throws Exception {
		LwjglApplicationConfiguration config = config();
		MushroomGame game = DesktopLauncher.newGame(config);
		Preferences prefs = prefs();
		prefs.putString("o", "device-a");
		prefs.putString("p", game.encodeHex("device-b,0,0"));
		prefs.flush();
		Logger.buffer.setLength(0);
		GdxWindow app = GdxWindow.open(game, config);
		app.awaitEnd(60000);
		assertFalse("the program is still running", app.running());
		assertTrue(Logger.buffer.toString().contains("PIR01B"));
		// the main loop ended through exit(), so the game was disposed
		assertTrue(Logger.buffer.toString().contains("DSP01"));
	}

	private LwjglApplicationConfiguration config() {
		LwjglApplicationConfiguration config = DesktopLauncher.config();
		config.preferencesDirectory = prefsDir;
		config.forceExit = false;
		return config;
	}

	private Preferences prefs() {
		return new LwjglPreferences("mushroombounce", prefsDir);
	}

	private static boolean menuShows(MushroomGame game, String text) {
		for (Actor actor : game.menu.stage.getActors()) {
			if (actor instanceof Label && ((Label) actor).getText().toString().contains(text)) return true;
		}
		return false;
	}

	private static void awaitOnGl(GdxWindow app, Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			if (app.onGl(check)) return;
			Thread.sleep(100);
		}
		fail("not reached in 60 s");
	}
}
