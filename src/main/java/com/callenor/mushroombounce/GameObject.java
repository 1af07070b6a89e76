/*
 * Models one level entity: a Box2D body and fixture, its sprite frames and animation state, and a
 * MoveTracker that picks grid steps, with every per-type constant read from Globals arrays indexed
 * by type. The expected order is setLevelSize, then spawn, spawnWithData or reset, then
 * createSprites, then createBody, because toScreen and the MoveTracker range read the level size
 * and most shape types read frames[0]. Each tick, update decides a move and feeds it to
 * applyInput, which turns moves into impulses, and getSprite picks the frame to draw. The
 * ObjectState in data is set as the body's user data, so the physics world and this object share
 * that state. The y axis is flipped between level rows and body coordinates by levelHeight - 1 - y
 * in toScreen and the screen-position getters.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

/**
 * Most public fields are plain per-tick state read and written by the methods below. Per-type
 * behaviour comes from Globals tables indexed by type, so type must be a valid index into them
 * before initDefaults runs.
 */
public final class GameObject {
    /**
     * Index into every Globals table. Types 47 and 48 get a hinge, and types 50, 53 and 109 get a
     * lifetime deadline.
     */
    public int type;
    public String label;
    /**
     * Facing from 1 to 4: 1 is +y, 2 is -y, 3 is -x and 4 is +x in body coordinates, matching the
     * impulses in applyInput. The value minus one is the sprite column.
     */
    public int direction;
    public long lastTickTime;
    /**
     * Filled by createSprites. Index is (direction - 1) + 4 * frame + frameCounts * 4 * animState,
     * so every index used must stay below 56.
     */
    public Sprite[] frames;
    private Vector2 size;
    private Vector2 velocity;
    private Vector2 position;
    /**
     * Holds the hitter's body position during bounceOff.
     */
    private Vector2 otherPosition;
    private Vector2 impulse;
    private Vector2 anchorA;
    private Vector2 anchorB;
    private Vector2 spawnOffset;
    private Vector2 center;
    private RevoluteJointDef hingeDef;
    private DistanceJointDef springDef;
    /**
     * Holds the most recently created joint: the revolute hinge from createBody or the distance
     * joint from attachTo. detach destroys this one.
     */
    private Joint joint;
    /**
     * Charge accumulated by applyInput while flags[5] is set. It is released as one impulse on
     * move 5 and read by isOutOfBounds.
     */
    public Vector2 force;
    /**
     * Local box center passed to setAsBox by createBody and rebuildShape.
     */
    public Vector2 offset;
    /**
     * Used to flip y between level rows and body coordinates, and passed to MoveTracker as its
     * range.
     */
    private int levelHeight;
    private int levelWidth;
    public int slot;
    private int spriteCount;
    public boolean active;
    public boolean ready;
    public boolean stuck;
    public boolean isPlayer;
    public boolean moving;
    protected float startY;
    protected float startX;
    /**
     * Attached to the body as user data in createBody and re-read from the body on a charge
     * release.
     */
    public ObjectState data;
    public ObjectState dataCopy;
    private float shapeOffsetY;
    private float shapeCenterY;
    private float shapeCenterX;
    private float maxImpulse;
    private float baseImpulse;
    private float maxImpulseY;
    private float maxImpulseX;
    public long spawnTime;
    private float angularVelocity;
    private float boxHalfWidth;
    private float boxHalfHeight;
    public float scale;
    public float moveImpulse;
    public float impulseY;
    public float impulseX;
    public float offsetX;
    public float offsetY;
    public float shapeWidth;
    public int width;
    public int height;
    public int stepCount;
    private long lastStepTime;
    private byte nextMove;
    public long actionTime;
    /**
     * Six move flags. update clears them each tick, and chooseMove receives them. Index 0 boosts
     * player speed, 1 to 4 multiply step impulses, and 5 turns moves into charging.
     */
    private boolean[] inputFlags;
    private boolean blocked;
    /**
     * Only read when a player's fixture filter is built. Mode 0 lets players collide with category
     * 2.
     */
    private int mode;
    private short randomSide;
    public long lastJumpTime;
    public byte animState;
    public short frame;
    public int spriteIndex;
    /**
     * A value of -1 means no forced frame. Any value of 0 or more is returned as-is by
     * updateAnimation and getSprite.
     */
    public int forcedFrame;
    public int frameTimer;
    public int cellIndex;
    public float speedFactor;
    public long stateStartTime;
    public short stateDuration;
    public short idleDuration;
    public byte phase;
    public String name;
    public short red;
    public short green;
    public short blue;
    public short flashRed;
    public short flashGreen;
    public short flashBlue;
    public float opacity;
    public float extraY;
    public Body body;
    public Body hingeBody;
    public boolean accepted;
    public boolean impulsed;
    public boolean disabled;
    public boolean inert;
    public boolean grounded;
    public boolean isFalling;
    public boolean landed;
    public boolean expired;
    public boolean dead;
    public boolean isSmall;
    /**
     * Set by attachTo to the cellIndex of the other object in the pair.
     */
    public int partnerId;
    /**
     * A value of -1 means unset. When either axis is set, applyInput uses these scales instead of
     * the default impulse formula.
     */
    public float speedScaleY;
    public float speedScaleX;
    private PolygonShape shape;
    private FixtureDef fixtureDef;
    private Fixture fixture;
    private Vector2 tmpPoint1;
    private Vector2 tmpPoint2;
    private Vector2 tmpPoint3;
    private Vector2 tmpPoint4;
    public byte pathState;
    private long pathStartTime;
    public int jitterY;
    public int jitterX;
    public long moveTime;
    public float popupY;
    public float popupX;
    public float angle;
    public long lastLaunchTime;
    public float spawnY;
    public float spawnX;
    public long deadlineTime;
    public long lastAttachTime;
    /**
     * Shared AABB callback for senseAhead and checkBlockedAhead. Its hitNothing flag holds the
     * result of the last query.
     */
    private WallQuery queryCallback;
    public int attachCount;
    public float friction;
    private float slopeRatio;
    private short axisIndex;
    public int baseValue;
    public int score;
    public boolean isBouncing;
    public boolean scored;
    public float boost;
    public int scorer;
    /**
     * Recreated by every initDefaults call with the current type and level range.
     */
    private MoveTracker motion;
    public long lastFlashTime;
    public int flashDelay;

    /**
     * Builds an inactive type-0 object. It stays unused until spawn, spawnWithData or reset marks
     * it active and ready.
     */
    public GameObject() {
        this.shapeOffsetY = 0.0f;
        this.shapeCenterY = 0.0f;
        this.shapeCenterX = 0.0f;
        this.type = 0;

        // levelWidth and levelHeight are still 0 here, so this first MoveTracker gets a zero
        // range.
        this.initDefaults();
        this.label = "";
        this.active = false;
        this.ready = false;
    }

    /**
     * Makes a pooled object live as the given type at a level position. Everything is rebuilt
     * through initDefaults, and only the fields below are set afterwards.
     */
    public void spawn(final int type, final float startX, final float startY, final int direction, final String label, final int cellIndex) {
        // Must precede initDefaults, which reads the Globals tables at this index and builds the
        // new MoveTracker for this type.
        this.type = type;
        this.initDefaults();
        this.label = label;
        this.active = true;
        this.ready = true;
        // toScreen returns the shared tmpPoint2, so each axis is read out at once. Example:
        // levelHeight 20, startY 5, offsetY 0.5 gives 5 - 0.5 = 4.5, then 20 - 1 - 4.5 = 14.5.
        this.startX = this.toScreen(startX, startY).x;
        this.startY = this.toScreen(startX, startY).y;
        this.direction = direction;
        // Lifetimes of 2600, 4000 and 3000 ms from now. update sets expired once the current time
        // passes deadlineTime.
        if (type == 50) {
            this.deadlineTime = System.currentTimeMillis() + 2600L;
        }
        else if (type == 53) {
            this.deadlineTime = System.currentTimeMillis() + 4000L;
        }
        else if (type == 109) {
            this.deadlineTime = System.currentTimeMillis() + 3000L;
        }
        // These must follow initDefaults, which resets the label to "" and the cellIndex to 0.
        this.data.label = label;
        this.data.cellIndex = cellIndex;
        this.cellIndex = cellIndex;
        this.baseValue = Globals.baseValues[type];
        // MoveTracker is seeded with this slot's limit, the start position and a random target
        // before the first move is chosen.
        this.motion.setLimit(this.cellIndex);
        this.motion.recordPositionXY(this.startX, this.startY);
        this.motion.randomizeTarget();
        this.nextMove = this.motion.chooseMove(this.inputFlags);
        // Both timers are backdated by cellIndex, so objects in different slots reach their step
        // and pause thresholds at different times. For a non-negative cellIndex the step offset is
        // 0 to 999 ms and the jump offset is 1000 to 2999 ms. Example: cellIndex 25 gives 1250 % 1000 = 250
        // ms and 2500 % 2000 + 1000 = 1500 ms.
        this.lastStepTime = System.currentTimeMillis() - this.cellIndex * 50 % 1000;
        this.lastJumpTime = System.currentTimeMillis() - (this.cellIndex * 100 % 2000 + 1000);
        // Tint is set to white here, while initDefaults leaves it black.
        this.red = 255;
        this.green = 255;
        this.blue = 255;
    }

    /**
     * Re-arms an object that already has its body, fixture and sprites. It does not call
     * initDefaults, so type, cellIndex, label, joints and helper objects are kept, and only the
     * state listed here returns to its start values.
     */
    public void reset(final float startX, final float startY) {
        this.startX = this.toScreen(startX, startY).x;
        this.startY = this.toScreen(startX, startY).y;
        this.ready = true;
        this.active = true;
        // The ObjectState is reset field by field instead of replaced, so the body's user data
        // stays the same object.
        this.data.active = false;
        this.data.hit = false;
        this.data.solid = false;
        this.data.falling = false;
        this.data.dying = false;
        this.data.collected = false;
        this.data.visible = false;
        this.data.attachTag = 0;
        this.data.bouncing = false;
        this.data.scale = Globals.defaultScales[this.type];
        this.data.appliedScale = Globals.defaultScales[this.type];
        this.data.groupId = this.type;
        this.data.scaleX = 0.0f;
        this.data.createdTime = 0L;
        // Unlike initDefaults, which writes 0, the kept cellIndex is copied back.
        this.data.cellIndex = this.cellIndex;
        this.data.lives = 2;
        this.data.grounded = false;
        this.motion.recordPositionXY(this.startX, this.startY);
        this.motion.randomizeTarget();
        this.nextMove = this.motion.chooseMove(this.inputFlags);
        this.isSmall = false;
        this.stepCount = 0;
        this.partnerId = 0;
        this.popupY = 0.0f;
        this.popupX = 0.0f;
        this.phase = 0;
        this.moveTime = 0L;
        this.grounded = false;
        this.inert = false;
        this.pathStartTime = 0L;
        this.idleDuration = 0;
        this.pathState = 0;
        this.jitterY = 0;
        this.jitterX = 0;
        this.position.y = 0.0f;
        this.position.x = 0.0f;
        this.spawnTime = 0L;
        this.scale = Globals.defaultScales[this.type];
        this.lastStepTime = System.currentTimeMillis() - this.cellIndex * 50 % 1000;
        this.lastJumpTime = System.currentTimeMillis() - (this.cellIndex * 100 % 2000 + 1000);
        this.animState = 0;
        this.stateStartTime = 0L;
        this.frame = 0;
        this.spriteIndex = 0;
        // Random start from 0 to frameDelays, so objects reset together do not change frames on
        // the same tick.
        this.frameTimer = (int)Math.round(Math.random() * Globals.frameDelays[this.type]);
        this.isFalling = false;
        this.landed = false;
        this.disabled = false;
        this.forcedFrame = -1;
        this.speedFactor = 1.0f;
        this.stateDuration = 0;
        this.impulsed = false;
        this.speedScaleY = -1.0f;
        this.speedScaleX = -1.0f;
        this.spawnY = 0.0f;
        this.spawnX = 0.0f;
        // The timed types get their lifetime again, as in spawn; every other type keeps 0.
        this.deadlineTime = (this.type == 50) ? System.currentTimeMillis() + 2600L : (this.type == 53) ? System.currentTimeMillis() + 4000L : (this.type == 109) ? System.currentTimeMillis() + 3000L : 0L;
        this.expired = false;
        this.dead = false;
        this.lastAttachTime = 0L;
        this.stuck = false;
        this.attachCount = 0;
        this.axisIndex = 0;
        this.scorer = 0;
        this.flashDelay = 500;
        this.actionTime = 0L;
        // A player's score survives a reset, and every other object's score returns to 0.
        if (!this.isPlayer) {
            this.score = 0;
        }
    }

    /**
     * Same setup as spawn, plus name, opacity, extraY and tint (red, green, blue). Unlike spawn, it sets no
     * lifetime deadline and does not give motion the start position or a first move.
     */
    public void spawnWithData(final int type, final float startX, final float startY, final int direction, final String label, final int cellIndex, final String name, final float opacity, final float extraY, final short red, final short green, final short blue) {
        this.type = type;
        this.initDefaults();
        this.label = label;
        this.active = true;
        this.ready = true;
        this.startX = this.toScreen(startX, startY).x;
        this.startY = this.toScreen(startX, startY).y;
        this.direction = direction;
        this.data.cellIndex = cellIndex;
        this.data.label = label;
        this.cellIndex = cellIndex;
        this.baseValue = Globals.baseValues[type];
        this.motion.setLimit(this.cellIndex);
        this.lastStepTime = System.currentTimeMillis() - this.cellIndex * 50 % 1000;
        this.lastJumpTime = System.currentTimeMillis() - (this.cellIndex * 100 % 2000 + 1000);
        this.name = name;
        this.opacity = opacity;
        this.extraY = extraY;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Replaces every helper object (shape, fixture def, joint def, vectors, query callback,
     * MoveTracker, both ObjectStates) and zeroes per-object state. The existing body is not
     * touched and still holds the previous ObjectState as user data until createBody runs again.
     */
    private void initDefaults() {
        this.motion = new MoveTracker(this.type);
        // Range comes from the level size, so setLevelSize must be called before spawning.
        this.motion.setRange(this.levelWidth, this.levelHeight);
        this.width = 32;
        this.height = 32;
        // Width falls back to 32 px unless the table gives a positive width.
        if (Globals.spriteWidths[this.type] > 0) {
            this.width = Globals.spriteWidths[this.type];
        }
        // Per-frame height is the sheet height divided by frames times states, using integer
        // division. Example: sheet 384, 3 frames, 4 states gives 384 / 12 = 32.
        if (Globals.sheetHeights[this.type] > 0) {
            this.height = Globals.sheetHeights[this.type] / (Globals.frameCounts[this.type] * Globals.stateCounts[this.type]);
        }
        // Half the padded width or height in world units of 32 px. paddings[0] and [1] are
        // vertical and [2] and [3] horizontal. Example: width 32 with horizontal padding 4 + 4
        // gives 24 / 32 / 2 = 0.375.
        this.offsetX = (this.width - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 32.0f / 2.0f;
        this.offsetY = (this.height - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1])) / 32.0f / 2.0f;
        this.isSmall = false;
        this.stepCount = 0;
        this.actionTime = 0L;
        this.shape = new PolygonShape();
        this.label = "";
        // 56 slots, the ceiling for any sprite index computed by updateAnimation.
        this.frames = new Sprite[56];
        this.size = new Vector2();
        this.tmpPoint1 = new Vector2();
        this.tmpPoint2 = new Vector2();
        this.tmpPoint3 = new Vector2();
        this.tmpPoint4 = new Vector2();
        this.anchorA = new Vector2();
        this.velocity = new Vector2();
        this.position = new Vector2();
        this.otherPosition = new Vector2();
        this.impulse = new Vector2();
        this.spawnOffset = new Vector2();
        this.force = new Vector2();
        this.center = new Vector2();
        this.offset = new Vector2();
        this.anchorB = new Vector2();
        this.inputFlags = new boolean[6];
        this.fixtureDef = new FixtureDef();
        this.springDef = new DistanceJointDef();
        (this.queryCallback = new WallQuery()).initialize();
        this.data = new ObjectState();
        this.dataCopy = new ObjectState();
        this.data.active = false;
        this.data.hit = false;
        this.data.dying = false;
        this.data.solid = false;
        this.data.falling = false;
        this.data.collected = false;
        this.data.attachTag = 0;
        this.data.bouncing = false;
        this.data.scale = Globals.defaultScales[this.type];
        this.data.appliedScale = Globals.defaultScales[this.type];
        this.data.groupId = this.type;
        this.data.scaleX = 0.0f;
        this.data.createdTime = 0L;
        this.data.cellIndex = 0;
        this.data.lives = 2;
        this.data.grounded = false;
        this.data.label = "";
        this.data.visible = false;
        // Placeholder 32 x 32 size, replaced by createSprites from the first frame.
        this.size.y = 32.0f;
        this.size.x = 32.0f;
        this.spawnOffset.y = 0.0f;
        this.spawnOffset.x = 0.0f;
        this.mode = 0;
        this.direction = 1;
        this.accepted = false;
        this.disabled = false;
        this.isPlayer = false;
        this.inert = false;
        this.spawnTime = 0L;
        this.lastJumpTime = 0L;
        this.red = 0;
        this.green = 0;
        this.blue = 0;
        this.slot = 0;
        this.name = "";
        this.opacity = 0.0f;
        this.extraY = 0.0f;
        this.scale = Globals.defaultScales[this.type];
        this.lastStepTime = 0L;
        this.animState = 0;
        this.stateStartTime = 0L;
        this.frame = 0;
        this.spriteIndex = 0;
        // Random start from 0 to frameDelays, as in reset, to stagger frame changes between
        // objects.
        this.frameTimer = (byte)(int)Math.round(Math.random() * Globals.frameDelays[this.type]);
        this.isFalling = false;
        this.landed = false;
        this.cellIndex = 0;
        this.forcedFrame = -1;
        this.speedFactor = 1.0f;
        this.stateDuration = 0;
        this.lastTickTime = 0L;
        this.impulsed = false;
        this.speedScaleY = -1.0f;
        this.speedScaleX = -1.0f;
        this.pathStartTime = 0L;
        this.pathState = 0;
        this.idleDuration = 0;
        this.jitterY = 0;
        this.jitterX = 0;
        this.moveTime = 0L;
        this.grounded = false;
        this.phase = 0;
        this.angle = 0.0f;
        this.lastLaunchTime = 0L;
        this.spawnY = 0.0f;
        this.spawnX = 0.0f;
        this.deadlineTime = 0L;
        this.expired = false;
        this.dead = false;
        this.lastAttachTime = 0L;
        this.stuck = false;
        this.attachCount = 0;
        this.axisIndex = 0;
        this.partnerId = 0;
        this.baseValue = Globals.baseValues[this.type];
        this.boost = 0.0f;
        this.isBouncing = false;
        this.scored = false;
        this.score = 0;
        this.scorer = 0;
        this.lastFlashTime = 0L;
    }

    /**
     * Takes effect only when a player's fixture filter is built, in createBody or rebuildShape.
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Starts a timed animation state. stateDuration is in seconds because updateAnimation
     * multiplies it by 1000. Example: duration 2 makes updateAnimation return to state 0 about
     * 2000 ms later.
     */
    public void startAnimation(final byte animState, final short stateDuration) {
        // State 4 cannot be replaced through this method. It ends through updateAnimation's
        // timeout or reset.
        if (this.animState == 4) {
            return;
        }
        // The highest valid state is stateCounts - 1. Example: 4 states accept 0 to 3 and ignore
        // anything higher.
        if (animState > Globals.stateCounts[this.type] - 1) {
            return;
        }
        this.stateStartTime = System.currentTimeMillis();
        this.animState = animState;
        this.stateDuration = stateDuration;
        this.forcedFrame = -1;
    }

    /**
     * Path state 1 makes updateAnimation jitter the object each frame. idleDuration is in seconds,
     * after which the path returns to 0.
     */
    public void startPath(final byte pathState, final short idleDuration) {
        this.pathStartTime = System.currentTimeMillis();
        this.pathState = pathState;
        this.idleDuration = idleDuration;
        // Returning to state 0 also clears the jitter so the object sits still again.
        if (pathState == 0) {
            this.jitterY = 0;
            this.jitterX = 0;
        }
    }

    /**
     * Same layout as updateAnimation but without the animState row. Example: direction 3, frame 2
     * gives 2 + 8 = 10.
     */
    public int computeSpriteIndex() {
        this.spriteIndex = this.direction - 1;
        this.spriteIndex += this.frame * 4;
        return this.spriteIndex;
    }

    /**
     * advanceFrames lets the frame timer advance on this call. When frozen is true, path handling
     * is skipped. A forced frame always wins, and static types always show frame 0.
     */
    public int updateAnimation(final boolean advanceFrames, final boolean frozen) {
        if (this.forcedFrame >= 0) {
            return this.forcedFrame;
        }
        if (Globals.staticSprites[this.type]) {
            return 0;
        }
        // Timed states fall back to 0 once their duration passes. Example: started at t with
        // duration 3, state 0 returns after t + 3000 ms.
        if (this.animState != 0 && System.currentTimeMillis() > this.stateStartTime + 1000 * this.stateDuration) {
            this.animState = 0;
        }
        // The path timeout is checked before jittering, so an expired path stops jittering on the
        // same call.
        if (!frozen && this.pathState != 0) {
            if (System.currentTimeMillis() > this.pathStartTime + 1000 * this.idleDuration) {
                this.startPath((byte)0, (short)0);
            }
            if (this.pathState == 1) {
                // Math.round(random * 4) yields 0 to 4, so each jitter axis ends up in -2 to 2.
                this.randomSide = (byte)(int)Math.round(Math.random() * 4.0);
                this.jitterY = (byte)(this.randomSide - 2);
                this.randomSide = (byte)(int)Math.round(Math.random() * 4.0);
                this.jitterX = (byte)(this.randomSide - 2);
            }
        }
        // Column is direction - 1 and the row block is frameCounts * 4 per state. Example: 3
        // frames, animState 2, direction 4 gives 3 + 24 = 27 before the frame term.
        this.spriteIndex = this.direction - 1;
        this.spriteIndex += Globals.frameCounts[this.type] * 4 * this.animState;
        this.velocity = this.body.getLinearVelocity();
        // Moving means faster than 0.15 on either axis, a lower threshold than the 1.38 used by
        // isFast.
        this.moving = (Math.abs(this.velocity.x) > 0.15f || Math.abs(this.velocity.y) > 0.15f);
        // Grid movers animate only while moving, and every other type animates even at rest.
        if (this.moving || !Globals.gridMovers[this.type]) {
            if (!this.isFalling && Globals.frameCounts[this.type] > 1) {
                // Small objects and calls with advanceFrames false never advance the timer. Since the timer
                // starts at no more than the delay, their frame does not change.
                if (!this.isSmall && advanceFrames) {
                    ++this.frameTimer;
                }
                if (this.frameTimer > Globals.frameDelays[this.type]) {
                    ++this.frame;
                    // Frames wrap back to 0 after the last one. Example: 3 frames cycle 0, 1, 2,
                    // 0.
                    if (this.frame == Globals.frameCounts[this.type]) {
                        this.frame = 0;
                    }
                    this.frameTimer = 0;
                }
                // A player slower than 1.38 on both axes is held on frame 0, which also restarts
                // its cycle.
                if (this.isPlayer && !this.isFast()) {
                    this.frame = 0;
                }
                this.spriteIndex += this.frame * 4;
            }
            return this.spriteIndex;
        }
        return this.spriteIndex;
    }

    /**
     * Returns the frame to draw. A forced frame skips updateAnimation entirely, so no timers or
     * jitter advance on that call.
     */
    public Sprite getSprite(final boolean advanceFrames, final boolean frozen) {
        if (this.forcedFrame >= 0) {
            return this.frames[this.forcedFrame];
        }
        this.spriteIndex = this.updateAnimation(advanceFrames, frozen);
        return this.frames[this.spriteIndex];
    }

    /**
     * Zeroes both linear and angular velocity when a body exists. Clearing isFalling and landed
     * ends any bounce state, so applyInput accepts moves again.
     */
    public void stopMotion() {
        this.velocity.y = 0.0f;
        this.velocity.x = 0.0f;
        if (this.body != null) {
            this.body.setLinearVelocity(this.velocity);
            this.body.setAngularVelocity(0.0f);
        }
        this.isFalling = false;
        this.landed = false;
    }

    /**
     * Runs the attach query one tile ahead. Calls are throttled to one per 410 ms and refused
     * while attached. It returns true when the query ran, not when something was found, and the
     * result is left in queryCallback.
     */
    public boolean senseAhead(final int attachTag) {
        if (System.currentTimeMillis() < this.lastAttachTime + 410L) {
            return false;
        }
        if (this.attachCount > 0) {
            return false;
        }
        this.queryCallback.setAttachTag(attachTag);
        // Each box is 1 x 1, spanning from 0.5 to 1.5 units out in the facing direction. A
        // direction outside 1 to 4 skips the query but still stamps the time and returns true.
        switch (this.direction) {
            case 1: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x - 0.5f, this.body.getPosition().y + 0.5f, this.body.getPosition().x + 0.5f, this.body.getPosition().y + 1.5f);
                break;
            }
            case 2: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x - 0.5f, this.body.getPosition().y - 1.5f, this.body.getPosition().x + 0.5f, this.body.getPosition().y - 0.5f);
                break;
            }
            case 3: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x - 1.5f, this.body.getPosition().y - 0.5f, this.body.getPosition().x - 0.5f, this.body.getPosition().y + 0.5f);
                break;
            }
            case 4: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x + 0.5f, this.body.getPosition().y - 0.5f, this.body.getPosition().x + 1.5f, this.body.getPosition().y + 0.5f);
                break;
            }
        }
        this.lastAttachTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Returns true when nothing overlaps a strip just ahead of the body. The strip is 0.5 deep on
     * y (from 0.5 to 1.0 out) and 0.7 deep on x (from 0.5 to 1.2 out).
     */
    public boolean checkBlockedAhead() {
        // Clears the previous hit before querying, since hitNothing is only changed by fixtures
        // the query reports.
        this.queryCallback.reset();
        switch (this.direction) {
            case 1: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x - 0.5f, this.body.getPosition().y + 0.5f, this.body.getPosition().x + 0.5f, this.body.getPosition().y + 1.0f);
                break;
            }
            case 2: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x - 0.5f, this.body.getPosition().y - 1.0f, this.body.getPosition().x + 0.5f, this.body.getPosition().y - 0.5f);
                break;
            }
            case 3: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x - 1.2f, this.body.getPosition().y - 0.5f, this.body.getPosition().x - 0.5f, this.body.getPosition().y + 0.5f);
                break;
            }
            case 4: {
                this.body.getWorld().QueryAABB(this.queryCallback, this.body.getPosition().x + 0.5f, this.body.getPosition().y - 0.5f, this.body.getPosition().x + 1.2f, this.body.getPosition().y + 0.5f);
                break;
            }
        }
        return this.queryCallback.hitNothing;
    }

    /**
     * If spin is set, any non-zero spin is raised to at least 4 rad/s and then scaled by
     * spinFactor, while zero spin stays zero. The velocity is then pushed to at least minSpeed on
     * each moving axis, reversed and scaled by 1.1. Example: minSpeed 2, vy 0.5 becomes 2, then
     * -2.2.
     */
    public void bounceOff(final GameObject hitter, final float minSpeed, final boolean spin, final float spinFactor) {
        this.angularVelocity = this.body.getAngularVelocity();
        if (spin) {
            if (this.angularVelocity < 4.0f && this.angularVelocity > 0.0f) {
                this.angularVelocity = 4.0f;
            }
            if (this.angularVelocity > -4.0f && this.angularVelocity < 0.0f) {
                this.angularVelocity = -4.0f;
            }
            this.angularVelocity *= spinFactor;
            this.body.setAngularVelocity(this.angularVelocity);
        }
        // Velocity and both positions are read after any spin change. Only the linear velocity is
        // modified below.
        this.velocity = this.body.getLinearVelocity();
        this.position = this.body.getPosition();
        this.otherPosition = hitter.body.getPosition();
        // At rest, each axis is set to point toward hitter so the reversal below sends the body
        // away. Example: to the right of hitter with minSpeed 2, vx becomes -2, then 2.2. An axis
        // where both positions are equal stays 0.
        if (this.velocity.y == 0.0f && this.velocity.x == 0.0f) {
            if (this.position.x > this.otherPosition.x) {
                this.velocity.x = -1.0f * minSpeed;
            }
            if (this.position.x < this.otherPosition.x) {
                this.velocity.x = minSpeed;
            }
            if (this.position.y > this.otherPosition.y) {
                this.velocity.y = -1.0f * minSpeed;
            }
            if (this.position.y < this.otherPosition.y) {
                this.velocity.y = minSpeed;
            }
        }
        else {
            if (this.velocity.y < minSpeed && this.velocity.y > 0.0f) {
                this.velocity.y = minSpeed;
            }
            if (this.velocity.y > -1.0f * minSpeed && this.velocity.y < 0.0f) {
                this.velocity.y = -1.0f * minSpeed;
            }
            if (this.velocity.x < minSpeed && this.velocity.x > 0.0f) {
                this.velocity.x = minSpeed;
            }
            if (this.velocity.x > -1.0f * minSpeed && this.velocity.x < 0.0f) {
                this.velocity.x = -1.0f * minSpeed;
            }
        }
        // The reversal with the 10 percent gain applies to both the at-rest and the moving case.
        this.velocity.x *= -1.1f;
        this.velocity.y *= -1.1f;
        this.body.setLinearVelocity(this.velocity);
        // Types 9, 18, 20 and 21 keep their move state. Every other type enters the falling state,
        // in which update returns early until it slows below isFast, and applyInput ignores moves
        // unless the object is inert.
        if (this.type != 9 && this.type != 18 && this.type != 20 && this.type != 21) {
            this.landed = true;
            this.isFalling = true;
        }
    }

    /**
     * Damps velocity geometrically each call and snaps tiny speeds to zero. Nothing happens during
     * the first 600 ms after spawnTime.
     */
    public void applyFriction() {
        if (System.currentTimeMillis() < this.spawnTime + 600L) {
            return;
        }
        // Types 47 and 48 also get a push at a point 1.05 units off center depending on their
        // angle. Past 0.8 rad it is a strong sideways and upward push, from 0.48 to 0.8 or under
        // 0.4 rad a small downward one. Between 0.4 and 0.48 the impulse stays zero.
        if (this.type == 47 || this.type == 48) {
            this.angle = this.body.getAngle();
            this.impulse.y = 0.0f;
            this.impulse.x = 0.0f;
            if (Math.abs(this.angle) > 0.8) {
                this.center.y += 1.05f;
                this.center = this.body.getWorldCenter();
                if (this.type == 47) {
                    this.impulse.y = 50.0f;
                    this.impulse.x = 200.0f;
                }
                else if (this.type == 48) {
                    this.impulse.y = 50.0f;
                    this.impulse.x = -200.0f;
                }
            }
            else if (Math.abs(this.angle) > 0.48) {
                this.center = this.body.getWorldCenter();
                if (this.type == 47) {
                    this.center.x += 1.05f;
                    this.impulse.y = -20.0f;
                }
                else if (this.type == 48) {
                    this.center.x -= 1.05f;
                    this.impulse.y = -20.0f;
                    this.impulse.x = -20.0f;
                }
            }
            else if (Math.abs(this.angle) < 0.4) {
                this.center = this.body.getWorldCenter();
                if (this.type == 47) {
                    this.center.x += 1.05f;
                    this.impulse.y = -20.0f;
                }
                else if (this.type == 48) {
                    this.center.x -= 1.05f;
                    this.impulse.y = -20.0f;
                    this.impulse.x = -20.0f;
                }
            }
            // Applied in every case, including a zero impulse when the angle falls in the gap.
            this.body.applyLinearImpulse(this.impulse, this.center, true);
        }
        this.velocity = this.body.getLinearVelocity();
        // Factor choice: attached 0.1, player 0.6, otherwise the type's damping. Small objects
        // override all of these with 0.8.
        if (this.attachCount > 0) {
            this.friction = 0.1f;
        }
        else if (this.isPlayer) {
            this.friction = 0.6f;
        }
        else {
            this.friction = Globals.dampings[this.type];
        }
        if (this.isSmall) {
            this.friction = 0.8f;
        }
        // Each call multiplies by the factor and zeroes anything under 0.09. Example with 0.6: vx
        // 0.5 becomes 0.3, 0.18, 0.108, then 0.0648, which snaps to 0.
        if (Math.abs(this.velocity.x) > 0.0f) {
            this.velocity.x *= this.friction;
            if (Math.abs(this.velocity.x) < 0.09f) {
                this.velocity.x = 0.0f;
            }
        }
        if (Math.abs(this.velocity.y) > 0.0f) {
            this.velocity.y *= this.friction;
            if (Math.abs(this.velocity.y) < 0.09f) {
                this.velocity.y = 0.0f;
            }
        }
        this.body.setLinearVelocity(this.velocity);
    }

    /**
     * Undoes one attachment: lowers the count, clears stuck, uprights the body, destroys the held
     * joint and rebuilds the fixture for the unattached state.
     */
    public void detach() {
        if (this.attachCount > 0) {
            --this.attachCount;
            this.stuck = false;
            // Short state-0 animation of one second, which has no effect while animState is 4.
            this.startAnimation((byte)0, (short)1);
            this.body.setTransform(this.body.getPosition().x, this.body.getPosition().y, (float)Math.toRadians(0.0));
            this.body.getWorld().destroyJoint(this.joint);
            this.rebuildShape();
        }
    }

    /**
     * Unlike detach, the count is zeroed outright and no joint is destroyed or animation changed.
     * Only the fixture is rebuilt.
     */
    public void forceDetach() {
        if (this.attachCount > 0) {
            this.attachCount = 0;
            this.stuck = false;
            this.rebuildShape();
        }
    }

    /**
     * Joins this body to another with a soft distance joint. Both attach counters rise, each side
     * stores the other's cellIndex, and this object's fixture is rebuilt with attached friction.
     */
    public void attachTo(final SpriteFactory spriteFactory, final GameObject gameObject) {
        this.stopMotion();
        // Types 50 and 53 attach without becoming stuck or changing animation.
        if (this.type != 50 && this.type != 53) {
            this.stuck = true;
            // State 3 is set only if the type has at least four states. It is written directly,
            // bypassing startAnimation's state-4 guard, and 999 seconds keeps it in place until
            // detach or reset.
            if (3 <= Globals.stateCounts[this.type] - 1) {
                this.stateStartTime = System.currentTimeMillis();
                this.animState = 3;
                this.stateDuration = 999;
                this.forcedFrame = -1;
            }
        }
        ++this.attachCount;
        ++gameObject.attachCount;
        // Each side records the other's cellIndex, and both counters rise.
        gameObject.partnerId = this.cellIndex;
        this.partnerId = gameObject.cellIndex;
        // A 0.3 unit spring at 4 Hz with 0.99 damping ratio, colliding with its partner.
        this.springDef.collideConnected = true;
        this.springDef.dampingRatio = 0.99f;
        this.springDef.frequencyHz = 4.0f;
        this.springDef.length = 0.3f;
        this.anchorA.x = this.body.getPosition().x;
        this.anchorA.y = this.body.getPosition().y;
        this.anchorB.x = gameObject.body.getPosition().x;
        this.anchorB.y = gameObject.body.getPosition().y;
        // initialize recomputes length from the two anchor points, so the 0.3 length is set again
        // afterwards.
        this.springDef.initialize(gameObject.body, this.body, this.anchorB, this.anchorA);
        this.springDef.length = 0.3f;
        this.joint = spriteFactory.createJoint(this.springDef);
        // With attachCount now above 0, rebuildShape uses friction 0.75 and restitution 0 and
        // frees rotation for non-players.
        this.rebuildShape();
    }

    /**
     * Negative amounts can lower the score but never below 0. Example: score 3 plus -5 gives 0.
     */
    public void addScore(final int amount) {
        this.score += amount;
        if (this.score < 0) {
            this.score = 0;
        }
    }

    /**
     * Builds the physics body only for an active and ready object. The shape comes from
     * shapeTypes, in units of 32 px, and setAsBox takes half extents, hence the division by 64.
     */
    public void createBody(final SpriteFactory spriteFactory, final int slot) {
        if (this.active && this.ready) {
            this.slot = slot;
            this.spawnX = this.startX;
            this.spawnY = this.startY;
            this.data.isPlayer = this.isPlayer;
            // Players always get a dynamic body, and other types take it from the table.
            if (this.isPlayer) {
                this.body = spriteFactory.createBody(this.startX, this.startY, true);
            }
            else {
                this.body = spriteFactory.createBody(this.startX, this.startY, Globals.dynamicBodies[this.type]);
            }
            this.body.setUserData(this.data);
            // Types 47 and 48 get a fixed-rotation static anchor body 1.6 units to the left (47)
            // or right (48), which the hinge below pivots on.
            if (this.type == 47 || this.type == 48) {
                float hingeOffset = 0.0f;
                if (this.type == 47) {
                    hingeOffset = -1.6f;
                }
                else {
                    hingeOffset = 1.6f;
                }
                (this.hingeBody = spriteFactory.createBody(this.startX + hingeOffset, this.startY, false)).setFixedRotation(true);
            }
            switch (Globals.shapeTypes[this.type]) {
                // Shape type -1 builds no geometry. The shape is still used for a fixture if
                // hasFixture is set.
                case -1: {
                    break;
                }
                case 5: {
                    this.shapeCenterY = 0.0f;
                    this.shapeCenterX = 0.0f;
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    // The vertical padding sum is halved with integer division before subtracting.
                    // Example paddings 4, 4, 2, 2: half width (32 - 4) / 64 = 0.4375, half height
                    // (32 - 4) / 64 = 0.4375.
                    this.shape.setAsBox((32 - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (32 - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
                case 95: {
                    this.shapeCenterY = -0.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (this.frames[0].getHeight() - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
                case 0: {
                    // Shifts the box down by half of the sprite's extra height over one tile.
                    // Example: frame height 64 gives -(32 / 32) / 2 = -0.5.
                    this.shapeCenterY = -1.0f * ((this.frames[0].getHeight() - 32.0f) / 32.0f);
                    this.shapeCenterY /= 2.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, 0.5f, this.offset, 0.0f);
                    break;
                }
                case 3: {
                    this.shapeCenterY = -1.0f * ((this.frames[0].getHeight() - Globals.paddings[this.type][0] - 32.0f) / 32.0f);
                    this.shapeCenterY /= 2.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, 0.5f, this.offset, 0.0f);
                    break;
                }
                case 1: {
                    // This case runs only for shape type 1, so the size is one tile minus padding.
                    this.shape.setAsBox((Globals.shapeTypes[this.type] * 32 - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (Globals.shapeTypes[this.type] * 32 - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1])) / 64.0f);
                    break;
                }
                case 4: {
                    // Bottom-aligned box whose offset follows the top padding. Example: padding 2
                    // gives -0.49, padding 10 gives -0.49 + 8 * 0.0127 = -0.3884.
                    this.shapeOffsetY = -0.49f + (Globals.paddings[this.type][0] - 2.0f) * 0.0127f;
                    this.offset.y = this.shapeOffsetY;
                    this.offset.x = 0.02f;
                    this.shape.setAsBox((this.frames[0].getWidth() - 16.0f) / 64.0f - 0.05f, 0.5f, this.offset, 0.0f);
                    break;
                }
                case 99: {
                    this.shapeCenterY = 0.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (this.frames[0].getHeight() - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
                case 98: {
                    this.shapeCenterY = -1.0f * ((this.frames[0].getHeight() - 53.0f) / 32.0f);
                    this.shapeCenterY /= 2.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (this.frames[0].getHeight() - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
                case 97: {
                    // Triangles spanning 3.13 units. Type 97 points toward -x and type 96 is its
                    // mirror, pointing toward +x.
                    final Vector2[] vs = new Vector2[3];
                    vs[0] = new Vector2(-1.63f, 0.0f);
                    vs[1] = new Vector2(1.5f, -0.64f);
                    vs[2] = new Vector2(1.5f, 0.64f);
                    this.shape.set(vs);
                    break;
                }
                case 96: {
                    final Vector2[] vs2 = new Vector2[3];
                    vs2[0] = new Vector2(-1.5f, -0.64f);
                    vs2[1] = new Vector2(1.63f, 0.0f);
                    vs2[2] = new Vector2(-1.5f, 0.64f);
                    this.shape.set(vs2);
                    break;
                }
                default: {
                    this.shapeOffsetY = -0.49f + (Globals.paddings[this.type][0] - 2.0f) * 0.0127f;
                    this.offset.y = this.shapeOffsetY;
                    this.offset.x = 0.02f;
                    // Default box: full frame width minus a small margin, 0.4 half height,
                    // bottom-aligned like case 4.
                    this.shape.setAsBox(this.frames[0].getWidth() / 64.0f - 0.05f, 0.4f, this.offset, 0.0f);
                    break;
                }
            }
            // Players never rotate, and other types take fixed rotation from the table.
            if (this.isPlayer) {
                this.body.setFixedRotation(true);
            }
            else {
                this.body.setFixedRotation(Globals.fixedRotations[this.type]);
            }
            // Hinge limits are mirrored: type 47 swings from -0.6 to 1.6 rad and type 48 from -1.6
            // to 0.6 rad. localAnchorB puts the pivot at the hinge body's location relative to
            // this body's center.
            if (this.type == 47 || this.type == 48) {
                this.hingeDef = new RevoluteJointDef();
                this.hingeDef.enableLimit = true;
                this.hingeDef.collideConnected = false;
                float hingeOffset2 = 0.0f;
                if (this.type == 47) {
                    this.hingeDef.upperAngle = 1.6f;
                    this.hingeDef.lowerAngle = -0.6f;
                    hingeOffset2 = -1.6f;
                }
                else {
                    this.hingeDef.upperAngle = 0.6f;
                    this.hingeDef.lowerAngle = -1.6f;
                    hingeOffset2 = 1.6f;
                }
                this.anchorA.x = this.startX + hingeOffset2;
                this.anchorA.y = this.startY;
                this.hingeDef.bodyA = this.hingeBody;
                this.hingeDef.bodyB = this.body;
                this.hingeDef.localAnchorA.set(0.0f, 0.0f);
                this.hingeDef.localAnchorB.set(hingeOffset2, 0.0f);
                this.joint = spriteFactory.createJoint(this.hingeDef);
                // Bullet mode gives the hinged body continuous collision detection.
                this.body.setBullet(true);
            }
            this.fixtureDef.shape = this.shape;
            this.fixtureDef.density = Globals.densities[this.type];
            this.fixtureDef.friction = Globals.frictions[this.type];
            if (this.isPlayer) {
                this.fixtureDef.restitution = 0.0f;
            }
            else {
                this.fixtureDef.restitution = Globals.restitutions[this.type];
            }
            // Box2D lets a pair collide only if each side's category is in the other's mask.
            // Non-players accept the low eight bits. Players are category 4. In mode 0 they use mask
            // 15, otherwise 13, which leaves out category 2.
            if (!this.isPlayer) {
                this.fixtureDef.filter.categoryBits = Globals.categoryBits[this.type];
                this.fixtureDef.filter.maskBits = 255;
            }
            else {
                this.fixtureDef.filter.categoryBits = 4;
                if (this.mode == 0) {
                    this.fixtureDef.filter.maskBits = 15;
                }
                else {
                    this.fixtureDef.filter.maskBits = 13;
                }
            }
            // Without a fixture the field stays null, and rebuildShape later skips the fixture
            // swap for this type.
            if (Globals.hasFixture[this.type]) {
                this.fixture = this.body.createFixture(this.fixtureDef);
            }
            // Scales above 1 go through setScale, which replaces the fixture just created with one
            // built by rebuildShape.
            if (Globals.defaultScales[this.type] > 1.0f) {
                this.setScale(Globals.defaultScales[this.type]);
            }
        }
    }

    /**
     * Fast means faster than 1.38 on either axis. It also refreshes the velocity field.
     */
    private boolean isFast() {
        this.velocity = this.body.getLinearVelocity();
        return Math.abs(this.velocity.x) > 1.38f || Math.abs(this.velocity.y) > 1.38f;
    }

    /**
     * Only checked in phase 1. Returns true when any charge component is beyond plus or minus 10.
     * Example: force.x 12 gives true, force (9, -9) gives false.
     */
    public boolean isOutOfBounds() {
        if (1 == this.phase) {
            if (this.force.y > 10.0f || this.force.x > 10.0f) {
                return true;
            }
            if (this.force.y < -10.0f || this.force.x < -10.0f) {
                return true;
            }
        }
        return false;
    }

    public void resetMotion() {
        this.motion.randomizeTarget();
    }

    /**
     * One tick of behaviour in a fixed order: expiry, attached and stuck early exits, fall
     * handling, grid step choice or spin decay, then applyInput with the chosen move.
     */
    public void update() {
        this.lastTickTime = System.currentTimeMillis();
        // Move -1 matches no case in applyInput, so nothing is pushed unless a grid step below
        // picks a move.
        this.nextMove = -1;
        if (this.disabled) {
            return;
        }
        // Hinged types skip all other logic. They get only applyFriction, which holds their
        // angle-based push.
        if (this.type == 47 || this.type == 48) {
            this.applyFriction();
            return;
        }
        if (this.type == 50 || this.type == 53) {
            // Expiry only sets the flag and the object keeps updating.
            if ((this.type == 50 || this.type == 53) && System.currentTimeMillis() > this.deadlineTime) {
                this.expired = true;
            }
        }
        if (this.type == 109) {
            if (this.type == 109 && System.currentTimeMillis() > this.deadlineTime) {
                this.expired = true;
            }
        }
        // Attached objects are moved by their joint, so they get no input and no friction here.
        if (this.attachCount > 0) {
            return;
        }
        if (this.stuck) {
            this.applyFriction();
            return;
        }
        for (int i = 0; i < 6; ++i) {
            this.inputFlags[i] = false;
        }
        // While fast, the rest clock keeps restarting, so step delays count only from when the
        // object slows down.
        this.moving = this.isFast();
        if (this.moving) {
            this.lastStepTime = this.lastTickTime;
        }
        else if (this.isFalling) {
            this.lastStepTime = this.lastTickTime;
            this.stopMotion();
        }
        if (this.isFalling) {
            return;
        }
        if (Globals.gridMovers[this.type] && !this.isPlayer) {
            if (!this.moving) {
                // grid walkers pick their next move once they have rested long enough
                if (this.lastTickTime - this.lastStepTime > Globals.stepDelays[this.type] * 10 && this.lastTickTime - this.lastJumpTime > Globals.pauseSeconds[this.type] * 1000) {
                    (this.position = this.getSnappedPosition()).y = Math.round(this.position.y);
                    this.position.x = Math.round(this.position.x);
                    this.motion.recordPosition(this.position);
                    this.blocked = this.motion.step();
                    this.stopMotion();
                    // Zeroes the body's angle so the object starts each grid step upright.
                    this.body.setTransform(this.body.getPosition().x, this.body.getPosition().y, (float)Math.toRadians(0.0));
                    this.nextMove = this.motion.chooseMove(this.inputFlags);
                    this.lastStepTime = this.lastTickTime;
                    this.landed = false;
                }
            }
            else {
                this.impulsed = false;
            }
        }
        else {
            this.moving = this.isFast();
            if (!this.moving) {
                // Slow non-grid objects lose 0.5 percent of any spin above 2 rad/s per tick,
                // keeping the sign. Example: 3 becomes 2.985.
                this.angle = Math.abs(this.body.getAngularVelocity());
                if (this.angle > 2.0f) {
                    this.angle *= 0.995;
                    this.body.setAngularVelocity(Math.signum(this.body.getAngularVelocity()) * this.angle);
                }
            }
        }
        this.applyInput(this.nextMove, this.inputFlags);
    }

    /**
     * Turns one move code from 1 to 4 (or 5 to release a charge) into impulses on the body. It
     * does nothing without a body and only stops a disabled object.
     */
    public void applyInput(final int move, final boolean[] flags) {
        if (this.body == null) {
            return;
        }
        if (this.disabled) {
            this.stopMotion();
            return;
        }
        // A falling object that is not inert ignores moves and only turns to face its travel.
        // Inert objects continue below even while falling.
        if (!this.inert && this.isFalling) {
            if (!this.isPlayer && Globals.gridMovers[this.type]) {
                // while knocked back, face along the dominant axis of travel
                this.velocity = this.body.getLinearVelocity();
                if (Math.abs(this.velocity.y) > Math.abs(this.velocity.x)) {
                    this.axisIndex = 1;
                }
                else {
                    this.axisIndex = 0;
                }
                // Facing only flips between opposites on the dominant axis, and only above 2.76.
                // Example: vy 3 turns direction 2 into 1, while direction 3 stays 3.
                if (this.axisIndex == 1) {
                    if (this.velocity.y > 2.76f) {
                        if (this.direction == 2) {
                            this.direction = 1;
                        }
                    }
                    else if (this.velocity.y < -2.76f && this.direction == 1) {
                        this.direction = 2;
                    }
                }
                else if (this.velocity.x > 2.76f) {
                    if (this.direction == 3) {
                        this.direction = 4;
                    }
                }
                else if (this.velocity.x < -2.76f && this.direction == 4) {
                    this.direction = 3;
                }
            }
            return;
        }
        // A player input always ends the falling state.
        if (this.isPlayer) {
            this.isFalling = false;
        }
        // Speed cap grows with the cube of scale: base = scale² * factor, then max = base * scale
        // * speedFactor. Example: player, scale 1, factor 8: base raised to 10, max 10, or 12.5
        // with flags[0].
        this.baseImpulse = this.scale * this.scale * Globals.impulseFactors[this.type];
        if (this.isPlayer && this.baseImpulse < 10.0f) {
            this.baseImpulse = 10.0f;
        }
        this.maxImpulse = this.baseImpulse * this.scale * this.speedFactor;
        if (this.isPlayer && flags[0]) {
            this.maxImpulse = (float)(this.maxImpulse * 1.25);
        }
        // While charging, the cap becomes base * scale * 15, ignoring speedFactor and the player
        // boost.
        if (flags[5]) {
            this.maxImpulse = this.baseImpulse * this.scale * 15.0f;
        }
        // Step impulse also grows with scale squared and speedFactor.
        this.moveImpulse = Globals.moveForces[this.type] * (this.scale * this.scale) * this.speedFactor;
        this.impulseY = this.moveImpulse;
        this.impulseX = this.moveImpulse;
        this.maxImpulseY = this.maxImpulse;
        this.maxImpulseX = this.maxImpulse;
        // Custom speed scales use scale once and ignore speedFactor, and they scale the caps per
        // axis too.
        if (this.speedScaleX != -1.0f || this.speedScaleY != -1.0f) {
            this.impulseX = Globals.moveForces[this.type] * this.scale * this.speedScaleX;
            this.impulseY = Globals.moveForces[this.type] * this.scale * this.speedScaleY;
            this.maxImpulseY = this.maxImpulse * this.speedScaleY;
            this.maxImpulseX = this.maxImpulse * this.speedScaleX;
        }
        if (flags[5]) {
            // charging: directions accumulate into force, 5 releases it
            switch (move) {
                case 1: {
                    this.impulse.x = 0.0f;
                    this.impulse.y = this.impulseY;
                    this.force.add(this.impulse);
                    this.direction = 1;
                    break;
                }
                case 2: {
                    this.impulse.x = 0.0f;
                    this.impulse.y = -1.0f * this.impulseY;
                    this.force.add(this.impulse);
                    this.direction = 2;
                    break;
                }
                case 3: {
                    this.impulse.x = -1.0f * this.impulseX;
                    this.impulse.y = 0.0f;
                    this.force.add(this.impulse);
                    this.direction = 3;
                    break;
                }
                case 4: {
                    this.impulse.x = this.impulseX;
                    this.impulse.y = 0.0f;
                    this.force.add(this.impulse);
                    this.direction = 4;
                    break;
                }
                case 5: {
                    // Releases the whole accumulated charge at the center of mass in one impulse.
                    this.body.applyLinearImpulse(this.force, this.body.getWorldCenter(), true);
                    (this.data = (ObjectState)this.body.getUserData()).createdTime = System.currentTimeMillis() - 200L;
                    // data is re-read from the body so this field and the body's user data stay
                    // the same object. createdTime is backdated by 200 ms.
                    this.body.setUserData(this.data);
                    this.impulsed = true;
                    // Clears the flag in the caller's array and resets the charge for the next
                    // one.
                    flags[5] = false;
                    this.force.y = 0.0f;
                    this.force.x = 0.0f;
                    break;
                }
            }
            // The charge is clamped to the per-axis cap after every move. Example: cap 10 with
            // force.y 12 gives 10.
            if (this.force.y > this.maxImpulseY) {
                this.force.y = this.maxImpulseY;
            }
            if (this.force.x > this.maxImpulseX) {
                this.force.x = this.maxImpulseX;
            }
            if (this.force.y < -1.0f * this.maxImpulseY) {
                this.force.y = -1.0f * this.maxImpulseY;
            }
            if (this.force.x < -1.0f * this.maxImpulseX) {
                this.force.x = -1.0f * this.maxImpulseX;
            }
            return;
        }
        switch (move) {
            case 1: {
                this.impulse.x = 0.0f;
                this.impulse.y = this.impulseY;
                this.velocity = this.body.getLinearVelocity();
                this.slopeRatio = Math.abs(this.velocity.x) / Math.abs(this.velocity.y);
                // Motion across the step direction is damped by 0.75 and snapped to zero under
                // 0.12, so a turn does not keep old sideways speed.
                if (Math.abs(this.velocity.x) > 0.0f) {
                    this.velocity.x *= 0.75f;
                    if (Math.abs(this.velocity.x) < 0.12f) {
                        this.velocity.x = 0.0f;
                    }
                    this.body.setLinearVelocity(this.velocity);
                }
                // Speed opposite to the requested direction is cancelled before pushing.
                if (this.velocity.y < 0.0f) {
                    this.body.setLinearVelocity(this.velocity.x, 0.0f);
                    this.velocity.y = 0.0f;
                }
                // The push happens only while speed in that direction is below the cap.
                if (this.velocity.y < this.maxImpulseY) {
                    // Vertical steps are multiplied by 4.7 * scale when flag 3 or 4 is set.
                    // Horizontal steps use flags 1 or 2 instead.
                    if (flags[3] || flags[4]) {
                        this.impulse.y *= 4.7f * this.scale;
                    }
                    this.body.applyLinearImpulse(this.impulse, this.body.getWorldCenter(), true);
                    this.impulsed = true;
                }
                this.direction = 1;
                break;
            }
            case 2: {
                this.impulse.x = 0.0f;
                this.impulse.y = -1.0f * this.impulseY;
                this.velocity = this.body.getLinearVelocity();
                if (Math.abs(this.velocity.x) > 0.0f) {
                    this.velocity.x *= 0.75f;
                    if (Math.abs(this.velocity.x) < 0.12f) {
                        this.velocity.x = 0.0f;
                    }
                    this.body.setLinearVelocity(this.velocity);
                }
                if (this.velocity.y > 0.0f) {
                    this.body.setLinearVelocity(this.velocity.x, 0.0f);
                    this.velocity.y = 0.0f;
                }
                if (this.velocity.y > -1.0f * this.maxImpulseY) {
                    if (flags[3] || flags[4]) {
                        this.impulse.y *= 4.7f * this.scale;
                    }
                    this.body.applyLinearImpulse(this.impulse, this.body.getWorldCenter(), true);
                    this.impulsed = true;
                }
                this.direction = 2;
                break;
            }
            case 3: {
                this.impulse.x = -1.0f * this.impulseX;
                this.impulse.y = 0.0f;
                this.velocity = this.body.getLinearVelocity();
                if (Math.abs(this.velocity.y) > 0.0f) {
                    this.velocity.y *= 0.75f;
                    if (Math.abs(this.velocity.y) < 0.12f) {
                        this.velocity.y = 0.0f;
                    }
                    this.body.setLinearVelocity(this.velocity);
                }
                if (this.velocity.x > 0.0f) {
                    this.body.setLinearVelocity(0.0f, this.velocity.y);
                    this.velocity.x = 0.0f;
                }
                if (this.velocity.x > -1.0f * this.maxImpulseX) {
                    if (flags[1] || flags[2]) {
                        this.impulse.x *= 4.7f * this.scale;
                    }
                    this.body.applyLinearImpulse(this.impulse, this.body.getWorldCenter(), true);
                    this.impulsed = true;
                }
                this.direction = 3;
                break;
            }
            case 4: {
                this.impulse.x = this.impulseX;
                this.impulse.y = 0.0f;
                this.velocity = this.body.getLinearVelocity();
                if (Math.abs(this.velocity.y) > 0.0f) {
                    this.velocity.y *= 0.75f;
                    if (Math.abs(this.velocity.y) < 0.12f) {
                        this.velocity.y = 0.0f;
                    }
                    this.body.setLinearVelocity(this.velocity);
                }
                if (this.velocity.x < 0.0f) {
                    this.body.setLinearVelocity(0.0f, this.velocity.y);
                    this.velocity.x = 0.0f;
                }
                if (this.velocity.x < this.maxImpulseX) {
                    if (flags[1] || flags[2]) {
                        this.impulse.x *= 4.7f * this.scale;
                    }
                    this.body.applyLinearImpulse(this.impulse, this.body.getWorldCenter(), true);
                    this.impulsed = true;
                }
                this.direction = 4;
                break;
            }
        }
        // impulsed is not cleared in this method, so once a push sets it, this friction call is
        // skipped until update (for moving grid movers) or reset clears it.
        if (!this.impulsed) {
            this.applyFriction();
        }
    }

    /**
     * Fires a fixed upward impulse of 1540, at most once per 1000 ms, and returns true when it
     * fired. Types 47 and 48 are pushed at 1.05 units off center on the free end of the hinge.
     */
    public boolean launch() {
        if (System.currentTimeMillis() > this.lastLaunchTime + 1000L) {
            this.impulse.y = 1540.0f;
            this.impulse.x = 0.0f;
            this.center = this.body.getWorldCenter();
            if (this.type == 47) {
                this.center.x += 1.05f;
            }
            else if (this.type == 48) {
                this.center.x -= 1.05f;
            }
            this.body.applyLinearImpulse(this.impulse, this.center, true);
            this.lastLaunchTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Types without sprites get a nominal 30 x 30 size and an empty frames array, so their shape
     * types must not read frames[0]. Other types load their frames and take their size from the
     * first one.
     */
    public void createSprites(final SpriteFactory spriteFactory, final int worldIndex) {
        if (Globals.noSprites[this.type]) {
            this.spriteCount = 4;
            this.size.y = 30.0f;
            this.size.x = 30.0f;
            return;
        }
        this.spriteCount = spriteFactory.loadObjectSprites(this.frames, this.type, worldIndex);
        this.size.y = this.frames[0].getHeight();
        this.size.x = this.frames[0].getWidth();
    }

    /**
     * Must run before spawn. The spawn offset is a random point within the level size.
     */
    public void setLevelSize(final int levelWidth, final int levelHeight) {
        this.levelHeight = levelHeight;
        this.levelWidth = levelWidth;
        this.spawnOffset.y = (float)(Math.random() * (float)this.levelHeight);
        this.spawnOffset.x = (float)(Math.random() * (float)this.levelWidth);
    }

    /**
     * Converts a level row and column to body coordinates by adding the sprite's half-size offsets
     * and flipping y. The result is the shared tmpPoint2, overwritten by the next call.
     */
    private Vector2 toScreen(final float x, final float y) {
        this.tmpPoint2.x = x;
        this.tmpPoint2.y = y;
        this.tmpPoint2.x += this.offsetX;
        this.tmpPoint2.y -= this.offsetY;
        this.tmpPoint2.y = this.levelHeight - 1 - this.tmpPoint2.y;
        return this.tmpPoint2;
    }

    /**
     * Returns a point near the body's facing side, with fixed per-direction offsets, flipped back
     * to level rows.
     */
    public Vector2 getTouchPoint() {
        Vector2 point = this.body.getPosition();
        switch (this.direction) {
            case 1: {
                point.y += 1.0f;
                point.x -= 0.4f;
                break;
            }
            case 2: {
                point.y -= 3.0f;
                point.x -= 0.4f;
                break;
            }
            case 3: {
                point.x -= 2.0f;
                point.y -= 0.5f;
                break;
            }
            case 4: {
                point.x += 1.0f;
                point.y -= 0.5f;
                break;
            }
        }
        (this.tmpPoint2 = point).y = this.levelHeight - 1 - this.tmpPoint2.y;
        return this.tmpPoint2;
    }

    /**
     * Returns the cell one unit ahead of the body, shifted back by 0.79 when the argument is 53
     * and by 0.44 otherwise, then flipped. Example: body (5, 5) facing 4 gives (6, 5), then (5.56,
     * 4.56), then y = levelHeight - 1 - 4.56.
     */
    public Vector2 getHitPoint(final int type) {
        Vector2 tmpPoint1 = this.body.getPosition();
        switch (this.direction) {
            case 1: {
                tmpPoint1.y += 1.0f;
                break;
            }
            case 2: {
                tmpPoint1.y -= 1.0f;
                break;
            }
            case 3: {
                tmpPoint1.x -= 1.0f;
                break;
            }
            case 4: {
                tmpPoint1.x += 1.0f;
                break;
            }
        }
        this.tmpPoint1 = tmpPoint1;
        this.tmpPoint2 = this.tmpPoint1;
        if (type == 53) {
            this.tmpPoint2.y -= 0.79f;
            this.tmpPoint2.x -= 0.79f;
        }
        else {
            this.tmpPoint2.y -= 0.44f;
            this.tmpPoint2.x -= 0.44f;
        }
        this.tmpPoint2.y = this.levelHeight - 1 - this.tmpPoint2.y;
        return this.tmpPoint2;
    }

    /**
     * Body position with y flipped to level rows. Example: levelHeight 20, y 3 gives 16. It
     * returns shared tmpPoint4.
     */
    public Vector2 getScreenPosition() {
        tmpPoint4.y = this.body.getPosition().y;
        tmpPoint4.x = this.body.getPosition().x;
        tmpPoint4.y = levelHeight - 1 - tmpPoint4.y;
        return tmpPoint4;
    }

    /**
     * Shifts by half a tile, rounds to the nearest cell and flips y without the -1 used elsewhere.
     * Example: (4.7, 6.2) with levelHeight 20 gives x 4, y 20 - 7 = 13.
     */
    public Vector2 getSnappedPosition() {
        tmpPoint3.y = this.body.getPosition().y;
        tmpPoint3.x = this.body.getPosition().x;
        tmpPoint3.x = (float)(tmpPoint3.x - 0.5);
        tmpPoint3.y = (float)(tmpPoint3.y + 0.5);
        tmpPoint3.y = Math.round(tmpPoint3.y);
        tmpPoint3.x = Math.round(tmpPoint3.x);
        tmpPoint3.y = levelHeight - tmpPoint3.y;
        return tmpPoint3;
    }

    /**
     * Changing scale takes effect only through the rebuilt fixture. The impulse math in applyInput
     * reads the new scale directly.
     */
    public void setScale(final float scale) {
        this.scale = scale;
        this.rebuildShape();
    }

    /**
     * Rebuilds the fixture for the current scale, size, attachment and enabled state. It destroys
     * the old fixture and creates a new one, so it needs a body and, for types with hasFixture, an
     * existing fixture.
     */
    public void rebuildShape() {
        // Scaled bottom offset, used only by shape type 2 here.
        this.shapeOffsetY = -0.48f + (Globals.paddings[this.type][0] - 2.0f) * 0.0125f;
        this.shapeOffsetY *= this.scale;
        // Small objects become a square of frame width plus 4 (36 without a frame), times scale
        // and 1.12. Example: width 32, scale 1 gives 36 * 1.12 = 40.32, half extent 0.63.
        if (this.isSmall) {
            if (this.frames[0] != null) {
                this.shapeWidth = this.frames[0].getWidth() + 4.0f;
            }
            else {
                this.shapeWidth = 36.0f;
            }
            this.shapeWidth *= this.scale;
            this.shapeWidth *= 1.12f;
            this.offset.y = 0.0f;
            this.offset.x = 0.0f;
            this.shape.setAsBox(this.shapeWidth / 64.0f, this.shapeWidth / 64.0f, this.offset, 0.0f);
        }
        else {
            // Only types 1 and 2 change size with scale. Shape types 96, 97, -1 and any unlisted
            // value keep whatever geometry the shape already holds.
            switch (Globals.shapeTypes[this.type]) {
                case 5: {
                    this.shapeCenterY = 0.0f;
                    this.shapeCenterX = 0.0f;
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((32 - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (32 - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
                case 95: {
                    this.shapeCenterY = -0.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (this.frames[0].getHeight() - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
                case 0: {
                    this.shapeCenterY = -1.0f * ((this.frames[0].getHeight() - 32.0f) / 32.0f);
                    this.shapeCenterY /= 2.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, 0.5f, this.offset, 0.0f);
                    break;
                }
                case 2: {
                    // Half extents shrink with scale but never below 0.01. Example: frame width
                    // 64, scale 0.5 gives 0.45 by 0.15.
                    this.boxHalfWidth = this.frames[0].getWidth() * this.scale / 64.0f - 0.05f;
                    if (this.boxHalfWidth < 0.01) {
                        this.boxHalfWidth = 0.01f;
                    }
                    this.boxHalfHeight = 64.0f * this.scale / 128.0f - 0.1f;
                    if (this.boxHalfHeight < 0.01) {
                        this.boxHalfHeight = 0.01f;
                    }
                    this.offset.y = this.shapeOffsetY;
                    this.offset.x = 0.04f;
                    this.shape.setAsBox(this.boxHalfWidth, this.boxHalfHeight, this.offset, 0.0f);
                    break;
                }
                case 3: {
                    this.shapeCenterY = -1.0f * ((this.frames[0].getHeight() - Globals.paddings[this.type][0] - 32.0f) / 32.0f);
                    this.shapeCenterY /= 2.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, 0.5f, this.offset, 0.0f);
                    break;
                }
                case 1: {
                    this.shape.setAsBox((Globals.shapeTypes[this.type] * 32 - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) * this.scale / 64.0f, (Globals.shapeTypes[this.type] * 32 - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1])) * this.scale / 64.0f);
                    break;
                }
                case 4: {
                    // Sits lower and is thinner than the case 4 box in createBody: -0.59 offset
                    // and 0.45 half height.
                    this.shapeOffsetY = -0.59f + (Globals.paddings[this.type][0] - 2.0f) * 0.0127f;
                    this.offset.y = this.shapeOffsetY;
                    this.offset.x = 0.02f;
                    this.shape.setAsBox((this.frames[0].getWidth() - 16.0f) / 64.0f - 0.05f, 0.45f, this.offset, 0.0f);
                    break;
                }
                case 99: {
                    this.shapeCenterY = 0.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (this.frames[0].getHeight() - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
                case 98: {
                    this.shapeCenterY = -1.0f * ((this.frames[0].getHeight() - 53.0f) / 32.0f);
                    this.shapeCenterY /= 2.0f;
                    this.shapeCenterX = -1.0f * (Globals.paddings[this.type][2] / 32.0f);
                    this.offset.y = this.shapeCenterY;
                    this.offset.x = this.shapeCenterX;
                    this.shape.setAsBox((this.frames[0].getWidth() - (Globals.paddings[this.type][2] + Globals.paddings[this.type][3])) / 64.0f, (this.frames[0].getHeight() - (Globals.paddings[this.type][0] + Globals.paddings[this.type][1]) / 2) / 64.0f, this.offset, 0.0f);
                    break;
                }
            }
        }
        this.fixtureDef.shape = this.shape;
        // Attached bodies get high friction, no bounce and free rotation unless they are players.
        if (this.attachCount > 0) {
            this.fixtureDef.density = Globals.densities[this.type];
            this.fixtureDef.friction = 0.75f;
            this.fixtureDef.restitution = 0.0f;
            if (this.isPlayer) {
                this.body.setFixedRotation(true);
            }
            else {
                this.body.setFixedRotation(false);
            }
        }
        else {
            this.fixtureDef.density = Globals.densities[this.type];
            this.fixtureDef.friction = Globals.frictions[this.type];
            if (this.isPlayer) {
                this.body.setFixedRotation(true);
                this.fixtureDef.restitution = 0.0f;
            }
            else if (this.isSmall) {
                this.body.setFixedRotation(true);
                this.fixtureDef.restitution = 0.0f;
            }
            else {
                this.body.setFixedRotation(Globals.fixedRotations[this.type]);
                this.fixtureDef.restitution = Globals.restitutions[this.type];
            }
        }
        // Disabled or inert non-players, and disabled players, collide only with category 1, so
        // they drop out of contact with everything else.
        if (!this.isPlayer) {
            this.fixtureDef.filter.categoryBits = Globals.categoryBits[this.type];
            if (!this.disabled && !this.inert) {
                this.fixtureDef.filter.maskBits = 255;
            }
            else {
                this.fixtureDef.filter.maskBits = 1;
            }
        }
        else {
            this.fixtureDef.filter.categoryBits = 4;
            if (!this.disabled) {
                if (this.mode == 0) {
                    this.fixtureDef.filter.maskBits = 15;
                }
                else {
                    this.fixtureDef.filter.maskBits = 13;
                }
            }
            else {
                this.fixtureDef.filter.maskBits = 1;
            }
        }
        // Small objects override density and friction last, so these values win over every branch
        // above.
        if (this.isSmall) {
            this.fixtureDef.density = 1.5f;
            this.fixtureDef.friction = 0.99f;
            if (this.isPlayer) {
                this.fixtureDef.density = 0.7f;
            }
        }
        // Types without a fixture skip the swap, so their body keeps no fixture even after a
        // rebuild.
        if (Globals.hasFixture[this.type]) {
            this.body.destroyFixture(this.fixture);
            this.fixture = this.body.createFixture(this.fixtureDef);
        }
    }
}
