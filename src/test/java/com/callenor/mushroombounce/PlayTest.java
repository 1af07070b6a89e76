package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** From the menu into a level, in a window (run under xvfb-run): its end, its pause and leaving it. */
public class PlayTest extends GameInWindow
{
	private MushroomGame game;

	@Before
	public void startLevel() throws Exception
	{
		game = openLevel();
	}

	@Test
	public void playGameStartsALevelWhoseClearingPaysPlayer1AndContinueLoadsTheNext() throws Exception
	{
		int first = game.assets.levelIndex;
		int before = game.level.cells[0].score;
		// Player 1 pushes every mushroom onto the level's first hole (a type-13 line: name,column,row)
		app.await(() -> game.gameState.state == 6, () -> {
			GameBoard board = game.level;
			String[] hole = null;
			for (String line : board.lines) if (hole == null && line.startsWith(CellTables.typeNames[13] + ",")) hole = line.split(",");
			// getSnappedPosition gives the tile row counted from the top: levelHeight - round(y + 0.5)
			float height = board.cells[0].getSnappedPosition().y + Math.round(board.cells[0].body.getPosition().y + 0.5f);
			for (int i = 2; i < 240 && game.gameState.state == 5; i++)
			{
				GameObject cell = board.cells[i];
				if (!cell.active || !cell.ready || !CellTables.isEnemy[cell.type] || cell.disabled) continue;
				((ObjectState) cell.body.getUserData()).lastHitSource = 0;
				cell.body.setTransform(Integer.parseInt(hole[1]) + 0.5f, height - Integer.parseInt(hole[2]) - 0.5f, 0);
			}
		});
		// The end dialog takes the input; its last row is Continue, picked as a click on it picks it
		MenuScreen dialog = app.onGl(() -> {
			for (Actor actor : ((Stage) Gdx.input.getInputProcessor()).getActors())
			{
				for (EventListener listener : actor.getListeners()) if (listener instanceof PanelClickListener) return ((PanelClickListener) listener).owner;
			}
			return null;
		});
		assertTrue(app.onGl(() -> GdxWindow.shows(dialog.stage, "Continue") && GdxWindow.shows(dialog.stage, "Bounced -  " + game.level.cells[0].score)));
		assertTrue("player 1's score", app.onGl(() -> game.level.cells[0].score > before));
		app.await(() -> game.gameState.state != 6, () -> dialog.selectRow(dialog.script.getCount() - 1));
		app.await(() -> game.gameState.state == 5, null);
		assertEquals(first + 1, game.assets.levelIndex);
	}

	@Test
	public void pauseHoldsTheLevelClockAndASecondLeaveRequestReturnsToTheMenu() throws Exception
	{
		Stage stage = app.onGl(() -> (Stage) Gdx.input.getInputProcessor());
		// the toggle that Space calls: paused, the prompt shows and the level clock stands for 3 s;
		// the next toggle resumes, and the clock goes on from where it stood
		app.onGl(() -> { game.setPaused(!game.paused); return null; });
		assertTrue(app.onGl(() -> GdxWindow.shows(stage, "Press CANCEL to Exit")));
		int held = app.onGl(() -> clock(stage));
		Thread.sleep(3000);
		app.onGl(() -> { game.setPaused(!game.paused); return null; });
		assertFalse(app.onGl(() -> GdxWindow.shows(stage, "Press CANCEL to Exit")));
		app.await(() -> clock(stage) > held, null);
		int resumed = app.onGl(() -> clock(stage));
		assertTrue(held + " s at the pause, " + resumed + " s after it", resumed <= held + 2);
		// the leave request that Escape or Q sets: the prompt first, the menu at the second
		app.onGl(() -> game.exitRequested = true);
		app.await(() -> GdxWindow.shows(stage, "Press CANCEL to Exit"), null);
		app.onGl(() -> game.exitRequested = true);
		app.menuTo("Play Game!", null);
	}

	/** The level clock, "mm:ss", in seconds. */
	private static int clock(Stage stage)
	{
		for (Actor actor : stage.getActors())
		{
			String text = actor instanceof Label ? ((Label) actor).getText().toString() : "";
			if (text.matches("\\d\\d+:\\d\\d")) return Integer.parseInt(text.replaceAll(":.*", "")) * 60 + Integer.parseInt(text.replaceAll(".*:", ""));
		}
		return -1;
	}
}
