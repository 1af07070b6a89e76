package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Touch listener that hides the offer, ignoring touches within one second of the fade start.
 */
final class TouchDelayListener extends InputListener {

    final MenuScreen owner;

    TouchDelayListener(MenuScreen menuScreen) {
        owner = menuScreen;
    }

    /**
     * Touches up to one second after fadeStartTime leave the offer shown, so a start of 5000
     * ignores touches until 6000. Returning true claims the touch either way.
     */
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (System.currentTimeMillis() > owner.fadeStartTime + 1000L) {
            owner.setOfferShown(false);
        }
        return true;
    }
}
