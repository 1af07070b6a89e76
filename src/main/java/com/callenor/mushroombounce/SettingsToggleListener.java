package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class SettingsToggleListener extends ClickListener {
	private final MushroomGame screen;
	
	SettingsToggleListener(MushroomGame screen) {
		this.screen=screen;
	}

	public void clicked(InputEvent event, float x, float y) {
		if (screen.compactLayout) return;
		// Same action as HelpToggleListener: setPaused with the opposite of paused.
		screen.setPaused(!screen.paused);
	}
}
