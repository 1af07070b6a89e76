package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class SoundToggleListener extends ClickListener {
	private final MushroomGame screen;
	
	SoundToggleListener(MushroomGame screen) {
		this.screen=screen;
	}

	public void clicked(InputEvent event, float x, float y) {
		if (screen.compactLayout) return;
		// soundEnabled always ends equal to the new musicOn value and is saved before the audio
		// setting changes.
		screen.musicOn=!screen.musicOn;
		if (screen.musicOn){
			screen.soundEnabled=true;
			screen.savePreferences();
			// lifeIcons[1] shows soundOnDrawable while music is on and soundOffDrawable while
			// it is off.
			screen.lifeIcons[1].setDrawable(screen.soundOnDrawable);
			screen.audio.setEnabled(screen.soundEnabled);
			screen.updateMusic();
		}
		else{
			screen.lifeIcons[1].setDrawable(screen.soundOffDrawable);
			screen.soundEnabled=false;
			screen.savePreferences();
			screen.audio.setEnabled(screen.soundEnabled);
			screen.pauseMusic();
		}
	}
}
