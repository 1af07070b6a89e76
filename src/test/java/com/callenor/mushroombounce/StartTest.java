package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

import server.ScoreServer;

/**
 * The desktop start as DesktopLauncher joins it, in a window (run under xvfb-run with
 * ALSOFT_DRIVERS=null). The game's score requests go to the stand-in server on this machine.
 */
public class StartTest {

	private static ScoreServer server;
	private final LwjglApplicationConfiguration config = GdxWindow.gameConfig();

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

	@After
	public void deletePreferences() {
		GdxWindow.deletePreferences(config);
	}

	@Test
	public void aNewPlayerReachesTheMenuAndQuitGameSavesWhatTheNextStartReads() throws Exception {
		Logger.buffer.setLength(0);
		String device = null;
		for (int start = 1; start <= 2; start++) {
			GdxWindow app = GdxWindow.open(DesktopLauncher.newGame(config), config);
			final MushroomGame game = (MushroomGame) app.getApplicationListener();
			app.await(() -> game.gameState.state == 2 && game.menu != null && GdxWindow.shows(game.menu.stage, "Quit Game"), null);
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

	private Preferences prefs() {
		return new LwjglPreferences("mushroombounce", config.preferencesDirectory);
	}
}
