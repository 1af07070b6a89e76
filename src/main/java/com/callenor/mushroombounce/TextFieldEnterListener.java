/*
 * Handles each key typed in the name field. Enter copies the text into nameInput, closes the
 * field, sets nameConfirmed and moves the menu on. Any other key plays sound 2.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

final class TextFieldEnterListener implements TextField.TextFieldListener {
	private final MushroomGame screen;
	
	TextFieldEnterListener(MushroomGame screen) {
		this.screen=screen;
	}

	@Override
	public void keyTyped(TextField textField, char key) {
		screen.loopIndex=key;
		// Enter sends a carriage return (13), or a line feed (10) on Android
		if (screen.loopIndex==13 || screen.loopIndex==10){
			textField.getOnscreenKeyboard().show(false);
			screen.nameInput=textField.getText();
	    	screen.closeNameField();
			screen.resetAllButtons();
			screen.nameConfirmed=true;
			screen.menu.markInput();
			screen.menu.moveNext();
		}
		else{
			screen.audio.playSound((byte) 2);
		}
	}
}
