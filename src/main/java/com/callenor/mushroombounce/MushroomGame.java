package com.callenor.mushroombounce;

import com.badlogic.gdx.utils.viewport.StretchViewport;
import box2dLight.ConeLight;
import box2dLight.RayHandler;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.callenor.mushroombounce.a.GameCallback;

import java.util.Iterator;
import java.util.UUID;

public final class MushroomGame implements ApplicationListener {
	private static final String[] DEFAULT_SCORES = {"100"};
	private static final int[] PLAYER_COLORS = {4, 2, 8, 4};
	private boolean debugDraw = false;
	private boolean firstLaunch;
	private Filter collisionFilter;
	private ScoreTable scoreTable;
	private TextField.TextFieldStyle nameFieldStyle;
	TextField nameField;
	private TextButton okButton;
	private TextButton cancelButton;
	boolean nameEntered;
	private Achievements achievements;
	private PlayerProfile[] players;
	private int selectedLevel = 0;
	private FPSLogger fpsLogger;
	private int frameCount;
	private int tickCount;
	private boolean assetsLoaded;
	private boolean levelLoaded;
	private static ScoreCipher cipher;
	private MenuLayout menuLayout;
	private ProfileStore profileStore;
	private Controller[] controllers;
	private ControllerMapping[] controllerMappings;
	private PovDirection povDirection;
	private int[] keyBindings;
	GameStage gameStage;
	private long lastSubmitTime;
	private String statusText;
	private boolean waitingForServer;
	private Stage uiStage;
	private int uiState;
	private long menuTimer;
	private float menuFade;
	private boolean menuVisible;
	private int menuSelection;
	private int menuItemCount;
	private int menuPage;
	private int lastMenuSelection;
	private int optionIndex;
	private int optionCount;
	private int bindingPlayer;
	private int bindingStep;
	private int bindingController;
	private float titleScale;
	String[] playerNames;
	private Label titleLabel;
	private Label infoLabel;
	private Label statusLabel;
	boolean scoreSubmitted;
	private int startDelay;
	private int roundDuration;
	private int roundCount;
	private int[] topScores;
	private ScoreResponseListener responseListener;
	private String serverMessage;
	private int menuOffsetX;
	private int menuOffsetY;
	Image[] playerIcons;
	Image leftButton;
	Image rightButton;
	private Image pauseButton;
	private Image backButton;
	Image logoImage;
	private Image[] lifeIcons;
	private Label[] scoreLabels;
	private Image cursorImage;
	private float cursorX;
	private float cursorY;
	private Label timeLabel;
	private Label levelLabel;
	Label messageLabel;
	Label hintLabel;
	private Image fadeImage;
	private boolean scoreSent;
	private boolean scoresLoaded;
	private float elapsedTime;
	private int levelCount;
	private int currentLevel;
	private int unlockedLevel;
	volatile boolean gameReady;
	private int lives;
	private boolean levelComplete;
	private Image[][] levelIcons;
	private short[] controllerStates;
	byte[] playerMultipliers;
	private float cameraX;
	private float cameraY;
	private float cameraZoom;
	String playerId;
	private String sessionId;
	private long sessionStart;
	private long lastSyncTime;
	private int syncCount;
	private long lastScoreTime;
	private Background background;
	private SpriteBatch batch;
	ScoreBoard scoreBoard;
	private long scoreBoardTime;
	private int finalScore;
	private int highScore;
	private String highScoreName;
	private String[] highScoreNames;
	int initIndex;
	private int fontSize;
	private boolean showFps;
	private boolean showDebug;
	boolean levelSelectOpen;
	private int touchX;
	private int touchY;
	private int dragX;
	private int dragY;
	int activePlayer;
	boolean paused;
	private int maxPlayers;
	private int playerCount;
	private float scrollX;
	private float scrollY;
	private int bounceCount;
	private boolean shaking;
	private boolean exiting;
	private boolean scoreBoardOpen;
	private long shakeStart;
	private long exitStart;
	private byte[] cipherBuffer;
	Stopwatch levelTimer;
	private Stopwatch roundTimer;
	private Stopwatch pauseTimer;
	private Fixture footFixture;
	private Fixture headFixture;
	private short contactCategory;
	private short contactMask;
	private byte contactType;
	private boolean controllersConfigured;
	private boolean leftPressed;
	private boolean rightPressed;
	private byte lastDirection;
	private short jumpPower;
	private long lastJumpTime;
	private boolean onGround;
	private int comboCount;
	private Texture backgroundTexture;
	String serverResponse;
	private FontSet fonts;
	public StringBuilder textBuilder;
	private long frameStart;
	private long frameEnd;
	private int frameDelta;
	private int gameMode;
	private short modeFlags;
	String levelName;
	private Label.LabelStyle smallLabelStyle;
	private Label.LabelStyle largeLabelStyle;
	private BitmapFont.TextBounds textBounds;
	boolean highQuality;
	byte selectedController;
	byte selectedButton;
	private Vector2 tempVector;
	private Vector2 touchVector;
	private Vector2 velocity;
	private TouchInput touchInput;
	TextureRegionDrawable knobDrawable;
	TextureRegionDrawable backgroundDrawable;
	float knobOffsetX;
	float knobOffsetY;
	float padCenterX;
	float padCenterY;
	private int coinCount;
	private int bonusCount;
	private int starCount;
	private boolean levelStarted;
	private short spawnX;
	private short spawnY;
	long[] lastBounceTime;
	private long pauseStart;
	private long pausedDuration;
	private long levelStartTime;
	private long levelEndTime;
	private Touchpad touchpad;
	long[] lastActionTime;
	long lastUpdateTime;
	private long lastInputTime;
	float accelX;
	float accelY;
	long[] controllerTimes;
	private String statusMessage;
	public AssetStore assets;
	HudOverlay hud;
	private HudOverlay menuHud;
	TiledMapTileLayer mapLayer;
	private boolean mapLoaded;
	private int mapWidth;
	private boolean cameraLocked;
	private boolean cameraFollow;
	Vector2 spawnPoint;
	private float cameraTargetX;
	private float cameraTargetY;
	private float cameraSpeed;
	boolean lightsEnabled;
	private int[] playerScores;
	private long[] flashStart;
	private long[] scoreChangeTime;
	private int flashLevel;
	private float worldWidth;
	private float worldHeight;
	private float tileSize;
	private float viewWidth;
	private float viewHeight;
	SoundBank sounds;
	private World world;
	private Box2DDebugRenderer debugRenderer;
	private short player1Controller;
	private short player2Controller;
	private short halfWidth;
	private short quarterWidth;
	private GameCamera camera;
	LevelData level;
	private Music music;
	private int screenWidth;
	private int screenHeight;
	private float buttonWidth;
	private float buttonHeight;
	private float buttonSpacing;
	private boolean[][] playerButtons;
	boolean[] buttonStates;
	boolean[] controllerActive;
	boolean leftDown = false;
	boolean rightDown = false;
	boolean jumpDown = false;
	boolean gameOver;
	boolean levelOver = false;
	boolean restartRequested = false;
	int restartCount = 0;
	private long lastBlinkTime = 0L;
	private int blinkCount = 0;
	int scoreDelta = 0;
	float scoreScale = 0.0F;
	int scoreStep = 0;
	Body playerBody;
	Body secondPlayerBody;
	long startTime;
	long endTime;
	Image overlayImage;
	Table hudTable;
	boolean jumpQueued;
	boolean bounceQueued;
	boolean touchControls;
	boolean desktopMode;
	boolean musicEnabled;
	boolean playing;
	boolean demoMode;
	private GameCallback callback;
	TextureAtlas gameAtlas;
	TextureAtlas uiAtlas;
	RayHandler rayHandler;
	ConeLight[] coneLights;
	boolean[] controllerConnected;
	String[] controllerNames;
	String[] controllerIds;
	int connectedControllers;
	int maxControllers;
	int bindingButton;
	int bindingAxis;
	int bindingValue;
	private int lightCount;
	private int lightIndex;
	private int lightColor;
	private int lightX;
	private int lightY;
	private boolean lightsReady;
	private int[] controllerPlayers;
	int lastKey;
	GameLog log;
	private String[] bindingPrompts = {"Press ACTION btn", "Press CANCEL btn", "Press AUX button", "Press PAUSE button",
			"Press LEFT or RIGHT", "Press UP or DOWN", "Press ACTION btn", "Press CANCEL btn", "Press AUX button",
			"Press PAUSE button", "Press LEFT or RIGHT", "Press UP or DOWN"};
	protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public MushroomGame(GameCallback callback) {
		this.callback = callback;
		initDefaults();
		GameLog.log("AAA1 %s, t %s", "Desktop 1.3.1", String.valueOf(gameMode));
		this.responseListener = new ScoreResponseListener();
		this.fpsLogger = new FPSLogger();
		this.levelTimer = new Stopwatch();
		this.roundTimer = new Stopwatch();
		this.pauseTimer = new Stopwatch();
		this.statusMessage = new String();
		this.serverMessage = new String();
		this.tempVector = new Vector2();
		this.touchVector = new Vector2();
		this.velocity = new Vector2();
		this.textBuilder = new StringBuilder(200);
		this.scoreTable = new ScoreTable();
		this.lastScoreTime = 0L;
		this.playerIcons = new Image[2];
		this.collisionFilter = new Filter();
		this.touchInput = new TouchInput();
		this.touchInput.reset();
		this.startDelay = 490;
		this.roundDuration = 6000;
		this.nameEntered = false;
		this.bounceCount = 0;
		this.firstLaunch = true;
		this.showDebug = false;
		this.levelSelectOpen = false;
		this.scoreSubmitted = false;
		this.serverResponse = new String();
		this.statusText = new String();
		this.playing = false;
		this.playerButtons = new boolean[2][6];
		this.buttonStates = new boolean[6];
		this.controllerActive = new boolean[5];
		this.controllerTimes = new long[5];
		this.playerScores = new int[2];
		this.flashStart = new long[2];
		this.scoreChangeTime = new long[2];
		this.lastBounceTime = new long[2];
		this.playerMultipliers = new byte[2];
		this.lastActionTime = new long[2];
		this.menuTimer = 0L;
		this.leftPressed = false;
		this.rightPressed = false;
		this.exiting = false;
		this.selectedController = -1;
		this.lastBounceTime[0] = 0L;
		this.lastBounceTime[1] = 0L;
		this.lastActionTime[0] = 0L;
		this.lastActionTime[1] = 0L;
		this.levelStartTime = 0L;
		this.elapsedTime = 0.0F;
		this.coneLights = new ConeLight[5];
		this.spawnPoint = new Vector2();
		this.jumpQueued = false;
		this.bounceQueued = false;
		this.playerMultipliers[0] = 1;
		this.playerMultipliers[1] = 1;
		this.shakeStart = 0L;
		this.coinCount = 0;
		this.bonusCount = 0;
		this.playerScores[0] = 0;
		this.playerScores[1] = 0;
		this.flashStart[0] = 0L;
		this.flashStart[1] = 0L;
		this.scoreChangeTime[0] = 0L;
		this.scoreChangeTime[1] = 0L;
		this.starCount = 0;
		this.levelEndTime = 0L;
		this.levelComplete = false;
		this.comboCount = 0;
		this.lastInputTime = 0L;
		this.lightCount = 0;
		this.shaking = false;
		this.roundCount = 0;
		Globals.setCallback(callback);
		Globals.setGame(this);
	}

	private void initDefaults() {
		levelCount = 8;
		lastMenuSelection = -1;
		gameReady = false;
		maxPlayers = 2;
		keyBindings = new int[12];
		playerId = new String();
		controllerPlayers = new int[5];
		controllerConnected = new boolean[5];
		controllerNames = new String[5];
		controllerIds = new String[5];
		playerNames = new String[2];
		controllerMappings = new ControllerMapping[5];
		controllers = new Controller[5];
		controllerStates = new short[5];
		scoresLoaded = false;
		levelStarted = false;
		paused = false;
		topScores = new int[3];
		topScores[0] = -1;
		topScores[1] = -1;
		topScores[2] = -1;
		players = new PlayerProfile[2];
		players[0] = new PlayerProfile();
		players[1] = new PlayerProfile();
		playerNames[0] = new String("Player 1");
		playerNames[1] = new String("Player 2");
		initIndex = 0;
		while (initIndex < 5) {
			controllerConnected[initIndex] = false;
			controllerNames[initIndex] = new String();
			controllerIds[initIndex] = new String();
			initIndex++;
		}
		gameMode = 0;
		lightsReady = false;
		demoMode = false;
		gameOver = false;
		lastSubmitTime = 0L;
		lastSyncTime = 0L;
		fontSize = 18;
		scoreSent = false;
		profileStore = new ProfileStore();
		profileStore.setProfile(players[0]);
		log = new GameLog();
		cipher = new ScoreCipher();
		player1Controller = -1;
		player2Controller = -1;
		lives = 3;
		desktopMode = false;
		assetsLoaded = false;
		levelLoaded = false;
		menuVisible = false;
		waitingForServer = false;
		scoreBoardOpen = false;
		gameReady = false;
		maxPlayers = 2;
		keyBindings = new int[12];
		playerId = new String();
		controllerPlayers = new int[5];
		controllerConnected = new boolean[5];
		controllerNames = new String[5];
		controllerIds = new String[5];
		controllerMappings = new ControllerMapping[5];
		controllers = new Controller[5];
		controllerStates = new short[5];
		playerNames = new String[2];
		players = new PlayerProfile[2];
		levelStarted = false;
		paused = false;
		players[0] = new PlayerProfile();
		players[1] = new PlayerProfile();
		playerNames[0] = new String("Player 1");
		playerNames[1] = new String("Player 2");
		initIndex = 0;
		while (initIndex < 5) {
			controllerConnected[initIndex] = false;
			controllerNames[initIndex] = new String();
			controllerIds[initIndex] = new String();
			initIndex++;
		}
		lightsReady = false;
		demoMode = false;
		gameOver = false;
		lastSubmitTime = 0L;
		lastSyncTime = 0L;
		fontSize = 18;
		scoreSent = false;
		scoresLoaded = false;
		profileStore = new ProfileStore();
		profileStore.setProfile(players[0]);
	}

	public final void resize(int width, int height) {
		if (gameStage != null) {
			gameStage.setViewport(new StretchViewport(width, height));
			gameStage.getViewport().update(width, height, false);
		}
		this.screenWidth = width;
		this.screenHeight = height;
		this.buttonWidth = this.screenWidth / 10.0F;
		this.buttonHeight = this.screenHeight / 8.0F;
		if (this.screenWidth < 720) {
			this.buttonHeight = this.screenHeight / 7.5F;
		}
		this.screenWidth = width;
		this.screenHeight = height;
		halfWidth = (short) (width / 2);
		quarterWidth = (short) (halfWidth / 2);
		buttonWidth = width / 10.0F;
		buttonHeight = height / 8.0F;
		// small screens get slightly taller buttons
		if (width < 720) {
			buttonHeight = height / 7.5F;
		}
		if (menuLayout != null) {
			menuLayout.updateLayout();
		}
	}

	private void createScoreBoard() {
		scoreBoard = new ScoreBoard(batch, "Desktop 1.3.1", desktopMode, profileStore.getPlayerName(), profileStore.getPlayerKey());
		scoreBoard.setOnline(false);
		gameStage.screenMode = 2;
	}

	private void setPaused(boolean paused) {
		if (paused == this.paused) {
			if (leftButton != null) {
				if (!desktopMode) {
					leftButton.setVisible(!this.paused);
					rightButton.setVisible(!this.paused);
					return;
				}
				leftButton.setVisible(false);
				rightButton.setVisible(false);
			}
			return;
		}
		if (!paused) {
			if (hud != null) {
				hud.setPaused(false);
				hud.setControlsVisible(touchControls);
			}
			if (playing) {
				sounds.play((byte) 3);
				setInputEnabled(true);
				if (leftButton != null) {
					if (!desktopMode) {
						leftButton.setVisible(touchControls);
						rightButton.setVisible(touchControls);
					} else {
						leftButton.setVisible(false);
						rightButton.setVisible(false);
					}
				}
			}
		} else if (paused) {
			if (hud != null) {
				hud.setPaused(true);
				hud.setControlsVisible(false);
			}
			if (playing) {
				setInputEnabled(false);
			}
			sounds.play((byte) 3);
			if (leftButton != null) {
				leftButton.setVisible(false);
				rightButton.setVisible(false);
			}
		}
		this.paused = paused;
	}

	public final void detectControllers() {
		GameLog.log(new StringBuilder("CTR1: ").append(Controllers.getControllers().size).toString());
		int i = 0;
		connectedControllers = 0;
		for (Iterator iterator = Controllers.getControllers().iterator(); iterator.hasNext();) {
			Controller controller = (Controller) iterator.next();
			controllerConnected[i] = true;
			controllerNames[i] = controller.getName().toLowerCase();
			controllerNames[i] = controllerNames[i].replace('/', '-');
			controllerIds[i] = controllerNames[i];
			controllerIds[i] = controllerIds[i].replaceAll("\\s+", "");
			if (controllerIds[i].length() > 15) {
				controllerIds[i] = controllerIds[i].substring(0, 15);
			}
			controllers[i] = controller;
			// pick a button layout from the controller's name
			if (controllerNames[i].indexOf("sfc") != -1) {
				controllerMappings[i] = new ControllerMapping(ControllerType.SNES);
			} else if (controllerNames[i].indexOf("x-box") != -1) {
				controllerMappings[i] = new ControllerMapping(ControllerType.Xbox);
			} else if (controllerNames[i].indexOf("dual") != -1) {
				controllerMappings[i] = new ControllerMapping(ControllerType.Xbox);
			} else if (controllerNames[i].indexOf("ouya") != -1) {
				controllerMappings[i] = new ControllerMapping(ControllerType.Ouya);
			} else {
				controllerMappings[i] = new ControllerMapping(ControllerType.Xbox);
			}
			connectedControllers = i + 1;
			controllers[i].addListener(new ControllerInputListener(this));
			i++;
		}
		if (Controllers.getControllers().size == 0) {
			GameLog.log("JY01");
		}
		GameLog.log("JY02: %s", String.valueOf(connectedControllers));
		if (connectedControllers > maxControllers) {
			maxControllers = connectedControllers;
			controllersConfigured = false;
		}
	}

	// encrypts the text and returns it as lowercase hex
	private String encryptToHex(String text) {
		this.cipherBuffer = null;
		try {
			this.cipherBuffer = cipher.encrypt(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] data;
		char[] hex = new char[(data = this.cipherBuffer).length * 2];
		for (int i = 0; i < data.length; i++) {
			int value = data[i] & 0xff;
			hex[i * 2] = HEX_DIGITS[value >>> 4];
			hex[i * 2 + 1] = HEX_DIGITS[value & 0xf];
		}
		return new String(hex);
	}

	// parses hex text and decrypts it
	private String decryptFromHex(String hex) {
		String padded = hex;
		int length;
		if ((length = hex.length()) % 2 == 1) {
			padded = new StringBuilder("0").append(padded).toString();
			length++;
		}
		byte[] bytes = new byte[length / 2];
		for (int i = 0; i < padded.length(); i += 2) {
			int value = Integer.parseInt(padded.substring(i, i + 2), 16);
			bytes[i / 2] = (byte) (value & 0xff);
		}
		cipherBuffer = bytes;
		try {
			cipherBuffer = cipher.decrypt(cipherBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(cipherBuffer);
	}

	private void handleCommand(String command) {
		if (!command.contentEquals("A")) {
			if (command.contentEquals("B")) {
				scoreBoard.show();
				scoreBoardOpen = true;
				return;
			}
			if (command.contentEquals("C")) {
				GameLog.log("VPMFB01");
				if (touchControls) {
					if (desktopMode) {
						gameMode = 3;
					} else {
						gameMode = 1;
					}
				} else {
					gameMode = 0;
				}
				sessionId = new StringBuilder(String.valueOf(UUID.randomUUID().toString().replace("-", "")))
						.append(UUID.randomUUID().toString().replace("-", "")).toString().substring(0, 32);
				scoreBoard.setVersusMode(gameMode == 2);
				scoreBoard.setLevel(selectedLevel);
				profileStore.setGameMode(gameMode);
				startSession();
			}
		}
	}

	private void submitScore() {
		new String();
		String payload = encryptToHex(new StringBuilder(String.valueOf(UUID.randomUUID().toString().replace("-", ""))).append(",")
				.append(sessionId).append(",Desktop 1.3.1,").append(playerNames[0]).append(",").append(String.valueOf(finalScore)).append(",")
				.append(String.valueOf(gameMode)).toString());
		Net.HttpRequest request;
		(request = new Net.HttpRequest("GET")).setUrl("http://scores.example/a.php");
		request.setContent(new StringBuilder("postresult=").append(payload).toString());
		Gdx.net.sendHttpRequest(request, responseListener);
		responseListener.awaitResponse();
		if (responseListener.isSuccess()) {
			GameLog.log("VPH001");
			scoreSent = true;
		}
		lastSubmitTime = System.currentTimeMillis();
	}
}
