package com.callenor.mushroombounce;

/**
 * Level titles shown in the menu (index = level 0..61).
 */
public final class LevelTable {
	public static final String[] levelTitles = Config.levelNames;
}
