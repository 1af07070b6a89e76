/*
 * Receives the result of the on-screen rename prompt: a submitted name is stored and shown in the
 * rename menu label, and a cancel sets renameStatus to "cancel". Both paths hide the keyboard,
 * reset the buttons and set game state 1 with loading text shown.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;

final class RenameInputListener implements TextInputListener {
	private final int slot;
	private final MushroomGame screen;
	
	RenameInputListener(MushroomGame screen) {
		this.screen=screen;
		// slot is fixed at 0, so only playerNames[0] and option 90 ever change.
		slot=0;
	}
	  
    @Override
    public void input (String text) {
    	Logger.logFormat("Complete rename...");
    	    // Names of 24 characters or more are cut to the first 24.
    	    if (text.length()<24){screen.playerNames[slot]=text;}
    	    else{screen.playerNames[slot]=text.substring(0, 24);}
    	    if (slot==0){screen.menu.setOptionLabel(90,"Rename " + MushroomGame.truncateName(screen.playerNames[0]));}
    	    if (slot==1){screen.menu.setOptionLabel(91,"Rename " + MushroomGame.truncateName(screen.playerNames[1]));}
    	    screen.menu.invalidateLayout();
    	    Gdx.input.setOnscreenKeyboardVisible(false);
    	    screen.resetAllButtons();
    		screen.gameState.state=1;
    		screen.assets.setShowLoadingText(true);
    		
    }
    @Override
    public void canceled () {
    	Logger.logFormat("Cancel rename...");
    	screen.renameStatus="cancel";
    	Gdx.input.setOnscreenKeyboardVisible(false);
    	screen.resetAllButtons();
		screen.gameState.state=1;
		screen.assets.setShowLoadingText(true);    	
    }
}
