/*
 * Touches on the icons call advanceFrame with 1 and 40 unless compactLayout is set; each touch
 * returns true, so scene2d sends that touch's later events here too.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Player 1's frame icons; ActionPressListener is player 2's.
 */
final class TouchStartListener extends InputListener {
	private final MushroomGame screen;
	
	TouchStartListener(MushroomGame screen) {
		this.screen=screen;
	}

	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// With compactLayout set, the touch is still claimed but changes nothing.
		if (screen.compactLayout) return true;
		screen.advanceFrame(1, 40);
		return true;
	}
}
