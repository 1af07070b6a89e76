/*
 * Converts touchpad knob movement into directional input for cells[0]. On each change it clears
 * touchInputs 0 to 4 and tints the pad. Once 600 ms have passed since the body's hitTime, it sets
 * a flag and speed scale for each axis past the dead zone, resets the idle timer and stamps
 * lastActionTime.
 */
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
	    // The actor must be a Touchpad or this cast throws ClassCastException; the cast runs even
	    // before the compactLayout check.
	    Touchpad touchpad=(Touchpad) actor;
	    if (screen.compactLayout) return;
	    // Also clears touchInputs[0], which ActionButtonListener sets while its button is held in
	    // state 1.
	    screen.loopIndex=0;
	    while (screen.loopIndex<5){
	    	screen.touchInputs[screen.loopIndex]=false;
	    	screen.loopIndex++;
	    }
	    touchpad.setColor(0.9f, 0.9f, 0.9f, 0.7f);
	    // hitTime from the body's ObjectState becomes spawnTime, so a change within 600 ms of it
	    // only clears flags and tints the pad.
	    screen.bodyData=(ObjectState) screen.level.cells[0].body.getUserData();
	    if (screen.bodyData!=null){ screen.level.cells[0].spawnTime=screen.bodyData.hitTime;}
	    if (System.currentTimeMillis()>screen.level.cells[0].spawnTime+600){
	    	screen.knobY=touchpad.getKnobY();
	    	screen.knobX=touchpad.getKnobX();
		    // knobCentre is the centre with a 7-unit dead zone on both axes. Speed is the offset
		    // over knobRange times 0.75: 30 past centre with knobRange 60 gives 0.375.
		    if (screen.knobY>screen.knobCentre+7){
		    	// The knob can't be both above and below the dead zone, so at most one Y flag and
		    	// one X flag are set per change.
		    	screen.touchInputs[1]=true;
		    	screen.level.cells[0].speedScaleY=((touchpad.getKnobY()-screen.knobCentre)/screen.knobRange)*0.75f;
		    	screen.resetIdleTimer();
		    }
		    if (screen.knobY<screen.knobCentre-7){
		    	screen.touchInputs[2]=true;
		    	screen.level.cells[0].speedScaleY=((screen.knobCentre-touchpad.getKnobY())/screen.knobRange)*0.75f;
		    	screen.resetIdleTimer();
		    }	  
		    if (screen.knobX<screen.knobCentre-7){
		    	screen.touchInputs[3]=true;
		    	screen.level.cells[0].speedScaleX=((screen.knobCentre-touchpad.getKnobX())/screen.knobRange)*0.75f;
		    	screen.resetIdleTimer();
		    }
		    if (screen.knobX>screen.knobCentre+7){
		    	screen.touchInputs[4]=true;
		    	screen.level.cells[0].speedScaleX=((touchpad.getKnobX()-screen.knobCentre)/screen.knobRange)*0.75f;
		    	screen.resetIdleTimer();
		    }
		    screen.lastActionTime[0]=System.currentTimeMillis();
	    }
    }
}
