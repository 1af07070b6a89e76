/*
 * Advances frame 2 with argument 40 on each touch of its actor, except in compact layout, and
 * always returns true to claim the touch.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class ActionPressListener extends InputListener {
	private final MushroomGame screen;
	
	ActionPressListener(MushroomGame screen) {
		this.screen=screen;
	}

	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (screen.compactLayout) return true;
		screen.advanceFrame(2, 40);
		return true;
	}
}
