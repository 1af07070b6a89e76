package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class TextFieldCancelListener extends InputListener {
	private final MushroomGame screen;
	
	TextFieldCancelListener(MushroomGame screen) {
		this.screen=screen;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// Discards the field text without copying it to nameInput, clears nameConfirmed and moves
		// back.
		screen.nameField.getOnscreenKeyboard().show(false);	
		screen.closeNameField();screen.resetAllButtons();
		screen.menu.markInput();
		screen.nameConfirmed=false;
		screen.menu.movePrev();
		return false;
	}
}
