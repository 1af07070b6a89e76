package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class CheckClickListener extends ClickListener {
	private final MushroomGame screen;
	
	CheckClickListener(MushroomGame screen) {
		this.screen=screen;
	}

	/**
	 * Only logs once the assets are done; otherwise the click has no effect.
	 */
	public void clicked(InputEvent event, float x, float y) {
		if (screen.assets.done) {
    		Logger.logFormat("CKL01");
    		return;
    	}
	}
}
