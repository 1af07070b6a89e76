package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class FireButtonListener extends InputListener {
	private final MushroomGame screen;
	
	FireButtonListener(MushroomGame screen) {
		this.screen=screen;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (screen.compactLayout) return true;
		// With exitAllowed the press only requests exit; otherwise it advances frame 1 and
		// brightens both buttons.
		if (screen.exitAllowed){screen.exitRequested=true;}
		else{screen.advanceFrame(1, 40);screen.lastActionTime[0]=System.currentTimeMillis();screen.rightButtonImage.setColor(1f, 1f, 1f, 1f);screen.greenButton.setColor(1f, 1f, 1f, 1f);}
		return true;
	}
}
