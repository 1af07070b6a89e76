package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

final class TouchpadChangeListener extends ChangeListener {
	private final MushroomGame screen;
	
	TouchpadChangeListener(MushroomGame screen) {
		this.screen=screen;
	}

	public void changed(ChangeEvent event, Actor actor) {
	    Touchpad touchpad=(Touchpad) actor;
	    if (screen.compactLayout) return;
	    // Also clears ballDone[0], which ActionButtonListener sets while its button is held in
	    // state 1.
	    screen.loopIndex=0;
	    while (screen.loopIndex<5){
	    	screen.ballDone[screen.loopIndex]=false;
	    	screen.loopIndex++;
	    }
	    touchpad.setColor(0.9f, 0.9f, 0.9f, 0.7f);
	    screen.bodyData=(ObjectState) screen.level.cells[0].body.getUserData();
	    if (screen.bodyData!=null){ screen.level.cells[0].spawnTime=screen.bodyData.hitTime;}
	    // Knob movement is ignored for 600 ms after the last hit, including the lastActionTime
	    // update.
	    if (System.currentTimeMillis()>screen.level.cells[0].spawnTime+600){
	    	// scaleX holds knob Y and scaleY holds knob X; the names are swapped.
	    	screen.scaleX=touchpad.getKnobY();
	    	screen.scaleY=touchpad.getKnobX();
		    // knobOffsetX is the centre with a 7-unit dead zone on both axes. Speed is the offset
		    // over knobOffsetY times 0.75: 30 past centre with knobOffsetY 60 gives 0.375.
		    if (screen.scaleX>screen.knobOffsetX+7){
		    	screen.ballDone[1]=true;
		    	screen.level.cells[0].speedScaleY=((touchpad.getKnobY()-screen.knobOffsetX)/screen.knobOffsetY)*0.75f;
		    	screen.resetIdleTimer();
		    }
		    if (screen.scaleX<screen.knobOffsetX-7){
		    	screen.ballDone[2]=true;
		    	screen.level.cells[0].speedScaleY=((screen.knobOffsetX-touchpad.getKnobY())/screen.knobOffsetY)*0.75f;
		    	screen.resetIdleTimer();
		    }	  
		    if (screen.scaleY<screen.knobOffsetX-7){
		    	screen.ballDone[3]=true;
		    	screen.level.cells[0].speedScaleX=((screen.knobOffsetX-touchpad.getKnobX())/screen.knobOffsetY)*0.75f;
		    	screen.resetIdleTimer();
		    }
		    if (screen.scaleY>screen.knobOffsetX+7){
		    	screen.ballDone[4]=true;
		    	screen.level.cells[0].speedScaleX=((touchpad.getKnobX()-screen.knobOffsetX)/screen.knobOffsetY)*0.75f;
		    	screen.resetIdleTimer();
		    }
		    screen.lastActionTime[0]=System.currentTimeMillis();
	    }
    }
}
