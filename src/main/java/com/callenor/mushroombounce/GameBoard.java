/*
 * Runs a board of 240 pooled game objects on a Box2D world. loadLevel parses level text into the
 * pool and records hole, spawn and gate points, update advances every live cell each frame, and
 * draw renders the cells depth-sorted in layers. After a load, slots 0 and 1 hold the two players.
 * Other slots come from the level text, are reused by timed spawn waves, or are taken by pushCell,
 * spawnA and spawnB, and removeCell frees them. Each body's ObjectState user data is read, turned
 * into bounces, scores, attachments, shrinking or removal, and written back. setStageTracker must
 * come before loadLevel, update or draw, and updateView should come before update and draw, since
 * both may test positions against its view rectangle.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public final class GameBoard {
    private SpriteFactory renderer;
    private World physicsWorld;
    /**
     * Source of worldIndex, which picks face sprite sets and overlay rows, and of levelIndex,
     * which indexes Config.maxCells and Config.spawnDelay.
     */
    private LoadingScreen levelInfo;
    /**
     * Must be set through setStageTracker before loadLevel, update or draw. syncCell passes its
     * getLevel() to createBody, the spawn wave only reuses cells whose slot equals it, and draw
     * picks overlays by it.
     */
    private LevelSelector stageTracker;
    /**
     * Set by loadLevel to the cell spawned from the last type-47 record and reset to null at the
     * start of each load; gateB is filled the same way from type 48.
     */
    public GameObject gateA;
    public GameObject gateB;
    private Sprite currentSprite;
    /**
     * Fixed pool of 240 objects created once in initState and never replaced. A slot's index is
     * its identity: it is passed to spawn, stored as lastHitSource, compared with partnerId and
     * used as attachTag minus one, so slots must not be reordered.
     */
    public GameObject[] cells;
    /**
     * Direction flags handed to applyInput, set at indices 1 to 4 by the same direction codes the
     * hole probes pass; index 0 is never set and all six start false.
     */
    private boolean[] hitDirs;
    private boolean flashMode;
    /**
     * Millisecond timestamp taken once at the start of update and again in draw, so every timing
     * test within one pass compares against the same instant.
     */
    private long frameTime;
    /**
     * Percent roll from Math.round(random * 100), so 0 to 100, compared with a type's spawnChance
     * during a spawn wave.
     */
    private int roll;
    private boolean debugDraw;
    private int newIndex;
    private int tempIndex;
    private float marginY;
    private float marginX;
    /**
     * Cap on the count from countActiveSolid before a spawn wave may add a cell. loadLevel takes
     * it from Config.maxCells and, in mode 0, scales it by 0.66, so 15 becomes round(9.9) = 10.
     */
    private int maxCells;
    private int frameRow;
    private int frameCol;
    private int targetIndex;
    private float scaleWidth;
    /**
     * Camera scale from updateView; dividing viewport sizes by it turns them into world pixels, so
     * at scale 2 the view rectangle covers half the width it covers at 1.
     */
    private float viewScale;
    /**
     * Speed factor given to a cell while a hole probe fires: 0.65, or 0.9 while the cell is inert.
     */
    private float reach;
    private int offsetX;
    private int offsetY;
    /**
     * Per-cell result for the current update pass. It only mutes the knock-out and knockback
     * sounds and does not skip any of the cell's logic.
     */
    private boolean offscreen;
    private short paletteIndex;
    /**
     * Parallel red, green and blue palettes of 19 entries each. Flash mode picks one index and
     * reads all three arrays with it, so each flash colour is one palette row.
     */
    private short[] colorR;
    private short[] colorG;
    private short[] colorB;
    /**
     * Speed factor and direction saved before the hole probes and written back after them.
     */
    private float savedSpeed;
    private String levelLine;
    private int savedDirection;
    private int loopIndex;
    int cellIndex;
    private int drawIndex;
    private int hitIndex;
    private int spawnIndex;
    private int drawCount;
    /**
     * Game mode set by setMode and pushed into each cell by syncCell. Mode 0 scales maxCells by
     * 0.66 and the spawn delay by 1.25, adds 0.03 to probe reach and exempts players from probes;
     * mode 2 cuts the delay to a quarter; modes above 0 charge 10 points on attachment.
     */
    private int mode;
    private float angle;
    private boolean launched;
    /**
     * Sort buffer rebuilt on every draw. As an Array of float[] it holds references to the rows of
     * depthKeys, not copies of them.
     */
    Array drawOrder;
    /**
     * One {depth, slot index} pair per drawable cell, reused across frames so sorting needs no new
     * rows.
     */
    private float[][] depthKeys;
    /**
     * Scratch reference to the ObjectState of the cell being handled. After changing a flag the
     * code calls setUserData so the body keeps the updated object.
     */
    private ObjectState userData;
    private float scale;
    /**
     * appliedScale is the scale last pushed to the cell with setScale and currentScale is the
     * body's target scale; update calls setScale only when they differ by more than 0.03.
     */
    private float appliedScale;
    private float currentScale;
    private float scaleDelta;
    /**
     * Probe widening shared by every cell in a frame: 0.01 in worlds flagged by Config.wideReach,
     * plus 0.03 in mode 0, so at most 0.04.
     */
    private float ambient;
    /**
     * Per-cell probe widening: ambient, plus 2.3 while the cell is inert.
     */
    private float aimBoost;
    /**
     * Anchor set by setStartPoint; setAimPoint measures its offset from here.
     */
    private Vector2 spawnPoint;
    private Vector2 tmpPoint;
    /**
     * Hole, spawn and gate points read from the level text. Unused entries hold (-1,-1), and
     * holeCount, spawnCount and gateCount give how many are filled, at most 13, 10 and 5.
     */
    private Vector2[] holePoints;
    private Vector2[] spawnPoints;
    private Vector2[] gatePoints;
    private int levelHeight;
    private int levelWidth;
    private Vector2 hitPos;
    private Vector2 cellPos;
    private Vector2 cellScreenPos;
    private Vector2 impulse;
    private Vector2 aimPoint;
    /**
     * Each loader call in loadSprites overwrites it, so afterwards it holds the result of the last
     * loadFrames call.
     */
    private short lastResult;
    /**
     * Frame and set indices into faceSpritesA and faceSpritesB for the face cell being drawn;
     * spriteSet comes from CellTables.faceSet and must be 0 or 1.
     */
    private int spriteIdx;
    private byte spriteSet;
    /**
     * Sprite tables filled by loadSprites, which must run before draw. Both face tables are
     * [set][frame] with 56 frames per set, and iconSprites has one row per loadFrames call, 17 in
     * all, of 9 columns.
     */
    private Sprite[] shadowSprites;
    private Sprite[][] faceSpritesA;
    private Sprite[][] faceSpritesB;
    private Sprite[] pinSprites;
    private Sprite[] markerSprites;
    private Sprite[][] iconSprites;
    private SoundPlayer sounds;
    /**
     * Absolute time in ms of the next spawn wave. It starts at 0, so the first update after
     * construction runs a wave at once.
     */
    long nextSpawnTime;
    /**
     * Time of the latest hole knock-out on any cell; on level 0, draw shows the hit marker on
     * enemies for 3000 ms after it.
     */
    private long lastShotTime;
    /**
     * Scratch counters and indices kept as fields and shared across methods. A method that loops
     * on one must not call another that resets the same field mid-loop; removeCell, moveCell and
     * syncCell use none of them, which keeps the loops in destroyTargets and update intact.
     */
    int counter;
    int loopCounter;
    int rowIndex;
    short cellCursor;
    /**
     * Random 0 to 3 from Math.round(random * 3). A spawn-wave candidate is taken only once the
     * walk has counted more steps than this.
     */
    short skipLimit;
    int freeIndex;
    int spawnSlot;
    int holeCount;
    int scanIndex;
    int spareIndex;
    int spawnCount;
    int gateCount;
    int lineIndex;
    /**
     * View rectangle in world pixels, 32 per Box2D unit, built by updateView. It is 20% larger
     * than the viewport, so cells just past the edge still count as visible.
     */
    int viewLeft;
    int viewRight;
    int viewTop;
    int viewBottom;
    /**
     * Index of the first record after the third '*' line; this line and the next one are the
     * player records.
     */
    int dataStart;
    /**
     * True when the screen is wider than 570 px; it is only handed to the spawner.
     */
    boolean largeScreen;
    String[] lines;
    String pendingText;
    String[] fields;
    /**
     * Comparator given to drawOrder.sort; it receives the {depth, index} rows.
     */
    private Comparator depthComparator;
    /**
     * Effect pool fed by expiring cells. It shares the physics world and the largeScreen flag, is
     * updated once per update and is drawn after all cells.
     */
    public MushroomBurstPool spawner;
    /**
     * Last successful spawnA or spawnB time per player slot. Both actions share it, so either one
     * delays the other. spawnTimesB times pushCell. Each array has two entries, so only player
     * slots 0 and 1 are valid indices.
     */
    private long[] spawnTimesA;
    private long[] spawnTimesB;
    /**
     * Current draw layer; draw visits layers 1, 2 and 4.
     */
    private byte phase;
    /**
     * Offset of aimPoint from spawnPoint, recomputed only by setAimPoint.
     */
    private float aimDx;
    private float aimDy;
    /**
     * Extra leftward probe reach for the cell's type, from CellTables.sideReach; only the window
     * left of a hole uses it.
     */
    private float sideReach;
    private Logger logger;
    float invZoom;
    /**
     * Viewport size minus one pixel, set by updateView.
     */
    float viewHeight;
    float viewWidth;

    /**
     * Stores the collaborators and builds every pool through initState, so the board is ready for
     * loadSprites and setStageTracker right after construction.
     */
    public GameBoard(SpriteFactory renderer, World physicsWorld, LoadingScreen levelInfo, SoundPlayer sounds) {
        this.colorR = new short[]{232, 255, 255, 124, 0, 69, 211, 0, 114, 255, 255, 0, 236, 0, 0, 255, 215, 0, 0};
        this.colorG = new short[]{0, 114, 222, 120, 78, 0, 0, 192, 255, 186, 144, 246, 156, 0, 200, 40, 215, 200, 50};
        this.colorB = new short[]{0, 0, 0, 104, 255, 196, 199, 255, 0, 0, 23, 255, 0, 255, 200, 0, 215, 0, 240};
        this.logger = new Logger();
        this.renderer = renderer;
        this.physicsWorld = physicsWorld;
        this.levelInfo = levelInfo;
        this.sounds = sounds;
        this.initState();
    }

    public final void setDebug(boolean enabled) {
        this.debugDraw = enabled;
    }

    /**
     * Builds the view rectangle around the camera in world pixels. With an 800-wide viewport,
     * scale 1 and camera x 400: viewWidth is 799, viewLeft = round(400 - 479.4) = -79, viewRight =
     * round(-79 + 958.8) = 880 and marginX is 79.9. The rectangle therefore reaches about 80 px
     * past each edge.
     */
    public final void updateView(OrthographicCamera camera, float scale) {
        this.viewWidth = camera.viewportWidth - 1.0F;
        this.viewHeight = camera.viewportHeight - 1.0F;
        this.viewScale = scale;
        this.invZoom = 1.0F / this.viewScale;
        this.viewLeft = Math.round(camera.position.x - this.viewWidth * 0.6F / this.viewScale);
        this.viewBottom = Math.round(camera.position.y - this.viewHeight * 0.6F / this.viewScale);
        // Top and right are measured from the already rounded bottom and left rather than from the
        // camera, so each can sit up to a pixel off a box centred on the camera.
        this.viewTop = Math.round((float)this.viewBottom + this.viewHeight * 1.2F / this.viewScale);
        this.viewRight = Math.round((float)this.viewLeft + this.viewWidth * 1.2F / this.viewScale);
        // One tenth of the view size in world pixels; drawHighlight clamps markers this far inside
        // the rectangle, which puts them back at about the visible edge.
        this.marginY = this.viewHeight * 0.1F / this.viewScale;
        this.marginX = this.viewWidth * 0.1F / this.viewScale;
    }

    /**
     * Allocates every pool, point array and scratch vector once; later methods reset these objects
     * rather than replacing them. Gate points start at (-1,-1) here, while hole and spawn points
     * get that value only from loadLevel.
     */
    private void initState() {
        this.newIndex = 0;
        this.phase = 0;
        this.debugDraw = false;
        this.maxCells = 15;
        this.mode = 0;
        this.levelHeight = 0;
        this.levelWidth = 0;
        this.nextSpawnTime = 0L;
        this.flashMode = false;
        this.lastShotTime = 0L;
        this.tmpPoint = new Vector2();
        this.aimPoint = new Vector2();
        this.spawnPoint = new Vector2();
        this.holePoints = new Vector2[13];
        this.spawnPoints = new Vector2[10];
        this.gatePoints = new Vector2[5];
        this.hitDirs = new boolean[6];
        this.spawnTimesA = new long[2];
        this.spawnTimesB = new long[2];
        this.impulse = new Vector2();
        this.spawnTimesA[0] = 0L;
        this.spawnTimesA[1] = 0L;
        this.spawnTimesB[0] = 0L;
        this.spawnTimesB[1] = 0L;

        for(this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
            this.hitDirs[this.loopIndex] = false;
        }

        for(this.loopIndex = 0; this.loopIndex < 13; ++this.loopIndex) {
            this.holePoints[this.loopIndex] = new Vector2();
        }

        for(this.loopIndex = 0; this.loopIndex < 10; ++this.loopIndex) {
            this.spawnPoints[this.loopIndex] = new Vector2();
        }

        for(this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
            this.gatePoints[this.loopIndex] = new Vector2();
            this.gatePoints[this.loopIndex].y = -1.0F;
            this.gatePoints[this.loopIndex].x = -1.0F;
        }

        this.hitDirs[5] = false;
        this.pendingText = "";
        // Every slot gets a GameObject up front, so cells[i] is never null; inactive slots are
        // told apart only by their flags.
        this.cells = new GameObject[240];
        // Ordered Array of float[] rows with room for all 240 cells.
        this.drawOrder = new Array(true, 240, float[].class);
        this.userData = new ObjectState();
        this.depthKeys = new float[240][2];
        this.hitPos = new Vector2();
        this.cellPos = new Vector2();
        this.cellScreenPos = new Vector2(0.0F, 0.0F);

        for(this.loopIndex = 0; this.loopIndex < 240; ++this.loopIndex) {
            this.cells[this.loopIndex] = new GameObject();
        }

        this.faceSpritesA = new Sprite[2][56];
        this.faceSpritesB = new Sprite[2][56];
        this.pinSprites = new Sprite[10];
        this.iconSprites = new Sprite[17][9];
        this.shadowSprites = new Sprite[1];
        this.markerSprites = new Sprite[1];
        this.largeScreen = Gdx.graphics.getWidth() > 570;
        this.depthComparator = new FloatArrayComparator();
        this.spawner = new MushroomBurstPool(this.physicsWorld, this.largeScreen);
    }

    public final void setFlashMode(boolean flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Fills every sprite table from the renderer. levelInfo.worldIndex selects the face sprites,
     * so call it once levelInfo names the world and before draw. Set 0 of faceSpritesA and
     * faceSpritesB is loaded with arguments 24 and 1, and set 1 with 23 and 46; CellTables.faceSet
     * chooses between the two sets.
     */
    public final void loadSprites() {
        this.renderer.loadOutline(this.shadowSprites);
        this.lastResult = 1;
        this.renderer.loadWhite(this.markerSprites);
        this.lastResult = 1;
        this.renderer.loadWhite(this.spawner.sprites);
        this.lastResult = 1;
        this.renderer.loadSpark(this.spawner.altSprites);
        this.lastResult = 1;
        this.lastResult = (short)this.renderer.loadObjectSprites(this.faceSpritesA[0], 24, this.levelInfo.worldIndex);
        this.lastResult = (short)this.renderer.loadObjectSprites(this.faceSpritesB[0], 1, this.levelInfo.worldIndex);
        this.lastResult = (short)this.renderer.loadObjectSprites(this.faceSpritesA[1], 23, this.levelInfo.worldIndex);
        this.lastResult = (short)this.renderer.loadObjectSprites(this.faceSpritesB[1], 46, this.levelInfo.worldIndex);
        this.lastResult = (short)this.renderer.loadScoreSprites(this.pinSprites);

        // One loadFrames call per icon row, 0 to 16, matching the row numbers draw uses.
        for(this.rowIndex = 0; this.rowIndex < 17; ++this.rowIndex) {
            this.lastResult = (short)this.renderer.loadFrames(this.iconSprites[this.rowIndex], this.rowIndex);
        }

    }

    /**
     * Counts live, ready, non-player cells whose type is flagged in CellTables.isEnemy. update
     * compares the result with maxCells before a spawn wave; the count is at most 240, which fits
     * the short.
     */
    public final short countActiveSolid() {
        this.counter = 0;

        for(this.scanIndex = 0; this.scanIndex < 240; ++this.scanIndex) {
            if (this.cells[this.scanIndex].active && this.cells[this.scanIndex].ready && !this.cells[this.scanIndex].isPlayer && CellTables.isEnemy[this.cells[this.scanIndex].type]) {
                ++this.counter;
            }
        }

        return (short)this.counter;
    }

    /**
     * Removes every live, ready, enabled non-player cell of type 50 or 53, the two types spawnA
     * and spawnB create, then resets the spawner. Because these are not players, removeCell gives
     * them deadlineTime 0 and their slots are free at once.
     */
    public final void destroyTargets() {
        this.counter = 0;

        for(this.loopIndex = 0; this.loopIndex < 240; ++this.loopIndex) {
            if (this.cells[this.loopIndex].active && this.cells[this.loopIndex].ready && !this.cells[this.loopIndex].disabled && !this.cells[this.loopIndex].isPlayer && (this.cells[this.loopIndex].type == 50 || this.cells[this.loopIndex].type == 53)) {
                this.removeCell(this.loopIndex);
            }
        }

        this.spawner.reset();
    }

    /**
     * Empties the whole pool. isPlayer and the other per-cell fields are left as they are until a
     * slot is spawned again.
     */
    public final void clearAll() {
        this.counter = 0;

        for(this.loopIndex = 0; this.loopIndex < 240; ++this.loopIndex) {
            // Only ready cells own a live body here. removeCell clears ready after destroying one,
            // so this avoids a second destroy. Zeroing deadlineTime and dead frees every slot and
            // cancels pending respawns.
            if (this.cells[this.loopIndex].ready) {
                this.physicsWorld.destroyBody(this.cells[this.loopIndex].body);
            }

            this.cells[this.loopIndex].active = false;
            this.cells[this.loopIndex].ready = false;
            this.cells[this.loopIndex].dead = false;
            this.cells[this.loopIndex].deadlineTime = 0L;
            this.cells[this.loopIndex].isBouncing = false;
        }

    }

    /**
     * Parses a level. Everything up to and including the third line that is exactly '*' is
     * skipped. Each later line longer than three characters is one comma-separated record whose
     * first field names a type from CellTables.typeNames. Unless levelCode is 'Bc' or 'Bc2', it
     * replaces the type of the first two records. Afterwards updateAll builds bodies and
     * refreshAll pushes the level size, so setStageTracker must already have been called.
     */
    public final void loadLevel(String text, String levelCode) {
        // Lines may end in either \n or \r\n.
        this.lines = text.split("\\r?\\n");
        this.maxCells = Config.maxCells[this.levelInfo.levelIndex];
        if (this.mode == 0) {
            this.maxCells = Math.round((float)this.maxCells * 0.66F);
        }

        this.lineIndex = 0;

        // Points are reset to (-1,-1) on every load, so entries left from a previous level cannot
        // match a cell.
        for(this.loopIndex = 0; this.loopIndex < 13; ++this.loopIndex) {
            this.holePoints[this.loopIndex].y = -1.0F;
            this.holePoints[this.loopIndex].x = -1.0F;
        }

        this.holeCount = 0;

        for(this.loopIndex = 0; this.loopIndex < 10; ++this.loopIndex) {
            this.spawnPoints[this.loopIndex].y = -1.0F;
            this.spawnPoints[this.loopIndex].x = -1.0F;
        }

        this.spawnCount = 0;

        for(this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
            this.gatePoints[this.loopIndex].y = -1.0F;
            this.gatePoints[this.loopIndex].x = -1.0F;
        }

        this.gateCount = 0;
        this.gateA = null;
        this.gateB = null;
        // Text shorter than 10 characters counts as an empty level: points and gates are cleared,
        // but no cell is spawned or rebuilt.
        if (text.length() < 10) {
            return;
        }

        // The scan needs at least three lines equal to '*'. The first loop stops on the first one,
        // and each do-while steps past the current one before looking for the next; fewer markers
        // run the index past the end of lines and throw.
        while(!this.lines[this.lineIndex].equals("*")) {
            ++this.lineIndex;
        }

        do {
            ++this.lineIndex;
        } while(!this.lines[this.lineIndex].equals("*"));

        do {
            ++this.lineIndex;
        } while(!this.lines[this.lineIndex].equals("*"));

        ++this.lineIndex;
        // The record loop below runs from here to the last line, so at least one line must follow
        // the third '*'.
        this.dataStart = this.lineIndex;

        do {
            // Lines of three characters or fewer are skipped but still advance lineIndex, so they
            // count toward the dataStart positions that decide which records become players.
            if (this.lines[this.lineIndex].length() > 3) {
                this.fields = this.lines[this.lineIndex].split(",");
                this.counter = 0;
                int gateX;
                // The first two data lines become the two players
                if (this.lineIndex <= this.dataStart + 1 && !levelCode.equals("Bc") && !levelCode.equals("Bc2")) {
                    // The player line is rebuilt as an 11-field record. It keeps fields 1-4, uses
                    // levelCode as the type name, style "A", opacity 1.0 and 1, and gives blue
                    // (0,0,230) to the first player and red (230,0,0) to the second. That forces
                    // the long spawn path below.
                    this.levelLine = levelCode + "," + this.fields[1] + "," + this.fields[2] + "," + this.fields[3] + "," + this.fields[4] + ",A,1.0,1,";
                    if (this.lineIndex == this.dataStart) {
                        this.levelLine = this.levelLine + "0,0,230";
                    } else {
                        this.levelLine = this.levelLine + "230,0,0";
                    }

                    this.fields = this.levelLine.split(",");
                }

                this.counter = 0;

                // Linear search for the type name; the matching position becomes the type number
                // used by every CellTables lookup. Example: 'X,4,7,1,a' with X at position 20
                // spawns type 20 at (4,7), direction 1, label 'a'.
                while(this.counter < CellTables.typeNames.length && !CellTables.typeNames[this.counter].contentEquals(this.fields[0].trim())) {
                    ++this.counter;
                }

                // Types 13 and 8 are not spawned. They only record hole points (at most 13) and
                // spawn points (at most 10). Coordinates must be plain integers for
                // Integer.parseInt.
                if (this.counter != 13 && this.counter != 8) {
                    // Records of fewer than six fields carry only type, x, y, direction and label.
                    // Longer ones must have all eleven fields, through the blue value, or parsing
                    // throws.
                    if (this.fields.length < 6) {
                        this.spawnIndex = this.spawnCell(this.counter, (float)Integer.parseInt(this.fields[1]), (float)Integer.parseInt(this.fields[2]), Integer.parseInt(this.fields[3]), this.fields[4]);
                    } else {
                        float posX = (float)Integer.parseInt(this.fields[1]);
                        float posY = (float)Integer.parseInt(this.fields[2]);
                        int direction = Integer.parseInt(this.fields[3]);
                        String label = this.fields[4];
                        String style = this.fields[5];
                        float opacity = Float.parseFloat(this.fields[6]);
                        float scaleCur = Float.parseFloat(this.fields[7]);
                        short red = (short)Integer.parseInt(this.fields[8]);
                        short green = (short)Integer.parseInt(this.fields[9]);
                        short blue = (short)Integer.parseInt(this.fields[10]);
                        // Repeats spawnCell's steps but calls spawnWithData, so style, opacity,
                        // scale and colour come from the record.
                        this.newIndex = this.findFreeIndex();
                        if (this.newIndex != -1) {
                            this.cells[this.newIndex].setLevelSize(this.levelWidth, this.levelHeight);
                            this.cells[this.newIndex].spawnWithData(this.counter, posX, posY, direction, label, this.newIndex, style, opacity, scaleCur, red, green, blue);
                            this.cells[this.newIndex].createSprites(this.renderer, this.levelInfo.worldIndex);
                        }

                        this.spawnIndex = (short)this.newIndex;
                    }

                    if (this.lineIndex == this.dataStart) {
                        // This assumes the first two data lines landed in slots 0 and 1. That
                        // holds on an empty pool because findFreeIndex returns the lowest free
                        // slot. Player 0 starts ready and player 1 does not; baseValue -100
                        // selects pin sprite 7 in drawStatus.
                        this.cells[0].isPlayer = true;
                        this.cells[0].ready = true;
                        this.cells[0].baseValue = -100;
                    } else if (this.lineIndex == this.dataStart + 1) {
                        this.cells[1].isPlayer = true;
                        this.cells[1].baseValue = -100;
                        this.cells[1].ready = false;
                    }

                    // Types 47 and 48 become gateA and gateB. Each type-51 record, up to five,
                    // both spawns a cell and adds a point that triggers the gates in update.
                    if (this.counter == 47) {
                        this.gateA = this.cells[this.spawnIndex];
                    } else if (this.counter == 48) {
                        this.gateB = this.cells[this.spawnIndex];
                    } else if (this.counter == 51) {
                        gateX = Integer.parseInt(this.fields[1]);
                        int row = Integer.parseInt(this.fields[2]);
                        this.gatePoints[this.gateCount].x = (float)gateX;
                        this.gatePoints[this.gateCount].y = (float)row;
                        ++this.gateCount;
                    }
                } else {
                    int x;
                    int row;
                    if (this.counter == 13) {
                        x = Integer.parseInt(this.fields[1]);
                        row = Integer.parseInt(this.fields[2]);
                        this.holePoints[this.holeCount].x = (float)x;
                        this.holePoints[this.holeCount].y = (float)row;
                        ++this.holeCount;
                    } else if (this.counter == 8) {
                        x = Integer.parseInt(this.fields[1]);
                        row = Integer.parseInt(this.fields[2]);
                        this.spawnPoints[this.spawnCount].x = (float)x;
                        this.spawnPoints[this.spawnCount].y = (float)row;
                        ++this.spawnCount;
                    }
                }
            }

            ++this.lineIndex;
        } while(this.lineIndex < this.lines.length);

        // Bodies are built for all 240 slots first, then every slot receives the level size.
        this.updateAll();
        this.refreshAll();
    }

    /**
     * Stores the level size and pushes it to every slot at once; spawned cells also get it when
     * they are created. update uses the height to mirror the popup row.
     */
    public final void setLevelSize(int x, int y) {
        this.levelWidth = x;
        this.levelHeight = y;
        this.refreshAll();
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sends the current level size to every slot.
     */
    private void refreshAll() {
        for(this.loopIndex = 0; this.loopIndex < 240; ++this.loopIndex) {
            this.cells[this.loopIndex].setLevelSize(this.levelWidth, this.levelHeight);
        }

        if (this.cells[0] != null) {
            this.cells[0].setLevelSize(this.levelWidth, this.levelHeight);
        }

    }

    /**
     * Action for player slot 0 or 1. It spawns a type-109 object at the player's touch point and
     * shoves it with an impulse of 1.5 in the player's direction. Returns -1 during the 450 ms
     * cooldown or when the pool is full, 0 when checkBlockedAhead reports a block, and 1 on
     * success; only success restarts the cooldown.
     */
    public final int pushCell(int index) {
        // The test uses <=, so a call exactly 450 ms after the last push is still refused.
        if (System.currentTimeMillis() <= this.spawnTimesB[index] + 450L) {
            return -1;
        } else if (this.cells[index].checkBlockedAhead()) {
            return 0;
        } else {
            this.hitPos = this.cells[index].getTouchPoint();
            this.tempIndex = this.spawnCell(109, this.hitPos.x, this.hitPos.y, 1, "");
            if (this.tempIndex != -1) {
                this.syncCell(this.tempIndex);
                // The new body's ObjectState records the pushing slot in lastHitSource, so update
                // later credits that player when the object scores.
                this.userData = (ObjectState)this.cells[this.tempIndex].body.getUserData();
                this.userData.lastHitSource = index;
                this.userData.falling = true;
                this.cells[this.tempIndex].body.setUserData(this.userData);
                this.impulse.y = 0.0F;
                this.impulse.x = 0.0F;
                // Direction 1 maps to +y, 2 to -y, 3 to -x and 4 to +x. Any other code leaves the
                // impulse at zero, so the object is spawned but not shoved.
                switch(this.cells[index].direction) {
                    case 1:
                        this.impulse.y += 1.5;
                        break;
                    case 2:
                        this.impulse.y -= 1.5;
                        break;
                    case 3:
                        this.impulse.x -= 1.5;
                        break;
                    case 4:
                        this.impulse.x += 1.5;
                }

                // The impulse is applied at hitPos with wake set, so a sleeping body starts moving
                // at once.
                this.cells[this.tempIndex].body.applyLinearImpulse(this.impulse, this.hitPos, true);
                this.spawnTimesB[index] = System.currentTimeMillis();
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Spawns type 50 at the player's getHitPoint(50) with a 1200 ms cooldown kept in spawnTimesA,
     * which spawnB shares. Return codes match pushCell: -1 for cooldown or a full pool, 0 when
     * blocked, 1 on success.
     */
    public final int spawnA(int index) {
        if (System.currentTimeMillis() <= this.spawnTimesA[index] + 1200L) {
            return -1;
        } else if (this.cells[index].checkBlockedAhead()) {
            return 0;
        } else {
            this.hitPos = this.cells[index].getHitPoint(50);
            this.tempIndex = this.spawnCell(50, this.hitPos.x, this.hitPos.y, 1, "");
            if (this.tempIndex != -1) {
                this.syncCell(this.tempIndex);
                this.spawnTimesA[index] = System.currentTimeMillis();
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Same as spawnA but with type 53 and an 1800 ms cooldown measured from the last spawnA or
     * spawnB. Example: spawnA at t = 0, then spawnB at t = 1500 returns -1 because 1500 <= 0 +
     * 1800; at t = 1801 it proceeds.
     */
    public final int spawnB(int index) {
        if (System.currentTimeMillis() <= this.spawnTimesA[index] + 1800L) {
            return -1;
        } else if (this.cells[index].checkBlockedAhead()) {
            return 0;
        } else {
            this.hitPos = this.cells[index].getHitPoint(53);
            this.tempIndex = this.spawnCell(53, this.hitPos.x, this.hitPos.y, 1, "");
            if (this.tempIndex != -1) {
                this.syncCell(this.tempIndex);
                this.spawnTimesA[index] = System.currentTimeMillis();
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Claims the lowest free slot, spawns the type there and creates its sprites, but builds no
     * body. Callers must follow with syncCell, or updateAll during a load, before the body is
     * used. Returns the slot, or -1 when all 240 slots are taken.
     */
    private short spawnCell(int type, float x, float y, int direction, String label) {
        this.newIndex = this.findFreeIndex();
        if (this.newIndex != -1) {
            this.cells[this.newIndex].setLevelSize(this.levelWidth, this.levelHeight);
            this.cells[this.newIndex].spawn(type, x, y, direction, label, this.newIndex);
            this.cells[this.newIndex].createSprites(this.renderer, this.levelInfo.worldIndex);
        }

        return (short)this.newIndex;
    }

    /**
     * Reuses an existing slot: reset puts the cell at (x, y), then syncCell rebuilds its body for
     * the current mode and level. Spawn waves and player respawns both go through here.
     */
    private void moveCell(int index, float x, float y) {
        this.cells[index].reset(x, y);
        this.syncCell(index);
    }

    private int findFreeIndex() {
        this.freeIndex = 0;

        // A slot is free only if it is inactive and its deadlineTime is not positive. removeCell puts
        // a player's deadlineTime in the future, so a removed player's slot stays reserved until
        // respawn. Non-players get 0 there and are reusable at once.
        while(this.freeIndex < 240 && (this.cells[this.freeIndex].active || this.cells[this.freeIndex].deadlineTime > 0L)) {
            ++this.freeIndex;
        }

        if (this.freeIndex > 239) {
            this.freeIndex = -1;
        }

        return this.freeIndex;
    }

    /**
     * Rebuilds the bodies of all 240 slots once a level has been parsed.
     */
    private void updateAll() {
        for(this.loopIndex = 0; this.loopIndex < 240; ++this.loopIndex) {
            this.syncCell(this.loopIndex);
        }

    }

    /**
     * Pushes the current mode into the cell and has it create its body from the renderer and the
     * current level; stageTracker must be set.
     */
    public final void syncCell(int index) {
        this.cells[index].setMode(this.mode);
        this.cells[index].createBody(this.renderer, this.stageTracker.getLevel());
    }

    public final void setStageTracker(LevelSelector tracker) {
        this.stageTracker = tracker;
    }

    /**
     * One game step, in order: a spawn wave if it is due, a player respawn if one is due, the
     * spawner's update, then a pass over every slot. Active, ready cells run their own update,
     * hole and gate checks, and then the contact flags in their ObjectState. Other slots only fade
     * a running score popup.
     */
    public final void update() {
        this.frameTime = System.currentTimeMillis();

        // Spawn wave
        if (System.currentTimeMillis() > this.nextSpawnTime) {
            // Picks a spawn point by rounding random * (spawnCount - 1). With 3 points, [0,0.5)
            // gives 0, [0.5,1.5) gives 1 and [1.5,2) gives 2, so the two end points come up half
            // as often as the middle one.
            this.tempIndex = (short)(int)Math.round(Math.random() * (double)(this.spawnCount - 1));
            if (this.countActiveSolid() < this.maxCells) {
                this.counter = 0;
                this.loopIndex = 0;
                this.skipLimit = (short)(int)Math.round(Math.random() * 3.0D);

                // Walk the cells looking for an inactive spawnable one of this stage; give up after 1000 steps
                int slot;
                while(true) {
                    // A candidate must be inactive, enabled and not a player, have a spawnChance
                    // above 0, and sit in the current level's slot. Example: skipLimit 2 and a
                    // chance-30 candidate reached at step 5. A roll of 45 is not below 30 and 5 >
                    // 2, so it is taken; a roll of 12 skips it and the walk goes on.
                    if (!this.cells[this.loopIndex].active && !this.cells[this.loopIndex].disabled && CellTables.spawnChance[this.cells[this.loopIndex].type] > 0 && !this.cells[this.loopIndex].isPlayer && this.cells[this.loopIndex].slot == this.stageTracker.getLevel()) {
                        byte chance = CellTables.spawnChance[this.cells[this.loopIndex].type];
                        this.roll = (short)(int)Math.round(Math.random() * 100.0D);
                        if (this.roll < chance) {
                            // A skipped candidate advances by one with wraparound and still counts
                            // toward the 1000-step limit. A wave that finds no taker ends with
                            // slot -1 and spawns nothing.
                            this.loopIndex = (this.loopIndex + 1) % 240;
                            ++this.counter;
                            if (this.counter >= 1000) {
                                slot = -1;
                                break;
                            }

                            continue;
                        }

                        // A candidate that survives its roll before more than skipLimit steps have
                        // passed is stepped over like any other cell.
                        if (this.counter > this.skipLimit) {
                            slot = this.loopIndex;
                            break;
                        }
                    }

                    ++this.loopIndex;
                    ++this.counter;
                    if (this.loopIndex == 240) {
                        this.loopIndex = 0;
                    }

                    if (this.counter >= 1000) {
                        slot = -1;
                        break;
                    }
                }

                // A found slot is moved to the chosen spawn point and rebuilt, so a wave adds at
                // most one cell.
                this.spawnSlot = slot;
                if (this.spawnSlot != -1) {
                    this.moveCell(this.spawnSlot, this.spawnPoints[this.tempIndex].x, this.spawnPoints[this.tempIndex].y);
                }
            }

            // The delay is Config.spawnDelay seconds for the level, scaled by mode and by the
            // second player. Example: 20 s in mode 0 with both players ready gives 20000, then
            // 25000, then 12500 ms; on level 22 it is raised to 22000. The current time is added
            // last.
            this.nextSpawnTime = (long)(Config.spawnDelay[this.levelInfo.levelIndex] * 1000);
            if (this.mode == 0) {
                this.nextSpawnTime = Math.round((float)this.nextSpawnTime * 1.25F);
            }

            if (this.mode == 2) {
                this.nextSpawnTime = Math.round((float)this.nextSpawnTime * 0.25F);
            }

            // cells[1].ready tells the code the second player is in play; the same test switches
            // off the offscreen checks in update and draw.
            if (this.cells[1].ready) {
                this.nextSpawnTime = Math.round((float)this.nextSpawnTime * 0.5F);
                if (this.stageTracker.getLevel() == 22 && this.nextSpawnTime < 22000L) {
                    this.nextSpawnTime = 22000L;
                }
            }

            this.nextSpawnTime += System.currentTimeMillis();
        }

        // Respawn a removed player once its delay has passed
        this.spawnSlot = -1;
        // Slot 0 is checked first, so when both players are due, only slot 0 respawns in this call
        // and slot 1 follows in a later one.
        if (!this.cells[0].active && this.cells[0].dead && this.cells[0].deadlineTime < System.currentTimeMillis()) {
            this.spawnSlot = 0;
        } else if (!this.cells[1].active && this.cells[1].dead && this.cells[1].deadlineTime < System.currentTimeMillis()) {
            this.spawnSlot = 1;
        }

        if (this.spawnSlot != -1) {
            // Respawn uses the same rounded random choice of spawn point as the wave.
            this.tempIndex = (short)(int)Math.round(Math.random() * (double)(this.spawnCount - 1));
            this.moveCell(this.spawnSlot, this.spawnPoints[this.tempIndex].x, this.spawnPoints[this.tempIndex].y);
        }

        // The spawner advances before the cell pass, so effects that expiring cells create in this
        // pass are first updated on the next call.
        this.spawner.update();

        // Cells
        this.ambient = 0.0F;
        if (Config.wideReach[this.levelInfo.worldIndex]) {
            this.ambient = 0.01F;
        }

        if (this.mode == 0) {
            this.ambient += 0.03F;
        }

        // Only slots that are both active and ready run game logic; the else branch at the end
        // only fades their popup.
        for(this.cellIndex = 0; this.cellIndex < 240; ++this.cellIndex) {
            if (this.cells[this.cellIndex].active && this.cells[this.cellIndex].ready) {
                this.offscreen = false;
                // Offscreen is only computed while the second player is not ready. Box2D units are
                // converted at 32 px per unit before comparing with the view rectangle. An
                // offscreen knock-out or bounce plays no sound.
                if (!this.cells[1].ready) {
                    if (32.0F * this.cells[this.cellIndex].body.getPosition().x < (float)this.viewLeft) {
                        this.offscreen = true;
                    }

                    if (32.0F * this.cells[this.cellIndex].body.getPosition().x > (float)this.viewRight) {
                        this.offscreen = true;
                    }

                    if (32.0F * this.cells[this.cellIndex].body.getPosition().y > (float)this.viewTop) {
                        this.offscreen = true;
                    }

                    if (32.0F * this.cells[this.cellIndex].body.getPosition().y < (float)this.viewBottom) {
                        this.offscreen = true;
                    }
                }

                // The cell's own update runs before any position is read, so both positions
                // reflect this step. cellPos is compared exactly with hole and gate points;
                // cellScreenPos is tested against the probe windows.
                this.cells[this.cellIndex].update();
                this.cellPos = this.cells[this.cellIndex].getSnappedPosition();
                this.cellScreenPos = this.cells[this.cellIndex].getScreenPosition();
                // speedFactor and direction are saved because the hole probes below overwrite them
                // through speedFactor and applyInput. They are restored right after the hole loop,
                // so only the bounce side effects persist.
                this.savedSpeed = this.cells[this.cellIndex].speedFactor;
                this.savedDirection = this.cells[this.cellIndex].direction;
                this.sideReach = CellTables.sideReach[this.cells[this.cellIndex].type];
                this.aimBoost = this.ambient;
                this.reach = 0.65F;
                // While inert, probes reach 2.3 further and set speed 0.9 but never call
                // bounceCell, so an inert cell is steered without restarting its inert period.
                if (this.cells[this.cellIndex].inert) {
                    this.aimBoost += 2.3F;
                    this.reach += 0.25F;
                }

                this.loopCounter = 0;

                // Every hole is tested against the cell. A cell near several holes, or inside
                // several windows of one hole, gets several inputs and bounces in the same step.
                while(this.loopCounter < this.holeCount) {
                    boolean hitPlayer = this.cells[this.cellIndex].isPlayer;
                    // An exact match between the snapped cell position and a hole point knocks the
                    // cell out. It freezes the frame and records the popup anchor in
                    // popupY and popupX, which drawStatus reads as y and x.
                    // lastShotTime starts the 3-second hit marker in draw, and boost = 1 starts
                    // the popup fade.
                    if (this.cellPos.y == this.holePoints[this.loopCounter].y && this.cellPos.x == this.holePoints[this.loopCounter].x && !this.cells[this.cellIndex].disabled) {
                        this.cells[this.cellIndex].stopMotion();
                        this.cells[this.cellIndex].forcedFrame = this.cells[this.cellIndex].spriteIndex;
                        // The popup row is mirrored with levelHeight. With levelHeight 20 and
                        // screen y 5, popupY = 19 - 5 + 0.15 = 14.15, which drawStatus places near
                        // 32 * 14.15 = 452.8 px.
                        this.cells[this.cellIndex].popupY = (float)(this.levelHeight - 1) - this.cellScreenPos.y;
                        this.cells[this.cellIndex].popupY += 0.15F;
                        this.cells[this.cellIndex].popupX = this.cellScreenPos.x;
                        // disabled makes later passes shrink the body until removal, and keeps the
                        // cell out of further knock-outs, destroyTargets and spawn-wave reuse;
                        // removeCell clears it again.
                        this.cells[this.cellIndex].disabled = true;
                        this.cells[this.cellIndex].inert = false;
                        this.cells[this.cellIndex].scored = false;
                        this.lastShotTime = this.frameTime;
                        this.cells[this.cellIndex].boost = 1.0F;
                        this.cells[this.cellIndex].isBouncing = true;
                        if (this.cells[this.cellIndex].attachCount > 0) {
                            // Slots above 1 are the attached non-player: it detaches itself and
                            // clears its partner's count. For a player slot the partner in
                            // partnerId detaches instead and the player's own count is cleared.
                            if (this.cellIndex > 1) {
                                this.cells[this.cellIndex].detach();
                                this.cells[this.cells[this.cellIndex].partnerId].attachCount = 0;
                            } else {
                                this.cells[this.cells[this.cellIndex].partnerId].detach();
                                this.cells[this.cellIndex].attachCount = 0;
                            }
                        }

                        if (!this.offscreen) {
                            if (this.cells[this.cellIndex].isPlayer) {
                                this.sounds.playSoundFast((byte)10);
                            } else if (CellTables.isEnemy[this.cells[this.cellIndex].type] || CellTables.sizeScale[this.cells[this.cellIndex].type] > 1.75F) {
                                this.sounds.playSoundFast((byte)5);
                            }
                        }

                        if (this.cells[this.cellIndex].isPlayer) {
                            // A player knock-out calls startAnimation(1, 9) on every active,
                            // enabled cell of type 1 or 46 outside the player slots.
                            for(this.cellCursor = 2; this.cellCursor < 240; ++this.cellCursor) {
                                if (this.cells[this.cellCursor].active && !this.cells[this.cellCursor].disabled && (this.cells[this.cellCursor].type == 1 || this.cells[this.cellCursor].type == 46)) {
                                    this.cells[this.cellCursor].startAnimation((byte)1, (short)9);
                                }
                            }
                        }
                    } else if (this.mode != 0 || !this.cells[this.cellIndex].isPlayer) {
                        if (this.cellPos.y == this.holePoints[this.loopCounter].y) {
                            // Each probe is a window beside the hole. With aimBoost 0 and a hole
                            // at x = 10 on the same row, a cell at 10 < x < 10.85 pushes direction
                            // 3 and one at 9.55 - sideReach < x < 10 pushes direction 4. The
                            // vertical windows are 0.45 above and 1.45 below.
                            if (this.cellScreenPos.x > this.holePoints[this.loopCounter].x && this.cellScreenPos.x - (0.85F + this.aimBoost) < this.holePoints[this.loopCounter].x) {
                                this.cells[this.cellIndex].speedFactor = this.reach;
                                this.hitDirs[3] = true;
                                this.cells[this.cellIndex].applyInput(3, this.hitDirs);
                                if (!this.cells[this.cellIndex].inert) {
                                    this.bounceCell(this.cellIndex);
                                }
                            }

                            if (this.cellScreenPos.x < this.holePoints[this.loopCounter].x && this.cellScreenPos.x + (0.45F + this.aimBoost + this.sideReach) > this.holePoints[this.loopCounter].x) {
                                this.cells[this.cellIndex].speedFactor = this.reach;
                                this.hitDirs[4] = true;
                                this.cells[this.cellIndex].applyInput(4, this.hitDirs);
                                if (!this.cells[this.cellIndex].inert) {
                                    this.bounceCell(this.cellIndex);
                                }
                            }
                        }

                        if (this.cellPos.x == this.holePoints[this.loopCounter].x) {
                            if (this.cellScreenPos.y > this.holePoints[this.loopCounter].y && this.cellScreenPos.y - (0.45F + this.aimBoost) < this.holePoints[this.loopCounter].y) {
                                this.cells[this.cellIndex].speedFactor = this.reach;
                                this.hitDirs[1] = true;
                                this.cells[this.cellIndex].applyInput(1, this.hitDirs);
                                if (!this.cells[this.cellIndex].inert) {
                                    this.bounceCell(this.cellIndex);
                                }
                            }

                            if (this.cellScreenPos.y < this.holePoints[this.loopCounter].y && this.cellScreenPos.y + (1.45F + this.aimBoost) > this.holePoints[this.loopCounter].y) {
                                this.cells[this.cellIndex].speedFactor = this.reach;
                                this.hitDirs[2] = true;
                                this.cells[this.cellIndex].applyInput(2, this.hitDirs);
                                if (!this.cells[this.cellIndex].inert) {
                                    this.bounceCell(this.cellIndex);
                                }
                            }
                        }

                        // The four corner windows need no exact row or column match. With aimBoost
                        // 0 and a hole at (10, 5), a cell at (11.2, 5.3) lies above and right (y
                        // between 5 and 5.45, x between 11 and 11.45) and gets directions 1 and 3.
                        if (this.cellScreenPos.y > this.holePoints[this.loopCounter].y && this.cellScreenPos.y < this.holePoints[this.loopCounter].y + (0.45F + this.aimBoost) && this.cellScreenPos.x > this.holePoints[this.loopCounter].x + 1.0F && this.cellScreenPos.x < this.holePoints[this.loopCounter].x + (1.45F + this.aimBoost)) {
                            this.cells[this.cellIndex].speedFactor = this.reach;
                            this.hitDirs[1] = true;
                            this.hitDirs[3] = true;
                            this.cells[this.cellIndex].applyInput(1, this.hitDirs);
                            this.cells[this.cellIndex].applyInput(3, this.hitDirs);
                            if (!this.cells[this.cellIndex].inert) {
                                this.bounceCell(this.cellIndex);
                            }
                        }

                        // Above and to the left: y up to 0.45 + aimBoost above the hole and x up
                        // to 0.45 + aimBoost left of it give directions 1 and 4.
                        if (this.cellScreenPos.y > this.holePoints[this.loopCounter].y && this.cellScreenPos.y < this.holePoints[this.loopCounter].y + (0.45F + this.aimBoost) && this.cellScreenPos.x > this.holePoints[this.loopCounter].x - (0.45F + this.aimBoost) && this.cellScreenPos.x < this.holePoints[this.loopCounter].x) {
                            this.cells[this.cellIndex].speedFactor = this.reach;
                            this.hitDirs[1] = true;
                            this.hitDirs[4] = true;
                            this.cells[this.cellIndex].applyInput(1, this.hitDirs);
                            this.cells[this.cellIndex].applyInput(4, this.hitDirs);
                            if (!this.cells[this.cellIndex].inert) {
                                this.bounceCell(this.cellIndex);
                            }
                        }

                        // Below and to the left: y up to 1.45 + aimBoost below the hole and x up
                        // to 0.45 + aimBoost left of it give directions 2 and 4.
                        if (this.cellScreenPos.y < this.holePoints[this.loopCounter].y && this.cellScreenPos.y > this.holePoints[this.loopCounter].y - (1.45F + this.aimBoost) && this.cellScreenPos.x > this.holePoints[this.loopCounter].x - (0.45F + this.aimBoost) && this.cellScreenPos.x < this.holePoints[this.loopCounter].x) {
                            this.cells[this.cellIndex].speedFactor = this.reach;
                            this.hitDirs[2] = true;
                            this.hitDirs[4] = true;
                            this.cells[this.cellIndex].applyInput(2, this.hitDirs);
                            this.cells[this.cellIndex].applyInput(4, this.hitDirs);
                            if (!this.cells[this.cellIndex].inert) {
                                this.bounceCell(this.cellIndex);
                            }
                        }

                        // Below and to the right: y up to 1.45 + aimBoost below the hole and x
                        // between hole + 1 and hole + 1.45 + aimBoost give directions 2 and 3.
                        if (this.cellScreenPos.y < this.holePoints[this.loopCounter].y && this.cellScreenPos.y > this.holePoints[this.loopCounter].y - (1.45F + this.aimBoost) && this.cellScreenPos.x > this.holePoints[this.loopCounter].x + 1.0F && this.cellScreenPos.x < this.holePoints[this.loopCounter].x + (1.45F + this.aimBoost)) {
                            this.cells[this.cellIndex].speedFactor = this.reach;
                            this.hitDirs[2] = true;
                            this.hitDirs[3] = true;
                            this.cells[this.cellIndex].applyInput(2, this.hitDirs);
                            this.cells[this.cellIndex].applyInput(3, this.hitDirs);
                            if (!this.cells[this.cellIndex].inert) {
                                this.bounceCell(this.cellIndex);
                            }
                        }
                    }

                    ++this.loopCounter;
                }

                this.cells[this.cellIndex].speedFactor = this.savedSpeed;
                this.cells[this.cellIndex].direction = this.savedDirection;
                // Only players trigger gates. A player exactly on a gate point, or in the same
                // column up to 0.55 above or 1.15 below it, calls launch on both gates; gate
                // points never filled stay at (-1,-1).
                if (this.cells[this.cellIndex].isPlayer) {
                    for(this.loopCounter = 0; this.loopCounter < 5; ++this.loopCounter) {
                        if (this.cellPos.y == this.gatePoints[this.loopCounter].y && this.cellPos.x == this.gatePoints[this.loopCounter].x) {
                            // Only gateA is null-checked, so gateB must be set whenever gateA is.
                            // launched is overwritten, and the sound depends only on gateB's
                            // launch result.
                            if (this.gateA != null) {
                                this.launched = this.gateA.launch();
                                this.launched = this.gateB.launch();
                                if (this.launched) {
                                    this.sounds.playSound((byte)13);
                                }
                            }
                        } else if (this.cellPos.x == this.gatePoints[this.loopCounter].x) {
                            if (this.cellPos.y > this.gatePoints[this.loopCounter].y && this.cellPos.y - 0.55F < this.gatePoints[this.loopCounter].y && this.gateA != null) {
                                this.launched = this.gateA.launch();
                                this.launched = this.gateB.launch();
                                if (this.launched) {
                                    this.sounds.playSound((byte)13);
                                }
                            }

                            if (this.cellPos.y < this.gatePoints[this.loopCounter].y && this.cellPos.y + 1.15F > this.gatePoints[this.loopCounter].y && this.gateA != null) {
                                this.launched = this.gateA.launch();
                                this.launched = this.gateB.launch();
                                if (this.launched) {
                                    this.sounds.playSound((byte)13);
                                }
                            }
                        }
                    }
                }

                // Box2D angular velocity is in radians per second. Spinning faster than 13 calls
                // startAnimation(4, 13), and bounceCell treats animState 4 differently.
                if (this.cells[this.cellIndex].body.getAngularVelocity() > 13.0F) {
                    this.cells[this.cellIndex].startAnimation((byte)4, (short)13);
                }

                // Small cells count update passes. Non-players recover after 1100, the player
                // slots after 250; draw uses the same stepCount to switch stuck overlays at 30 and
                // 60.
                if (this.cells[this.cellIndex].isSmall) {
                    this.cells[this.cellIndex].stepCount += 1;
                    if (this.cells[this.cellIndex].stepCount > 1100 || this.cellIndex < 2 && this.cells[this.cellIndex].stepCount > 250) {
                        this.resetCell(this.cellIndex);
                    }
                }

                // The popup fades in three stages. From 1.0, about 32 steps at 0.9993 reach 0.978,
                // about 198 at 0.992 reach 0.2, and about 91 at 0.975 go below 0.02, so a popup
                // lasts roughly 320 updates.
                if (this.cells[this.cellIndex].isBouncing) {
                    if (this.cells[this.cellIndex].boost > 0.978F) {
                        this.cells[this.cellIndex].boost *= 0.9993F;
                    } else if (this.cells[this.cellIndex].boost > 0.2F) {
                        this.cells[this.cellIndex].boost *= 0.992F;
                    } else {
                        this.cells[this.cellIndex].boost *= 0.975F;
                    }

                    if (this.cells[this.cellIndex].boost < 0.02F) {
                        this.cells[this.cellIndex].isBouncing = false;
                    }
                }

                this.userData = (ObjectState)this.cells[this.cellIndex].body.getUserData();
                // Inert ends 1200 ms after bounceCell set moveTime, and the body's own target
                // scale replaces the 1.0 that bounceCell forced.
                if (this.cells[this.cellIndex].inert && this.cells[this.cellIndex].moveTime > 0L && this.frameTime > this.cells[this.cellIndex].moveTime + 1200L) {
                    this.cells[this.cellIndex].inert = false;
                    this.cells[this.cellIndex].moveTime = 0L;
                    this.cells[this.cellIndex].setScale(this.userData.scale);
                }

                if (this.userData != null) {
                    this.appliedScale = this.userData.appliedScale;
                    this.currentScale = this.userData.scale;
                    // visible is left set while the cell is inert, so a contact during that time
                    // bounces the cell as soon as inert ends.
                    if (this.userData.visible && !this.cells[this.cellIndex].inert) {
                        this.userData.visible = false;
                        this.cells[this.cellIndex].body.setUserData(this.userData);
                        this.bounceCell(this.cellIndex);
                    }

                    // Score is paid once per bounce episode. scored blocks repeats until a hole
                    // knock-out clears it. A non-player that a player pushed credits the cell in
                    // lastHitSource and remembers it in scorer, which picks the popup colour; one
                    // that walked in by itself (lastHitSource -1) is credited to itself, as a player is.
                    if (this.cells[this.cellIndex].isBouncing && !this.cells[this.cellIndex].scored) {
                        if (!this.cells[this.cellIndex].isPlayer && this.userData.lastHitSource >= 0) {
                            this.cells[this.userData.lastHitSource].addScore(this.cells[this.cellIndex].baseValue);
                            this.cells[this.cellIndex].scorer = this.userData.lastHitSource;
                        } else {
                            this.cells[this.cellIndex].addScore(this.cells[this.cellIndex].baseValue);
                        }

                        this.cells[this.cellIndex].scored = true;
                    }

                    // A grounded cell has the body's hit flag cleared on every pass.
                    if (this.cells[this.cellIndex].grounded) {
                        this.userData.hit = false;
                        this.cells[this.cellIndex].grounded = true;
                        this.cells[this.cellIndex].body.setUserData(this.userData);
                    }

                    // From scale 1.0 the target falls by 5% per pass and drops under 0.01 after 90
                    // passes, when the check at the end of this branch removes the cell.
                    if (this.cells[this.cellIndex].disabled) {
                        this.currentScale *= 0.95F;
                        this.userData.scale = this.currentScale;
                        this.userData.dying = true;
                        this.cells[this.cellIndex].body.setUserData(this.userData);
                    }

                    // Expired type-109 cells simply vanish. Other types are handed to the spawner
                    // at their body position. Sounds 8 (type 50) and 9 (type 53) play only
                    // if the spawner accepted; the cell is removed either way.
                    if (this.cells[this.cellIndex].expired) {
                        if (this.cells[this.cellIndex].type == 109) {
                            this.removeCell(this.cellIndex);
                        } else {
                            this.hitIndex = this.spawner.spawn(this.cells[this.cellIndex].type, this.cells[this.cellIndex].body.getPosition().x, this.cells[this.cellIndex].body.getPosition().y);
                            if (this.hitIndex != -1) {
                                if (this.cells[this.cellIndex].type == 50) {
                                    this.sounds.playSoundFast((byte)8);
                                } else if (this.cells[this.cellIndex].type == 53) {
                                    this.sounds.playSoundFast((byte)9);
                                }

                                this.removeCell(this.cellIndex);
                            } else {
                                this.removeCell(this.cellIndex);
                            }
                        }
                    } else {
                        // Copies the body's last knockback time into the cell on every pass.
                        this.cells[this.cellIndex].spawnTime = this.userData.hitTime;
                        // A 5% shrink changes the scale by more than 0.03 only while it is above
                        // 0.6, so below that setScale runs every few passes instead of every pass.
                        this.scaleDelta = this.currentScale - this.appliedScale;
                        if (Math.abs(this.scaleDelta) > 0.03F) {
                            this.userData.appliedScale = this.currentScale;
                            this.cells[this.cellIndex].body.setUserData(this.userData);
                            this.cells[this.cellIndex].setScale(this.currentScale);
                        }

                        // bouncing marks contact with the cell recorded in lastHitSource. It
                        // breaks any attachment and, unless the type is 10 or 94 or the hitter is
                        // small, knocks the cell back with speed and spin read from the hitter's
                        // type. lastHitSource must hold a valid slot whenever bouncing is set,
                        // since it indexes cells directly.
                        if (this.userData.bouncing) {
                            this.userData.bouncing = false;
                            this.cells[this.cellIndex].body.setUserData(this.userData);
                            if (this.cells[this.cellIndex].attachCount > 0) {
                                if (this.cellIndex > 1) {
                                    this.cells[this.cellIndex].detach();
                                    this.cells[this.cells[this.cellIndex].partnerId].attachCount = 0;
                                } else {
                                    this.cells[this.cells[this.cellIndex].partnerId].detach();
                                    this.cells[this.cellIndex].attachCount = 0;
                                }
                            }

                            if (this.cells[this.cellIndex].type != 10 && this.cells[this.cellIndex].type != 94 && !this.cells[this.userData.lastHitSource].isSmall) {
                                this.cells[this.cellIndex].bounceOff(this.cells[this.userData.lastHitSource], CellTables.knockbackSpeed[this.cells[this.userData.lastHitSource].type], CellTables.knockbackSpins[this.cells[this.userData.lastHitSource].type], CellTables.knockbackSpinFactor[this.cells[this.userData.lastHitSource].type]);
                                this.userData.hitTime = this.frameTime;
                                if (!this.offscreen) {
                                    this.sounds.playSound((byte)12);
                                }
                            }
                        }

                        // attachTag holds the contact partner's index plus one; 0 means none. It is
                        // only cleared for types that canAttach. Attaching needs both sides
                        // unattached, and in modes above 0 it costs the target 10 points.
                        if (this.userData.attachTag > 0) {
                            this.targetIndex = this.userData.attachTag - 1;
                            if (CellTables.canAttach[this.cells[this.cellIndex].type]) {
                                if (this.cells[this.targetIndex].attachCount == 0 && this.cells[this.cellIndex].attachCount == 0) {
                                    this.cells[this.cellIndex].attachTo(this.renderer, this.cells[this.targetIndex]);
                                    if (this.mode > 0) {
                                        this.cells[this.targetIndex].addScore(-10);
                                    }

                                    this.sounds.playSoundFast((byte)14);
                                }

                                this.userData.attachTag = 0;
                                this.cells[this.cellIndex].body.setUserData(this.userData);
                            }
                        }

                        // Type-109 objects vanish as soon as their body reports grounded.
                        if (this.userData.grounded && this.cells[this.cellIndex].type == 109) {
                            this.removeCell(this.cellIndex);
                        } else {
                            // The body's active flag shrinks the cell unless its type is 41 to 44,
                            // 47 or 48. A player slot that is already small is restored instead. A
                            // non-player is shrunk again, which restarts its 1100-pass timer, and
                            // the shrink also zeroes rotation and rebuilds the shape.
                            if (this.userData.active && this.cells[this.cellIndex].type != 42 && this.cells[this.cellIndex].type != 41 && this.cells[this.cellIndex].type != 43 && this.cells[this.cellIndex].type != 44 && this.cells[this.cellIndex].type != 47 && this.cells[this.cellIndex].type != 48) {
                                this.userData.active = false;
                                if (this.cellIndex <= 1 && this.cells[this.cellIndex].isSmall) {
                                    this.resetCell(this.cellIndex);
                                } else {
                                    this.cells[this.cellIndex].isSmall = true;
                                    this.cells[this.cellIndex].stuck = true;
                                    this.cells[this.cellIndex].stopMotion();
                                    // Math.toRadians(0) is 0, so this keeps the position and only
                                    // clears the angle.
                                    this.cells[this.cellIndex].body.setTransform(this.cells[this.cellIndex].body.getPosition().x, this.cells[this.cellIndex].body.getPosition().y, (float)Math.toRadians(0.0D));
                                    this.cells[this.cellIndex].stepCount = 0;
                                    this.cells[this.cellIndex].rebuildShape();
                                    this.sounds.playSound((byte)16);
                                }
                            }

                            if (this.userData.solid) {
                                this.userData.solid = false;
                                this.cells[this.cellIndex].impulsed = false;
                            }

                            // collected and jumping change landing state on non-players only;
                            // players just get lastJumpTime or the animation.
                            if (this.userData.collected) {
                                this.userData.collected = false;
                                if (!this.cells[this.cellIndex].isPlayer) {
                                    this.cells[this.cellIndex].landed = true;
                                    this.cells[this.cellIndex].grounded = true;
                                }

                                this.cells[this.cellIndex].body.setUserData(this.userData);
                                this.cells[this.cellIndex].lastJumpTime = this.frameTime;
                            }

                            if (this.userData.jumping) {
                                this.userData.jumping = false;
                                if (!this.cells[this.cellIndex].isPlayer) {
                                    this.cells[this.cellIndex].landed = false;
                                }

                                this.cells[this.cellIndex].body.setUserData(this.userData);
                                this.cells[this.cellIndex].startAnimation((byte)2, (short)4);
                            }

                            // currentScale already includes this pass's 5% shrink, so removal
                            // comes on the first pass it falls under 0.01.
                            if (this.currentScale < 0.01D) {
                                this.removeCell(this.cellIndex);
                            }
                        }
                    }
                }
            } else if (this.cells[this.cellIndex].isBouncing) {
                if (this.cells[this.cellIndex].boost > 0.978F) {
                    this.cells[this.cellIndex].boost *= 0.9993F;
                } else if (this.cells[this.cellIndex].boost > 0.2F) {
                    this.cells[this.cellIndex].boost *= 0.992F;
                } else {
                    this.cells[this.cellIndex].boost *= 0.975F;
                }

                if (this.cells[this.cellIndex].boost < 0.02F) {
                    this.cells[this.cellIndex].isBouncing = false;
                }
            }
        }
    }

    /**
     * Restores a small cell to its full shape and clears stuck and the step count. It runs when
     * the small timer runs out and when a small player is hit again.
     */
    private void resetCell(int index) {
        this.cells[index].isSmall = false;
        this.cells[index].stuck = false;
        this.cells[index].stepCount = 0;
        this.cells[index].rebuildShape();
    }

    /**
     * Reacts to a bounce trigger. A non-player whose type resets on hit, and which is not small,
     * not grounded and not in animState 4, only has its motion reset. Every other cell loses any
     * partner, becomes inert from now for 1200 ms and is set back to scale 1.0; update's inert
     * timeout later restores the body's scale.
     */
    private void bounceCell(int index) {
        if (this.cells[index].animState != 4 && !this.cells[index].isSmall && !this.cells[index].grounded && CellTables.resetsOnHit[this.cells[index].type] && !this.cells[index].isPlayer) {
            if (this.cells[index].grounded && !CellTables.resetsOnHit[this.cells[index].type]) {
                return;
            }

            this.cells[index].resetMotion();
        } else {
            if (this.cells[index].attachCount > 0) {
                if (index > 1) {
                    this.cells[index].detach();
                    this.cells[this.cells[index].partnerId].attachCount = 0;
                } else {
                    this.cells[this.cells[index].partnerId].detach();
                    this.cells[index].attachCount = 0;
                }
            }

            this.cells[index].inert = true;
            this.cells[index].moveTime = this.frameTime;
            this.cells[index].setScale(1.0F);
        }

    }

    /**
     * Frees a slot and destroys its body. The body must be live, which ready marks, so each body
     * is destroyed once. isBouncing is left alone, so a running popup keeps fading, and draw
     * anchors it by popupY.
     */
    private void removeCell(int index) {
        this.cells[index].active = false;
        this.cells[index].expired = false;
        this.cells[index].ready = false;
        this.cells[index].disabled = false;
        this.cells[index].dead = true;
        // scored = true blocks scoring for this slot until a hole knock-out clears it.
        this.cells[index].scored = true;
        if (this.cells[index].attachCount > 0) {
            this.cells[index].forceDetach();
            // The owning player is found by comparing each player's partnerId with this cell's
            // cellIndex.
            if (this.cells[0].partnerId == this.cells[index].cellIndex) {
                this.cells[0].attachCount = 0;
            } else if (this.cells[1].partnerId == this.cells[index].cellIndex) {
                this.cells[1].attachCount = 0;
            }
        }

        // dead plus a future deadlineTime queues the respawn in update() and keeps the slot
        // reserved. The delay is 3000 ms with two players and 2000 ms otherwise.
        if (this.cells[index].isPlayer) {
            if (this.cells[1].ready) {
                this.cells[index].deadlineTime = System.currentTimeMillis() + 3000L;
            } else {
                this.cells[index].deadlineTime = System.currentTimeMillis() + 2000L;
            }
        } else {
            this.cells[index].deadlineTime = 0L;
        }

        // The destroyed body stays referenced by the slot. Once ready is false, draw and update no
        // longer read its position.
        this.physicsWorld.destroyBody(this.cells[index].body);
    }

    /**
     * Sets the anchor for setAimPoint; it does not recompute aimDx and aimDy itself.
     */
    public final void setStartPoint(int x, int y) {
        this.spawnPoint.x = (float)x;
        this.spawnPoint.y = (float)y;
    }

    /**
     * Stores the aim point and its offset from the start point. Example: start (100, 200) and aim
     * (130, 180) give aimDx 30 and aimDy -20.
     */
    public final void setAimPoint(int x, int y) {
        this.aimPoint.x = (float)x;
        this.aimPoint.y = (float)y;
        this.aimDx = this.aimPoint.x - this.spawnPoint.x;
        this.aimDy = this.aimPoint.y - this.spawnPoint.y;
    }

    /**
     * Edge marker for an offscreen enemy, drawn only in debug mode. The position is clamped into
     * the view rectangle shrunk by the margins; with the updateView example, x = -300 becomes -79
     * + 79.9 = 0.9. An all-zero colour is drawn as (255, 255, 50).
     */
    private void drawHighlight(SpriteBatch batch, float x, float y, int r, int g, int b) {
        if (this.debugDraw) {
            if (r == 0 && g == 0 && b == 0) {
                r = 255;
                g = 255;
                b = 50;
            }

            if (x < (float)this.viewLeft + this.marginX) {
                x = (float)this.viewLeft + this.marginX;
            }

            if (x > (float)this.viewRight - this.marginX) {
                x = (float)this.viewRight - this.marginX;
            }

            if (y > (float)this.viewTop - this.marginY) {
                y = (float)this.viewTop - this.marginY;
            }

            if (y < (float)this.viewBottom + this.marginY) {
                y = (float)this.viewBottom + this.marginY;
            }

            this.markerSprites[0].setPosition(x, y);
            this.markerSprites[0].setColor((float)r / 255.0F, (float)g / 255.0F, (float)b / 255.0F, 0.9F);
            this.markerSprites[0].setScale(4.0F);
            this.markerSprites[0].draw(batch);
        }
    }

    /**
     * Renders one frame inside its own batch.begin and batch.end, so the caller must not have the
     * batch open. advanceFrames and frozen are passed to each cell's sprite and animation calls,
     * and frozen also stops flash colour changes. The spawner's effects are drawn last, over every
     * cell.
     */
    public final void draw(SpriteBatch batch, boolean advanceFrames, boolean frozen) {
        batch.begin();
        this.drawCount = 0;
        this.drawOrder.clear();

        for(this.loopIndex = 0; this.loopIndex < 240; ++this.loopIndex) {
            // Live cells and removed cells still showing a popup are sorted together, so popups
            // interleave with bodies by depth.
            if (this.cells[this.loopIndex].active && this.cells[this.loopIndex].ready || this.cells[this.loopIndex].isBouncing) {
                // Cells without a live body (removed ones keep the destroyed one) sort by their
                // popup anchor instead of body y. Unused rows are filled with (0,-1).
                this.depthKeys[this.drawCount][0] = this.cells[this.loopIndex].body == null || !this.cells[this.loopIndex].ready ? this.cells[this.loopIndex].popupY : this.cells[this.loopIndex].body.getPosition().y;
                this.depthKeys[this.drawCount][1] = (float)this.loopIndex;
                ++this.drawCount;
            }
        }

        for(this.loopIndex = this.drawCount; this.loopIndex < 240; ++this.loopIndex) {
            this.depthKeys[this.loopIndex][0] = 0.0F;
            this.depthKeys[this.loopIndex][1] = -1.0F;
        }

        // Only the first drawCount rows are added and sorted; the filler rows past them stay out
        // of drawOrder.
        this.drawOrder.addAll(this.depthKeys, 0, this.drawCount);
        this.drawOrder.sort(this.depthComparator);
        // draw takes its own timestamp for flash timing and the hit marker.
        this.frameTime = System.currentTimeMillis();

        // Layers are drawn in the order 1, 2, 4. Bumping phase at 3 makes that pass draw layer 4,
        // and the loop then ends at 5. A type whose drawLayer is not 1, 2 or 4 is not drawn here,
        // popup included.
        for(this.phase = 1; this.phase < 5; ++this.phase) {
            // Layer 3 is not drawn here
            if (this.phase == 3) {
                ++this.phase;
            }

            // Iterate through all cells in depth-sorted order
            for(this.drawIndex = 0; this.drawIndex < this.drawCount; ++this.drawIndex) {
                // Column 1 holds the slot index as a float; every value up to 239 converts back
                // exactly.
                this.tempIndex = (int)(((float[][])this.drawOrder.items)[this.drawIndex][1]);
                if (CellTables.drawLayer[this.cells[this.tempIndex].type] != this.phase) {
                    continue;
                }

                // Rows for cells without a live body only draw their popup.
                if (this.tempIndex < 0 || !this.cells[this.tempIndex].active || !this.cells[this.tempIndex].ready) {
                    if (this.cells[this.tempIndex].isBouncing) {
                        this.drawStatus(this.tempIndex, batch);
                    }
                    continue;
                }

                // With one player in play, cells outside the view rectangle are skipped, popup
                // included. Offscreen enemies get an edge marker, which drawHighlight shows only
                // in debug mode.
                if (!this.cells[1].ready) {
                    if (32.0F * this.cells[this.tempIndex].body.getPosition().x < (float)this.viewLeft) {
                        if (CellTables.isEnemy[this.cells[this.tempIndex].type]) {
                            this.drawHighlight(batch, this.cells[this.tempIndex].body.getPosition().x * 32.0F, this.cells[this.tempIndex].body.getPosition().y * 32.0F, this.cells[this.tempIndex].red, this.cells[this.tempIndex].green, this.cells[this.tempIndex].blue);
                        }
                        continue;
                    }

                    if (32.0F * this.cells[this.tempIndex].body.getPosition().x > (float)this.viewRight) {
                        if (CellTables.isEnemy[this.cells[this.tempIndex].type]) {
                            this.drawHighlight(batch, this.cells[this.tempIndex].body.getPosition().x * 32.0F, this.cells[this.tempIndex].body.getPosition().y * 32.0F, this.cells[this.tempIndex].red, this.cells[this.tempIndex].green, this.cells[this.tempIndex].blue);
                        }
                        continue;
                    }

                    if (32.0F * this.cells[this.tempIndex].body.getPosition().y > (float)this.viewTop) {
                        if (CellTables.isEnemy[this.cells[this.tempIndex].type]) {
                            this.drawHighlight(batch, this.cells[this.tempIndex].body.getPosition().x * 32.0F, this.cells[this.tempIndex].body.getPosition().y * 32.0F, this.cells[this.tempIndex].red, this.cells[this.tempIndex].green, this.cells[this.tempIndex].blue);
                        }
                        continue;
                    }

                    if (32.0F * this.cells[this.tempIndex].body.getPosition().y < (float)this.viewBottom) {
                        if (CellTables.isEnemy[this.cells[this.tempIndex].type]) {
                            this.drawHighlight(batch, this.cells[this.tempIndex].body.getPosition().x * 32.0F, this.cells[this.tempIndex].body.getPosition().y * 32.0F, this.cells[this.tempIndex].red, this.cells[this.tempIndex].green, this.cells[this.tempIndex].blue);
                        }
                        continue;
                    }
                }

                // Get cell properties for rendering
                this.angle = this.cells[this.tempIndex].body.getAngle();
                this.userData = (ObjectState)this.cells[this.tempIndex].body.getUserData();
                // A body without user data is drawn at scale 1.
                if (this.userData == null) {
                    this.scale = 1.0F;
                } else {
                    this.scale = this.userData.scale;
                }

                // Plain sprite for cells without face layers
                if (!CellTables.hasFace[this.cells[this.tempIndex].type]) {
                    this.currentSprite = this.cells[this.tempIndex].getSprite(advanceFrames, frozen);
                    // The sprite is centred on the body at 32 px per unit. jitterX shifts x and
                    // jitterY shifts y. frame times bobOffset adds a vertical bob.
                    this.currentSprite.setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.cells[this.tempIndex].frames[0].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.cells[this.tempIndex].frames[0].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY);
                    // scaleWidth, the sprite width plus 4 px times the body scale, sizes later
                    // overlays. Example: a 28 px frame at scale 1 gives 32, so the stuck overlay
                    // is scaled 32 / 26 ≈ 1.23 and the hit marker 32 / 40 = 0.8.
                    this.scaleWidth = this.cells[this.tempIndex].frames[0].getWidth() + 4.0F;
                    this.currentSprite.setScale(this.scale);
                    this.scaleWidth *= this.scale;
                    if (!CellTables.fixedRotation[this.cells[this.tempIndex].type]) {
                        // Box2D angles are in radians; 57.29578 is 180 / pi, turning them into the
                        // degrees Sprite.setRotation expects.
                        this.currentSprite.setRotation(this.angle * 57.29578F);
                    }
                }

                // Flash mode (random color cycling for certain cells)
                if (this.flashMode && !frozen && (CellTables.drawLayer[this.cells[this.tempIndex].type] == 1 || this.cells[this.tempIndex].type == 1)) {
                    if (this.frameTime - this.cells[this.tempIndex].lastFlashTime > (long)this.cells[this.tempIndex].flashDelay) {
                        // A new colour is picked after a random 1100..3100 ms wait, in 200 ms
                        // steps. flashRed, flashGreen and flashBlue hold the R, G and B picked from the
                        // palette.
                        this.cells[this.tempIndex].flashDelay = (short)(int)Math.round(Math.random() * 10.0D);
                        this.cells[this.tempIndex].flashDelay = (short)(this.cells[this.tempIndex].flashDelay * 200);
                        this.cells[this.tempIndex].flashDelay = (short)(this.cells[this.tempIndex].flashDelay + 1100);
                        // Math.round(random * 18) spans 0 to 18, the 19 palette entries, with the
                        // end indices 0 and 18 picked half as often as the rest.
                        this.paletteIndex = (short)(int)Math.round(Math.random() * 18.0D);
                        this.cells[this.tempIndex].flashRed = this.colorR[this.paletteIndex];
                        this.cells[this.tempIndex].flashGreen = this.colorG[this.paletteIndex];
                        this.cells[this.tempIndex].flashBlue = this.colorB[this.paletteIndex];
                        this.cells[this.tempIndex].lastFlashTime = this.frameTime;
                    }

                    // currentSprite stays null until a plain cell has been drawn, which is why it
                    // is checked.
                    if (CellTables.drawLayer[this.cells[this.tempIndex].type] == 1 && this.currentSprite != null) {
                        this.currentSprite.setColor((float)this.cells[this.tempIndex].flashRed / 255.0F, (float)this.cells[this.tempIndex].flashGreen / 255.0F, (float)this.cells[this.tempIndex].flashBlue / 255.0F, 1.0F);
                    }
                }

                // Layered face sprites
                if (CellTables.hasFace[this.cells[this.tempIndex].type]) {
                    // Face cells are drawn as two sprites with the same set and frame:
                    // faceSpritesB first, tinted with the cell colour and opacity or the flash
                    // colour, then faceSpritesA on top, white at the cell's opacity or
                    // flash-tinted.
                    this.spriteIdx = this.cells[this.tempIndex].updateAnimation(advanceFrames, frozen);
                    this.spriteSet = (byte)CellTables.faceSet[this.cells[this.tempIndex].type];
                    this.faceSpritesB[this.spriteSet][this.spriteIdx].setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.faceSpritesB[this.spriteSet][this.spriteIdx].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.faceSpritesB[this.spriteSet][this.spriteIdx].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY);
                    this.scaleWidth = this.faceSpritesB[this.spriteSet][this.spriteIdx].getWidth() + 4.0F;
                    this.faceSpritesB[this.spriteSet][this.spriteIdx].setScale(this.scale);
                    this.scaleWidth *= this.scale;
                    this.faceSpritesB[this.spriteSet][this.spriteIdx].setRotation(this.angle * 57.29578F);

                    if (!this.flashMode) {
                        this.faceSpritesB[this.spriteSet][this.spriteIdx].setColor((float)this.cells[this.tempIndex].red / 255.0F, (float)this.cells[this.tempIndex].green / 255.0F, (float)this.cells[this.tempIndex].blue / 255.0F, this.cells[this.tempIndex].opacity);
                    } else {
                        this.faceSpritesB[this.spriteSet][this.spriteIdx].setColor((float)this.cells[this.tempIndex].flashRed / 255.0F, (float)this.cells[this.tempIndex].flashGreen / 255.0F, (float)this.cells[this.tempIndex].flashBlue / 255.0F, 1.0F);
                    }

                    this.faceSpritesB[this.spriteSet][this.spriteIdx].draw(batch);

                    if (this.faceSpritesA[this.spriteSet][this.spriteIdx] == null) {
                        Logger.logFormat("ZOVDRAC01 [%s][%s]", String.valueOf(this.spriteSet), String.valueOf(this.spriteIdx));
                    }

                    // Face overlay
                    this.faceSpritesA[this.spriteSet][this.spriteIdx].setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.faceSpritesA[this.spriteSet][0].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.faceSpritesA[this.spriteSet][0].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY);
                    this.faceSpritesA[this.spriteSet][this.spriteIdx].setScale(this.scale);
                    this.faceSpritesA[this.spriteSet][this.spriteIdx].setRotation(this.angle * 57.29578F);
                    if (this.cells[this.tempIndex].opacity < 1.0F) {
                        this.faceSpritesA[this.spriteSet][this.spriteIdx].setColor(1.0F, 1.0F, 1.0F, this.cells[this.tempIndex].opacity);
                    }

                    if (this.flashMode) {
                        if (this.cells[this.tempIndex].opacity < 1.0F) {
                            this.faceSpritesA[this.spriteSet][this.spriteIdx].setColor((float)this.cells[this.tempIndex].flashRed / 255.0F, (float)this.cells[this.tempIndex].flashGreen / 255.0F, (float)this.cells[this.tempIndex].flashBlue / 255.0F, this.cells[this.tempIndex].opacity);
                        } else {
                            this.faceSpritesA[this.spriteSet][this.spriteIdx].setColor((float)this.cells[this.tempIndex].flashRed / 255.0F, (float)this.cells[this.tempIndex].flashGreen / 255.0F, (float)this.cells[this.tempIndex].flashBlue / 255.0F, 1.0F);
                        }
                    } else {
                        this.faceSpritesA[this.spriteSet][this.spriteIdx].setColor(1.0F, 1.0F, 1.0F, this.cells[this.tempIndex].opacity);
                    }

                    this.faceSpritesA[this.spriteSet][this.spriteIdx].draw(batch);

                    // World- and type-specific overlay icon
                    this.frameRow = -1;
                    if (this.levelInfo.worldIndex == 15) {
                        this.frameRow = 0;
                        this.frameCol = this.cells[this.tempIndex].frame * 4;
                    }

                    if (this.cells[this.tempIndex].type == 100) {
                        this.frameRow = 9;
                        this.frameCol = this.cells[this.tempIndex].frame * 4;
                    }

                    if (this.stageTracker.getLevel() == 49 || this.stageTracker.getLevel() == 53 || this.stageTracker.getLevel() == 60) {
                        if (this.cells[this.tempIndex].type == 100) {
                            this.frameRow = 13;
                            this.frameCol = this.cells[this.tempIndex].frame * 4;
                        } else {
                            this.frameRow = 0;
                            this.frameCol = this.cells[this.tempIndex].frame * 4;
                        }
                    }

                    if (this.levelInfo.worldIndex == 18) {
                        this.frameRow = 1;
                        this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                    }

                    if (this.frameRow >= 0) {
                        this.iconSprites[this.frameRow][this.frameCol].setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.iconSprites[this.frameRow][this.frameCol].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.iconSprites[this.frameRow][this.frameCol].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY);
                        // Tinted rows use the cell colour lightened by 120 per channel and capped
                        // by clamp255: red 200 and green 50 become 255 and 170.
                        if (CellTables.iconTinted[this.frameRow]) {
                            this.iconSprites[this.frameRow][this.frameCol].setColor(clamp255(this.cells[this.tempIndex].red + 120) / 255.0F, clamp255(this.cells[this.tempIndex].green + 120) / 255.0F, clamp255(this.cells[this.tempIndex].blue + 120) / 255.0F, this.cells[this.tempIndex].opacity);
                        }

                        this.iconSprites[this.frameRow][this.frameCol].setScale(this.scale);
                        // Rows 0 and 9 stay upright; other icons turn with the body.
                        if (this.frameRow != 0 && this.frameRow != 9) {
                            this.iconSprites[this.frameRow][this.frameCol].setRotation(this.angle * 57.29578F);
                        }

                        this.iconSprites[this.frameRow][this.frameCol].draw(batch);
                    }

                    // Stuck-state overlay
                    this.frameRow = -1;
                    // A small cell shows row 14 for its first 30 steps, row 15 up to 60 and row 16
                    // after that, scaled by scaleWidth over 26 px rather than by the body scale.
                    if (this.cells[this.tempIndex].isSmall) {
                        if (this.cells[this.tempIndex].stepCount > 60) {
                            this.frameRow = 16;
                            this.frameCol = 0;
                        } else if (this.cells[this.tempIndex].stepCount > 30) {
                            this.frameRow = 15;
                            this.frameCol = 0;
                        } else {
                            this.frameRow = 14;
                            this.frameCol = 0;
                        }
                    }

                    if (this.frameRow >= 0) {
                        this.iconSprites[this.frameRow][this.frameCol].setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.iconSprites[this.frameRow][this.frameCol].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.iconSprites[this.frameRow][this.frameCol].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY);
                        this.iconSprites[this.frameRow][this.frameCol].setScale(this.scaleWidth / 26.0F);
                        this.iconSprites[this.frameRow][this.frameCol].draw(batch);
                    }
                } else {
                    // Plain sprite
                    if (CellTables.tinted[this.cells[this.tempIndex].type]) {
                        this.currentSprite.setColor((float)this.cells[this.tempIndex].red / 255.0F, (float)this.cells[this.tempIndex].green / 255.0F, (float)this.cells[this.tempIndex].blue / 255.0F, this.cells[this.tempIndex].opacity);
                    }

                    this.currentSprite.draw(batch);

                    // Type-specific decoration
                    this.frameRow = -1;
                    if (this.cells[this.tempIndex].type == 103) {
                        this.frameRow = 8;
                        this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                    } else if (this.cells[this.tempIndex].type == 67) {
                        this.frameRow = 12;
                        this.frameCol = 0;
                    } else if (this.cells[this.tempIndex].type == 91) {
                        this.frameRow = 2;
                        this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                    } else if (this.cells[this.tempIndex].type == 92) {
                        this.frameRow = 3;
                        this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                    } else if (this.levelInfo.worldIndex == 7 && (this.cells[this.tempIndex].type == 20 || this.cells[this.tempIndex].type == 21)) {
                        this.frameRow = 4;
                        this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                    } else if (this.levelInfo.worldIndex == 17 && (this.cells[this.tempIndex].type == 20 || this.cells[this.tempIndex].type == 21)) {
                        this.frameRow = 5;
                        this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                    } else if (this.cells[this.tempIndex].type != 20 && this.cells[this.tempIndex].type != 21 && this.cells[this.tempIndex].type != 9 && this.cells[this.tempIndex].type != 18
                            || this.levelInfo.worldIndex != 15 && this.stageTracker.getLevel() != 49 && this.stageTracker.getLevel() != 53 && this.stageTracker.getLevel() != 60) {
                        // On levels 49, 53 and 60, types other than 82, 49, 20, 21, 9 and 18 fail
                        // this test and use row 0.
                        if (this.stageTracker.getLevel() != 49 && this.stageTracker.getLevel() != 53 && this.stageTracker.getLevel() != 60 || this.cells[this.tempIndex].type == 82 || this.cells[this.tempIndex].type == 49
                                || this.cells[this.tempIndex].type == 20 || this.cells[this.tempIndex].type == 21 || this.cells[this.tempIndex].type == 9 || this.cells[this.tempIndex].type == 18) {
                            // In world 15, types not excluded here use row 0. Otherwise type 82
                            // gets row 10 in worlds 19 and 30, and types 9 and 18 get row 7 in
                            // world 24 or row 11 in world 28. Any other case draws no decoration.
                            if (this.levelInfo.worldIndex == 15 && this.cells[this.tempIndex].type != 29 && this.cells[this.tempIndex].type != 31 && this.cells[this.tempIndex].type != 57 && this.cells[this.tempIndex].type != 58
                                    && this.cells[this.tempIndex].type != 59 && this.cells[this.tempIndex].type != 60 && this.cells[this.tempIndex].type != 7 && this.cells[this.tempIndex].type != 20
                                    && this.cells[this.tempIndex].type != 21 && this.cells[this.tempIndex].type != 9 && this.cells[this.tempIndex].type != 18) {
                                this.frameRow = 0;
                                // frame*4 is capped at 4, so every frame of 1 or more
                                // shows column 4.
                                this.frameCol = this.cells[this.tempIndex].frame * 4;
                                if (this.frameCol > 4) {
                                    this.frameCol = 4;
                                }
                            } else if (this.stageTracker.getLevel() != 53 && this.stageTracker.getLevel() != 60 && this.stageTracker.getLevel() != 49
                                    || this.cells[this.tempIndex].type != 20 && this.cells[this.tempIndex].type != 21) {
                                if (this.levelInfo.worldIndex != 19 && this.levelInfo.worldIndex != 30 || this.cells[this.tempIndex].type != 82) {
                                    if (this.levelInfo.worldIndex == 24 && (this.cells[this.tempIndex].type == 9 || this.cells[this.tempIndex].type == 18)) {
                                        this.frameRow = 7;
                                        this.frameCol = 0;
                                    } else if (this.levelInfo.worldIndex == 28 && (this.cells[this.tempIndex].type == 9 || this.cells[this.tempIndex].type == 18)) {
                                        this.frameRow = 11;
                                        this.frameCol = 0;
                                    }
                                } else {
                                    this.frameRow = 10;
                                    this.frameCol = 0;
                                }
                            } else {
                                this.frameRow = 6;
                                this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                            }
                        } else {
                            this.frameRow = 0;
                            this.frameCol = this.cells[this.tempIndex].frame * 4;
                            if (this.frameCol > 4) {
                                this.frameCol = 4;
                            }
                        }
                    } else {
                        this.frameRow = 6;
                        this.frameCol = this.cells[this.tempIndex].computeSpriteIndex();
                    }

                    if (this.frameRow >= 0) {
                        // Each decoration moves by -iconOffsetX in x and by iconOffsetY plus frame
                        // times iconBob in y, all taken per row, so the icon bobs with the frame.
                        this.offsetX = CellTables.iconOffsetX[this.frameRow];
                        this.offsetY = CellTables.iconOffsetY[this.frameRow] + this.cells[this.tempIndex].frame * CellTables.iconBob[this.frameRow];
                        this.iconSprites[this.frameRow][this.frameCol].setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.iconSprites[this.frameRow][this.frameCol].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX - (float)this.offsetX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.iconSprites[this.frameRow][this.frameCol].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY + (float)this.offsetY);
                        this.iconSprites[this.frameRow][this.frameCol].setScale(this.scale);
                        // Row 0 stays upright; other decorations turn with the body.
                        if (this.frameRow != 0) {
                            this.iconSprites[this.frameRow][this.frameCol].setRotation(this.angle * 57.29578F);
                        }

                        this.iconSprites[this.frameRow][this.frameCol].draw(batch);
                    }

                    // Stuck-state overlay
                    this.frameRow = -1;
                    if (this.cells[this.tempIndex].isSmall) {
                        if (this.cells[this.tempIndex].stepCount > 60) {
                            this.frameRow = 16;
                            this.frameCol = 0;
                        } else if (this.cells[this.tempIndex].stepCount > 30) {
                            this.frameRow = 15;
                            this.frameCol = 0;
                        } else {
                            this.frameRow = 14;
                            this.frameCol = 0;
                        }
                    }

                    if (this.frameRow >= 0) {
                        this.iconSprites[this.frameRow][this.frameCol].setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.iconSprites[this.frameRow][this.frameCol].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.iconSprites[this.frameRow][this.frameCol].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY);
                        this.iconSprites[this.frameRow][this.frameCol].setScale(this.scaleWidth / 26.0F);
                        this.iconSprites[this.frameRow][this.frameCol].draw(batch);
                    }
                }

                // Recent-hit marker tinted by the last hitter
                if (this.stageTracker.getLevel() == 0 && this.frameTime < this.lastShotTime + 3000L && CellTables.isEnemy[this.cells[this.tempIndex].type] && !this.cells[this.tempIndex].isPlayer) {
                    this.shadowSprites[0].setPosition(32.0F * this.cells[this.tempIndex].body.getPosition().x - this.shadowSprites[0].getWidth() / 2.0F + (float)this.cells[this.tempIndex].jitterX + this.offsetX, 32.0F * this.cells[this.tempIndex].body.getPosition().y - this.shadowSprites[0].getHeight() / 2.0F + (float)this.cells[this.tempIndex].frame * CellTables.bobOffset[this.cells[this.tempIndex].type] + (float)this.cells[this.tempIndex].jitterY);
                    if (this.userData.lastHitSource == 0) {
                        this.shadowSprites[0].setColor(0.0F, 0.2F, 1.0F, 1.0F);
                    } else if (this.userData.lastHitSource == 1) {
                        this.shadowSprites[0].setColor(1.0F, 0.2F, 0.0F, 1.0F);
                    } else {
                        this.shadowSprites[0].setColor(0.0F, 1.0F, 0.2F, 1.0F);
                    }

                    // scale is reused for the marker as scaleWidth / 40 and is set afresh for the
                    // next cell.
                    this.scale = this.scaleWidth / 40.0F;
                    this.shadowSprites[0].setScale(this.scale);
                    this.shadowSprites[0].setRotation(this.angle * 57.29578F);
                    this.shadowSprites[0].draw(batch);
                }

                // Score popup
                if (this.cells[this.tempIndex].isBouncing) {
                    this.drawStatus(this.tempIndex, batch);
                }
            }
        }

        this.spawner.draw(batch);
        batch.end();
    }

    /**
     * Caps a channel at 255. There is no lower bound, since callers only add 120 to a colour.
     */
    private static int clamp255(int value) {
        return value > 255 ? 255 : value;
    }

    /**
     * Draws a slot's score popup. baseValue 20 to 70 in steps of 10 maps to pins 0 to 5, 100 to 6,
     * 300 to 8, 0 to 9 and -100 to 7. The y offset 65 - 45 * boost is 20 px at boost 1 and about
     * 64 px at 0.02, so the popup rises as it fades, and boost is also its alpha. scorer 0 draws
     * blue, 1 red and any other value green.
     */
    private void drawStatus(int index, SpriteBatch batch) {
        byte spriteIndex = 6;
        Sprite[] pins = this.pinSprites;
        // Any baseValue not listed uses pin 6, the same as 100.
        switch(this.cells[index].baseValue) {
            case -100:
                spriteIndex = 7;
                break;
            case 0:
                spriteIndex = 9;
                break;
            case 20:
                spriteIndex = 0;
                break;
            case 30:
                spriteIndex = 1;
                break;
            case 40:
                spriteIndex = 2;
                break;
            case 50:
                spriteIndex = 3;
                break;
            case 60:
                spriteIndex = 4;
                break;
            case 70:
                spriteIndex = 5;
                break;
            case 100:
                spriteIndex = 6;
                break;
            case 300:
                spriteIndex = 8;
        }

        this.currentSprite = pins[spriteIndex];
        if (this.currentSprite == null) {
            Logger.logFormat("ZOVDP01");
        }

        // x is centred on popupX and the sprite's bottom sits on popupY, both at 32 px per unit.
        this.currentSprite.setPosition(32.0F * this.cells[index].popupX - this.currentSprite.getWidth() / 2.0F + (float)this.cells[index].jitterX, 32.0F * this.cells[index].popupY - this.currentSprite.getHeight() + (float)this.cells[index].jitterY + 65.0F - 45.0F * this.cells[index].boost);
        switch(this.cells[index].scorer) {
            case 0:
                this.currentSprite.setColor(0.0F, 0.2F, 1.0F, this.cells[index].boost);
                break;
            case 1:
                this.currentSprite.setColor(1.0F, 0.2F, 0.0F, this.cells[index].boost);
                break;
            default:
                this.currentSprite.setColor(0.0F, 1.0F, 0.2F, this.cells[index].boost);
        }

        this.currentSprite.setScale(1.0F);
        this.currentSprite.draw(batch);
    }
}
