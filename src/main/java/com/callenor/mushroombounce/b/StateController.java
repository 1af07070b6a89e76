/*
 * Tracks a current State, which starts as an IdleState, and stores an item Array; setItems is what
 * switches the ready flag on.
 */
package com.callenor.mushroombounce.b;

import com.badlogic.gdx.utils.Array;
import com.callenor.mushroombounce.Services;

public final class StateController {
	
	private final State idleState = new IdleState(this);
	
	private State currentState = idleState;
	
	private Array items;
	
	public static final String[] defaultCodes = {"100"};
	
	private boolean ready;
	
	public final void setItems(final Array items) {
		this.items = items;
		this.ready = true;
		final State state = currentState;
	}
	
	/**
	 * Static and needs no controller; it calls dismiss on whatever callback Services returns.
	 */
	public static void resetGame() {
		Services.getCallback().dismiss();
	}

}
