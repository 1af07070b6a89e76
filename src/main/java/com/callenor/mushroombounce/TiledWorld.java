/*
 * Loads a level's Tiled map, turns object tiles into text lines, and builds Box2D static edges
 * from per-tile segment definitions; it also sizes the camera and draws chosen layers. Calls run
 * in order: setScreenSize sets the camera and the screen width used to pick narrow map variants.
 * setMapFile must precede loadLevel, which fixes worldIndex, tiledMap and blankTile. loadTileDefs
 * and loadLines fill tileTypes, slotGids and mapLines. buildTiles sets mapWidth and mapHeight, and
 * createBodies depends on all of these. Methods share state through instance fields, including
 * loop counters such as loopIdx that several methods reuse, so none of them nest.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps one level at a time: each loadLevel resets the per-gid and palette tables through
 * initDefaults before the new map's data is read in.
 */
public final class TiledWorld {
	public static final int[] flagIds = { 0, 1, 2 };
    public static final int[] solidIds = { 3 };
    public static final int[] blockIds = { 3, 4 };
    // Edge shapes per tileset slot for tiles of type 2; the small set is inset further from the tile border
    public static final String[] shapeDefsNormal = { "0 29x31,31x29", "0 0x29,31x29", "0 0x29,2x31", "0 29x0,29x31", "0 2x0,2x31", "0 29x0,31x2", "0 0x2,31x2", "0 2x0,0x2" };
    /**
     * Each string holds a leading token that createBodies skips, then one segment "x1xy1,x2xy2" in
     * tile-local pixels. For example, "0 25x31,31x25" gives an edge from (25,31) to (31,25), and
     * findSlot picks the string by tileset slot.
     */
    public static final String[] shapeDefsSmall = { "0 25x31,31x25", "0 0x25,31x25", "0 0x25,6x31", "0 25x0,25x31", "0 6x0,6x31", "0 25x0,31x6", "0 0x6,31x6", "0 6x0,0x6" };
    public static final int[] flagIdsExtra = { 0, 1 };

    /**
     * Table sizes set hard bounds: gids index tileTypes up to 899 and the segment, kind and offset
     * tables up to 349. The main palette holds 40 entries, the alternate palette 10 and the fixed
     * palette 5. Larger input throws ArrayIndexOutOfBoundsException.
     */
    public TiledWorld() {
        this.tmpUnproject = new Vector3();
        this.tileCoord = new Vector2();
        this.tilePos = new Vector2();
        this.textAsset = new TextData();
        this.tileTypes = new short[900];
        this.slotGids = new int[17];
        this.currentLine = "";
        this.outputText = "";
        this.gidSegCount = new byte[350];
        this.gidKind = new short[350];
        this.gidOffset = new int[350];
        this.hexParts = new int[3];
        this.defIndex = 0;
        this.segIndex = 0;
        this.cellX = 0;
        this.cellY = 0;
        this.mode = 0;
        this.hdMode = false;
        this.debugRender = false;
        this.staticBodyDef = new BodyDef();
        this.edgeBodyDef = new BodyDef();
        this.entryR = new short[40];
        this.entryG = new short[40];
        this.entryB = new short[40];
        this.entryChance = new float[40];
        this.entryTags = new String[40];
        this.altR = new short[10];
        this.altG = new short[10];
        this.altB = new short[10];
        this.fixedR = new short[5];
        this.fixedG = new short[5];
        this.fixedB = new short[5];
        this.altChance = new float[10];
        this.initDefaults();
    }

    /**
     * Gives every gid physics type 1 until loadTileDefs says otherwise, and marks each segment
     * count as -1 so createBodies counts it again. It sets alternate colours to 100 and fills
     * three fixed colours. The constructor and loadLevel both call it, so a level never inherits
     * the previous level's tables.
     */
    private void initDefaults() {
        this.loopIdx = 0;
        while (this.loopIdx < 900) {
            this.tileTypes[this.loopIdx] = 1;
            this.loopIdx++;
        }
        this.loopIdx = 0;
        while (this.loopIdx < 350) {
            this.gidSegCount[this.loopIdx] = -1;
            this.gidKind[this.loopIdx] = 0;
            this.gidOffset[this.loopIdx] = 0;
            this.loopIdx++;
        }
        this.loopIdx = 0;
        while (this.loopIdx < 40) {
            this.entryTags[this.loopIdx] = "";
            this.entryR[this.loopIdx] = 0;
            this.entryG[this.loopIdx] = 0;
            this.entryB[this.loopIdx] = 0;
            this.entryChance[this.loopIdx] = 0.0f;
            this.loopIdx++;
        }
        this.loopIdx = 0;
        while (this.loopIdx < 10) {
            this.altR[this.loopIdx] = 100;
            this.altG[this.loopIdx] = 100;
            this.altB[this.loopIdx] = 100;
            this.altChance[this.loopIdx] = 0.0f;
            this.loopIdx++;
        }
        this.loopIdx = 0;
        while (this.loopIdx < 17) {
            this.slotGids[this.loopIdx] = 0;
            this.loopIdx++;
        }
        this.entryCount = 0;
        this.altCount = 0;
        this.fixedR[0] = 0;
        this.fixedG[0] = 0;
        this.fixedB[0] = 0;
        this.fixedR[1] = 105;
        this.fixedG[1] = 30;
        this.fixedB[1] = 0;
        this.fixedR[2] = 167;
        this.fixedG[2] = 160;
        this.fixedB[2] = 142;
        this.fixedCount = 3;
    }

    // Renders only the requested layers from the tiled renderer
    public final void renderLayers(int[] layers) {
        if (!this.debugRender) {
            // setView hands the camera's matrices and visible bounds to the renderer, so render
            // draws the area the camera shows right now.
            this.tiledRenderer.setView(this.camera);
            this.tmpUnproject.set(0.0f, 0.0f, 0.0f);
            this.camera.unproject(tmpUnproject);
            this.tiledRenderer.render(layers);
        } else {
            this.tiledRenderer.setView(this.camera);
            this.tmpUnproject.set(0.0f, 0.0f, 0.0f);
            this.camera.unproject(tmpUnproject);
            this.tiledRenderer.render(layers);
        }
    }

    // Same as renderLayers without the debug check
    public final void renderLayersFast(int[] layers) {
        // Takes the same three steps as renderLayers, so a caller that never sets debugRender can
        // use either one.
        this.tiledRenderer.setView(this.camera);
        this.tmpUnproject.set(0.0f, 0.0f, 0.0f);
        this.camera.unproject(tmpUnproject);
        this.tiledRenderer.render(layers);
    }

    // Pixel dimensions derived from map tiles (32px tiles)
    public final int getPixelWidth() {
        // mapWidth comes from buildTiles, so this stays 0 until buildTiles has run; a 60-tile-wide
        // map gives 1920.
        return this.mapWidth * 32;
    }

    public final int getPixelHeight() {
        return this.mapHeight * 32;
    }

    // Disposes the renderer if one was created
    public final void disposeRenderer() {
        // A renderer exists only after loadLevel or buildTiles has built one.
        if (this.tiledRenderer != null) {
            this.tiledRenderer.dispose();
        }
    }

    public final void resetCompact() {
        // setScreenSize reads compactMode, so clearing it has an effect only before the next
        // setScreenSize call.
        this.compactMode = false;
    }

    public final void setHdMode(boolean hdMode) {
        // Takes effect at the next setScreenSize call, where HD mode overrides both the narrow and
        // the compact reference widths.
        this.hdMode = hdMode;
    }

    // Remembers which tmx file to load
    public final void setMapFile(String path) {
        // loadLevel only checks that this handle was set; the map itself comes from the asset
        // manager by path.
        this.mapFile = Gdx.files.internal(path);
    }

    /**
     * Needs the map, and later the chr and definition text assets, already loaded in
     * levelInfo.assets. It disposes the previous map before replacing it.
     */
    public final void loadLevel(LoadingScreen levelInfo, String mapPath) {
        this.initDefaults();
        if (this.tiledMap != null) {
            this.tiledMap.dispose();
        }
        // setMapFile must have been called at least once before any level loads.
        if (this.mapFile == null) {
            throw new IllegalStateException("LDM01");
        }
        
        // World number taken from the path, e.g. "data/world/8-2.tmx"
        this.worldIndex = Integer.parseInt(mapPath.substring(11, mapPath.indexOf("-")));
        
        levelInfo.reinitIfDisposed();
        if (levelInfo.assets == null) {
            this.log.logFormat("LDM03");
        }
        
        // Map variants for narrow screens
        if (mapPath.equals("data/world/8-2.tmx") && this.screenWidth < 570) {
            mapPath = "data/world/8-2s.tmx";
        }
        if (mapPath.equals("data/world/28-1.tmx") && this.screenWidth < 570) {
            mapPath = "data/world/28-1s.tmx";
        }
        
        // AssetManager.get throws if this path was not queued and finished loading.
        this.tiledMap = levelInfo.assets.get(mapPath);
        this.createRenderer();
        
        // World-specific blank tile, used to clear cells that hold objects
        this.blankTile = this.tiledMap.getTileSets().getTile(Config.blankTileIds[this.worldIndex]);
        // With id 0 every cell holding this tile reads as empty: the buildTiles scans skip it, and
        // createBodies makes no edges for it.
        this.blankTile.setId(0);
        this.layerCount = this.tiledMap.getLayers().getCount();
    }

    /**
     * Uses the default unit scale of 1, so the map draws in pixels, one 32-pixel tile per 32
     * units.
     */
    private void createRenderer() {
        this.tiledRenderer = new OrthogonalTiledMapRenderer(this.tiledMap);
    }

    /**
     * Each line has the form "gid x1xy1,x2xy2 ..." as createBodies parses it. If the file is not
     * loaded, mapLines keeps its previous value.
     */
    public final void loadLines(LoadingScreen levelInfo, String filename) {
        if (levelInfo.assets.isLoaded(filename)) {
            this.textAsset = levelInfo.assets.get(filename, TextData.class);
            this.rawText = this.textAsset.text;
            this.mapLines = this.rawText.split("\\r?\\n");
        }
    }

    // Tileset definition file defines physics type for each gid on each tsx
    public final void loadTileDefs(LoadingScreen levelInfo, String setName) {
        // Each line has the form "kind gid,gid,..."; for example, "2 12,13" sets tileTypes[12] and
        // tileTypes[13] to 2, with slotGids[0]=12 and slotGids[1]=13. A later line overwrites the
        // slots of an earlier one, position by position. Text under 3 characters counts as empty.
        if (levelInfo.assets.isLoaded(setName)) {
            this.textAsset = levelInfo.assets.get(setName, TextData.class);
            if (this.textAsset.text.length() < 3) {
                return;
            }
            this.rowLines = this.textAsset.text.split("\\r?\\n");
            this.loopIdx = 0;
            while (this.loopIdx < this.rowLines.length) {
                this.currentLine = this.rowLines[this.loopIdx];
                this.lineParts = this.currentLine.split(" ");
                this.tileKind = (short)Integer.parseInt(this.lineParts[0]);
                this.gidParts = this.lineParts[1].split(",");
                this.cellIdx = 0;
                while (this.cellIdx < this.gidParts.length) {
                    this.cellGid = Integer.parseInt(this.gidParts[this.cellIdx]);
                    this.tileTypes[this.cellGid] = this.tileKind; //store the physics needs on an array
                    this.slotGids[this.cellIdx] = this.cellGid; //what gid is on each slot of the tileset
                    ++this.cellIdx;
                }
                ++this.loopIdx;
            }
        }
    }

    // Reads the level's chr data, replaces object tiles with the blank tile and
    // appends one object line per replaced tile to the returned text
    public final String buildTiles(final LoadingScreen levelInfo, String mapName) {
        // Matches the variant choice in loadLevel, so the chr text fits the map that was loaded.
        if (mapName.equals("8-2") && this.screenWidth < 570) {
            mapName = "8-2s";
        }
        if (mapName.equals("28-1") && this.screenWidth < 570) {
            mapName = "28-1s";
        }
        
        // Extract tile text descriptor
        if (levelInfo.assets.isLoaded("data/world/" + mapName + ".chr")) {
            this.textAsset = levelInfo.assets.get("data/world/" + mapName + ".chr", TextData.class);
        }
        // Object tiles start at gidBase, and definition i maps to gid gidBase+i. With an offset of
        // 40, gidBase is 41 and the first definition covers gid 41.
        this.gidBase = Config.gidOffsets[this.worldIndex] + 1;
        // The returned text starts as the full chr text, and each object line is appended to it.
        this.outputText = this.textAsset.text;
        this.allLines = this.outputText.split("\\r?\\n");
        // Layer 1 is the object layer, and its size sets mapWidth and mapHeight for the pixel
        // getters and createBodies.
        this.tileLayer = (TiledMapTileLayer)this.tiledMap.getLayers().get(1);
        this.mapHeight = this.tileLayer.getHeight();
        this.mapWidth = this.tileLayer.getWidth();
        this.lineCursor = 0;
        this.changedCount = 0;
        // Chr text of 10 characters or fewer skips all parsing; the map size is still set and the
        // text comes back unchanged.
        if (this.outputText.length() > 10) {
            this.defSet = Integer.parseInt(this.allLines[this.lineCursor]);
            ++this.lineCursor;
            this.defLoop = 0;
            // Each definition is "kind[,param]": "5,3" stores kind 5 with param 3, while "5" alone
            // uses ObjectTypes.defaultParams[5].
            while (this.defLoop < Config.defCounts[this.defSet]) {
                    this.entryText = Config.objectDefs[this.defSet][this.defLoop];
                    this.tileKind = (short)(this.defLoop + this.gidBase);
                this.fieldParts = this.entryText.split(",");
                this.gidKind[this.tileKind] = (short)Integer.parseInt(this.fieldParts[0]);
                    if (this.fieldParts.length > 1) {
                    this.gidOffset[this.tileKind] = Integer.parseInt(this.fieldParts[1]);
                } else {
                    this.gidOffset[this.tileKind] = ObjectTypes.defaultParams[Integer.parseInt(this.fieldParts[0])];
                }
                ++this.defLoop;
            }
            ++this.lineCursor;
            this.entryCount = 0;
            // Main palette lines are "#rrggbb,chance[,tag]" or "r,g,b,chance[,tag]"; "#ff8000,0.5"
            // gives 255,128,0 with chance 0.5. A missing tag stays at the empty string set in
            // initDefaults. Without a "*" terminator the loop runs past the end of allLines.
            while (!this.allLines[this.lineCursor].equals("*")) {
                this.lineParts = this.allLines[this.lineCursor].split(",");
                
                if (this.lineParts[0].startsWith("#")) {
                    this.hexParts[0] = Integer.valueOf(this.lineParts[0].substring(1, 3), 16);
                    this.hexParts[1] = Integer.valueOf(this.lineParts[0].substring(3, 5), 16);
                    this.hexParts[2] = Integer.valueOf(this.lineParts[0].substring(5, 7), 16);
                    this.entryR[this.entryCount] = (short)this.hexParts[0];
                    this.entryG[this.entryCount] = (short)this.hexParts[1];
                    this.entryB[this.entryCount] = (short)this.hexParts[2];
                    this.entryChance[this.entryCount] = Float.parseFloat(this.lineParts[1]);
                    if (this.lineParts.length > 2) {
                        this.entryTags[this.entryCount] = this.lineParts[2];
                    }
                } else {
                    this.entryR[this.entryCount] = (short)Integer.parseInt(this.lineParts[0]);
                    this.entryG[this.entryCount] = (short)Integer.parseInt(this.lineParts[1]);
                    this.entryB[this.entryCount] = (short)Integer.parseInt(this.lineParts[2]);
                    this.entryChance[this.entryCount] = Float.parseFloat(this.lineParts[3]);
                    if (this.lineParts.length > 4) {
                        this.entryTags[this.entryCount] = this.lineParts[4];
                    }
                }
                ++this.entryCount;
                ++this.lineCursor;
            }
            ++this.lineCursor;
            this.altCount = 0;
            // Alternate palette lines take the same two colour forms but have no tag field, and at
            // most 10 fit.
            while (!this.allLines[this.lineCursor].equals("*")) {
                this.lineParts = this.allLines[this.lineCursor].split(",");
                
                //colors written as #rrggbb are converted to decimal components
                if (this.lineParts[0].startsWith("#")) {
                    this.hexParts[0] = Integer.valueOf(this.lineParts[0].substring(1, 3), 16);
                    this.hexParts[1] = Integer.valueOf(this.lineParts[0].substring(3, 5), 16);
                    this.hexParts[2] = Integer.valueOf(this.lineParts[0].substring(5, 7), 16);
                    this.altR[this.altCount] = (short)this.hexParts[0];
                    this.altG[this.altCount] = (short)this.hexParts[1];
                    this.altB[this.altCount] = (short)this.hexParts[2];
                    this.altChance[this.altCount] = Float.parseFloat(this.lineParts[1]);
                } else {
                    this.altR[this.altCount] = (short)Integer.parseInt(this.lineParts[0]);
                    this.altG[this.altCount] = (short)Integer.parseInt(this.lineParts[1]);
                    this.altB[this.altCount] = (short)Integer.parseInt(this.lineParts[2]);
                    this.altChance[this.altCount] = Float.parseFloat(this.lineParts[3]);
                }
                ++this.altCount;
                ++this.lineCursor;
            }
            ++this.lineCursor;
            
            this.log.logFormat("LCRT03");
            this.mode = 1;
            this.cellY = 0;
            // Scans layer 1 row by row. Output y is mapHeight-1-cellY, so with 20 rows, cell row 0
            // is written as 19 and row 19 as 0.
            while (this.cellY < this.mapHeight) {
                this.cellX = 0;
                while (this.cellX < this.mapWidth) {
                    this.tileLayer = (TiledMapTileLayer)this.tiledMap.getLayers().get(1);
                    this.cell = this.tileLayer.getCell(this.cellX, this.cellY);
                    if (this.cell != null) {
                        this.cellTile = this.cell.getTile();
                        this.cellId = this.cellTile.getId();
                    } else {
                        this.cellId = 0;
                    }
                    // Tiles at or above the world's gid base stand for objects
                    if (this.cellId != 0 && this.cellId >= this.gidBase) {
                        ++this.changedCount;
                        this.cell = this.tileLayer.getCell(this.cellX, this.cellY);
                        if (this.cell != null) {
                            this.cell.setTile(this.blankTile);
                        }
                        // Untinted kinds produce "name,x,y,param,A". Tinted kinds add a tag,
                        // chance, the value 1 and an RGB colour from a palette picked by kind.
                        if (!ObjectTypes.tinted[this.gidKind[this.cellId]]) {
                            this.outputText = this.outputText + ObjectTypes.names[this.gidKind[this.cellId]] + "," + this.cellX
                                    + "," + (this.mapHeight - 1 - this.cellY) + "," + this.gidOffset[this.cellId] + ",A\r\n";
                        } else if (this.gidKind[this.cellId] == 1) {
                            // Rounding random*(count-1) weights the two ends half as much as the
                            // middle: with 3 entries, 0 and 2 each come up a quarter of the time
                            // and 1 half the time.
                            this.paletteIndex = (byte)(int)Math.round(Math.random() * (this.entryCount - 1));
                            this.outputText = this.outputText + ObjectTypes.names[this.gidKind[this.cellId]] + "," + this.cellX
                                    + "," + (this.mapHeight - 1 - this.cellY) + "," + this.gidOffset[this.cellId] + ","
                                    + this.entryTags[this.paletteIndex] + ",A," + this.entryChance[this.paletteIndex] + ",1,"
                                    + this.entryR[this.paletteIndex] + "," + this.entryG[this.paletteIndex] + ","
                                    + this.entryB[this.paletteIndex] + "\r\n";
                        } else if (this.gidKind[this.cellId] == 46) {
                            // Kind 46 draws from the alternate palette and writes "A" where the
                            // tag would go.
                            this.paletteIndex = (byte)(int)Math.round(Math.random() * (this.altCount - 1));
                            this.outputText = this.outputText + ObjectTypes.names[this.gidKind[this.cellId]] + "," + this.cellX
                                    + "," + (this.mapHeight - 1 - this.cellY) + "," + this.gidOffset[this.cellId] + ",A,A,"
                                    + this.altChance[this.paletteIndex] + ",1," + this.altR[this.paletteIndex] + ","
                                    + this.altG[this.paletteIndex] + "," + this.altB[this.paletteIndex] + "\r\n";
                        } else if (this.gidKind[this.cellId] == 49) {
                            // Kind 49 draws one of the three fixed colours set in initDefaults and
                            // always writes chance 1.
                            this.paletteIndex = (byte)(int)Math.round(Math.random() * (this.fixedCount - 1));
                            this.outputText = this.outputText + ObjectTypes.names[this.gidKind[this.cellId]] + "," + this.cellX
                                    + "," + (this.mapHeight - 1 - this.cellY) + "," + this.gidOffset[this.cellId] + ",A,A,1,1,"
                                    + this.fixedR[this.paletteIndex] + "," + this.fixedG[this.paletteIndex] + ","
                                    + this.fixedB[this.paletteIndex] + "\r\n";
                        } else {
                            // Any other tinted kind writes the same fields as kind 1 and draws
                            // from the main palette.
                            this.paletteIndex = (byte)(int)Math.round(Math.random() * (this.entryCount - 1));
                            this.outputText = this.outputText + ObjectTypes.names[this.gidKind[this.cellId]] + "," + this.cellX
                                    + "," + (this.mapHeight - 1 - this.cellY) + "," + this.gidOffset[this.cellId] + ","
                                    + this.entryTags[this.paletteIndex] + ",A," + this.entryChance[this.paletteIndex] + ",1,"
                                    + this.entryR[this.paletteIndex] + "," + this.entryG[this.paletteIndex] + ","
                                    + this.entryB[this.paletteIndex] + "\r\n";
                        }
                    }
                    ++this.cellX;
                }
                ++this.cellY;
            }
            
            // Objects listed in the chr data clear the tile they are placed on
            while (this.lineCursor < this.allLines.length) {
                if (this.allLines[this.lineCursor].length() > 3) {
                    this.fieldParts = this.allLines[this.lineCursor].split(",");
                    float posX = Float.parseFloat(this.fieldParts[1]);
                    float posY = Float.parseFloat(this.fieldParts[2]);
                    this.tileCoord.y = posY;
                    this.tileCoord.x = posX;
                    this.tileCoord.y = this.mapHeight - 1 - this.tileCoord.y;
                    // tilePos now refers to the same vector as tileCoord, so both hold the flipped
                    // position.
                    this.tilePos = this.tileCoord;
                    this.loopIdx = 0;
                    // A linear search by trimmed name; typeIndex is the position of the first
                    // match in ObjectTypes.names.
                    while (this.loopIdx < ObjectTypes.names.length && !ObjectTypes.names[this.loopIdx].contentEquals(this.fieldParts[0].trim())) {
                        ++this.loopIdx;
                    }
                    this.typeIndex = this.loopIdx;
                    if (this.tilePos.y > 0.0f) {
                        this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x, (int)this.tilePos.y - 1);
                        if (this.cell != null) {
                            this.cellTile = this.cell.getTile();
                            if (this.cellTile != null) {
                                this.neighborId = this.cellTile.getId();
                            } else {
                                this.neighborId = 0;
                            }
                        } else {
                            this.neighborId = 0;
                        }
                    }
                    if (this.tilePos.y < this.mapHeight - 1) {
                        this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x, (int)this.tilePos.y + 1);
                        if (this.cell != null) {
                            this.cellTile = this.cell.getTile();
                            if (this.cellTile != null) {
                                this.neighborId = this.cellTile.getId();
                            } else {
                                this.neighborId = 0;
                            }
                        } else {
                            this.neighborId = 0;
                        }
                    }
                    if (this.tilePos.x > 0.0f && this.tilePos.y < this.mapHeight) {
                        this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x - 1, (int)this.tilePos.y);
                        if (this.cell != null) {
                            this.cellTile = this.cell.getTile();
                            if (this.cellTile != null) {
                                this.neighborId = this.cellTile.getId();
                            } else {
                                this.neighborId = 0;
                            }
                        } else {
                            this.neighborId = 0;
                        }
                    }
                    if (this.tilePos.x < this.mapWidth - 1 && this.tilePos.y < this.mapHeight) {
                        this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x + 1, (int)this.tilePos.y);
                        if (this.cell != null) {
                            this.cellTile = this.cell.getTile();
                            if (this.cellTile != null) {
                                this.neighborId = this.cellTile.getId();
                            } else {
                                this.neighborId = 0;
                            }
                        } else {
                            this.neighborId = 0;
                        }
                    }
                    // This check runs last, so whenever the position lies inside the map,
                    // neighborId comes from the object's own cell and overwrites the ids read
                    // above.
                    if (this.tilePos.x < this.mapWidth && this.tilePos.y < this.mapHeight) {
                        this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x, (int)this.tilePos.y);
                        if (this.cell != null) {
                            this.cellTile = this.cell.getTile();
                            if (this.cellTile != null) {
                                this.neighborId = this.cellTile.getId();
                            } else {
                                this.neighborId = 0;
                            }
                        } else {
                            this.neighborId = 0;
                        }
                    }
                    // A nonzero id means the object sits on a real tile. That tile is blanked, and
                    // for objects two tiles tall the cell at layer row y-1 is blanked too, which
                    // is list row y+1.
                    if (this.neighborId > 0) {
                        ++this.changedCount;
                        this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x, (int)this.tilePos.y);
                        if (this.cell != null) {
                            this.cell.setTile(this.blankTile);
                        }
                        if (ObjectTypes.tileHeights[this.typeIndex] == 2) {
                            this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x, (int)this.tilePos.y - 1);
                            if (this.cell != null) {
                                this.cell.setTile(this.blankTile);
                            }
                        }
                        // Reading the cell again after the swap leaves neighborId at the blank
                        // tile's id, 0.
                        this.cellTile = ((TiledMapTileLayer)this.tiledMap.getLayers().get(1)).getCell((int)this.tilePos.x, (int)this.tilePos.y).getTile();
                        this.neighborId = this.cellTile.getId();
                    }
                    ++this.lineCursor;
                } else {
                    ++this.lineCursor;
                }
            }
        }
        // The renderer is rebuilt only when tiles were replaced; the one loadLevel made goes.
        if (this.changedCount > 0) {
            this.tiledRenderer.dispose();
            this.createRenderer();
        }
        // Returns the chr text followed by one generated line per replaced tile, each ending in
        // \r\n.
        return this.outputText;
    }

    // Clears physics bodies from the world
    public final void destroyBodies(World world) {
        // Removes the two bodies createBodies made; the fields still point at them afterwards.
        if (world != null && this.staticBody != null) {
            world.destroyBody(this.staticBody);
        }
        if (world != null && this.edgeBody != null) {
            world.destroyBody(this.edgeBody);
        }
    }

    /**
     * Searches the 17 slots filled by loadTileDefs and returns the first match folded to 0-7; if
     * no slot holds the gid, it returns -1.
     */
    private int findSlot(int gid) {
        this.slotIndex = 0;
        while (this.slotIndex < 17) {
            if (this.slotGids[this.slotIndex] == gid) {
                // Slots 8 to 16 fold onto the first eight shape sets; for example, slot 10 returns
                // 2 and slot 16 returns 0.
                return this.slotIndex % 8;
            }
            ++this.slotIndex;
        }
        return -1;
    }

    // Builds the static collision edges from the tile shapes
    public final void createBodies(World world, int levelIdx) {
        // Maps each gid to its tile-local edges; key 0 gets an empty list. A line "7 0x0,31x0
        // 31x0,31x31" gives gid 7 two edges. For type 2 tiles the line's own segments are replaced
        // by the preset shape for the tile's slot.
        HashMap<Object, ArrayList<Edge>> tileSegments = new HashMap<Object, ArrayList<Edge>>();
        tileSegments.put(0, new ArrayList<Edge>());
        defIndex = 0;
        while (defIndex < this.mapLines.length) {
            String[] lineParts = this.mapLines[defIndex].split(" ");
            int tileGid = Integer.parseInt(lineParts[0]);
            String[] shapeTokens = lineParts;
            if (this.tileTypes[tileGid] == 2) {
                // Config.useSmallShapes is indexed by the levelIdx argument, not worldIndex, and
                // picks the inset set.
                if (Config.useSmallShapes[levelIdx]) {
                    shapeTokens = TiledWorld.shapeDefsSmall[this.findSlot(tileGid)].split(" ");
                } else {
                    shapeTokens = TiledWorld.shapeDefsNormal[this.findSlot(tileGid)].split(" ");
                }
            }
            ArrayList<Edge> tileEdges = new ArrayList<Edge>();
            segIndex = 1;
            while (segIndex < shapeTokens.length) {
                String[] pair = shapeTokens[segIndex].split(",");
                String[] start = pair[0].split("x");
                String[] end = pair[1].split("x");
                tileEdges.add(new Edge(this, Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(end[0]), Integer.parseInt(end[1])));
                ++segIndex;
            }
            tileSegments.put(tileGid, tileEdges);
            ++defIndex;
        }
        ArrayList<Edge> mergedEdges = new ArrayList<Edge>();
        short mapRows = (short) this.mapHeight;
        short mapCols = (short) this.mapWidth;
        long edgeStartTime = System.currentTimeMillis();
        boolean flipH = false;
        boolean flipV = false;
        boolean rotated = false;
        int rotation = 0;
        // Walks layers 0 and 1. Every nonzero gid found there needs a line in mapLines, because
        // its segment list is looked up directly.
        for (int layer = 0; layer < 2; ++layer) {
            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapCols; ++col) {
                    this.cell = ((TiledMapTileLayer)this.tiledMap.getLayers().get(layer)).getCell(col, row);
                    if (this.cell != null) {
                        this.cellTile = this.cell.getTile();
                        flipH = this.cell.getFlipHorizontally();
                        flipV = this.cell.getFlipVertically();
                        rotated = this.cell.getRotation() > 0;
                        rotation = this.cell.getRotation();
                        if (this.cellTile != null) {
                            this.cellId = this.cellTile.getId();
                        }
                        else {
                            this.cellId = 0;
                        }
                    }
                    else {
                        this.cellId = 0;
                    }
                    if (this.cellId != 0) {
                        // Clearing the top three bits keeps the id within the low 29 bits used to
                        // index the per-gid tables.
                        this.cellId &= 0x1FFFFFFF;
                        byte shapeCount;
                        // The count is cached per gid until the next initDefaults, so each gid's
                        // list size is read from the map only once per level.
                        if (this.gidSegCount[this.cellId] != -1) {
                            shapeCount = this.gidSegCount[this.cellId];
                        }
                        else {
                            shapeCount = (byte)tileSegments.get(this.cellId).size();
                            this.gidSegCount[this.cellId] = shapeCount;
                        }
                        if (shapeCount == 0) {
                            continue;
                        }
                        // Cell pixel origin: column 3, row 2 gives (96, 64).
                        short cellPxX = (short) (col * 32);
                        short cellPxY = (short) (row * 32);
                        int segIdx = 0;
                        while (segIdx < shapeCount) {
                            final Edge seg = tileSegments.get(this.cellId).get(segIdx);
                            // The tile's physics type travels with the edge and later becomes the
                            // fixture's category bits.
                            this.addEdge(seg.getStart().x, seg.getStart().y, seg.getEnd().x, seg.getEnd().y, cellPxX, cellPxY, this.tileTypes[this.cellId], rotation, rotated, flipH, flipV, mergedEdges);
                            ++segIdx;
                        }
                    }
                }
            }
        }
        long edgeEndTime = System.currentTimeMillis();
        // Logs how many milliseconds the edge merging took, which grows with the number of merged
        // edges.
        this.log.logFormat("STC03 %s", String.valueOf(edgeEndTime - edgeStartTime));
        // Edges of type 2 go on edgeBody with ObjectState user data; all other edges and the map
        // bounds go on staticBody.
        this.staticBodyDef.type = BodyDef.BodyType.StaticBody;
        this.staticBody = world.createBody(this.staticBodyDef);
        this.edgeBodyDef.type = BodyDef.BodyType.StaticBody;
        this.edgeBody = world.createBody(this.edgeBodyDef);
        final Iterator<Edge> edgeIter = mergedEdges.iterator();
        while (edgeIter.hasNext()) {
            final Edge edge = edgeIter.next();
            final EdgeShape eshape = new EdgeShape();
            // Scaling by 1/32 makes one 32-pixel tile span one Box2D unit: (96,64) becomes (3,2).
            eshape.set(edge.getStart().scl(0.03125f), edge.getEnd().scl(0.03125f));
            this.fixtureDef = new FixtureDef();
            this.fixtureDef.shape = eshape;
            this.fixtureDef.filter.categoryBits = edge.kind;
            this.fixtureDef.filter.maskBits = 12;
            if (edge.kind == 2) {
                final ObjectState objectState = new ObjectState();
                objectState.groupId = 0;
                objectState.cellIndex = -1;
                // Each type 2 edge sets the same user data again, with group 0 and cell index -1.
                this.edgeBody.setUserData(objectState);
                this.edgeBody.createFixture(this.fixtureDef);
            }
            else {
                this.staticBody.createFixture(this.fixtureDef);
            }
            // createFixture copies the shape into the fixture, so the shape can be freed right
            // away.
            eshape.dispose();
        }
        this.log.logFormat("STC05");
        // Frames the map in world units; mapWidth*32/32 is just mapWidth. A 60x20 map gets bottom
        // (0,0)-(60,0), top (0,20)-(60,20), and left and right sides of height 20.
        final EdgeShape boundEdge = new EdgeShape();
        boundEdge.set(new Vector2(0.0f, 0.0f), new Vector2(this.mapWidth * 32 / 32.0f, 0.0f));
        this.staticBody.createFixture(boundEdge, 0.0f);
        boundEdge.set(new Vector2(0.0f, this.mapHeight * 32 / 32.0f), new Vector2(this.mapWidth * 32 / 32.0f, this.mapHeight * 32 / 32.0f));
        this.staticBody.createFixture(boundEdge, 0.0f);
        boundEdge.set(new Vector2(0.0f, 0.0f), new Vector2(0.0f, this.mapHeight * 32 / 32.0f));
        this.staticBody.createFixture(boundEdge, 0.0f);
        boundEdge.set(new Vector2(this.mapWidth * 32 / 32.0f, 0.0f), new Vector2(this.mapWidth * 32 / 32.0f, this.mapHeight * 32 / 32.0f));
        this.staticBody.createFixture(boundEdge, 0.0f);
        boundEdge.dispose();
    }

    // Transforms a segment into map pixel space and adds it unless an existing edge absorbs it
    private void addEdge(float x1, float y1, float x2, float y2, int cellPxX, int cellPxY, short kind, int rotation, boolean rotated, boolean flipH, boolean flipV, ArrayList<Edge> edges) {
        // Mirroring and rotation work on tile-local coordinates before the cell offset is added.
        // The new edge goes to the first existing edge whose merge accepts it, or else is
        // appended, so each call scans the whole list.
        boolean merged = false;
        
        final Edge newEdge = new Edge(this, x1, y1, x2, y2, kind);
        
        //applying transformations to convert local coordinates
        if (flipH) newEdge.mirrorX();
        if (flipV) newEdge.mirrorY();

        if (rotated) {
            if (rotation == 1) {
                newEdge.rotate();
            } else if (rotation == 2) {
                newEdge.rotate();
                newEdge.rotate();
            } else if (rotation == 3) {
                newEdge.rotate();
                newEdge.rotate();
                newEdge.rotate();
            }
        }

        newEdge.getStart().x += cellPxX;
        // Tile-local y grows downward, so y becomes cellPxY+32-y: at row 2 (cellPxY 64), local y 0
        // maps to 96 and local y 31 to 65.
        newEdge.getStart().y = cellPxY - newEdge.getStart().y + 32.0f;
        newEdge.getEnd().x += cellPxX;
        newEdge.getEnd().y = cellPxY - newEdge.getEnd().y + 32.0f;
        
        final Iterator<Edge> edgeIter = edges.iterator();
        while (edgeIter.hasNext()) {
            final Edge e = edgeIter.next();
            if (e.merge(newEdge)) {
                merged = true;
                break;
            }
        }
        
        if (!merged) {
            edges.add(newEdge);
        }
    }

    // Chooses the virtual screen size and camera zoom for the given screen size
    public final void setScreenSize(int screenWidth, int screenHeight) {
        // Builds a new camera each call. The reference width is 940 by default and 450 below 570
        // pixels; compact mode makes it 384 and HD mode 1280, with HD applied last. For example,
        // 1880x1080 gives scale 2, virtual height 540 and zoom 0.5, while 540x960 gives scale 1.2,
        // virtual height 800 and zoom about 0.833.
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.camera = new OrthographicCamera((float)this.screenWidth, (float)this.screenHeight);
        this.camera.position.set(0.0f, 0.0f, 0.0f);
        this.refWidth = 940;
        if (this.screenWidth < 570) {
            this.refWidth = 450;
        }
        if (this.compactMode) {
            this.refWidth = 384;
            this.virtualHeight = 300;
        }
        if (this.hdMode) {
            this.refWidth = 1280;
            this.virtualHeight = 720;
        }
        this.scale = screenWidth / (float)this.refWidth;
        this.virtualHeight = Math.round((float)screenHeight / this.scale);
        this.camera.zoom = 1.0f / this.scale;
    }

    // Exposes the orthographic camera and fails if none was assigned
    public final OrthographicCamera getCamera() {
        // The camera exists only after setScreenSize.
        if (this.camera == null) {
            throw new IllegalStateException("OGC01");
        }
        return this.camera;
    }

    private Vector3 tmpUnproject;
    /**
     * Holds the edges of every type other than 2, plus the four map bounds.
     */
    public Body staticBody;
    /**
     * Holds the type 2 edges, with an ObjectState as its user data.
     */
    public Body edgeBody;
    public int layerCount;
    /**
     * Screen pixels per virtual pixel; the camera zoom is its inverse.
     */
    public float scale;
    public int virtualHeight;
    public OrthographicCamera camera;
    public OrthogonalTiledMapRenderer tiledRenderer;
    public TiledMap tiledMap;
    public TiledMapTileLayer tileLayer;
    public boolean debugRender;
    public int refWidth;
    /**
     * Also chooses the narrow map and chr variants when it is below 570.
     */
    int screenWidth;
    int screenHeight;
    private Logger log = new Logger();
    /**
     * Parsed from the map path; it indexes Config.blankTileIds and Config.gidOffsets.
     */
    private int worldIndex;
    TextData textAsset;
    /**
     * Physics type per gid, 1 unless loadTileDefs lists the gid; createBodies uses it as the edge
     * category.
     */
    short[] tileTypes;
    /**
     * Gid in each tileset slot, used by findSlot to pick a preset shape.
     */
    int[] slotGids;
    String[] mapLines;
    String rawText;
    String[] rowLines;
    short tileKind;
    int defIndex;
    BodyDef staticBodyDef;
    BodyDef edgeBodyDef;
    FixtureDef fixtureDef;
    int segIndex;
    /**
     * Shared by the loops in several methods, so its value carries no meaning between calls.
     */
    int loopIdx;
    int slotIndex;
    int mapWidth;
    /**
     * Row count of layer 1, set by buildTiles.
     */
    int mapHeight;
    int lineCursor;
    /**
     * Counts tiles blanked in buildTiles; any nonzero count rebuilds the renderer.
     */
    int changedCount;
    private int defSet;
    private int defLoop;
    /**
     * Stays well inside byte range because the palette arrays hold at most 40 entries.
     */
    private byte entryCount;
    private byte altCount;
    private byte fixedCount;
    String entryText;
    String[] fieldParts;
    short cellX;
    short cellY;
    String currentLine;
    int cellIdx;
    String outputText;
    short mode;
    String[] allLines;
    String[] lineParts;
    /**
     * -1 means the gid's segment count has not been read yet.
     */
    private byte[] gidSegCount;
    private short[] gidKind;
    /**
     * Parameter written into each object line for the gid.
     */
    private int[] gidOffset;
    private int[] hexParts;
    private short[] entryR;
    private short[] entryG;
    private short[] entryB;
    private float[] entryChance;
    private String[] entryTags;
    private short[] altR;
    private short[] altG;
    private short[] altB;
    private float[] altChance;
    private short[] fixedR;
    private short[] fixedG;
    private short[] fixedB;
    private boolean compactMode;
    private boolean hdMode;
    private FileHandle mapFile;
    /**
     * Its id is forced to 0, so cells holding it read as empty.
     */
    private TiledMapTile blankTile;
    private TiledMapTile cellTile;
    private TiledMapTileLayer.Cell cell;
    int cellGid;
    int cellId;
    int neighborId;
    int paletteIndex;
    int typeIndex;
    /**
     * Lowest gid treated as an object tile for the current world.
     */
    private int gidBase;
    String[] gidParts;
    Vector2 tileCoord;
    Vector2 tilePos;
}
