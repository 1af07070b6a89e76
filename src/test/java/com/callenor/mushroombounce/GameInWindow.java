package com.callenor.mushroombounce;

import org.junit.After;
import org.junit.Before;

import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import server.ScoreServer;

/**
 * For test classes whose tests open the game in a window: the score server's stand-in answers
 * each test, reached as in the README through the JVM's HTTP proxy setting; after the test the
 * window is closed and its preferences deleted.
 */
abstract class GameInWindow
{
	ScoreServer server;
	final LwjglApplicationConfiguration config = GdxWindow.gameConfig();
	GdxWindow app;

	@Before
	public void startServer() throws Exception
	{
		server = new ScoreServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void closeWindow() throws Exception
	{
		if (app != null) app.close();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
		GdxWindow.deletePreferences(config);
	}

	/** Opens the game in a window and plays it from the menu into its first level. */
	MushroomGame openLevel() throws Exception
	{
		app = GdxWindow.open(DesktopLauncher.newGame(config), config);
		MushroomGame game = (MushroomGame) app.getApplicationListener();
		// Play Game! opens the level select, whose own Play Game! row (id 23) starts the level; a
		// "Player 1" is first asked for a name, entered in the field with Enter
		app.menuTo("Play Game!", null);
		app.await(() -> game.gameState.state == 5, () -> {
			if (game.nameField.isVisible())
			{
				game.nameField.setText("Tester");
				game.menu.stage.keyTyped('\r');
			}
			else if (game.gameState.state == 2) game.menu.selectRow(GdxWindow.shows(game.menu.stage, "Next Level") ? 3 : 0);
		});
		return game;
	}
}
