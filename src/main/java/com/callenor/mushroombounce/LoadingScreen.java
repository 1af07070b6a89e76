/*
 * Owns the AssetManager that loads the shared UI assets and each level's files, and draws the
 * title, corner button, loading text and progress bar while loading runs. Construction calls init,
 * which builds the manager with its loaders and queues the shared assets; setLoadLevel and
 * changeLevel queue the level's .tmx and .chr files and the world's .cat and .txt files. render
 * drives loading each frame: update advances the queue, textures are fetched once behind their
 * loaded flags, and drawing follows those flags. unloadLevel releases the current level's files,
 * and dispose nulls the manager so the next render rebuilds it.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver.Resolution;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Array;

public final class LoadingScreen implements AssetErrorListener
{
	/**
	 * Public because SoundPlayer reads sounds from it; null between dispose and the next render.
	 */
	public AssetManager assets;
	SpriteBatch batch;
	FontManager font;
	ProgressBarDrawer progressBar;
	TextBounds bounds;
	Array<String> dependencies;
	int unusedG = 0;
	int unusedH = 0;
	float heightScale;
	float widthScale;
	int screenWidth;
	int screenHeight;
	int buttonHeight;
	int buttonWidth;
	int buttonPadding;
	int loadingWidth;
	int loadingHeight;
	String mapPath;
	String chrPath;
	float barProgress;
	/**
	 * -1 means no level has been queued yet, which makes queueAssets add the shared assets.
	 */
	int previousLevel;
	int levelIndex;
	int previousWorld;
	int worldIndex;
	
	private String loadingImageName;
	private Texture titleTexture;
	private Texture newVersionTexture;
	private Texture loadingTexture;
	private Texture buyTexture;
	private Texture iconTexture;
	private Texture backgroundTexture;
	private Texture barLeftTexture;
	private Texture barRightTexture;
	private Texture barMiddleTexture;
	private Texture barFillTexture;
	private boolean loadRequested;
	public boolean done;
	public boolean levelReady;
	private int backgroundIndex;
	public boolean titleLoaded;
	public boolean newVersionLoaded;
	public boolean fontLoaded;
	public boolean loadingLoaded;
	public boolean hasFont;
	private boolean clearScreen;
	private boolean drawBars;
	private int mode;
	private DecodingFileResolver resolver;
	String levelName;
	boolean assetsUpdated;
	boolean barsLoaded;
	boolean buttonsLoaded;
	boolean showLoadingText;
	boolean finished;
	boolean showHints;
	int soundIndex;
	float textX;
	float textY;
	float textWidth;
	float textHeight;
	private float labelX;
	private float labelY;
	private float lineHeight;
	private String buyImageName;
	int barWidth;
	boolean isSmallScreen;
	boolean isOuya;
	int barX;
	int barY;
	Logger logger;
	
	/**
	 * The batch passed in is replaced by a new SpriteBatch in init, so drawing uses the one made
	 * there. loadRequested starts false, so only the shared assets are queued here.
	 */
	public LoadingScreen(SpriteBatch batch, String name, boolean isOuya, final int level, final int world)
 	{
		logger = new Logger();
		this.mode = 0;
		previousLevel = -1;
		previousWorld = -1;
		levelIndex = level;
		worldIndex = world;
		this.isSmallScreen = false;
		this.isOuya = isOuya;
		this.buttonsLoaded = false;
		this.loadRequested = false;
		this.done = false;
		this.levelReady = false;
		this.loadingLoaded = false;
		this.hasFont = false;
		this.titleLoaded = false;
		this.clearScreen = true;
		this.drawBars = true;
		this.barsLoaded = false;
		this.fontLoaded = false;
		this.newVersionLoaded = false;
		this.showLoadingText = false;
		this.finished = false;
		this.showHints = false;
		this.barWidth = 0;
		this.buyImageName = new String();
		this.titleTexture = null;
		this.newVersionTexture = null;
		this.loadingTexture = null;
		this.buyTexture = null;
		this.iconTexture = null;
		this.backgroundTexture = null;
		this.barLeftTexture = null;
		this.barRightTexture = null;
		this.barMiddleTexture = null;
		this.barFillTexture = null;
		this.progressBar = null;
		loadingWidth = 512;
		loadingHeight = 358;
		if (isSmallScreen)
		{
			loadingWidth = 256;
			loadingHeight = 179;
		}
		this.batch = batch;
		levelName = name;
		logger.logFormat("%s out %s", String.valueOf(levelIndex), String.valueOf(previousLevel));
		init();
	}
	
	public final void setLoadLevel(boolean loadFlag)
	{
		// Turning it on queues the level files at once; render then sets levelReady when the queue
		// drains.
		loadRequested = loadFlag;
		if (loadFlag) queueAssets();
	}
	
	public final void setMode(int modeCode)
	{
		// Only mode 2 is checked in this class; it hides the corner-button textures.
		mode = modeCode;
	}
	
	public final void finish()
	{
		// After this, render draws the new-version image once it is loaded.
		finished = true;
	}
	
	public final void setShowHints(boolean showFlag)
	{
		showHints = !showFlag;
	}
	
	private void init()
	{
		// Math.random() * 6 lies in [0, 6) and rounding gives 0 to 6, so the background is bkg1 to
		// bkg7; 1 and 7 come up half as often as the rest, e.g. 0.05 gives round(0.3) + 1 = 1.
		backgroundIndex = (int) Math.round(Math.random() * 6) + 1;
        // Only the TextData loader uses these resolution suffixes. Textures, atlases and maps go
        // through DecodingFileResolver.
        Resolution
        [] resolutions = {
            new Resolution(320, 480, ".320480"),
            new Resolution(480, 800, ".480800"),
            new Resolution(480, 854, ".480854")
        };
        ResolutionFileResolver alternateResolver = new ResolutionFileResolver(new InternalFileHandleResolver(), resolutions);
        resolver = new DecodingFileResolver();
        assets = new AssetManager();
        // The loaders must be set before any load call so queued assets use these resolvers; the
        // manager is also registered with Texture so managed textures can be reloaded after a
        // context loss.
        assets.setLoader(Texture.class, new TextureLoader(resolver));
        assets.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolver));
        assets.setLoader(TextData.class, new TextFileLoader(alternateResolver));
        assets.setLoader(TiledMap.class, new TmxMapLoader(resolver));
        assets.setErrorListener(this);
        Texture.setAssetManager(assets);
		queueAssets();
		batch = new SpriteBatch();
		bounds = new TextBounds();
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		// Scales against a 512-pixel reference. A 1024x768 screen gives widthScale 2.0 and
		// heightScale 1.5, so buttonWidth 156, buttonHeight 150 and buttonPadding round(3.072) = 3.
		heightScale = screenHeight / 512.0f;
		widthScale = screenWidth / 512.0f;
		buttonWidth = Math.round(78 * widthScale);
		buttonHeight = Math.round(100 * heightScale);
		buttonPadding = Math.round(0.003f * screenWidth);
		mapPath = "";
		chrPath = "";
	}
	
	/**
	 * Releases the current level's files by the same path rules as queueAssets, so it must run
	 * before changeLevel overwrites levelIndex and worldIndex. Nothing happens unless the map is
	 * loaded.
	 */
	public final void unloadLevel()
	{
		logger.logFormat("ULL01");
		mapPath = "data/world/" + Config.levelFiles[levelIndex] + ".tmx";
		// Same narrow-screen rule as queueAssets: levels 59 and 40 below 570 pixels wide use the
		// "s" files.
		if ((levelIndex == 59 || levelIndex == 40) && screenWidth < 570)
		{
			mapPath = "data/world/" + Config.levelFiles[levelIndex] + "s.tmx";
		}
		chrPath = "data/world/" + Config.levelFiles[levelIndex] + ".chr";
		if ((levelIndex == 59 || levelIndex == 40) && screenWidth < 570)
		{
			chrPath = "data/world/" + Config.levelFiles[levelIndex] + "s.chr";
		}
		logger.logFormat("ULL02 %s.", String.valueOf(levelIndex));
		if (assets.isLoaded(mapPath))
		{
			// Zeroing the count before unload makes the manager dispose the asset however many
			// times it was queued; the map's dependencies, such as its tile textures, are zeroed
			// so they go with it.
			assets.setReferenceCount(mapPath, 0);
			dependencies = assets.getDependencies(mapPath);
			for (String item: dependencies)
			{
				assets.setReferenceCount(item, 0);
			}
			assets.unload(mapPath);
			assets.setReferenceCount(chrPath, 0);
			assets.unload(chrPath);
			assets.setReferenceCount("data/world/" + worldIndex + ".cat", 0);
			assets.unload("data/world/" + worldIndex + ".cat");
			assets.setReferenceCount("data/world/" + worldIndex + ".txt", 0);
			assets.unload("data/world/" + worldIndex + ".txt");
			// Asks the JVM to collect the freed level data at once.
			System.gc();
		}
		
	}
	
	private void queueAssets()
	{
		logger.logFormat("LLL01 %s, %s", String.valueOf(previousLevel), String.valueOf(levelIndex));
		// Shared assets are queued only on the first call or after reinitIfDisposed resets
		// previousLevel; changeLevel makes it non-negative, so later calls skip them.
		if (previousLevel == -1)
		{
			assets.load("data/images/bar_left.png", Texture.class);
			assets.load("data/images/bar_right.png", Texture.class);
			assets.load("data/images/bar_middle.png", Texture.class);
			assets.load("data/images/bar_fill.png", Texture.class);
			assets.load("data/fonts/menuskin32.png", Texture.class);
			assets.load("data/images/titlescrn.png", Texture.class);
			assets.load("data/images/graphics2pack.txt", TextureAtlas.class);
			assets.load("data/images/graphics1pack.txt", TextureAtlas.class);
			assets.load("data/images/bkg" + backgroundIndex + ".png", Texture.class);
			// The buy image differs by platform; render looks it up by buyImageName, so the name
			// must be set here before any check.
			if (this.isOuya)
			{
				buyImageName = "buy-ouya.png";
			} else
			if (Gdx.app.getType() == ApplicationType.Desktop)
			{
				buyImageName = "buy-desktop.png";
			} else
			{
				buyImageName = "buy.png";
			}
			assets.load("data/images/" + buyImageName, Texture.class);
			assets.load("data/images/newversion.png", Texture.class);
			assets.load("data/images/p.png", Texture.class);
			// Only s0 to s3 go in with the shared assets; s4 to s17 are queued at the end, after
			// any level files.
			assets.load("data/sound/s0.ogg", Sound.class);
			assets.load("data/sound/s1.ogg", Sound.class);
			assets.load("data/sound/s2.ogg", Sound.class);
			assets.load("data/sound/s3.ogg", Sound.class);
			loadingImageName = "loading.png";
			if (this.isSmallScreen)
			{
				loadingImageName = "loading_sm.png";
			}
			assets.load("data/images/" + loadingImageName, Texture.class);
		}
		if (this.loadRequested)
		{
			logger.logFormat("LLL02");
			// && binds before ||, so the plain files are used unless the level is 59 or 40 and the
			// screen is under 570 wide; at width 480 level 40 loads its "s" files, at 600 the
			// plain ones.
			if (levelIndex != 59 && levelIndex != 40 || screenWidth >= 570)
			{
				assets.load("data/world/" + Config.levelFiles[levelIndex] + ".tmx", TiledMap.class);
				assets.load("data/world/" + Config.levelFiles[levelIndex] + ".chr", TextData.class);
			}
			else // levels 59 and 40 use the "s" map variant on narrow screens
			{
				assets.load("data/world/" + Config.levelFiles[levelIndex] + "s.tmx", TiledMap.class);
				assets.load("data/world/" + Config.levelFiles[levelIndex] + "s.chr", TextData.class);
			}
			// The world files are keyed by worldIndex, not by level, so levels in the same world
			// queue the same .cat and .txt.
			assets.load("data/world/" + worldIndex + ".cat", TextData.class);
			assets.load("data/world/" + worldIndex + ".txt", TextData.class);
		}
		if (previousLevel == -1)
		{
			// The loop writes the soundIndex field, matching the s4 to s17 slots that
			// SoundPlayer.loadLateSounds reads.
			for (soundIndex = 4; soundIndex < 18; soundIndex++) assets.load("data/sound/s" + soundIndex + ".ogg", Sound.class);
		}
	}
	
	public final void changeLevel(int level, int world)
	{
		// Saving the old indices before replacing them makes previousLevel non-negative, so only
		// level files are queued, and those only when loadRequested is already true.
		previousLevel = levelIndex;
		previousWorld = worldIndex;
		levelIndex = level;
		worldIndex = world;
		this.levelReady = false;
		queueAssets();
	}

	public final void setClearScreen(boolean clear)
	{
		// When false, render skips the clear and the title, button and new-version drawing; text
		// and bars still draw.
		clearScreen = clear;
	}
	
	public final void setShowLoadingText(boolean show)
	{
		showLoadingText = show;
	}
	
	public final void setDrawBars(boolean draw)
	{
		drawBars = draw;
	}
	
	/**
	 * After dispose() nulls the manager, this rebuilds it and queues again, the shared assets
	 * included, and drops the textures the old manager disposed.
	 */
	public final boolean reinitIfDisposed()
	{
		if (assets == null)
		{
			logger.logFormat("VAME01");
			this.levelReady = false;
			this.done = false;
			previousLevel = -1;
			titleLoaded = fontLoaded = newVersionLoaded = loadingLoaded = buttonsLoaded = barsLoaded = false;
			titleTexture = newVersionTexture = loadingTexture = buyTexture = iconTexture = backgroundTexture = null;
			barLeftTexture = barRightTexture = barMiddleTexture = barFillTexture = null;
			progressBar = null;
			init();
			return true;
		}
		return false;
	}
	
	public final void setFont(FontManager newFont)
	{
		font = newFont;
		hasFont = true;
	}
	
	public final void render()
	{
        if (clearScreen)
		{
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	        Gdx.gl.glClearColor(0,0,0,0);
		}
        // Must come before update(), which would fail on a null manager, and before begin(), since
        // the rebuild makes a new batch.
        reinitIfDisposed();
        batch.begin();
        // update returns true once the queue is empty; done then holds, and levelReady as well
        // only when a level load was requested.
        assetsUpdated = assets.update();
        if (assetsUpdated)
        {
        	if (!this.loadRequested)
        	{
            	done = true;
        	} else
        	{
            	done = true;
            	this.levelReady = true;
        	}
        }
        // Each block below fetches a texture the first frame it is loaded, and its flag stops
        // later frames from fetching again; the null check keeps a texture already held.
        if (!titleLoaded && assets.isLoaded("data/images/titlescrn.png"))
        {
        	if (titleTexture == null)
        	{
                titleTexture = assets.get("data/images/titlescrn.png", Texture.class);
                titleTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        	}
            titleLoaded = true;
        }
        if (!fontLoaded && assets.isLoaded("data/fonts/menuskin32.png"))
        {
        	// The font texture only signals readiness here; ProgressBarDrawer is built once, with
        	// this screen passed in.
        	if (progressBar == null) progressBar = new ProgressBarDrawer(this);
            fontLoaded = true;
        }
        if (!newVersionLoaded && assets.isLoaded("data/images/newversion.png"))
        {
        	if (newVersionTexture == null)
        	{
	            newVersionTexture = assets.get("data/images/newversion.png", Texture.class);
	            newVersionTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        	}
            newVersionLoaded = true;
        }
        if (!loadingLoaded && assets.isLoaded("data/images/" + loadingImageName))
        {
        	if (loadingTexture == null)
        	{
	            loadingTexture = assets.get("data/images/" + loadingImageName, Texture.class);
	            loadingTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        	}
            loadingLoaded = true;
        }
    	// Mode 2 skips the corner-button textures entirely, here and when drawing.
    	if (mode != 2 && !buttonsLoaded && assets.isLoaded("data/images/" + buyImageName) && assets.isLoaded("data/images/bkg" + backgroundIndex + ".png") && assets.isLoaded("data/images/p.png"))
    	{
    		if (buyTexture == null)
    		{
    			buyTexture = assets.get("data/images/" + buyImageName, Texture.class);
	            buyTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    		}
    		if (backgroundTexture == null)
    		{
    			backgroundTexture = assets.get("data/images/bkg" + backgroundIndex + ".png", Texture.class);
	            backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    		}
    		if (iconTexture == null)
    		{
    			iconTexture = assets.get("data/images/p.png", Texture.class);
	            iconTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    		}
    		buttonsLoaded = true;
    	}
    	if (!barsLoaded && assets.isLoaded("data/images/bar_left.png") && assets.isLoaded("data/images/bar_right.png") && assets.isLoaded("data/images/bar_middle.png") && assets.isLoaded("data/images/bar_fill.png"))
    	{
    		if (barLeftTexture == null)
    		{
    			barLeftTexture = assets.get("data/images/bar_left.png", Texture.class);
	            barLeftTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    		}
    		if (barRightTexture == null)
    		{
    			barRightTexture = assets.get("data/images/bar_right.png", Texture.class);
	            barRightTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    		}
    		if (barMiddleTexture == null)
    		{
    			barMiddleTexture = assets.get("data/images/bar_middle.png", Texture.class);
	            barMiddleTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    		}
    		if (barFillTexture == null)
    		{
    			barFillTexture = assets.get("data/images/bar_fill.png", Texture.class);
	            barFillTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    		}
    		barsLoaded = true;
    		// Example: an 800x480 screen gives barWidth 400, barX 200 and barY round(48.0) = 48.
    		barWidth = screenWidth / 2;
    		barX = (screenWidth - barWidth) / 2;
    		barY = Math.round(screenHeight * 0.1f);
    	}
    	if (clearScreen)
		{
    		if (titleLoaded)
    		{
	    		// The title stretches its 767x511 source region over the whole screen.
	    		batch.draw(titleTexture, 0, 0, 0, 0, screenWidth, screenHeight, 1, 1, 0, 0, 0, 767, 511, false, false);
    		}
           	if (mode != 2 && buttonsLoaded)
           	{
           		// With showHints the background texture is drawn with the buy image over it in the
           		// top-right corner; otherwise only the icon texture is drawn there.
           		if (showHints)
           		{
	           		batch.draw(backgroundTexture, screenWidth - (buttonWidth + buttonPadding), screenHeight - (buttonHeight + buttonPadding), 0, 0, buttonWidth, buttonHeight, 1, 1, 0, 0, 0, 128, 128, false, false);
	           		batch.draw(buyTexture, screenWidth - (buttonWidth + buttonPadding), screenHeight - (buttonHeight + buttonPadding), 0, 0, buttonWidth, buttonHeight, 1, 1, 0, 0, 0, 128, 128, false, false);
           		} else
           		{
           			batch.draw(iconTexture, screenWidth - (buttonWidth + buttonPadding), screenHeight - (buttonHeight + buttonPadding), 0, 0, buttonWidth, buttonHeight, 1, 1, 0, 0, 0, 128, 128, false, false);
           		}
           	}
           	if (finished && newVersionLoaded)
           	{
           		// Sits above the button. buttonHeight / 2 is integer division, so with buttonHeight 94
           		// the offset is 103.4 + 47 + padding.
           		batch.draw(newVersionTexture, screenWidth - (buttonWidth + buttonPadding), (float) (screenHeight - (buttonHeight * 1.1 + (buttonHeight / 2) + buttonPadding)), 0, 0, buttonWidth, buttonHeight / 2, 1, 1, 0, 0, 0, 128, 64, false, false);
           	}
		}
    	// hasFont is set only by setFont, and font.isReady must hold before drawing text. The text
    	// waits for the loading image drawn under it.
    	if (fontLoaded && loadingLoaded && showLoadingText && hasFont && font.isReady())
    	{
       		batch.draw(loadingTexture, 0, 0, 0, 0, screenWidth, screenHeight, 1, 1, 0, 0, 0, loadingWidth, loadingHeight, false, false);
       		lineHeight = font.getCapHeight();
       		bounds = font.getFont(2).getBounds("Loading Next Level:");
			// The box is one cap height wider than the heading on each side and three cap heights
			// tall, centred, and trimmed so it ends at the screen edge.
			textX = (screenWidth - bounds.width) / 2 - lineHeight;
			textY = (screenHeight - lineHeight * 3) / 2;
			textWidth =  bounds.width + lineHeight * 2;
			if (textX + textWidth > screenWidth) textWidth = screenWidth - textX;
			textHeight = lineHeight * 3;
			if (textY + textHeight > screenHeight) textHeight = screenHeight - textY;
			progressBar.draw(batch, textX, textY, textWidth, textHeight);
        	labelX = (screenWidth - bounds.width) / 2;
        	// The heading sits 1.3 cap heights above centre and the level name 0.15 below it, each
        	// centred horizontally by its own bounds.
        	labelY = (screenHeight + lineHeight * 2.6f) / 2;
            font.getFont(2).draw(batch, "Loading Next Level:", labelX, labelY);
            // levelIndex must be a valid index into Config.levelNames, as it must for
            // Config.levelFiles.
            bounds = font.getFont(2).getBounds(Config.levelNames[levelIndex]);
        	labelX = (screenWidth - bounds.width) / 2;
        	labelY = (screenHeight - (lineHeight * 0.3f)) / 2;
            font.getFont(2).draw(batch, Config.levelNames[levelIndex], labelX, labelY);
    	}
        // Fill length scales progress over barWidth - 4; at progress 0.5 with barWidth 400 it is
        // 198 pixels, starting 3 pixels in.
        barProgress = assets.getProgress() * (barWidth - 4);
        // Bars still show while loading is unfinished, even when drawBars is off.
        if (drawBars || assets.getProgress() < 1)
        {
	    	if (barsLoaded)
	    	{
	    		batch.draw(barLeftTexture, barX, barY);
	    		// The right cap mirrors barX from the right edge, at 598 on an 800-wide screen.
	    		batch.draw(barRightTexture, screenWidth - (barX + 2), barY);
	        	batch.draw(barMiddleTexture, barX + 2, barY, 0, 0, barWidth - 2, 32, 1, 1, 0, 0, 0, 0, 32, false, false);
	    		batch.draw(barFillTexture, barX + 3, barY + 3, 0, 0, barProgress, 26, 1, 1, 0, 0, 0, 0, 26, false, false);
	    	}
	    	assets.getProgress();
        }
       	batch.end();
	}
	
	public final void dispose()
	{
		// The batch is disposed only with the manager; a later render sees the null manager and
		// init builds both again.
		if (assets != null)
		{
			assets.dispose();
			assets = null;
			batch.dispose();
		}
	}
	
	 /**
	  * With this listener set, the manager reports failed loads here, logging the file name,
	  * instead of throwing.
	  */
	 public final void error(AssetDescriptor asset, Throwable throwable)
	 {
		 Gdx.app.error("PAMR01", "PAMR02 '" + asset.fileName + "'", throwable);
	 }
}
