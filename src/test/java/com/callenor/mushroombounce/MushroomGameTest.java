package com.callenor.mushroombounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MushroomGameTest {

	@Test
	public void namesAreCutToNineCharactersForTheMenu() {
		assertEquals("Player 1", MushroomGame.truncateName("Player 1"));
		assertEquals("Abcdefghi", MushroomGame.truncateName("Abcdefghijkl"));
	}

	@Test
	public void closingTheRenameDialogReleasesHeldInputAndRestartsTheThrottle() {
		MushroomGame game = new MushroomGame(null);
		game.ballDone[5] = true;
		game.buttonHeld[4] = true;
		long before = System.currentTimeMillis();
		game.closeNameField();
		game.resetAllButtons();
		assertTrue(game.gameOver2);
		assertFalse(game.ballDone[5]);
		assertFalse(game.buttonHeld[4]);
		assertTrue(game.lastActionTime[0] >= before);
	}
}
