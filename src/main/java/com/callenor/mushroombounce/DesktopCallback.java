package com.callenor.mushroombounce;

import com.badlogic.gdx.Gdx;
import com.callenor.mushroombounce.a.GameCallback;

/**
 * The desktop side of GameCallback. The menu's web links open the game's web site, the host the
 * scores go to, in the player's browser; 16 is the store, 18 follows each link and each resume.
 */
public final class DesktopCallback implements GameCallback {

	private static final String SITE = "http://www.scores.example/";

	/** A desktop has no alternate pad, so the state always reads as not connected (status 0). */
	private final GameState noPad = new GameState();

	private String name = "";

	/** Called once at the end of create(); a desktop has no platform splash to dismiss. */
	public void dismiss() {
	}

	/** The player's name, spaces already as %20, for the personal page that 15 opens next. */
	public void selectName(String input) {
		name = input;
	}

	public void selectIndex(int index) {
		switch (index) {
		case 12: // the web-site row of About Us
		case 13: // the title screen's corner panels
		case 17:
			Gdx.net.openURI(SITE);
			break;
		case 14: // View High Scores
			Gdx.net.openURI(SITE + "leaderboard.php");
			break;
		case 15: // Personal Scores
			Gdx.net.openURI(SITE + "leaderboard.php?player=" + name);
			break;
		case 16: // the store: desktop billing is a stand-in that answers unpaid, so the edition stays
			break;
		default: // 18, after a link and on resume: the browser is its own window, nothing to close
			break;
		}
	}

	public GameState pollRemoteState() {
		return noPad;
	}
}
