/*
 * Declares callbacks to dismiss, pass a name string or index, and poll a GameState.
 */
package com.callenor.mushroombounce.a;

import com.callenor.mushroombounce.GameState;

public interface GameCallback {

	public void dismiss();
	
	public void selectName(String input);
	
	public void selectIndex(int index);

	public GameState pollRemoteState();
}
