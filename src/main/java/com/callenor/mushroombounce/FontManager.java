/*
 * Builds and keeps three bitmap fonts that share one texture atlas and one screen size. Callers
 * hand in the atlas with setAtlas and the size with setSize, then call load, which does nothing
 * until both are present; fonts 0 and 1 get scale type 1 and font 2 gets scale type 2. isReady
 * turns true only once all three fonts exist, and reload disposes whatever is loaded and rebuilds
 * through load.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class FontManager {
	private boolean atlasLoaded;
	private TextureAtlas atlas;
	private LoadingScreen game;
	
	private ScaledFont fonts[];
	private boolean loaded[];
	private boolean ready;
	
	private float width;
	private float height;
	
	private float scale;
	private float appliedScale;
	private float capHeight;
	
	private int index;
	
	private Logger logger = new Logger();
	
	public FontManager( LoadingScreen game ) {
		this.game = game;
		
		initialize();
	}
	
	/**
	 * Returns null for a slot that load has not filled; an index outside 0 to 2 throws.
	 */
	public BitmapFont getFont( int index ) {
		if ( fonts[index] != null ) {
			return fonts[index].getFont();
		}
		
		return null;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	private void initialize() {
		fonts = new ScaledFont[3];
		loaded = new boolean[3];
		ready = false;
		width = 0;
		height = 0;
		atlasLoaded = false;
		
		for( index = 0; index < 3; index++ ) {
			loaded[index] = false;
		}
		
		appliedScale = 0;
		scale = 0;
		capHeight = 0;
	}
	
	public void setAtlas( TextureAtlas atlas ) {
		this.atlas = atlas;
		atlasLoaded = true;
	}
	
	/**
	 * Returns font 2's cap height as cached by its last applyScale, not re-read from the font;
	 * font 2 must exist or this throws.
	 */
	public float getCapHeight() {
		capHeight = fonts[2].getCapHeight();
		
		return capHeight;
	}
	
	public float getAppliedScale() {
		if ( fonts[2] != null ) {
			appliedScale = fonts[2].getAppliedScale();
		} else {
			appliedScale = 0.0f;
		}
		
		return appliedScale;
	}
	
	public float getCapHeight( int index ) {
		if ( fonts[index] != null ) {
			capHeight = fonts[index].refreshCapHeight();
		} else {
			capHeight = 0.0f;
		}

		return capHeight;
	}
	
	
	public float getScale( int index ) {
		if ( fonts[index] != null ) {
			scale = fonts[index].getScale();
		} else {
			scale = 0.0f;
		}

		return scale;
	}
	
	public void load() {
		if ( atlasLoaded == false ) {
			Logger.logFormat( "Error: FM1A." );
			return;
		}
		
		// Both sizes start at 0, so setSize with values of at least 1 must come first.
		if ( height < 1 || width < 1 ) {
			Logger.logFormat( "Error: FM1B" );
			return;
		}
		
		// Prevents building the fonts twice; reload clears the flag so that load runs again.
		if ( ready == true ) {
			return;
		}
		
		// ScaledFont takes (baseHeight, size), so height and width land there in that order, and
		// the width is what drives the scale.
		fonts[0] = new ScaledFont( height, width );
		fonts[0].setAtlas( atlas );
		fonts[0].load( "claritylg3d", "claritysm3d" );
		fonts[0].applyScale( 1 );
		
		// Load secondary font.
		fonts[1] = new ScaledFont( height, width );
		fonts[1].setAtlas( atlas );
		fonts[1].load( "organica", "claritysm3d" );
		fonts[1].applyScale( 1 );
		
		// Load "Tertiary" font
		fonts[2] = new ScaledFont( height, width );
		fonts[2].setAtlas( atlas );
		fonts[2].load( "claritylg3d", "claritysm3d" );
		fonts[2].applyScale( 2 );

		if ( fonts[2].getFont() != null && fonts[0].getFont() != null && fonts[1].getFont() != null ) {
			ready = true;
		}
	}
	
	public void setSize( float height, float width ) {
		this.height = height;
		this.width = width;
	}
	
	public void reload() {
		ready = false;

		for ( index = 0; index < 3; index++ ) {
			// Skips fonts never created or not loaded, since dispose needs a live font.
			if ( fonts[index] == null || fonts[index].isLoaded() == false ) {
				continue;
			}
			
			fonts[index].dispose();
		}

		load();
	}
	
}
