/*
 * A State that keeps a reference to its StateController, which starts in it.
 */
package com.callenor.mushroombounce.b;

final class IdleState implements State {
	final StateController owner;
	
	IdleState(final StateController owner) {
		this.owner = owner;
	}
}
