package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class TextFieldConfirmListener extends InputListener {
	private final MushroomGame screen;
	
	TextFieldConfirmListener(MushroomGame screen) {
		this.screen=screen;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// Same steps as pressing Enter in the field: capture text, close it, set nameConfirmed, move
		// next.
		screen.nameField.getOnscreenKeyboard().show(false);
		screen.nameInput=screen.nameField.getText();
		screen.closeNameField();
		screen.resetAllButtons();
		screen.nameConfirmed=true;
		screen.menu.markInput();
		screen.menu.moveNext();
		// Returning false means this listener gets no touchUp for the touch.
		return false;
	}
}
