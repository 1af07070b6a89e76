package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.lwjgl.LwjglNet;

import server.ScoreServer;

/**
 * The game's own score sending against the stand-in server, reached as in the README: through the
 * JVM's HTTP proxy setting, with the URLs of the code unchanged. No window is needed.
 */
public class ScoreServerTest {

	private ScoreServer server;
	private Net savedNet;
	private int requests;
	private final List<String> opened = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = new ScoreServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		savedNet = Gdx.net;
		final Net net = new LwjglNet();
		// counts the requests and records the pages opened instead of starting a browser
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
			if (method.getName().equals("openURI")) {
				opened.add((String) args[0]);
				return null;
			}
			if (method.getName().equals("sendHttpRequest")) requests++;
			return method.invoke(net, args);
		});
	}

	@After
	public void stopServer() {
		Gdx.net = savedNet;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void aRenamedPlayersLevelScoreIsListedOnTheHighScorePage() throws Exception {
		DesktopCallback callback = new DesktopCallback();
		MushroomGame game = new MushroomGame(callback);
		game.playerNames[0] = "Ann Lee";
		game.submitScore(0, 3, 1200);
		long end = System.currentTimeMillis() + 10000;
		while (server.getScores(null).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);

		// View High Scores
		callback.selectIndex(14);
		String board = fetch(opened.get(0));
		assertTrue(board, board.contains("Ann Lee") && board.contains("1200"));
	}

	@Test
	public void aPlayerStillNamedPlayer1SendsNothing() throws Exception {
		MushroomGame game = new MushroomGame(new DesktopCallback());
		game.submitScore(0, 3, 1200);
		assertEquals(0, requests);
	}

	/** Fetches a page the way a browser set to the same proxy would. */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
