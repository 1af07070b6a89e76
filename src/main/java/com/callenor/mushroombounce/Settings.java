package com.callenor.mushroombounce;

/**
 * Build settings. compact marks the TV build, which hides the secondary controls.
 */
public final class Settings {
	public static boolean compact = false;
}
