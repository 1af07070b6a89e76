/*
 * Same click action as CloseDialogListener: each click passes false to setDisconnectNoticeVisible
 * and hides the disconnect notice, even in compact layout.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class DismissDialogListener extends ClickListener {
	private final MushroomGame screen;
	
	DismissDialogListener(MushroomGame screen) {
		this.screen=screen;
	}

	public void clicked(InputEvent event, float x, float y) {
		screen.setDisconnectNoticeVisible(false);
	}
}
