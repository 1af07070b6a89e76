/*
 * An empty marker type that IdleState implements and StateController holds as its current state.
 */
package com.callenor.mushroombounce.b;

public interface State {}
