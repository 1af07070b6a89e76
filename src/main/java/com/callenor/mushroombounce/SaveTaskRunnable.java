/*
 * Holds an Array and, when run, passes it to the platform interface's setItems, so that call can
 * be given to any Runnable executor.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.utils.Array;

final class SaveTaskRunnable implements Runnable {
	private final Array items;
	private final MushroomGame screen;
	
	SaveTaskRunnable(MushroomGame screen, Array items) {
		this.screen=screen;
		this.items=items;
	}

    public void run() {
    	Services.getPlatformInterface().setItems(items);
    }
}
