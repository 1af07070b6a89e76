package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class HelpToggleListener extends ClickListener {
	private final MushroomGame screen;
	
	HelpToggleListener(MushroomGame screen) {
		this.screen=screen;
	}

	public void clicked(InputEvent event, float x, float y) {
		if (screen.compactLayout) return;
		// Passes the opposite of paused to setPaused; ignored in compact layout.
		screen.setPaused(!screen.paused);
	}
}
