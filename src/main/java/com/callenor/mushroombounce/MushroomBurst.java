/*
 * Runs one burst of small Box2D boxes thrown from a touch point and draws them. launch records the
 * point and picks a sprite style, then spawns the first batch; each update after that spawns
 * another batch at the same point until capacity is reached, and only then starts expiring boxes
 * whose lifetime has passed. When the last slot expires, the burst becomes inactive and its count
 * returns to 0. The first full run creates the bodies; once exhausted, later launches reuse them
 * by moving, stopping and reactivating them instead of creating new ones.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public final class MushroomBurst {
	private World world;
	public Sprite sprites[];
	public Sprite altSprites[];
	
	private long lastTime;
	
	/**
	 * Sized for a full-size burst; a small burst uses only the first 45 slots.
	 */
	public Body bodies[] = new Body[102];
	private Fixture fixtures[] = new Fixture[102];
	
	private boolean active;
	/**
	 * Number of slots filled so far in the current run; the next batch starts at this index.
	 */
	private short spawnedCount;
	private boolean spawning;
	/**
	 * Set once a run has filled every slot; from then on spawn reuses the existing bodies.
	 */
	private boolean exhausted;
	
	private float angle;
	private float spawnX;
	private float spawnY;
	
	private static final short delays[] = { 90, 150 };
	private static final short shortDelays[] = { 45, 80 };
	/**
	 * Lifetime in ms for each style, copied from delays or shortDelays depending on the burst
	 * size.
	 */
	private int delayTable[] = new int[2];
	
	private float touchX;
	private float touchY;
	
	private static final short velocityRange[] = { 25, 40 };
	private static final short velocityBase[] = { 70, 120 };
	
	private short baseIndex;
	
	private float impulseX;
	private float impulseY;
	private Vector2 impulse = new Vector2();
	private short randomSign;
	
	/**
	 * Spawn time per slot in ms; 0 marks a slot that is idle or already expired.
	 */
	private long spawnTimes[] = new long[102];
	
	private BodyDef bodyDef = new BodyDef();
	private FixtureDef fixtureDef = new FixtureDef();
	
	private long launchTime;
	private long finishTime;
	
	// 0 - primary sprites, 1 - alternate sprites
	private int style;
	
	private PolygonShape boxShape = new PolygonShape();
	
	private int slot;
	private int batchSize;
	private int capacity;
	
	private int index;
	private int initIndex;
	private int spawnIndex;
	private int loopIndex;
	
	public MushroomBurst( World world, int slot, boolean fullSize ) {
		delayTable[0] = delays[0];
		delayTable[1] = delays[1];
		
		bodyDef.type = BodyType.DynamicBody;

		this.world = world;
		
		// initialize sets slot to 0, capacity to 102 and batchSize to 6, so the slot and the
		// small-burst values must be assigned after it.
		initialize();
		
		this.slot = slot;

		// Smaller, shorter-lived bursts when not full size.
		if ( fullSize == false ) {
			// 45 slots in batches of 3 gives 15 batches, as 102 in batches of 6 gives 17, so the
			// last batch ends exactly at capacity and no index passes it.
			batchSize = 3;
			capacity = 45;
			delayTable[0] = shortDelays[0];
			delayTable[1] = shortDelays[1];
		}
	}
	
	public void setSprites( Sprite sprites[], Sprite altSprites[] ) {
		this.sprites = sprites;
		this.altSprites = altSprites;
	}
	
	private void initialize() {
		active = false;
		exhausted = false;
		spawning = false;
		spawnedCount = 0;
		touchX = 0.0f;
		touchY = 0.0f;
		style = 0;
		for ( initIndex = 0; initIndex < 102; initIndex++ ) {
			spawnTimes[initIndex] = 0;
		}
		lastTime = 0;
		angle = 0.0f;
		slot = 0;
		capacity = 102;
		batchSize = 6;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void draw( SpriteBatch batch ) {
		if ( active == false ) {
			return;
		}
		
		// Draws one box for each slot filled so far; the single sprite is moved, rotated and drawn
		// again for every body.
		for ( loopIndex = 0; loopIndex < capacity && spawnedCount-1 >= loopIndex; loopIndex++ ) {
			angle = bodies[loopIndex].getAngle();
			
			// Body positions are in world units; 32 pixels per unit.
			if ( style == 0 ) {
				sprites[0].setPosition( ( bodies[loopIndex].getPosition().x * 32.0f ) - sprites[0].getWidth() / 2, ( bodies[loopIndex].getPosition().y * 32.0f ) - sprites[0].getHeight() / 2 );
				// Box2D angles are in radians; the factor converts them to the degrees Sprite
				// expects.
				sprites[0].setRotation( angle * 57.29578f );
				sprites[0].draw( batch );
			} else if ( style == 1 ) {
				altSprites[0].setPosition( ( bodies[loopIndex].getPosition().x * 32.0f ) - altSprites[0].getWidth() / 2, ( bodies[loopIndex].getPosition().y * 32.0f ) - altSprites[0].getHeight() / 2 );
				altSprites[0].setRotation( angle * 57.29578f );
				altSprites[0].draw( batch );
			}
		}
	}
	
	public void update() {
		if ( active == false ) {
			return;
		}
		
		if ( spawning == true ) {
			spawn();

			// Expiry is not checked while batches are still being spawned.
			return;
		}
		
		lastTime = System.currentTimeMillis();
		
		for ( index = 0; index < capacity; index++ ) {
			if ( spawnTimes[index] <= 0 ) {
				continue;
			}
			
			// A box expires delayTable[style] ms after it spawned. For example, style 0 at full size
			// lasts 90 ms, and style 0 small lasts 45 ms.
			if ( lastTime > spawnTimes[index] + delayTable[style] ) {
				bodies[index].setActive( false );
				spawnTimes[index] = 0;
				
				// Slots fill in order and share one lifetime, so the last slot expires last and
				// its expiry ends the whole burst.
				if ( index == capacity-1 ) {
					active = false;
					spawnedCount = 0;
				}
			}			
		}
	}
	
	/**
	 * Deactivates every live body and empties the burst, but leaves exhausted and spawning as they
	 * were, so a later launch still knows whether all bodies were already created.
	 */
	public void reset() {
		for ( index = 0; index < capacity; index++ ) {
			if ( spawnTimes[index] <= 0 ) {
				continue;
			}
			
			if ( bodies != null ) {
				bodies[index].setActive( false );
			}
			
			spawnTimes[index] = 0;
		}
		
		active = false;
		spawnedCount = 0;
	}
	
	public void launch( float touchX, float touchY, int type ) {
		this.touchX = touchX;
		this.touchY = touchY;
		
		// Any other type leaves the previous style in place.
		if ( type == 50 ) {
			this.style = 0;
		} else if ( type == 53 ) {
			this.style = 1;
		}
		
		spawn();
	}
	
	private void spawn() {
		spawnX = touchX;
		spawnY = touchY;
		
		launchTime = System.currentTimeMillis();
		
		// This batch fills slots baseIndex to baseIndex + batchSize - 1.
		baseIndex = spawnedCount;
		
		if ( exhausted == false ) {
			for ( spawnIndex = 0; spawnIndex < batchSize; spawnIndex++ ) {
				bodyDef.position.set( spawnX, spawnY );
				// A reset during the first run leaves bodies in the slots that a new launch creates again.
				if ( bodies[baseIndex + spawnIndex] != null ) {
					world.destroyBody( bodies[baseIndex + spawnIndex] );
				}
				bodies[baseIndex + spawnIndex] = world.createBody( bodyDef );

				bodies[baseIndex + spawnIndex].setFixedRotation( false );

				bodies[baseIndex + spawnIndex].setBullet( true );
				// setAsBox takes half-extents, so each box is 0.25 units, or 8 pixels, wide.
				boxShape.setAsBox( 0.25f/2.0f, 0.25f/2.0f );
				fixtureDef.shape = boxShape;

				fixtureDef.density = 50.0f;
				fixtureDef.friction = 1.0f;
				fixtureDef.restitution = 0.75f;
				fixtureDef.filter.categoryBits = 4;
				fixtureDef.filter.maskBits = 13;
				fixtures[baseIndex + spawnIndex] = bodies[baseIndex + spawnIndex].createFixture( fixtureDef );

				// Random magnitude and sign for each impulse component.
				randomSign = (short) Math.floor( Math.random() * 2.0 );
				// Each component is velocityBase plus a random part below velocityRange, with a
				// random sign: style 0 gives magnitudes from 70 up to 95, style 1 from 120 up to
				// 160, so each box flies into a randomly chosen diagonal quadrant.
				impulseX = (float) ( Math.random() * velocityRange[style] ) + velocityBase[style];
				if ( randomSign == 0 ) {
					impulseX *= -1;
				}

				randomSign = (short) Math.floor( Math.random() * 2.0 );
				impulseY = (float) ( Math.random() * velocityRange[style] ) + velocityBase[style];
				if ( randomSign == 0 ) {
					impulseY *= -1;
				}

				impulse.x = impulseX;
				impulse.y = impulseY;

				bodies[baseIndex + spawnIndex].applyLinearImpulse( impulse, bodies[baseIndex + spawnIndex].getWorldCenter(), true );

				spawnTimes[baseIndex + spawnIndex] = System.currentTimeMillis();
			}
		} else {
			// All bodies exist already; move and reactivate them.
			for ( spawnIndex = 0; spawnIndex < batchSize; spawnIndex++ ) {
				bodies[baseIndex + spawnIndex].setTransform( spawnX, spawnY, 0.0f );
				// The box starts at rest, as a new one does, so the impulse alone sets its flight.
				bodies[baseIndex + spawnIndex].setLinearVelocity( 0.0f, 0.0f );
				bodies[baseIndex + spawnIndex].setAngularVelocity( 0.0f );

				randomSign = (short) Math.floor( Math.random() * 2.0 );
				impulseX = (float) ( Math.random() * velocityRange[style] ) + velocityBase[style];
				if ( randomSign == 0 ) {
					impulseX *= -1;
				}

				randomSign = (short) Math.floor( Math.random() * 2.0 );
				impulseY = (float) ( Math.random() * velocityRange[style] ) + velocityBase[style];
				if ( randomSign == 0 ) {
					impulseY *= -1;
				}

				impulse.x = impulseX;
				impulse.y = impulseY;

				bodies[baseIndex + spawnIndex].setActive( true );

				bodies[baseIndex + spawnIndex].applyLinearImpulse( impulse, bodies[baseIndex + spawnIndex].getWorldCenter(), true );

				spawnTimes[baseIndex + spawnIndex] = System.currentTimeMillis();
			}
		}
		
		active = true;
		spawning = true;
		spawnedCount += batchSize;
		// Reaching capacity ends the spawning phase, so the next update starts expiring boxes.
		if ( spawnedCount >= capacity ) {
			exhausted = true;
			spawning = false;
		}
		finishTime = System.currentTimeMillis();
	}
}
