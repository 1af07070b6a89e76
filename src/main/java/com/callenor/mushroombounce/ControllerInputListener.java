package com.callenor.mushroombounce;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;

/**
 * Registered on each detected controller. The game polls buttons and axes itself, so only a
 * disconnect is acted on: it shows the "Wireless Joystick Disconnected!" panel, which pauses the
 * game until the panel is tapped away.
 */
final class ControllerInputListener extends ControllerAdapter {
	private final MushroomGame screen;
	
	ControllerInputListener(MushroomGame screen) {
		this.screen=screen;
	}

	public void disconnected(Controller controller) {
		screen.setDisconnectNoticeVisible(true);
	}
}
