/*
 * Hides the disconnect notice on each click by passing false to setDisconnectNoticeVisible, with
 * no compactLayout check.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class CloseDialogListener extends ClickListener {
	private final MushroomGame screen;
	
	CloseDialogListener(MushroomGame screen) {
		this.screen=screen;
	}

	public void clicked(InputEvent event, float x, float y) {
		screen.setDisconnectNoticeVisible(false);
	}
}
