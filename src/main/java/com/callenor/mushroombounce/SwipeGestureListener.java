/*
 * Turns gestures into movement input for cells[0]. A fling clears the held directions and divides
 * its velocity by ppiX and ppiY. Once 600 ms have passed since the body's hitTime, it holds each
 * direction past 0.8 for a time set by the swipe speed and sets the speed scales. A long press
 * only stamps releaseTimes[0], which ActionButtonListener reads. Zoom does nothing.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

final class SwipeGestureListener extends ActorGestureListener {
	private final MushroomGame screen;
	
	SwipeGestureListener(MushroomGame screen) {
		this.screen=screen;
	}

	@Override
	public boolean longPress(Actor actor, float x, float y){
		Logger.logFormat("ITW02 " + String.valueOf(x) + ", " + String.valueOf(y));
		screen.releaseTimes[0]=System.currentTimeMillis();
		return true;
	}
	
	@Override
	public void fling(InputEvent event, float velocityX, float velocityY, int button){
		if (screen.compactLayout) return;
		// Clears held directions 0 to 4 first, so a fling never adds to an earlier one; swipeIndex
		// is a shared screen field used as the counter.
		screen.swipeIndex=0;
		while (screen.swipeIndex<5){
			screen.buttonHeld[screen.swipeIndex]=false;
			screen.swipeIndex++;
		}
		screen.bodyData=(ObjectState) screen.level.cells[0].body.getUserData();
        if (screen.bodyData!=null){ screen.level.cells[0].spawnTime=screen.bodyData.hitTime;}
		screen.swipeTime=System.currentTimeMillis();
		Logger.logFormat("ITW03: %s, %s",String.valueOf(screen.ppiX),String.valueOf(screen.ppiY));
		velocityX=velocityX/screen.ppiX;
		velocityY=velocityY/screen.ppiY;
		// swipeSpeed keeps the larger absolute component; (1.5, -3.0) gives 3.0.
		if (Math.abs(velocityY)>Math.abs(velocityX)){
			screen.swipeSpeed=Math.abs(velocityY);
		}
		else{
			screen.swipeSpeed=Math.abs(velocityX);
		}
		// Before this gate passes, a fling still clears holds and updates swipeSpeed but sets no
		// direction; spawnTime comes from the body's hitTime when its user data is present.
		if (System.currentTimeMillis()>screen.level.cells[0].spawnTime+600){
		    // Positive Y holds index 1, negative Y 2, negative X 3, positive X 4; a diagonal can
		    // set two. Each hold lasts swipeSpeed*55 ms, so swipeSpeed 3.0 gives
		    // 165 ms.
		    if (velocityY>0.8f){
		    	screen.buttonHeld[1]=true;
		    	screen.expireTimes[1]=screen.swipeTime+Math.round(screen.swipeSpeed*55);
		    	// The dominant axis gets scale 2.3 and the other is scaled by the component ratio,
		    	// but here only past 120: velocity (200, 400) gives Y 2.3 and X 1.15.
		    	if (Math.abs(velocityY)>Math.abs(velocityX)){screen.level.cells[0].speedScaleY=2.3f;
		    	if (Math.abs(velocityX)>120){screen.level.cells[0].speedScaleX=screen.level.cells[0].speedScaleY*(Math.abs(velocityX)/Math.abs(velocityY));}
		    	}
		    	else{screen.level.cells[0].speedScaleX=2.3f;screen.level.cells[0].speedScaleY=screen.level.cells[0].speedScaleX*(Math.abs(velocityY)/Math.abs(velocityX));}		    	
		    }
		    if (velocityY<-0.8f){
		    	screen.buttonHeld[2]=true;
		    	screen.expireTimes[2]=screen.swipeTime+Math.round(screen.swipeSpeed*55);
		    	if (Math.abs(velocityY)>Math.abs(velocityX)){
		    		screen.level.cells[0].speedScaleY=2.3f;
		    		if (Math.abs(velocityX)>120){screen.level.cells[0].speedScaleX=screen.level.cells[0].speedScaleY*(Math.abs(velocityX)/Math.abs(velocityY));}
		    	}
		    	else{
		    		screen.level.cells[0].speedScaleX=2.3f;screen.level.cells[0].speedScaleY=screen.level.cells[0].speedScaleX*(Math.abs(velocityY)/Math.abs(velocityX));
		    	}
		    }
		    // The X branches run after the Y branches, so on a diagonal their speed scales
		    // overwrite the ones set above.
		    if (velocityX>0.8f){
		    	screen.buttonHeld[4]=true;
		    	screen.expireTimes[4]=screen.swipeTime+Math.round(screen.swipeSpeed*55);
		    	if (Math.abs(velocityY)>Math.abs(velocityX)){
		    		screen.level.cells[0].speedScaleY=2.3f;
		    		// The 120 gate flips here: with Y dominant the X scale is always set, and with
		    		// X dominant the Y scale is set only past 120. An unset scale keeps its old
		    		// value.
		    		screen.level.cells[0].speedScaleX=screen.level.cells[0].speedScaleY*(Math.abs(velocityX)/Math.abs(velocityY));
		    	}
		    	else{
		    		screen.level.cells[0].speedScaleX=2.3f;
		    		if (Math.abs(velocityY)>120){screen.level.cells[0].speedScaleY=screen.level.cells[0].speedScaleX*(Math.abs(velocityY)/Math.abs(velocityX));}
		    	}
		    }
		    if (velocityX<-0.8f){
		    	screen.buttonHeld[3]=true;
		    	screen.expireTimes[3]=screen.swipeTime+Math.round(screen.swipeSpeed*55);
		    	if (Math.abs(velocityY)>Math.abs(velocityX)){
		    		screen.level.cells[0].speedScaleY=2.3f;
		    		screen.level.cells[0].speedScaleX=screen.level.cells[0].speedScaleY*(Math.abs(velocityX)/Math.abs(velocityY));
		    	}
		    	else{
		    		screen.level.cells[0].speedScaleX=2.3f;
		    		if (Math.abs(velocityY)>120){screen.level.cells[0].speedScaleY=screen.level.cells[0].speedScaleX*(Math.abs(velocityY)/Math.abs(velocityX));}
		    	}
		    }
		}
		Logger.logFormat("ITW04 " + String.valueOf(velocityX)+ ", " + String.valueOf(velocityY));
	}
	
	@Override
	public void zoom(InputEvent event, float initialDistance, float distance){
	}
}
