/*
 * Plays the 18 game sounds s0 to s17 that LoadingScreen queues, taking them from its AssetManager
 * into a fixed array. loadSounds takes the first four once, loadLateSounds the rest, and the play
 * methods then throttle playback by time while enabled.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.audio.Sound;

public final class SoundPlayer
{
	public Sound[] sounds;
	private int soundIndex;
	private long loopId;
	private boolean enabled;
	LoadingScreen owner;
	private long lastPlayTime;
	private long lastFastPlayTime;
	private boolean loaded;
	
	public SoundPlayer(LoadingScreen parent)
	{
		owner = parent;
		sounds = new Sound[18];
		this.enabled = false;
		this.lastPlayTime = 0;
		this.loopId = 0;
		this.lastFastPlayTime = 0;
		this.loaded = false;
	}
	
	public final void setEnabled(boolean enabledFlag)
	{
		this.enabled = enabledFlag;
	}
	
    public final void loadSounds()
	{
    	if (this.loaded) return;
		for (soundIndex = 0; soundIndex < 4; soundIndex++)
		{
			// Only sounds already loaded are taken; loaded is still set, so a slot missing now
			// stays empty.
			if (owner.assets.isLoaded("data/sound/s" + soundIndex + ".ogg"))
			{
				sounds[soundIndex] = owner.assets.get("data/sound/s" + soundIndex + ".ogg", Sound.class);
			}
		}
		this.loaded = true;
	}
    
    public final void loadLateSounds()
    {
		for (soundIndex = 4; soundIndex < 18; soundIndex++)
		{
			// AssetManager.get throws when a sound is not loaded yet, so call this only after
			// loading has finished.
			sounds[soundIndex] = owner.assets.get("data/sound/s" + soundIndex + ".ogg", Sound.class);
			
		}
    }
	
	public final void playLoopSound()
	{
		if (!enabled) return;
		// The loop sound and playSound share lastPlayTime, so either blocks the other;
		// playSoundFast keeps its own 100 ms timer.
		if (System.currentTimeMillis() > lastPlayTime + 1200)
		{
			loopId = sounds[17].play();
			sounds[17].setVolume(loopId, 0.25f);
			lastPlayTime = System.currentTimeMillis();
		}
	}
	
	public final void playSound(byte index)
	{
		if (!enabled) return;
		if (System.currentTimeMillis() > lastPlayTime + 300)
		{
			sounds[index].play();
			lastPlayTime = System.currentTimeMillis();
		}
	}
	
	public final void playSoundFast(byte index)
	{
		if (!enabled) return;
		if (System.currentTimeMillis() > lastFastPlayTime + 100)
		{
			sounds[index].play();
			lastFastPlayTime = System.currentTimeMillis();
		}
	}
}
