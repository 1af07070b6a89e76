package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class ActionButtonListener extends InputListener {
	private final MushroomGame screen;
	
	ActionButtonListener(MushroomGame screen) {
		this.screen=screen;
	}

@Override
public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
	if (screen.compactLayout) return true;
	// States above 2 call useAction(1); state 1 holds touchInputs[0] until release; state 2 sets
	// power mode 2 and applies effect 1 for 5000.
	if (screen.bouncerStates[0]>2){
		screen.useAction(1);
		screen.actionHeld=true;
	}
	else{
	// Early returns skip the shared tail below, which repeats the same timestamp and colour
	// updates.
	if (screen.bouncerStates[0]==1){screen.actionHeld=true;screen.touchInputs[0]=true;screen.greenButton.setColor(1f, 1f, 1f, 1f);screen.rightButtonImage.setColor(1f, 1f, 1f, 1f);screen.lastActionTime[0]=System.currentTimeMillis();return true;}
	if (screen.bouncerStates[0]==2){
		screen.level.cells[0].phase=2;
		screen.level.cells[0].stopMotion();
		screen.level.cells[0].startPath((byte)1,(short)5000);
		screen.lastActionTime[0]=System.currentTimeMillis();
		screen.greenButton.setColor(1f, 1f, 1f, 1f);
		screen.rightButtonImage.setColor(1f, 1f, 1f, 1f);	
		screen.touchInputs[5]=true;
		return true;
	}
	}
	screen.lastActionTime[0]=System.currentTimeMillis();
	screen.greenButton.setColor(1f, 1f, 1f, 1f);	
	screen.rightButtonImage.setColor(1f, 1f, 1f, 1f);	
	return true;
}

@Override
public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	if (screen.compactLayout) return;
	if (screen.bouncerStates[0]==1){screen.touchInputs[0]=false;screen.lastActionTime[0]=System.currentTimeMillis();}
	else{
		if (screen.bouncerStates[0]==2){
			// Launch is skipped if release comes within 10 ms of a long press recorded in
			// releaseTimes[0].
			if (System.currentTimeMillis()>screen.releaseTimes[0]+10){
				screen.touchInputs[5]=false;
	screen.launchBody(0);
			}
		}
	}
	// actionHeld is cleared on every release, whatever the state.
	screen.actionHeld=false;
	screen.lastActionTime[0]=System.currentTimeMillis();
	screen.greenButton.setColor(1f, 1f, 1f, 1f);
	screen.rightButtonImage.setColor(1f, 1f, 1f, 1f);	
}
}
