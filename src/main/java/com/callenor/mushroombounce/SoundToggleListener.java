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
		// introPlayed always ends equal to the new autoMusic value and is saved before the audio
		// setting changes.
		screen.autoMusic=!screen.autoMusic;
		if (screen.autoMusic){
			screen.introPlayed=true;
			screen.savePreferences();
			// lifeIcons[1] shows backgroundDrawable while music is on and checkOffDrawable while
			// it is off.
			screen.lifeIcons[1].setDrawable(screen.backgroundDrawable);
			screen.audio.setEnabled(screen.introPlayed);
			screen.updateMusic();
		}
		else{
			screen.lifeIcons[1].setDrawable(screen.checkOffDrawable);
			screen.introPlayed=false;
			screen.savePreferences();
			screen.audio.setEnabled(screen.introPlayed);
			screen.pauseMusic();
		}
	}
}
