package com.callenor.mushroombounce;

/**
 * One parsed menu script of MenuScreen. The header before the slash is
 * enabled,firstRow,shownRows,alignX,alignY,rowInset,width,height: "Y" enables the rows, firstRow is
 * the 1-based row the cursor starts on, shownRows is how many rows are shown and reachable,
 * alignX and alignY are C (centred, the only alignment the scripts use), and rowInset, width and
 * height are percentages of the screen height, width and height. rowInset is headerHeight, the
 * part below the panel top (with 0.75 marginY) that PanelClickListener skips before counting
 * rows; 2 puts each row's click area where its highlight bar is drawn. After the slash come comma-separated entries
 * id:<type><target>.<label>; a label starting with {fontN} switches that row and the rows after
 * it to font tier N. An empty entry is a blank row that can't be clicked.
 */
final class LevelObject {
	public boolean enabled;
	public boolean loaded;
	public String[] entries;
	public int[] optionIds;
	public int[] targets;
	public int[] tiers;
	public boolean[] active;
	public boolean[] flagVertical;
	public boolean[] flagPlatform;
	public boolean[] flagCross;
	public boolean[] flagArrow;
	// Scratch fields, also used by MenuScreen.setOptionLabelAndType.
	public String token;
	public int parsedValue;
	public int lastRow;
	public int startRow;
	public short posX;
	public short posY;
	public short width;
	public short height;
	public float headerHeight;
	private String[] header;

	LevelObject(String script) {
		int slash = script.indexOf('/');
		this.header = script.substring(0, slash).split(",");
		String[] items = script.substring(slash + 1).split(",");
		int count = items.length;
		this.entries = new String[count];
		this.optionIds = new int[count];
		this.targets = new int[count];
		this.tiers = new int[count];
		this.active = new boolean[count];
		this.flagVertical = new boolean[count];
		this.flagPlatform = new boolean[count];
		this.flagCross = new boolean[count];
		this.flagArrow = new boolean[count];
		this.enabled = this.header[0].equals("Y");
		int tier = 0;
		for (int i = 0; i < count; i++) {
			this.token = items[i];
			this.entries[i] = "";
			if (this.token.length() > 0) {
				int colon = this.token.indexOf(':');
				int dot = this.token.indexOf('.', colon);
				this.optionIds[i] = Integer.parseInt(this.token.substring(0, colon));
				char type = this.token.charAt(colon + 1);
				this.parsedValue = Integer.parseInt(this.token.substring(colon + 2, dot));
				this.targets[i] = this.parsedValue;
				this.flagArrow[i] = type == '>';
				this.flagCross[i] = type == 'X';
				this.flagVertical[i] = type == 'V';
				this.flagPlatform[i] = type == 'P';
				this.active[i] = type != '_';
				this.entries[i] = this.token.substring(dot + 1);
				// "{font2}Text": the digit picks the tier, the tag itself is not shown.
				if (this.entries[i].startsWith("{font")) {
					tier = this.entries[i].charAt(5) - '0';
					this.entries[i] = this.entries[i].substring(this.entries[i].indexOf('}') + 1);
				}
			}
			this.tiers[i] = tier;
		}
		this.startRow = Integer.parseInt(this.header[1]) - 1;
		// The last reachable row, never past the last entry.
		this.lastRow = Math.min(Integer.parseInt(this.header[2]), count) - 1;
	}

	/**
	 * The rows the menu builds and walks: up to the [Return] row, which is the last one in every
	 * script (MenuScreen.selectLast). Entries after it are not shown.
	 */
	public final int getCount() {
		return this.lastRow + 1;
	}

	/**
	 * The number of rows a click can reach.
	 */
	public final int getClickableCount() {
		return getCount();
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Places the panel on a screen of the given size. MenuScreen passes layoutMode 1, and the box
	 * doesn't depend on it. Example: "C,C,2,70,100" on 800x480 gives a 560x480 panel at (120, 0)
	 * with headerHeight 9.6.
	 */
	public final void parseLayout(short screenW, short screenH, int layoutMode) {
		this.width = (short) (screenW * Integer.parseInt(this.header[6]) / 100);
		this.height = (short) (screenH * Integer.parseInt(this.header[7]) / 100);
		this.headerHeight = screenH * Integer.parseInt(this.header[5]) / 100f;
		this.posX = (short) ((screenW - this.width) / 2);
		this.posY = (short) ((screenH - this.height) / 2);
	}
}
