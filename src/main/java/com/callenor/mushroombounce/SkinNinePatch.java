package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A stretchable panel cut from an atlas region: the menu panel, its highlight bar and the HUD
 * panels. Callers tint it with setColor.
 */
final class SkinNinePatch extends NinePatch {
	/**
	 * size is the border, in pixels of the region, that keeps its size on each of the four sides;
	 * the middle stretches. For example ("newmenu", 113) needs a region over 226 pixels square.
	 */
	SkinNinePatch(TextureAtlas atlas, String regionName, int size) {
		super(atlas.findRegion(regionName), size, size, size, size);
	}

	/**
	 * The plain panel: the atlas's "white" region stretched whole and tinted half-transparent
	 * black, so white text stays readable on it.
	 */
	SkinNinePatch(TextureAtlas atlas) {
		super(atlas.findRegion("white"), new Color(0f, 0f, 0f, 0.5f));
	}
}
