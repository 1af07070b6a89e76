package com.callenor.mushroombounce;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

/**
 * Starts the desktop game: an 800x480 window running MushroomGame with the desktop callback.
 */
public final class DesktopLauncher {

	public static void main(String[] args) {
		LwjglApplicationConfiguration config = config();
		new LwjglApplication(newGame(config), config);
	}

	static LwjglApplicationConfiguration config() {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Mushroom Bounce";
		config.width = 800;
		config.height = 480;
		// create() takes the screen size once, so the window keeps it
		config.resizable = false;
		return config;
	}

	/**
	 * The q/r defaults in create() can't be read through the CipherHelper stand-in, so for a new
	 * player the empty score tables are stored first, the way savePreferences() stores them.
	 */
	static MushroomGame newGame(LwjglApplicationConfiguration config) {
		MushroomGame game = new MushroomGame(new DesktopCallback());
		Preferences prefs = new LwjglPreferences("mushroombounce", config.preferencesDirectory);
		String empty = game.encodeHex(new IntCsvArray().toCsv());
		if (!prefs.contains("q")) prefs.putString("q", empty);
		if (!prefs.contains("r")) prefs.putString("r", empty);
		prefs.flush();
		return game;
	}
}
