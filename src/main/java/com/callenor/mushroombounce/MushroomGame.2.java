package com.callenor.mushroombounce;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.callenor.mushroombounce.a.GameCallback;
import com.callenor.mushroombounce.b.StateController;
import java.util.UUID;

public final class MushroomGame implements ApplicationListener {

	private boolean musicEnabled;
	private TextField.TextFieldStyle nameFieldStyle;
	TextField nameField;
	private TextButton menuButton;
	private TextButton cancelButton;
	private IntCsvArray[] bouncers;
	private int mode = 0;
	private int axisCount;
	private boolean gameOver;
	private FontManager fonts;
	private LevelSelector levelSelector;
	private Controller[] controllers;
	private ControllerMapping[] controllerMappings;
	private PovDirection povDirection;
	private int[] buttonBindings;
	GameStage gameState;
	String[] playerNames;
	private Label nameLabel;
	private int inputInterval;
	private int bonusTotal;
	Image hudIcon;
	private Image[] views;
	private float leftDeadZone;
	private float lowerThreshold;
	Label disconnectLabel;
	Label countLabel;
	private boolean ended;
	volatile boolean gameReady;
	private Image[][] animationFrames;
	/** Which player is on which controller **/
	private short[] controllerIndexes;
	byte[] bouncerStates;
	private float bounds;
	private String deviceId;
	private SpriteBatch batch;
	LevelInfo assets;
	private int gamesPlayed;
	private int displayMode;
	private String decodedToken;
	private String[] levelNames;
	private boolean firstJoystickIsP1;
	private int bonusCount;
	private int bonusMax;
	private int colorGreen;
	private int colorBlue;
	boolean compactLayout;
	private int playerCount;
	private int lastInput;
	private long lastFrameTime2;
	private byte difficulty2;
	private boolean configChanged;
	private short activeIndex;
	private Texture background;
	String levelName;
	private int menuPage;
	boolean autoMusic;
	byte mode2;
	byte dirIndex;
	TextureRegionDrawable backgroundDrawable;
	long[] lastActionTime;
	long[] bulletTimers;
	float ppiY;
	float ppiX;
	private String licenseToken;
	MenuScreen menu;
	private boolean hasLeftPad;
	private boolean flag;
	Vector2 cursorPosition;
	boolean introPlayed;
	SoundPlayer audio;
	private Box2DDebugRenderer debugRenderer;
	private short screenHeight2;
	private short screenHeight3;
	private short halfWidth;
	private short quarterWidth;
	private SpriteFactory worldListener;
	GameBoard level;
	private Music music;
	private float cameraX;
	private float cameraStartY;
	private float cameraY;
	private boolean[][] bodyFlags;
	boolean[] buttonHeld;
	boolean[] buttonHeld2;
	boolean isReady = false;
	boolean exitRequested = false;
	boolean checking = false;
	boolean isPaused;
	boolean configOpen = false;
	boolean configOpen2 = false;
	long lastTick2;
	Image backgroundImage2;
	Table dialogTable;
	boolean dialogShown;
	boolean controlsVisible;
	boolean hideSecondary;
	boolean hasTouch;
	boolean isPlaying;
	boolean hudHidden;
	private GameCallback config;
	TextureAtlas atlas;
	TextureAtlas atlas2;
	boolean[] controllerConnected;
	String[] controllerNames;
	String[] controllerKeys;
	int controllerCount;
	int sessionCount;
	private int[] controllerTypes;
	Logger analytics;

	/**
	 * Bindings are stored as controllerKeys[n] plus a suffix. Player 1 uses _1.._4, _x, _y and
	 * _dpad and fills buttonBindings 0-5; player 2 uses _5.._8, _x2, _y2 and _dpad2 and fills
	 * 6-11. Unset buttons fall back to the mapping's A, Y, B, X, axes fall back to 0 and 1, and
	 * the dpad falls back to -1.
	 */
	public final void loadControllerBindings() {

		Preferences Prefs = Gdx.app.getPreferences("mushroombounce");

		// With no pad connected on a touch build, slot 0 gets a virtual keyboard with an Xbox
		// mapping, so the block below has keys and a mapping to read.
		if (!controllerConnected[0] && !controllerConnected[1] && controlsVisible) {
			// virtual keyboard
			controllerNames[0] = "VirtKeyboard";
			controllerKeys[0] = "VirtKeyboard";
			// player 1 mapping
			controllerMappings[0] = new ControllerMapping(ControllerType.Xbox);
			controllerCount = 1;
		}
		if (controllerConnected[0] || controlsVisible) {
			buttonBindings[0] = Prefs.getInteger(controllerKeys[0] + "_1", controllerMappings[0].buttonA);
			buttonBindings[1] = Prefs.getInteger(controllerKeys[0] + "_2", controllerMappings[0].buttonY);
			buttonBindings[2] = Prefs.getInteger(controllerKeys[0] + "_3", controllerMappings[0].buttonB);
			buttonBindings[3] = Prefs.getInteger(controllerKeys[0] + "_4", controllerMappings[0].buttonX);
			buttonBindings[4] = Prefs.getInteger(controllerKeys[0] + "_x", 0);
			buttonBindings[5] = Prefs.getInteger(controllerKeys[0] + "_y", 1);
			controllerTypes[0] = Prefs.getInteger(controllerKeys[0] + "_dpad", -1);
		}
		if (controllerConnected[1]) {
			buttonBindings[6] = Prefs.getInteger(controllerKeys[1] + "_5", controllerMappings[1].buttonA);
			buttonBindings[7] = Prefs.getInteger(controllerKeys[1] + "_6", controllerMappings[1].buttonY);
			buttonBindings[8] = Prefs.getInteger(controllerKeys[1] + "_7", controllerMappings[1].buttonB);
			buttonBindings[9] = Prefs.getInteger(controllerKeys[1] + "_8", controllerMappings[1].buttonX);
			buttonBindings[10] = Prefs.getInteger(controllerKeys[1] + "_x2", 0);
			buttonBindings[11] = Prefs.getInteger(controllerKeys[1] + "_y2", 1);
			controllerTypes[1] = Prefs.getInteger(controllerKeys[1] + "_dpad2", -1);
		}
	}

	@Override
	public final void create() {

		hideSecondary = Settings.compact;

		if (hideSecondary) {
			inputInterval *= 25;
		} else {
			inputInterval *= 10;
		}

		// Compact builds use a wider stick dead zone (±0.31 instead of ±0.25) and 6 axes instead
		// of 8.
		if (!hideSecondary) {
			leftDeadZone = 0.25F;
			lowerThreshold = -0.25F;
			axisCount = 8;
		} else {
			leftDeadZone = 0.31F;
			lowerThreshold = -0.31F;
			axisCount = 6;
		}

		Preferences prefs1 = Gdx.app.getPreferences("mushroombounce");
		// The default id is two random UUIDs with dashes removed, cut to the first 32 hex
		// characters; it is used only when "o" is not stored.
		deviceId = prefs1.getString("o", (UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")).substring(0, 32));
		levelSelector.setLevel(prefs1.getInteger("c", 1));
		gameReady = prefs1.getBoolean("a", false);
		musicEnabled = prefs1.getBoolean("b", false);
		introPlayed = prefs1.getBoolean("d", true);
		autoMusic = prefs1.getBoolean("e", true);
		difficulty2 = (byte) prefs1.getInteger("f", 0);
		sessionCount = prefs1.getInteger("j", 0);
		gamesPlayed = prefs1.getInteger("k", 0);
		firstJoystickIsP1 = prefs1.getBoolean("l", true);
		bouncerStates[0] = (byte) prefs1.getInteger("s", 1);
		bouncerStates[1] = (byte) prefs1.getInteger("t", 1);
		// config display mode
		displayMode = prefs1.getInteger("g", 1);

		// The display mode packs two flags: bit 0 sets hasLeftPad and bit 1 sets flag. Values
		// outside 0-3 leave both fields unchanged.
		switch (displayMode) {
		case 0:
			hasLeftPad = false;
			flag = false;
			break;
		case 1:
			hasLeftPad = true;
			flag = false;
			break;
		case 2:
			hasLeftPad = false;
			flag = true;
			break;
		case 3:
			hasLeftPad = true;
			flag = true;
			break;
		}

		Logger.verbose = musicEnabled;
		// This must come before the "h" read below, which uses controlsVisible as its default, and
		// before loadControllerBindings.
		controlsVisible = (Gdx.app.getType() != Application.ApplicationType.Desktop);

		playerCount = 2;
		if (hideSecondary) {
			playerCount = 2;
		}
		hasTouch = prefs1.getBoolean("h", controlsVisible);
		configChanged = prefs1.getBoolean("i", true);
		playerNames[0] = prefs1.getString("m", playerNames[0]);
		playerNames[1] = prefs1.getString("n", playerNames[1]);

		// token holds "deviceId,random,menuPage", stored encoded
		licenseToken = encodeHex(deviceId + ',' + UUID.randomUUID().toString().replace("-", "") + ',' + String.valueOf(menuPage));
		// The token built above is only the default; a stored "p" value wins, so the new random
		// part and the current menuPage are used only when nothing is stored.
		licenseToken = prefs1.getString("p", licenseToken);
		decodedToken = decodeHex(licenseToken);
		levelNames = decodedToken.split(",");
		// check for tampered token data
		if (levelNames.length != 3) {
			analytics.logFormat("PIR01A");
			Gdx.app.exit();
		}
		// token must match the stored device id
		if (!levelNames[0].equals(deviceId)) {
			analytics.logFormat("PIR01B");
			Gdx.app.exit();
		}
		// Integer.parseInt throws NumberFormatException if the third token field is not a whole
		// number after trimming.
		menuPage = Integer.parseInt(levelNames[2].trim());
		levelSelector.setDifficulty(menuPage);
		// On compact builds, menu page 1 is raised to 3 before the selector uses it.
		if (menuPage == 1 && hideSecondary) {
			menuPage = 3;
			levelSelector.setDifficulty(menuPage);
		}

		mode = 0;
		if (hideSecondary) {
			mode = 4;
		}

		gamesPlayed++;

		sendScoreRequest();
		// Each bouncer's data is stored hex-encoded under "q" and "r"; the decoded text is parsed
		// as CSV.
		decodedToken = prefs1.getString("q", "2b843e2b7489adf42f5478b451758cc1244d2489c45fa182c7af383b9394b4e980b14579b7a31eaac4985adab36aa67a6000a5ccfe8a122ac38fb76c2a1a02cf");
		decodedToken = decodeHex(decodedToken);
		bouncers[0].fromCsv(decodedToken);
		decodedToken = prefs1.getString("r", "2b843e2b7489adf42f5478b451758cc1244d2489c45fa182c7af383b9394b4e980b14579b7a31eaac4985adab36aa67a6000a5ccfe8a122ac38fb76c2a1a02cf");
		decodedToken = decodeHex(decodedToken);
		bouncers[1].fromCsv(decodedToken);
		if (firstJoystickIsP1) {
			controllerIndexes[0] = 0;
			controllerIndexes[1] = 1;
		} else {
			// swap controller index for first player
			controllerIndexes[0] = 1;
			controllerIndexes[1] = 0;
		}

		// loadControllerBindings reads controllerConnected, controllerKeys and controllerMappings,
		// so it runs after pollControllers.
		pollControllers();
		loadControllerBindings();

		analytics.logFormat("AAA2");

		// -1 means the screen size has not been captured yet. Note that screenHeight2 holds the
		// width. For example, a width of 1280 gives halfWidth 640 and quarterWidth 320.
		if (screenHeight2 == -1) {
			screenHeight2 = (short) Gdx.graphics.getWidth();
			screenHeight3 = (short) Gdx.graphics.getHeight();
			halfWidth = (short) (screenHeight2 / 2);
			quarterWidth = (short) (halfWidth / 2);
		}

		gameState = new GameStage(screenHeight2, screenHeight3, batch);

		initRenderer();

		gameState.setGame(assets);
		assets.setShowHints(levelSelector.getDifficulty() == 2);

		assets.setMode(mode);

		Gdx.input.setInputProcessor(gameState);

		background = new Texture(Gdx.files.internal("data/images/blank.png"));
		TextureRegion region1 = new TextureRegion(background);
		region1.setRegion(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		backgroundImage2 = new Image(region1);
		gameState.addActor(backgroundImage2);
		backgroundImage2.addListener(new CheckClickListener(this));

		Services.setPlatformInterface(new StateController());
		Services.start();
		StateController.initialize();
	}

	private void initScene() {
		ppiY = Gdx.graphics.getPpiY();
		ppiX = Gdx.graphics.getPpiX();

		isPlaying = false;
		worldListener = new SpriteFactory();
		debugRenderer = new Box2DDebugRenderer();
		// 0x4B0 is 1200, the maximum number of sprites per batch flush.
		batch = new SpriteBatch(0x4B0);

		audio = new SoundPlayer(assets);

		fonts = new FontManager(assets);
		assets.setFont(fonts);

		cameraY = cameraStartY;
		fonts.setSize(cameraX, cameraY);
		// scale relative to a 720 px wide screen
		bounds = Gdx.graphics.getWidth() / 720F;

		if (bounds < 1.125F) {
			bounds = 1.125F;
		}

		audio.loadSounds();

		analytics.logFormat("SF: %s", String.valueOf(bounds));

		Skin skin = new Skin(Gdx.files.internal("data/images/uiskin.json"));
		// Each atlas is assigned only if the asset manager has already loaded it; otherwise the
		// field keeps its previous value.
		if (assets.assets.isLoaded("data/images/graphics1pack.txt")) {
			atlas = ((TextureAtlas) this.assets.assets.get("data/images/graphics1pack.txt", TextureAtlas.class));
		}
		if (assets.assets.isLoaded("data/images/graphics2pack.txt")) {
			atlas2 = ((TextureAtlas) this.assets.assets.get("data/images/graphics2pack.txt", TextureAtlas.class));
		}

		// highlight color: white, or blue on narrow screens
		bonusMax = 0xFF;
		colorGreen = 0xFF;
		colorBlue = 0xFF;
		if (screenHeight2 < 720) {
			bonusMax = 0;
			colorGreen = 0x49;
			colorBlue = 0xFF;
		}

		menu = new MenuScreen(atlas2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), "newmenu", 113, "gem_white", bonusMax, colorGreen, colorBlue);

		menu.setOpacity(bounds);
		menu.setSpriteBatch(batch);

		if (compactLayout) {
			menu.setSubCursorHidden(false);
		} else {
			menu.setSubCursorHidden(controlsVisible);
		}

		menu.setCanScroll(controlsVisible);

		fonts.setAtlas(atlas);
		fonts.load();

		if (menu != null) {
			menu.setStyleSource(fonts);
			menu.setListener(audio);
		}

		menu.handleKeys();

		String nameBoxStr = new String(playerNames[0]);

		// initialize the textfield.  attach listener to capture 'enter' key
		nameFieldStyle = new TextField.TextFieldStyle();
		nameFieldStyle.fontColor = new Color(1f, 1f, 1f, 1f);

		nameField = new TextField(nameBoxStr, skin);
		nameField.setFillParent(false);
		nameField.setVisible(false);
		nameField.setDisabled(true);
		nameField.setSize(190, 34);
		nameField.setWidth(190);
		nameField.setCursorPosition(nameField.getText().length());
		nameField.setTextFieldListener(new TextFieldEnterListener(this));

		nameLabel = new Label("Enter new name:", skin);
		// The label is black only on screens wider than 720, so at exactly 720 it stays white.
		if (screenHeight2 > 720) {
			nameLabel.setColor(0f, 0f, 0f, 1f);
		} else {
			nameLabel.setColor(1f, 1f, 1f, 1f);
		}
		nameLabel.setVisible(false);

		BitmapFont.TextBounds textBounds = new BitmapFont.TextBounds();
		textBounds = nameLabel.getTextBounds();

		dialogTable = new Table();
		dialogTable.setSize(420f, 90f);
		dialogTable.align(Align.center);
		// screenHeight3 / 2 is integer division. For example, a height of 1280 gives 640 - 128 =
		// 512.
		dialogTable.setY((float) (screenHeight3 / 2) - screenHeight3 * 0.10f);

		skin.getRegion("default-slider-knob");
		skin.getRegion("default-slider-knob");
		skin.getFont("default-font");

		menuButton = new TextButton("OK", skin);
		menuButton.setVisible(false);
		menuButton.setWidth(110);
		menuButton.addListener(new TextFieldConfirmListener(this));

		cancelButton = new TextButton("Cancel", skin);
		cancelButton.setVisible(false);
		cancelButton.setWidth(110);
		cancelButton.addListener(new TextFieldCancelListener(this));

		dialogTable.add(nameLabel).padLeft((screenHeight2 - textBounds.width) / 2f - 78);
		dialogTable.row();
		// (screenHeight2 - 420) / 2 is integer division. For example, a width of 1280 gives 430 -
		// 40 = 390.
		dialogTable.add(nameField).width(190).padLeft((screenHeight2 - 420) / 2 - 40).padBottom(5).padRight(0);
		dialogTable.add(menuButton).width(110).padLeft(-40);
		dialogTable.add(cancelButton).width(110).padLeft(5);
		dialogTable.row();
		dialogTable.pack();

		menu.stage.addActor(dialogTable);
		dialogShown = true;
	}

	/**
	 * Acts only when the cell at activeIndex is active and not jumping. Bullet mode and input flag
	 * 5 are on only for the single applyInput call, and the bullet timer for index restarts.
	 */
	public final void launchBody(int index) {
		if (!level.cells[activeIndex].jumping) {
			if (level.cells[activeIndex].active) {
				level.cells[index].startPath((byte) 0, (short) 0);
				bodyFlags[index][5] = true;
				level.cells[index].body.setBullet(true);
				level.cells[index].applyInput(5, bodyFlags[index]);
				level.cells[index].body.setBullet(false);
				bodyFlags[index][5] = false;
				bulletTimers[index] = 0;
			}
		}
	}

	/**
	 * Hiding calls setPaused(false) only when hudHidden is set. Showing calls setPaused(true) and
	 * setHudVisible2(false) only when hudHidden is clear.
	 */
	public final void setHudVisible(boolean visible) {
		if (!visible) {
			hudIcon.setVisible(false);
			disconnectLabel.setVisible(false);
			countLabel.setVisible(false);
			if (hudHidden) {
				setPaused(!hudHidden);
			}
			return;
		} else if (visible) {
			hudIcon.setVisible(true);
			disconnectLabel.setVisible(true);
			countLabel.setVisible(true);

			if (!hudHidden) {
				setPaused(!hudHidden);
				setHudVisible2(false);
			}
		}
	}

	/**
	 * playerId is 1-based on entry and 0-based after the decrement, including for launchBody.
	 * Frames cycle 1..10, skipping 5 when there is no gateA, and advance at most once per duration
	 * ms. For example, with no gate, 4 goes to 6 and 10 goes to 1.
	 */
	public final void advanceFrame(int playerId, int duration) {
		playerId--;
		if (System.currentTimeMillis() > lastActionTime[playerId] + duration) {
			bonusCount = bouncerStates[playerId];
			animationFrames[playerId][bouncerStates[playerId]].setVisible(false);
			bouncerStates[playerId]++;
			// frame 5 is skipped when there is no gate
			if (bouncerStates[playerId] == 5) {
				if (level.gateA == null) {
					bouncerStates[playerId]++;
				}
			}
			// wrap around after the last frame
			if (bouncerStates[playerId] > 10) {
				bouncerStates[playerId] = 1;
			}
			animationFrames[playerId][bouncerStates[playerId]].setVisible(true);
			animationFrames[playerId][bouncerStates[playerId]].setColor(1, 1, 1, 1);
			// save last frame update time
			lastActionTime[playerId] = System.currentTimeMillis();

			// bonusCount holds the frame being left, so leaving frame 2 launches the body.
			if (bonusCount == 2) {
				launchBody(playerId);
			}
		}
	}

	/**
	 * This is the reverse of advanceFrame, for player 0 only, on a fixed 300 ms timer. For
	 * example, with no gate, 6 goes to 4, and 1 goes to 10.
	 */
	private void stepBackFrame() {
		// check for frame advance timer
			if (System.currentTimeMillis() > lastFrameTime2 + 300) {
				bonusCount = bouncerStates[0];
				animationFrames[0][bouncerStates[0]].setVisible(false);
				bouncerStates[0]--;

				if (bouncerStates[0] == 5) {
					if (level.gateA == null) {
						bouncerStates[0]--;
					}
				}
				if (bouncerStates[0] <= 0) {
					bouncerStates[0] = 10;
				}
				animationFrames[0][bouncerStates[0]].setVisible(true);
				animationFrames[0][bouncerStates[0]].setColor(1, 1, 1, 1);
				lastFrameTime2 = System.currentTimeMillis();
				// Sharing the timestamp makes advanceFrame for player 1 wait after a backward
				// step.
				lastActionTime[0] = lastFrameTime2;
				if (bonusCount == 2) {
					launchBody(0);
				}
			}
		}

	public final void pauseMusic() {
		if (isMusicPlaying()) {
			music.pause();
		}
	}

	private void stopMusic() {
		if (isMusicPlaying()) {
			music.stop();
		}
	}

	private boolean isMusicPlaying() {
		if (music != null && music.isPlaying()) {
			return true;
		}
		return false;
	}

	public final void updateMusic() {
		if (ended || gameOver) {
			return;
		}
		// Overrides are checked in order, so the level 55 rule wins over the world rules.
		if (autoMusic) {
			dirIndex = (byte) Config.trackTable[levelSelector.getWorld()];
			// manually assigned tracks
			if (levelSelector.getWorld() == 4 && levelSelector.getStage() < 4) {
				dirIndex = 20;
			}
			if (levelSelector.getWorld() == 21 && levelSelector.getStage() == 1) {
				dirIndex = 3;
			}
			if (levelSelector.getLevel() == 55) {
				dirIndex = 5;
			}
			playTrack(dirIndex);
		}
	}

	private void playTrack(int track) {
		if (ended || gameOver) {
			return;
		}

		// mode2 stores the track as a byte, so this match only works for track numbers from 0 to
		// 127.
		if (track == mode2) {
			if (!isMusicPlaying()) {
				analytics.logFormat("LAPM01 %s", String.valueOf(track));
				if (music != null) {
					music.play();
				}
			}
		} else {

			// The previous Music must be stopped and disposed before it is replaced, or its native
			// audio resources stay allocated.
			stopMusic();
			if (music != null) {
				music.dispose();
			}
			// Tracks load from data/sound/<track>.ogg; for example, track 20 loads
			// data/sound/20.ogg.
			music = Gdx.audio.newMusic(Gdx.files.internal("data/sound/" + track + ".ogg"));
			mode2 = (byte) track;
			if (music != null) {
				music.setLooping(true);
				music.setVolume(0.75f);
				music.play();
			}
		}
	}

	// start the menu music if enabled
	private void playMenuTrack() {
		if (gameOver) {
			return;
		}
		if (autoMusic) {
			playTrack(0);
		}
	}

	/**
	 * Only player 1's timer is reset.
	 */
	public final void resetIdleTimer() {
		lastActionTime[0] = System.currentTimeMillis();
	}

	// move any bouncer off frame 5 when there is no gate
	private void advanceIdleFrames() {
		// The lastInput field serves as the loop index, so it holds 2 after this loop.
		for (lastInput = 0; lastInput < 2; lastInput++) {
			if (bouncerStates[lastInput] == 5 && level.gateA == null) {
				animationFrames[lastInput][bouncerStates[lastInput]].setVisible(false);
				bouncerStates[lastInput]++;
				// wrap around after the last frame
				if (bouncerStates[lastInput] > 10) {
					bouncerStates[lastInput] = 1;
				}
				animationFrames[lastInput][bouncerStates[lastInput]].setVisible(true);
				animationFrames[lastInput][bouncerStates[lastInput]].setColor(1, 1, 1, 1);
			}
		}
	}
}
