package com.callenor.mushroombounce;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglNativesLoader;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/** A window for the tests that need GL (run under xvfb-run with ALSOFT_DRIVERS=null). */
final class GdxWindow extends LwjglApplication
{
	private GdxWindow(ApplicationListener listener, LwjglApplicationConfiguration config)
	{
		super(listener, config);
	}

	/** An empty 800x480 window. */
	static GdxWindow open() throws InterruptedException
	{
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.width = 800;
		config.height = 480;
		config.forceExit = false;
		return open(new ApplicationAdapter() {}, config);
	}

	/** The launcher's configuration, with the preferences in a new folder under the home and no exit of the JVM. */
	static LwjglApplicationConfiguration gameConfig()
	{
		LwjglApplicationConfiguration config = DesktopLauncher.config();
		config.preferencesDirectory = ".mushroombounce-test-" + System.nanoTime() + "/";
		config.forceExit = false;
		return config;
	}

	static void deletePreferences(LwjglApplicationConfiguration config)
	{
		File dir = new File(System.getProperty("user.home"), config.preferencesDirectory);
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
		dir.delete();
	}

	static GdxWindow open(ApplicationListener listener, LwjglApplicationConfiguration config) throws InterruptedException
	{
		// a window closed before must be gone, audio included, before the next one opens
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().equals("LWJGL Application")) t.join(20000);
		}
		// setupDisplay calls glViewport on the GL a closed window left here, before any context exists
		Gdx.gl = null;
		// nor does it set the mode when the closed window had the same size, and a closed Display is
		// back in the desktop's mode: without this, a second window in a JVM has the screen's size
		try
		{
			LwjglNativesLoader.load();
			Display.setDisplayMode(new DisplayMode(config.width, config.height));
		} catch (LWJGLException e)
		{
			throw new IllegalStateException(e);
		}
		return new GdxWindow(listener, config);
	}

	boolean running()
	{
		return mainLoopThread.isAlive();
	}

	void awaitEnd(long millis) throws InterruptedException
	{
		mainLoopThread.join(millis);
	}

	void close() throws InterruptedException
	{
		exit();
		awaitEnd(20000);
	}

	/** Runs the task on the GL thread and hands back its result or failure. */
	<T> T onGl(final Callable<T> task) throws Exception
	{
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		postRunnable(new Runnable()
		{
			public void run()
			{
				try
				{
					result[0] = task.call();
				} catch (Throwable t)
				{
					result[1] = t;
				}
				done.countDown();
			}
		});
		long end = System.currentTimeMillis() + 120000;
		while (!done.await(100, TimeUnit.MILLISECONDS))
		{
			assertTrue("the window closed", running());
			assertTrue("GL task timed out", System.currentTimeMillis() < end);
		}
		if (result[1] instanceof Error) throw (Error) result[1];
		if (result[1] != null) throw (Exception) result[1];
		@SuppressWarnings("unchecked") T value = (T) result[0];
		return value;
	}

	/** Runs the step (if any) on the GL thread every 100 ms until the check holds there, for up to 60 s; each step in the frame of the check before it. */
	void await(Callable<Boolean> check, Runnable step) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end)
		{
			if (onGl(() -> {
				if (check.call()) return true;
				if (step != null) step.run();
				return false;
			})) return;
			Thread.sleep(100);
		}
		fail("not reached in 60 s");
	}

	/**
	 * Runs the step (if any) on the game's menu until its page has the text, then waits until the
	 * menu shows it (a new page's rows are laid out a frame after it is loaded).
	 */
	void menuTo(String text, Consumer<MenuScreen> step) throws Exception
	{
		MushroomGame game = (MushroomGame) getApplicationListener();
		await(() -> game.gameState.state == 2 && game.menu != null && shows(game.menu.stage, text), () -> {
			if (step != null && game.menu != null && !String.join(",", game.menu.script.entries).contains(text)) step.accept(game.menu);
		});
	}

	/** Whether a visible label on the stage shows the text. */
	static boolean shows(Stage stage, String text)
	{
		for (Actor actor : stage.getActors())
		{
			if (actor instanceof Label && actor.isVisible() && ((Label) actor).getText().toString().contains(text)) return true;
		}
		return false;
	}
}
