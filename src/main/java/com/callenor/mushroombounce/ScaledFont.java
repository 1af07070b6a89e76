/*
 * Loads one bitmap font from a texture atlas and scales it to a share of a given size. load picks
 * the large or small font name by screen width, pairs the atlas region of that name with its .fnt
 * file under data/fonts/, and marks the font loaded; applyScale then sets the scale and records
 * the resulting cap height for the getters. applyScale does nothing, and dispose and
 * refreshCapHeight need a font, until load has succeeded.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class ScaledFont {
	private boolean loaded;
	private BitmapFont font;
	private TextureAtlas atlas;
	private boolean atlasSet;
	
	private TextureRegion region;
	
	private float capHeight;
	
	private float scale;
	private float size;
	private float baseHeight;
	private float appliedScale;
	
	public ScaledFont( float baseHeight, float size ) {
		loaded = false;
		atlasSet = false;
		
		capHeight = 0;
		
		scale = 0;
		this.size = 0;
		this.baseHeight = 0;
		
		font = null;
		
		this.baseHeight = baseHeight;
		this.size = size;
	}
	
	public BitmapFont getFont() {
		return font;
	}
	
	public void setAtlas( TextureAtlas atlas ) {
		this.atlas = atlas;
		atlasSet = true;
	}
	
	public void load( String largeFontName, String smallFontName ) {
		if ( atlasSet == false || atlas == null ) {
			return;
		}
		
		// Widths above 570 pixels take largeFontName; narrower screens take smallFontName.
		if ( Gdx.graphics.getWidth() > 570 ) {
			region = new TextureRegion( atlas.findRegion( largeFontName ) );
			font = new BitmapFont( Gdx.files.internal( "data/fonts/" + largeFontName + ".fnt" ), region, false );
		} else {
			region = new TextureRegion( atlas.findRegion( smallFontName ) );
			font = new BitmapFont( Gdx.files.internal( "data/fonts/" + smallFontName + ".fnt" ), region, false );
		}
		
		if ( font != null ) {
			font.getRegion().getTexture().setFilter( TextureFilter.Linear, TextureFilter.Linear );
			font.setUseIntegerPositions( false );
			loaded = true;
		}
	}
	
	/**
	 * Needs a loaded font: font is null if load never ran or returned early.
	 */
	public void dispose() {
		font.dispose();
		loaded = false;
	}
	
	/**
	 * Scale is size times a per-type fraction over the unscaled cap height, which the font has
	 * right after load. For example, type 2 on a wide screen with size 480 and a cap height of 24
	 * gives 480 * 0.45 / 24 = 9, so the cap height becomes 216. Types other than 0 to 2 leave the
	 * scale unchanged.
	 */
	public void applyScale( int type ) {
		if ( loaded == false ) {
			return;
		}
		capHeight = font.getCapHeight();

		switch ( type ) {
			case 0:
				if ( Gdx.graphics.getWidth() > 570 ) {
					scale = ( size * 0.75f / capHeight );
				} else {
					scale = ( size * 1.0f / capHeight );
				}
				
				font.setScale( scale );

				capHeight = font.getCapHeight();
				appliedScale = scale;

				// Only the stored value is raised to 32; the font keeps its scaled size.
				if ( capHeight < 32 ) {
					capHeight = 32;
				}
			break;

			case 1:
				if ( Gdx.graphics.getWidth() > 570 ) {
					scale = ( size * 0.70f / capHeight );
				} else {
					scale = ( size * 0.80f / capHeight );
				}
					
				font.setScale( scale );

				appliedScale = scale;
				capHeight = font.getCapHeight();
			break;

			case 2:
				if ( Gdx.graphics.getWidth() > 570 ) {
					scale = ( size * 0.45f / capHeight );
				} else {
					scale = ( size * 0.55f / capHeight );
				}

				font.setScale( scale );
				appliedScale = scale;
				capHeight = font.getCapHeight();
			break;
		}
	}
	
	public float getCapHeight() {
		return capHeight;
	}
	
	public float refreshCapHeight() {
		capHeight = font.getCapHeight();
		return capHeight;
	}
	
	public float getAppliedScale() {
		return appliedScale;
	}
	
	public float getScale() {
		return scale;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
}
