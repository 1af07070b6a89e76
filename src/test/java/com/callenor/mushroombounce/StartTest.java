package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

/**
 * The desktop start as DesktopLauncher joins it, in a window (run under xvfb-run with
 * ALSOFT_DRIVERS=null). The game's score requests go to the stand-in server on this machine.
 */
public class StartTest extends GameInWindow {

	@Test
	public void aNewPlayerReachesTheMenuAndQuitGameSavesWhatTheNextStartReads() throws Exception {
		Logger.buffer.setLength(0);
		String device = null;
		for (int start = 1; start <= 2; start++) {
			app = GdxWindow.open(DesktopLauncher.newGame(config), config);
			app.menuTo("Quit Game", null);
			quit();
			assertFalse(Logger.buffer.toString().contains("PIR01"));
			Preferences saved = prefs();
			assertEquals(start, saved.getInteger("k"));
			if (device == null) device = saved.getString("o");
			assertEquals(device, saved.getString("o"));
		}
		assertEquals(32, device.length());
	}

	@Test
	public void musicSwitchedOffInOptionsIsOffAfterQuitGameAndTheNextStart() throws Exception {
		app = GdxWindow.open(DesktopLauncher.newGame(config), config);
		// Options, then its Music row (id 10) until it reads OFF, Back to the main menu and Quit Game
		app.menuTo("Music: ON", m -> m.selectRow(1));
		app.menuTo("Music: OFF", m -> m.selectRow(0));
		app.menuTo("Quit Game", MenuScreen::selectLast);
		quit();
		assertFalse("Music is saved on", prefs().getBoolean("e", true));
		app = GdxWindow.open(DesktopLauncher.newGame(config), config);
		MushroomGame game = (MushroomGame) app.getApplicationListener();
		app.menuTo("Music: OFF", m -> m.selectRow(1));
		assertFalse(app.onGl(() -> game.musicOn));
	}

	@Test
	public void sessionCommandCSavesANewDeviceWhoseTokenPassesTheNextStartAndBFinishesTheLoadingScreen() throws Exception {
		// C: a new device id replaces device-a, saved with a token of its own
		server.setCommand("C");
		app = GdxWindow.open(deviceAWithTokenOf("device-a"), config);
		app.menuTo("Quit Game", null);
		app.close();
		String device = prefs().getString("o");
		assertEquals(32, device.length());
		// B, at the next start, whose licence check passes: the loading screen is finished
		server.setCommand("B");
		app = GdxWindow.open(DesktopLauncher.newGame(config), config);
		MushroomGame next = (MushroomGame) app.getApplicationListener();
		app.menuTo("Quit Game", null);
		assertTrue("the loading screen is not finished", app.onGl(() -> next.assets.finished));
		assertFalse(Logger.buffer.toString().contains("PIR01"));
		assertEquals(device, prefs().getString("o"));
	}

	@Test
	public void aLicenceTokenOfAnotherDeviceEndsTheProgram() throws Exception {
		app = GdxWindow.open(deviceAWithTokenOf("device-b"), config);
		app.awaitEnd(60000);
		assertFalse("the program is still running", app.running());
		assertTrue(Logger.buffer.toString().contains("PIR01B"));
		// the main loop ended through exit(), so the game was disposed
		assertTrue(Logger.buffer.toString().contains("DSP01"));
	}

	/** Quit Game, the main menu's last row; chosen again until the menu has faded in and takes it. */
	private void quit() throws InterruptedException {
		MushroomGame game = (MushroomGame) app.getApplicationListener();
		long end = System.currentTimeMillis() + 60000;
		while (app.running() && System.currentTimeMillis() < end) {
			app.postRunnable(() -> game.menu.selectRow(game.menu.script.getCount() - 1));
			app.awaitEnd(500);
		}
		assertFalse("Quit Game did not end the program", app.running());
	}

	/** The game as the launcher joins it, with device-a and a licence token of the device saved; the log emptied. */
	private MushroomGame deviceAWithTokenOf(String device) {
		MushroomGame game = DesktopLauncher.newGame(config);
		Preferences prefs = prefs();
		prefs.putString("o", "device-a");
		prefs.putString("p", game.encodeHex(device + ",0,0"));
		prefs.flush();
		Logger.buffer.setLength(0);
		return game;
	}

	private Preferences prefs() {
		return new LwjglPreferences("mushroombounce", config.preferencesDirectory);
	}
}
