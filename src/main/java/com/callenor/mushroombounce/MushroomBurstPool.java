/*
 * Keeps five bursts that share one physics world, one size setting and the same two sprite arrays,
 * and passes spawn, update, draw and reset on to them. spawn launches the first burst that is not
 * active and returns 1, or returns -1 when all five are busy or setTextures has not run yet.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.World;

public final class MushroomBurstPool {
	private World world;
	public Sprite sprites[];
	public Sprite altSprites[];
	
	private boolean fullSize;
	
	private MushroomBurst bursts[] = new MushroomBurst[5];
	private int selectedSlot;
	
	private boolean ready;
	
	private short index;
	private short resetIndex;
	private short freeIndex;
	private short updateIndex;
	private int drawIndex;
	
	private Logger logger = new Logger();
	
	public MushroomBurstPool( World world, boolean fullSize ) {
		this.world = world;
		this.fullSize = fullSize;
		
		initialize();
	}
	
	private void initialize() {
		// One sprite each; the caller fills element 0 of these public arrays, the only element
		// MushroomBurst draws.
		sprites = new Sprite[1];
		altSprites = new Sprite[1];
		
		for ( index = 0; index < 5; index++ ) {
			bursts[index] = new MushroomBurst( world, index, fullSize );
		}
		
		resetIndex = 0;
		
		ready = false;
	}
	
	/**
	 * Hands every burst the same array objects, so a sprite stored in them later is still seen.
	 */
	public void setTextures() {
		for ( index = 0; index < 5; index++ ) {
			bursts[index].setSprites( sprites, altSprites );
		}
		
		ready = true;
	}
	
	public int spawn( int type, float touchX, float touchY ) {
		// Find the first inactive burst.
		for ( freeIndex = 0; freeIndex < 5 && bursts[freeIndex].isActive() == true; freeIndex++ ) {}
		
		selectedSlot = ( freeIndex < 5 ? freeIndex : -1 );
		
		if ( selectedSlot == -1 ) {
			return -1;
		}

		if ( ready == false ) {
			Logger.logFormat( "ERROR: EXPB01" );
			return -1;
		}
		
		bursts[selectedSlot].launch( touchX, touchY, type );
		
		return 1;
	}
	
	public void draw( SpriteBatch batch ) {
		for ( drawIndex = 0; drawIndex < 5; drawIndex++ ) {
			bursts[drawIndex].draw( batch );
		}
	}
	
	public void update() {
		for ( updateIndex = 0; updateIndex < 5; updateIndex++ ) {
			bursts[updateIndex].update();
		}
	}
	
	public void reset() {
		for ( resetIndex = 0; resetIndex < 5; resetIndex++ ) {
			bursts[resetIndex].reset();
		}
	}
}
