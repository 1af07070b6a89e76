package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;

/**
 * The panel LoadingScreen draws behind "Loading Next Level:", stretched from the menu skin
 * texture data/fonts/menuskin32.png. LoadingScreen creates it once that texture has loaded.
 */
final class ProgressBarDrawer extends NinePatch {
	ProgressBarDrawer(LoadingScreen screen) {
		super(panel(screen.assets.get("data/fonts/menuskin32.png", Texture.class)));
	}

	/**
	 * A quarter of the texture's width keeps its size on each side; the middle stretches.
	 */
	private static NinePatch panel(Texture texture) {
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		int border = texture.getWidth() / 4;
		return new NinePatch(texture, border, border, border, border);
	}
}
