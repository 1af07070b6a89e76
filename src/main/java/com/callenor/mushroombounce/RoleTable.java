package com.callenor.mushroombounce;

import java.util.Arrays;

/**
 * Names of the 13 roles offered once every level is beaten (index = role, as CellTables.playerTypeIndex).
 */
public final class RoleTable {
	public static final String[] roleNames = new String[13];

	static {
		Arrays.fill(roleNames, "Mushroom");
	}
}
