package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglNet;
import com.callenor.mushroombounce.a.GameCallback;

/** The main menu's pages and web links, in a window (run under xvfb-run), with the score server's stand-in answering. */
public class MenuTest extends GameInWindow
{
	@Test
	public void helpOpensAboutUsThatOpensTheCreditsAndBackReturnsPageByPage() throws Exception
	{
		app = GdxWindow.open(DesktopLauncher.newGame(config), config);
		app.menuTo("Tutorial Level", m -> m.selectRow(5));
		app.menuTo("MRB Website", m -> m.selectRow(2));
		app.menuTo("Executive Producer", m -> m.selectRow(0));
		app.menuTo("Game Credits", MenuScreen::selectLast);
		app.menuTo("Tutorial Level", MenuScreen::selectLast);
		app.menuTo("Quit Game", MenuScreen::selectLast);
	}

	@Test
	public void webLinksHandThePlatformTheirPagesAndTheStoreLeavesTheEdition() throws Exception
	{
		// newGame stores the empty score tables; the game it makes gives way to one whose callback
		// records each call (but 18, which follows each link and each resume) and hands it on
		List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		GameCallback desktop = new DesktopCallback();
		DesktopLauncher.newGame(config);
		MushroomGame game = new MushroomGame(new GameCallback()
		{
			public void dismiss()
			{
				desktop.dismiss();
			}

			public void selectName(String input)
			{
				calls.add(input);
				desktop.selectName(input);
			}

			public void selectIndex(int index)
			{
				if (index != 18) calls.add(String.valueOf(index));
				desktop.selectIndex(index);
			}

			public GameState pollRemoteState()
			{
				return desktop.pollRemoteState();
			}
		});
		app = GdxWindow.open(game, config);
		// DesktopCallback opens its pages through Gdx.net: no browser is started here
		Gdx.net = new LwjglNet()
		{
			public void openURI(String uri)
			{
			}
		};
		// the backend calls pause() on a window without the focus, as under Xvfb, which turns the web
		// links off; resume(), as for a player's window getting the focus, turns them on
		app.menuTo("Quit Game", null);
		app.onGl(() -> {
			game.resume();
			return null;
		});
		// Help, About Us, MRB Website; Back twice
		app.menuTo("Tutorial Level", m -> m.selectRow(5));
		app.menuTo("MRB Website", m -> m.selectRow(2));
		app.await(() -> calls.contains("12"), () -> game.menu.selectRow(1));
		app.menuTo("Tutorial Level", MenuScreen::selectLast);
		app.menuTo("Quit Game", MenuScreen::selectLast);
		// Leaderboards, Rename Player 1 to a name with a space, which its row then shows (Leaderboards
		// is chosen again should the rename have gone back to the main menu); View High Scores,
		// Personal Scores; Back
		app.menuTo("Rename Player 1", m -> m.selectRow(3));
		app.await(() -> game.nameField.isVisible(), () -> game.menu.selectRow(0));
		app.onGl(() -> {
			game.nameField.setText("Ann Lee");
			return game.menu.stage.keyTyped('\r');
		});
		app.await(() -> !game.nameField.isVisible(), null);
		app.menuTo("Rename Ann Lee", m -> m.selectRow(3));
		app.await(() -> calls.contains("14"), () -> game.menu.selectRow(2));
		app.await(() -> calls.contains("15"), () -> game.menu.selectRow(3));
		app.menuTo("Quit Game", MenuScreen::selectLast);
		// the title screen's corners, clicked: bottom left, then top right twice (the store answers
		// unpaid, so the edition stays and its store is offered again)
		for (int[] corner : new int[][] {{2, 478}, {798, 2}, {798, 2}})
		{
			int count = calls.size() + 1;
			app.onGl(() -> {
				game.menu.stage.touchDown(corner[0], corner[1], 0, 0);
				return game.menu.stage.touchUp(corner[0], corner[1], 0, 0);
			});
			app.await(() -> calls.size() == count, null);
		}
		assertEquals(Arrays.asList("12", "14", "Ann%20Lee", "15", "13", "16", "16"), calls);
	}
}
