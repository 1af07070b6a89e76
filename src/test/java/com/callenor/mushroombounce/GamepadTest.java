package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.controllers.TestPads;

/** The gamepad jobs with stand-in pads, in a window (run under xvfb-run with ALSOFT_DRIVERS=null). */
public class GamepadTest extends GameInWindow
{
	private final Preferences prefs = new LwjglPreferences("mushroombounce", config.preferencesDirectory);
	private MushroomGame game;

	private TestPads start(TestPads pads) throws Exception
	{
		game = DesktopLauncher.newGame(config);
		app = GdxWindow.open(pads.around(game), config);
		app.await(() -> game.gameState.state == 2 && game.menu != null && GdxWindow.shows(game.menu.stage, "Gamepad Cfg"), null);
		return pads;
	}

	/** Does the press on the GL thread, awaits the check there, then lets go. */
	private void hold(Runnable press, Runnable release, Callable<Boolean> check) throws Exception
	{
		app.onGl(() -> { press.run(); return null; });
		app.await(check, null);
		app.onGl(() -> { release.run(); return null; });
	}

	@Test
	public void aPadIsBoundPressByPressAndWith1stJoystickP2ItsActionButtonBringsPlayer2In() throws Exception
	{
		// a named player is not asked for a name on Play Game!; the 1st joystick is player 2's
		prefs.putString("m", "Tester");
		prefs.putBoolean("l", false);
		prefs.flush();
		TestPads.Pad pad = start(new TestPads("Test Pad")).pad(0);
		app.await(() -> game.menu.containsId(60), () -> game.menu.selectRow(2));
		// three presses a prompt: buttons 4 to 7 for ACTION, CANCEL, AUX and PAUSE, then axes 2 and 3
		String[] prompts = { "ACTION btn", "CANCEL btn", "AUX button", "PAUSE button", "LEFT or RIGHT", "UP or DOWN" };
		for (int step = 0; step < 6; step++)
		{
			for (int press = 1; press <= 3; press++)
			{
				String next = press < 3 ? "Press " + prompts[step] + " " + (3 - press) + "X" : step < 5 ? "Press " + prompts[step + 1] + " 3X" : null;
				Callable<Boolean> taken = () -> next == null ? !game.menu.containsId(60) : GdxWindow.shows(game.menu.stage, next);
				int code = step < 4 ? step + 4 : step - 2;
				if (step < 4) hold(() -> pad.buttons[code] = true, () -> pad.buttons[code] = false, taken);
				else hold(() -> pad.axes[code] = 1, () -> pad.axes[code] = 0, taken);
			}
		}
		Preferences saved = new LwjglPreferences("mushroombounce", config.preferencesDirectory);
		String[] keys = { "_1", "_2", "_3", "_4", "_x", "_y" };
		for (int i = 0; i < 6; i++) assertEquals(keys[i], i < 4 ? i + 4 : i - 2, saved.getInteger("testpad" + keys[i], -1));

		// Play Game! opens the level select, whose own Play Game! row (id 23) starts the level
		app.await(() -> game.gameState.state == 5, () -> {
			if (game.gameState.state == 2) game.menu.selectRow(GdxWindow.shows(game.menu.stage, "Next Level") ? 3 : 0);
		});
		assertFalse(app.onGl(() -> game.level.cells[1].ready));
		hold(() -> pad.buttons[4] = true, () -> pad.buttons[4] = false, () -> game.level.cells[1].ready);
	}

	@Test
	public void eachOfTwoPadsSticksMovesTheMenuCursor() throws Exception
	{
		TestPads pads = start(new TestPads("Pad One", "Pad Two"));
		// unbound, the vertical axis is axis 1 on both pads: pad 2's down, then pad 1's up
		int top = app.onGl(() -> game.menu.cursorRow);
		hold(() -> pads.pad(1).axes[1] = 1, () -> pads.pad(1).axes[1] = 0, () -> game.menu.cursorRow > top);
		int moved = app.onGl(() -> game.menu.cursorRow);
		hold(() -> pads.pad(0).axes[1] = -1, () -> pads.pad(0).axes[1] = 0, () -> game.menu.cursorRow < moved);
	}
}
