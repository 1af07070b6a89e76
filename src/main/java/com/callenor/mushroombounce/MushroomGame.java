/*
 * Runs a two-player physics game as a libGDX ApplicationListener. create() restores settings from
 * the "mushroombounce" preferences, checks a stored encrypted token against the device id, detects
 * controllers and leaves a loading screen in menu state 2. render() then dispatches each frame on
 * gameState.state: 1 builds or rebuilds a level, 2 runs the menu, 4 counts down loading frames, 6
 * runs the level-end dialog, and any other value runs play. Play gathers keyboard, touch,
 * controller and remote-pad input into inputs[player][slot], applies it to the GameBoard cells,
 * steps the Box2D world, reacts to contacts through ObjectState user data and draws one or two
 * camera views with box2dLight lighting. Much state is shared across these paths:
 * lastActionTime[0] throttles and fades most input, bouncerStates picks each player's tool frame,
 * and buttonBindings holds six codes per controller slot that savePreferences and
 * loadControllerBindings write and read under matching keys.
 */
package com.callenor.mushroombounce;

import box2dLight.ConeLight;
import box2dLight.RayHandler;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.callenor.mushroombounce.b.StateController;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.utils.Array;

public final class MushroomGame implements ApplicationListener {
	private static final String[] DEFAULT_SCORES = {"100"};
	private static final int[] PLAYER_COLORS = {4, 2, 8, 4};
	private boolean debugDraw = false;               // draws Box2D wireframes over the level
	private boolean firstLaunch;
    private Filter filter;
	private TapRecorder inputFeedback;
	private TextField.TextFieldStyle nameFieldStyle;
    TextField nameField;
    private TextButton menuButton;
    private TextButton cancelButton;
    boolean nameConfirmed;
    /**
     * One IntCsvArray per player, indexed by level number through getValue and setValue. create()
     * fills them by decrypting the hex strings stored under keys q and r, and savePreferences()
     * writes them back encrypted the same way, so both sides depend on the CSV format of
     * IntCsvArray.
     */
    private IntCsvArray[] bestScores;
	/**
	 * Passed to assets.setMode in create() and handleCommand(). create() sets it to 4 when
	 * hideSecondary is on and to 0 otherwise, and updateMenu() compares it with 2 before it opens
	 * the offer.
	 */
	private int mode = 0;
	private FPSLogger fpsLogger;
	private int frameCount;
	private int tickCount;
	private boolean assetsLoaded;
	boolean started = false;
    private static CipherHelper cipher;
    MenuScreen menu;
	private LevelSelector levelSelector;
	private Controller[] controllers;             // connected controllers
	private ControllerMapping[] controllerMappings;      // button mapping for each controller
	private PovDirection povDirection;                  // last POV hat direction
	/**
	 * Six codes per controller slot: slot 0 in entries 0 to 5 and slot 1 in 6 to 11, in the order
	 * ACTION, CANCEL, AUX, PAUSE, horizontal axis, vertical axis that bindingPrompts also uses. As
	 * isButtonPressed decodes them, button codes below 500 are controller buttons, 500 to 999
	 * remote-pad keys and 1000 and above keyboard keys. Axis codes below 100 are controller axes
	 * and 100 and above are remote-pad axes.
	 */
	private int buttonBindings[];
	GameStage gameState;
	private long requestTime;
	private String statusText;
	private boolean waitingForServer;
	private Stage uiStage;
	private int uiState;
	private long menuTimer;
	private float menuFade;
	private boolean menuVisible;
	private int menuSelection;
	private int menuItemCount;
	/**
	 * Third field of the decrypted token, restored in create() and handed to
	 * levelSelector.setDifficulty. handleCommand() may rewrite it to 0, 1 or 3, and create() turns
	 * 1 into 3 when hideSecondary is on. The values 0 and 3 relabel menu options 5, 72 and 83 in
	 * updateMenu().
	 */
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
	/**
	 * Codes seen on the up to three presses of one binding step. updateMenu() compares them, so a
	 * control is accepted only after the same code arrives three times; -1 marks an empty slot.
	 */
	private int[] pressCodes;
	/**
	 * Handler for the asynchronous HTTP requests. sendScoreRequest() restarts it before each send,
	 * and updateMenu() and pollSaveState() read its cancelled flag and its response to react to
	 * the server's reply.
	 */
	private HttpRequestHandler backgroundTask;
	private String serverMessage;
	private int menuOffsetX;
	private int menuOffsetY;
	Image[] counterPanels;
	Image rightButtonImage;
	Image greenButton;
	private Image pauseButton;
	private Image backButton;
	Image logoImage;
	Image[] lifeIcons;
	private Label[] counterLabels;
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
	float swipeSpeed = 0.0F;
	private int levelCount;
	private int currentLevel;
	private int unlockedLevel;
	volatile boolean namePrompted;
	private int lives;
	private boolean levelComplete;
	private Image[][] animationFrames;                     // animationFrames[player][mode]
	/** Which player is on which controller **/
	private short[] controllerIndexes;
	/**
	 * Current tool frame of each player, normally 1 to 10. It is the second index of
	 * animationFrames and the switch value in useAction(). advanceFrame() and stepBackFrame() move
	 * it, and create() and savePreferences() keep it under keys s and t.
	 */
	byte[] bouncerStates;
	private float fontHeight;
	private float fontWidth;
	private float cameraZoom;
	String playerId;
	private String deviceId;
	private long sessionStart;
	private long lastSyncTime;
	private int syncCount;
	private long lastScoreTime;
	private SpriteBatch batch;                 // SpriteBatch for level rendering
	LoadingScreen assets;
	private long scoreBoardTime;
	private int gamesPlayed;
	private int latestCode;
	private String highScoreName;
	private String[] highScoreNames;
	int initIndex;
	private int baseFontSize;
	private boolean showFps;
	private boolean showDebug;
	boolean levelSelectOpen;
	private int touchX;
	private int touchY;
	private int dragX;
	private int dragY;
	int activePlayer;
	boolean paused = false;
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
	private Texture background;
	String loadedName;
	private FontManager fonts;
	public StringBuilder textBuilder;
	private long frameStart;
	private long frameEnd;
	private int frameDelta;
	private short modeFlags;
	String levelName;
	private Label.LabelStyle smallLabelStyle;
	private Label.LabelStyle largeLabelStyle;
	private BitmapFont.TextBounds textBounds;
	boolean highQuality;
	byte selectedController;
	byte selectedButton;
	private Vector2 rayStart;
	private Vector2 rayEnd;
	private Vector2 pushVector;
	private ImpulseRayCallback rayCallback;
	TextureRegionDrawable knobDrawable;
	TextureRegionDrawable soundOnDrawable;
	float knobCentre;
	float knobRange;
	float padCenterX;
	float padCenterY;
	private int coinCount;
	private int previousFrame;
	private int starCount;
	private boolean levelStarted;
	private short spawnX;
	private short spawnY;
	/**
	 * Time at which each player's charged bouncer is released. render() launches the body on the
	 * first play frame that falls between this time and 100 ms after it, and launchBody() sets it
	 * back to 0.
	 */
	long[] releaseTimes;
	private long pauseStart;
	private long pausedDuration;
	private long roundStartTime;
	private long levelEndTime;
	private Touchpad touchpad;
	/**
	 * Last input time per player. Entry 0 also serves as the shared throttle for the menu, the
	 * binding screen and most play keys, and as the idle clock that fades the on-screen controls
	 * after 5 and 15 seconds.
	 */
	long lastActionTime[];
	long lastUpdateTime;
	private long lastInputTime;
	float accelX;
	float accelY;
	/**
	 * Per-slot expiry times for the buttonHeld entries. render() clears a held entry once its time
	 * has passed, and 0 means no expiry is pending.
	 */
	long[] expireTimes;
	private String statusMessage;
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
	private int[] lastScores;
	private long[] flashStart;
	private long[] scoreChangeTime;
	private int flashLevel;
	private float worldWidth;
	private float worldHeight;
	private float tileSize;
	private float viewWidth;
	private float viewHeight;
	SoundPlayer audio;
	private World world;                        // Box2D world
	private Box2DDebugRenderer debugRenderer;        // Box2D wireframe renderer
	private short player1Controller;
	private short player2Controller;
	private short halfWidth;                         // width of one split-screen half
	private short quarterWidth;
	GameBoard level;
	private Music music;
	private int screenWidth;
	private int screenHeight;
	private float buttonWidth;
	private float buttonHeight;
	private float buttonSpacing;
	private boolean[][] inputs;                      // inputs[player][direction or action]
	/**
	 * Touch-driven input for player 1, in the same slot order as inputs. render() copies each set
	 * entry into inputs[0] on every play frame, and finishLevel() and resetAllButtons() clear
	 * them.
	 */
	boolean[] touchInputs;
	boolean[] buttonHeld;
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
	boolean controlsVisible;
	boolean hideSecondary;
	boolean verboseLogging;
	boolean isPlaying;
	boolean demoMode;
	private GameCallback callback;
	TextureAtlas atlas;
	TextureAtlas atlas2;
	RayHandler rayHandler;                           // box2dLight ray handler for lighting
	ConeLight[] lights;
	/**
	 * Set for each slot that detectControllers() filled. For a slot without it, isButtonPressed()
	 * reports no controller button pressed and getAxisValue() reads 0.
	 */
	boolean[] controllerConnected;
	String[] controllerNames;
	/**
	 * Lowercased controller name with whitespace removed, cut to 15 characters. It prefixes the
	 * preference keys of that slot's bindings, so the same pad finds its bindings again on the
	 * next launch.
	 */
	String[] controllerKeys;
	int controllerCount;
	int maxControllerCount;
	int bindingButton;
	int bindingAxis;
	int bindingValue;
	private int lightCount;
	private int lightIndex;
	private int lightColor;
	private int lightX;
	private int lightY;
	private boolean lightsReady;
	/**
	 * D-pad source per controller slot: -1 when none was chosen, 98 for POV hat 0, and 99 for the
	 * mapped back, guide and bumper buttons. The binding screen stores it when a d-pad is used on
	 * an axis step.
	 */
	private int dpadModes[];
	int lastKey;
	Logger analytics;
	/**
	 * Prompt for each binding step, indexed by bindingStep from 0 to 11. The first six prompts
	 * serve controller slot 0 and the last six serve slot 1.
	 */
	private String[] bindingPrompts = {"Press ACTION btn", "Press CANCEL btn", "Press AUX button", "Press PAUSE button",
	"Press LEFT or RIGHT", "Press UP or DOWN", "Press ACTION btn", "Press CANCEL btn", "Press AUX button",
	"Press PAUSE button", "Press LEFT or RIGHT", "Press UP or DOWN"};
	/**
	 * Lookup table for encodeHex(): a nibble value from 0 to 15 indexes its lowercase hex digit.
	 */
	protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	private int axisCount;
	private Label nameLabel;
	private int updateInterval;
	private int bonusTotal;
	Image disconnectPanel;
	private Image[] views;
	private float deadZone;                          // axis value above which a direction counts
	private float lowerThreshold;                           // axis value below which a direction counts
	Label disconnectLabel;
	Label reconnectLabel;
	boolean ended;
	private float uiScale;
	private int displayMode;
	private String decodedToken;
	private String[] levelNames;
	private boolean firstJoystickIsP1;
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	boolean compactLayout;
	private int idlePlayer;
	private long lastStepBackTime;
	private byte difficulty;                           // above 0, items cost ammo
	private short activeIndex;
	boolean musicOn;
	byte currentTrack;
	byte trackIndex;
	float ppiY;
	float ppiX;
	private String licenseToken;
	boolean showStatusBar;
	Vector2 cursorPosition;
	boolean soundEnabled = false;
	private short initialWidth;
	private short initialHeight;
	private SpriteFactory worldListener;
	private float initialFontWidth;
	boolean[] buttonHeld2;
	boolean isReady = false;
	boolean exitRequested = false;
	boolean checking = false;
	boolean configOpen = false;
	boolean configOpen2 = false;
	long lastTick2;
	Image backgroundImage2;
	Table dialogTable;
	boolean sceneBuilt;
	boolean touchpadEnabled;
	private GameState gamepad;                 // last polled remote input state
	private boolean pausedInPlay;
	private boolean osType;
	private int renamePlayer;
	private Image backgroundImage;
	private boolean abortedLoad;
	private float lightBrightness;  //Initialized to 0.4 or 0.8
	private TiledWorld levelLoader;
	long currentTime;
	int loopIndex;
	private boolean renamePending;
	boolean closeNamePending;
	private int roleIndex;
	private boolean controllersReady;
	private byte resetIndex;
	TextureRegionDrawable soundOffDrawable;
	private boolean webDisabled;
	private boolean flag2;
	private float clearRed;  // Background Clear Color
	private float clearGreen;
	private float clearBlue;
	boolean exitAllowed = false;
	int controllerIndex;
	private boolean exitedByUser;
	int iconIndex;
	int currentController;
	int axisBase;
	private int axisScan;
	private int checkIndex;
	private int helpPage;
	private int musicCreditPage;
	private int bindingTotal;
	private int remainingTries;
	long lastTick;
	TextureRegionDrawable foregroundDrawable;
	String lastMessage;
	private int povBinding;
	private int axisIndex;
	private int pollCount;
	private boolean hintsShown;
	/**
	 * Code stored on the previous completed binding step. A step whose code equals it is rejected;
	 * -1 means nothing has been bound yet.
	 */
	private int lastBinding;
	/**
	 * Count of matching presses for the current binding step, from 0 to 2. It drops to 0 when a
	 * press differs from the codes already stored.
	 */
	private int matchCount;
	int pressedKeyCode;
	private boolean returnToLevelSelect;
	private int keyIndex;
	long lastBonusSpawn;
	private boolean endRequested;
	String nameInput;

	private long endedAt;
	private long inputStartTime;
	long bonusStart;
	private long idleSince;
	boolean actionHeld;
	String message;
	private Stage stage;                             // scene2d stage for the UI overlay
	private int marginX;
	private int marginY;
	private Label scoreLabel;
	private Image hudPanel;
	private Image pausePanel;
	private Label cancelHint;
	private Label resumeHint;
	private int layoutMode;
	private float boundsRight;
	private float boundsTop;
	private long lastFrameTime;
	private int loadingFrames;
	private OneWayContactListener contactListener;
	private Label.LabelStyle labelStyle;
	private Label.LabelStyle buttonStyle;
	private short padY;
	private short padX;
	public SkinNinePatch skin;
	private float fontSize;
	private float lineHeight;
	private float fontScale;
	private int startX;
	private int startY;
	int level2 = 0;
	private MenuScreen endDialog;
	private int elapsedSeconds;
	private int bonusRoll;
	byte mode6;
	int index;
	int buttonOffset;
	long nextTick;
	private long dialogOpenTime;
	private boolean twoPlayerGame;
	private long previousTick;
	private int fadeRed;
	private int fadeGreen;
	private int fadeBlue;
	private int dialogAlphaThreshold;
	private float fadeAlpha;
	private float fadeSpeed;
	boolean restarting = false;
	private TextButton pauseTextButton;
	private int timerInterval;
	private int frameElapsed;                        // milliseconds spent in the current frame
	private int physicsIterations;
	private long now;
	private long lastRemotePoll;
	ObjectState bodyData;
	private short playerIndex;
	byte stateCode;
	private long lastTimerTick;
	private long lastFlashTick;
	private int spawnResult;
	boolean pendingTeleport = false;
	boolean hasNext = false;
	boolean pendingAction = false;
	boolean pendingSwitch = false;
	int frameCounter = 0;
	Body momentumBody;
	long serverTime;
	long debounceTimer;
	boolean splitScreen;
	int bindingOffset;
	int fadeIndex;
	private boolean initialized = false;
	private boolean created;
	private int exitBehavior = 0;
	private	boolean musicPaused;
	private boolean loaded;
	private long createdTime;
	private boolean musicStopped;
	private int rayLength;
	private int rayHalfWidth;
	private int rayOffset;
	volatile boolean resultsDispatched;
	int contactIndex;
	boolean resultsHandled;
	private float contactKindA;
	private float contactKindB;
	private	ObjectState cellDataA;
	private ObjectState cellDataB;
	private Fixture fixtureA;
	private Fixture fixtureB;
	private short aFilter;
	private short bFilter;
	private short minutes;
	TextureRegionDrawable playDrawable;
	TextureRegionDrawable pauseDrawable;
	private	long pauseTime;
	private boolean gateLaunched;
	Vector2 touchPoint;
	boolean levelCleared = false;
	private int contactCount = 0;
	int typeA = 0;
	int typeB = 0;
	Body bodyA;
	Body bodyB;
	long contactTimeA;
	long contactTimeB;
	Image dimImage;
	boolean startGame;
	boolean levelChange;
	int swipeIndex;             // loop counter of SwipeGestureListener
	long swipeTime;        // time of the last swipe
	float knobY;          // touchpad knob Y (TouchpadChangeListener)
	float knobX;          // touchpad knob X
	String renameStatus;     // "cancel" after a cancelled rename

	/**
	 * Stores the platform callback, then runs initDefaults() before allocating the per-frame
	 * buffers, so the arrays that initDefaults() creates already exist when the remaining fields
	 * are set.
	 */
	public MushroomGame(GameCallback callback) {
		this.callback = callback;
		initDefaults();
		Logger.logFormat("AAA1 %s, t %s", "Desktop 1.3.1", String.valueOf(menuPage));
		this.backgroundTask = new HttpRequestHandler();
		this.fpsLogger = new FPSLogger();
		this.statusMessage = new String();
		this.serverMessage = new String();
		this.rayStart = new Vector2();
		this.rayEnd = new Vector2();
		this.pushVector = new Vector2();
		this.textBuilder = new StringBuilder(200);
		this.inputFeedback = new TapRecorder();
		this.lastScoreTime = 0L;
		this.counterPanels = new Image[2];
		this.filter = new Filter();
		// The ray callback is initialised here, before useAction() casts rays with it in frame 9.
		this.rayCallback = new ImpulseRayCallback();
		this.rayCallback.init();
		this.startDelay = 490;
		this.roundDuration = 6000;
		this.nameConfirmed = false;
		this.bounceCount = 0;
		this.firstLaunch = true;
		this.showDebug = false;
		this.levelSelectOpen = false;
		this.scoreSubmitted = false;
		this.loadedName = new String();
		this.statusText = new String();
		this.isPlaying = false;
		// Two players by six input slots: 0 action, 1 up, 2 down, 3 left, 4 right and 5 launch,
		// the way render() fills them.
		this.inputs = new boolean[2][6];
		this.touchInputs = new boolean[6];
		// render() reads entries 1 to 4 of buttonHeld and expireTimes in its held-button loop.
		this.buttonHeld = new boolean[5];
		this.expireTimes = new long[5];
		this.lastScores = new int[2];
		this.flashStart = new long[2];
		this.scoreChangeTime = new long[2];
		this.releaseTimes = new long[2];
		this.bouncerStates = new byte[2];
		this.lastActionTime = new long[2];
		this.menuTimer = 0L;
		this.leftPressed = false;
		this.rightPressed = false;
		this.exiting = false;
		this.selectedController = -1;
		this.releaseTimes[0] = 0L;
		this.releaseTimes[1] = 0L;
		this.lastActionTime[0] = 0L;
		this.lastActionTime[1] = 0L;
		this.roundStartTime = 0L;
		this.swipeSpeed = 0.0F;
		// Five light slots, matching the five light entries per level that loadLevel() walks
		// through.
		this.lights = new ConeLight[5];
		this.spawnPoint = new Vector2();
		this.jumpQueued = false;
		this.bounceQueued = false;
		// Both players start on frame 1; create() replaces these values with the ones stored under
		// keys s and t.
		this.bouncerStates[0] = 1;
		this.bouncerStates[1] = 1;
		this.shakeStart = 0L;
		this.coinCount = 0;
		this.previousFrame = 0;
		this.lastScores[0] = 0;
		this.lastScores[1] = 0;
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
		// Services receives the callback and this instance last, after every field above has been
		// set.
		Services.setCallback(callback);
		Services.setPreferences(this);
	}

	/**
	 * Sets the defaults that create() later overrides from preferences. These are five controller
	 * slots with empty names and keys, two players named "Player 1" and "Player 2", three lives,
	 * no controller assigned to either player (-1), and the level selector bound to player 1's
	 * score array.
	 */
	private void initDefaults() {
		levelCount = 8;
		lastMenuSelection = -1;
		namePrompted = false;
		maxPlayers = 2;
		buttonBindings = new int[12];
		playerId = new String();
		dpadModes = new int[5];
		controllerConnected = new boolean[5];
		controllerNames = new String[5];
		controllerKeys = new String[5];
		playerNames = new String[2];
		controllerMappings = new ControllerMapping[5];
		controllers = new Controller[5];
		controllerIndexes = new short[5];
		scoresLoaded = false;
		levelStarted = false;
		paused = false;
		pressCodes = new int[3];
		// -1 marks each triple-press slot as empty.
		pressCodes[0] = -1;
		pressCodes[1] = -1;
		pressCodes[2] = -1;
		bestScores = new IntCsvArray[2];
		bestScores[0] = new IntCsvArray();
		bestScores[1] = new IntCsvArray();
		playerNames[0] = new String("Player 1");
		playerNames[1] = new String("Player 2");
		initIndex = 0;
		while (initIndex < 5) {
			controllerConnected[initIndex] = false;
			controllerNames[initIndex] = new String();
			controllerKeys[initIndex] = new String();
			initIndex++;
		}
		menuPage = 0;
		lightsReady = false;
		demoMode = false;
		gameOver = false;
		requestTime = 0L;
		lastSyncTime = 0L;
		baseFontSize = 18;
		scoreSent = false;
		levelSelector = new LevelSelector();
		levelSelector.setProgress(bestScores[0]);
		analytics = new Logger();
		cipher = new CipherHelper();
		player1Controller = -1;
		player2Controller = -1;
		lives = 3;
		hideSecondary = false;
		assetsLoaded = false;
		started = false;
		menuVisible = false;
		waitingForServer = false;
		scoreBoardOpen = false;
		namePrompted = false;
		maxPlayers = 2;
		buttonBindings = new int[12];
		playerId = new String();
		dpadModes = new int[5];
		controllerConnected = new boolean[5];
		controllerNames = new String[5];
		controllerKeys = new String[5];
		controllerMappings = new ControllerMapping[5];
		controllers = new Controller[5];
		controllerIndexes = new short[5];
		playerNames = new String[2];
		bestScores = new IntCsvArray[2];
		levelStarted = false;
		paused = false;
		bestScores[0] = new IntCsvArray();
		bestScores[1] = new IntCsvArray();
		playerNames[0] = new String("Player 1");
		playerNames[1] = new String("Player 2");
		initIndex = 0;
		while (initIndex < 5) {
			controllerConnected[initIndex] = false;
			controllerNames[initIndex] = new String();
			controllerKeys[initIndex] = new String();
			initIndex++;
		}
		lightsReady = false;
		demoMode = false;
		gameOver = false;
		requestTime = 0L;
		lastSyncTime = 0L;
		baseFontSize = 18;
		scoreSent = false;
		scoresLoaded = false;
		levelSelector = new LevelSelector();
		levelSelector.setProgress(bestScores[0]);
		// -1 = not captured yet / no track playing / nothing bound yet
		initialWidth = -1;
		initialHeight = -1;
		currentTrack = -1;
		lastBinding = -1;
		// controller poll base interval (create() multiplies it), clock tick, Box2D iterations
		updateInterval = 100;
		timerInterval = 500;
		physicsIterations = 8;
		// Two HUD icons. startLevel() fills entry 0 with the mushroom image and entry 1 with the
		// sound toggle.
		lifeIcons = new Image[2];
	}

	/**
	 * Replaces the GameStage viewport with a StretchViewport of the new size and recomputes the
	 * layout sizes. A button is a tenth of the width and an eighth of the height, or height / 7.5
	 * under 720 px wide. For 1280x720 that gives 128 by 90, and for 640x480 it gives 64 by 64.
	 */
	public final void resize(int width, int height) {
		if (gameState != null) {
			gameState.setViewport(new StretchViewport(width, height));
			gameState.getViewport().update(width, height, false);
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
		// halfWidth is the width of one split-screen half and quarterWidth the centre of that
		// half; render() uses them to offset each player's camera. A width of 1280 gives 640 and
		// 320.
		halfWidth = (short) (width / 2);
		quarterWidth = (short) (halfWidth / 2);
		buttonWidth = width / 10.0F;
		buttonHeight = height / 8.0F;
		// small screens get slightly taller buttons
		if (width < 720) {
			buttonHeight = height / 7.5F;
		}
		// The menu is created only in initScene(), so it can still be null during an early resize.
		if (menu != null) {
			menu.invalidateLayout();
		}
	}

	/**
	 * Creates the loading screen for the selected level and world without starting a level load,
	 * and puts the game in menu state 2. gameState must exist before this call; create() builds it
	 * first.
	 */
	private void initRenderer() {
		assets = new LoadingScreen(batch, "Desktop 1.3.1", hideSecondary, levelSelector.getLevel(), levelSelector.getWorld());
		assets.setLoadLevel(false);
		gameState.state = 2;
	}

	/**
	 * Refills the controller slots from the current controller list in iteration order, starting
	 * at slot 0. create() calls it once and render() calls it again every updateInterval ms.
	 */
	public final void detectControllers() {
		Logger.logFormat(new StringBuilder("CTR1: ").append(Controllers.getControllers().size).toString());
		int i = 0;
		controllerCount = 0;
		for (Iterator<Controller> iterator = Controllers.getControllers().iterator(); iterator.hasNext();) {
			Controller controller = iterator.next();
			controllerConnected[i] = true;
			// For a pad named "My Game Pad/USB" the name becomes "my game pad-usb" and the key
			// becomes "mygamepad-usb".
			controllerNames[i] = controller.getName().toLowerCase();
			controllerNames[i] = controllerNames[i].replace('/', '-');
			controllerKeys[i] = controllerNames[i];
			controllerKeys[i] = controllerKeys[i].replaceAll("\\s+", "");
			if (controllerKeys[i].length() > 15) {
				controllerKeys[i] = controllerKeys[i].substring(0, 15);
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
				// Names that contain none of the listed substrings get the same mapping type as
				// the second and third branches.
				controllerMappings[i] = new ControllerMapping(ControllerType.Xbox);
			}
			// controllerCount ends as the number of controllers iterated; slots at or beyond it
			// are not refreshed by this pass.
			controllerCount = i + 1;
			controllers[i].addListener(new ControllerInputListener(this));
			i++;
		}
		if (Controllers.getControllers().size == 0) {
			Logger.logFormat("JY01");
		}
		Logger.logFormat("JY02: %s", String.valueOf(controllerCount));
		// A count higher than any seen before clears controllersConfigured, so startLevel() sends
		// the player to the binding screen before the next level. maxControllerCount is saved
		// under key j.
		if (controllerCount > maxControllerCount) {
			maxControllerCount = controllerCount;
			controllersConfigured = false;
		}
	}

	// encrypts the text and returns it as lowercase hex
	String encodeHex(String text) {
		this.cipherBuffer = null;
		try {
			this.cipherBuffer = cipher.encrypt(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] data;
		// Each byte yields two characters, high nibble first. Masking with 0xff turns a negative
		// byte into a value from 0 to 255, so byte -1 becomes "ff" and byte 10 becomes "0a".
		char[] hex = new char[(data = this.cipherBuffer).length * 2];
		for (int i = 0; i < data.length; i++) {
			int value = data[i] & 0xff;
			hex[i * 2] = HEX_DIGITS[value >>> 4];
			hex[i * 2 + 1] = HEX_DIGITS[value & 0xf];
		}
		return new String(hex);
	}

	// parses hex text and decrypts it
	private String decodeHex(String hex) {
		String padded = hex;
		int length;
		// An odd-length string gets a leading "0" so that each byte has two digits: "abc" becomes
		// "0abc" and decodes to bytes 0x0a and 0xbc.
		if ((length = hex.length()) % 2 == 1) {
			padded = new StringBuilder("0").append(padded).toString();
			length++;
		}
		byte[] bytes = new byte[length / 2];
		for (int i = 0; i < padded.length(); i += 2) {
			// Integer.parseInt with radix 16 throws NumberFormatException on a pair that is not
			// hex.
			int value = Integer.parseInt(padded.substring(i, i + 2), 16);
			bytes[i / 2] = (byte) (value & 0xff);
		}
		// The parsed bytes go through the shared cipherBuffer. After decrypt() it holds the plain
		// bytes, which become a String in the platform's default charset.
		cipherBuffer = bytes;
		try {
			cipherBuffer = cipher.decrypt(cipherBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(cipherBuffer);
	}

	/**
	 * Acts on the short reply the server sends to sendScoreRequest(). "A" changes nothing, "B"
	 * finishes the loading screen and sets scoreBoardOpen, and "C" resets menuPage and the device
	 * id. Any other text is ignored.
	 */
	private void handleCommand(String command) {
		if (!command.contentEquals("A")) {
			if (command.contentEquals("B")) {
				assets.finish();
				scoreBoardOpen = true;
				return;
			}
			if (command.contentEquals("C")) {
				Logger.logFormat("VPMFB01");
				// With touch controls, menuPage becomes 3 when hideSecondary is on and 1
				// otherwise; on desktop it becomes 0.
				if (controlsVisible) {
					if (hideSecondary) {
						menuPage = 3;
					} else {
						menuPage = 1;
					}
				} else {
					menuPage = 0;
				}
				// Two dashless UUIDs give 64 hex characters, and the first 32 become the new
				// device id.
				deviceId = new StringBuilder(String.valueOf(UUID.randomUUID().toString().replace("-", "")))
						.append(UUID.randomUUID().toString().replace("-", "")).toString().substring(0, 32);
				assets.setShowHints(menuPage == 2);
				assets.setMode(mode);
				levelSelector.setDifficulty(menuPage);
				// savePreferences() re-encrypts the token with the new device id and menuPage, so
				// the token check in create() still matches on the next launch.
				savePreferences();
			}
		}
	}

	/**
	 * Reports a launch to the score server. A random id, the device id, the version string, player
	 * 1's name, gamesPlayed and menuPage are joined with commas, encrypted to hex, and sent
	 * through backgroundTask as "postresult=<hex>" content of a GET request.
	 */
	private void sendScoreRequest() {
		new String();
		String payload = encodeHex(new StringBuilder(String.valueOf(UUID.randomUUID().toString().replace("-", ""))).append(",")
				.append(deviceId).append(",Desktop 1.3.1,").append(playerNames[0]).append(",").append(String.valueOf(gamesPlayed)).append(",")
				.append(String.valueOf(menuPage)).toString());
		Net.HttpRequest request;
		(request = new Net.HttpRequest("GET")).setUrl("http://scores.example/a.php");
		request.setContent(new StringBuilder("postresult=").append(payload).toString());
		backgroundTask.restart();
		Gdx.net.sendHttpRequest(request, backgroundTask);
		// The request runs asynchronously, so isFailed() here reflects the handler's state right
		// after sending; scoreSent only records that no failure had been seen at that moment.
		if (!backgroundTask.isFailed()) {
			Logger.logFormat("VPH001");
			scoreSent = true;
		}
		// pollSaveState() gives the reply 3000 ms from this time before it cancels the request.
		requestTime = System.currentTimeMillis();
	}

	/**
	 * Reads the button, axis and d-pad bindings of controller slots 0 and 1 from preferences. It
	 * falls back to the slot mapping's buttons and to axes 0 and 1. The key names mirror the ones
	 * savePreferences() writes, so the two methods must change together.
	 */
	public final void loadControllerBindings() {

		Preferences prefs = Gdx.app.getPreferences("mushroombounce");

		// A touch device without any controller gets a virtual slot 0, so player 1 still has
		// bindings to read and save.
		if (!controllerConnected[0] && !controllerConnected[1] && controlsVisible) {
			// virtual keyboard
			controllerNames[0] = "VirtKeyboard";
			controllerKeys[0] = "VirtKeyboard";
			// player 1 mapping
			controllerMappings[0] = new ControllerMapping(ControllerType.Xbox);
			controllerCount = 1;
		}
		if (controllerConnected[0] || controlsVisible) {
			// Each key is the slot key plus a suffix. For the key "mygamepad-usb", ACTION is read
			// from "mygamepad-usb_1" and the d-pad mode from "mygamepad-usb_dpad".
			buttonBindings[0] = prefs.getInteger(controllerKeys[0] + "_1", controllerMappings[0].buttonA);
			buttonBindings[1] = prefs.getInteger(controllerKeys[0] + "_2", controllerMappings[0].buttonY);
			buttonBindings[2] = prefs.getInteger(controllerKeys[0] + "_3", controllerMappings[0].buttonB);
			buttonBindings[3] = prefs.getInteger(controllerKeys[0] + "_4", controllerMappings[0].buttonX);
			buttonBindings[4] = prefs.getInteger(controllerKeys[0] + "_x", 0);
			buttonBindings[5] = prefs.getInteger(controllerKeys[0] + "_y", 1);
			dpadModes[0] = prefs.getInteger(controllerKeys[0] + "_dpad", -1);
		}
		// Slot 1 uses its own suffixes (_5 to _8, _x2, _y2 and _dpad2), so two pads with the same
		// key keep separate bindings.
		if (controllerConnected[1]) {
			buttonBindings[6] = prefs.getInteger(controllerKeys[1] + "_5", controllerMappings[1].buttonA);
			buttonBindings[7] = prefs.getInteger(controllerKeys[1] + "_6", controllerMappings[1].buttonY);
			buttonBindings[8] = prefs.getInteger(controllerKeys[1] + "_7", controllerMappings[1].buttonB);
			buttonBindings[9] = prefs.getInteger(controllerKeys[1] + "_8", controllerMappings[1].buttonX);
			buttonBindings[10] = prefs.getInteger(controllerKeys[1] + "_x2", 0);
			buttonBindings[11] = prefs.getInteger(controllerKeys[1] + "_y2", 1);
			dpadModes[1] = prefs.getInteger(controllerKeys[1] + "_dpad2", -1);
		}
	}

	/**
	 * Runs once at startup. It picks thresholds from hideSecondary, restores settings from
	 * preferences, checks the stored token, reports the launch, restores scores and controller
	 * bindings, and sets up the GameStage with the loading screen in menu state.
	 */
	@Override
	public final void create() {

		hideSecondary = Settings.compact;

		// updateInterval starts at 100 from initDefaults(), so controllers are rescanned every
		// 2500 ms in compact mode and every 1000 ms otherwise.
		if (hideSecondary) {
			updateInterval *= 25;
		} else {
			updateInterval *= 10;
		}

		// Compact mode uses a wider dead zone of 0.31 and scans only 6 axes on the binding screen
		// instead of 8.
		if (!hideSecondary) {
			deadZone = 0.25F;
			lowerThreshold = -0.25F;
			axisCount = 8;
		} else {
			deadZone = 0.31F;
			lowerThreshold = -0.31F;
			axisCount = 6;
		}

		// Preference keys are single letters: a namePrompted, b verbose logging, c level, d sound,
		// e music, f difficulty, g display mode, h touchpad, i controllersConfigured, j
		// maxControllerCount, k gamesPlayed, l first joystick, m and n names, o device id, p
		// token, q and r scores, s and t bouncer frames. savePreferences() writes the same keys.
		Preferences prefs1 = Gdx.app.getPreferences("mushroombounce");
		// The fallback is a fresh 32-character id built from two dashless UUIDs. It is stored only
		// when savePreferences() runs.
		deviceId = prefs1.getString("o", (UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")).substring(0, 32));
		levelSelector.setLevel(prefs1.getInteger("c", 1));
		namePrompted = prefs1.getBoolean("a", false);
		verboseLogging = prefs1.getBoolean("b", false);
		soundEnabled = prefs1.getBoolean("d", true);
		musicOn = prefs1.getBoolean("e", true);
		difficulty = (byte) prefs1.getInteger("f", 0);
		maxControllerCount = prefs1.getInteger("j", 0);
		gamesPlayed = prefs1.getInteger("k", 0);
		firstJoystickIsP1 = prefs1.getBoolean("l", true);
		bouncerStates[0] = (byte) prefs1.getInteger("s", 1);
		bouncerStates[1] = (byte) prefs1.getInteger("t", 1);
		// config display mode
		displayMode = prefs1.getInteger("g", 1);

		// The display mode packs two flags: bit 0 sets showStatusBar and bit 1 sets debugDraw. Values
		// outside 0-3 leave both fields unchanged.
		switch (displayMode) {
		case 0:
			showStatusBar = false;
			debugDraw = false;
			break;
		case 1:
			showStatusBar = true;
			debugDraw = false;
			break;
		case 2:
			showStatusBar = false;
			debugDraw = true;
			break;
		case 3:
			showStatusBar = true;
			debugDraw = true;
			break;
		}

		Logger.verbose = verboseLogging;
		// Each non-desktop application type counts as a touch device and gets on-screen controls.
		controlsVisible = (Gdx.app.getType() != Application.ApplicationType.Desktop);

		playerCount = 2;
		if (hideSecondary) {
			playerCount = 2;
		}
		// The on-screen joystick defaults to on only where touch controls are shown.
		touchpadEnabled = prefs1.getBoolean("h", controlsVisible);
		// Controllers count as configured unless a stored value says otherwise;
		// detectControllers() clears the flag when more pads appear than ever before.
		controllersConfigured = prefs1.getBoolean("i", true);
		playerNames[0] = prefs1.getString("m", playerNames[0]);
		playerNames[1] = prefs1.getString("n", playerNames[1]);

		// token holds "deviceId,random,menuPage", stored encoded
		licenseToken = encodeHex(deviceId + ',' + UUID.randomUUID().toString().replace("-", "") + ',' + String.valueOf(menuPage));
		// A stored token replaces the freshly built one, so the fresh token is used only when key
		// p is absent.
		licenseToken = prefs1.getString("p", licenseToken);
		decodedToken = decodeHex(licenseToken);
		// A valid token decrypts to "deviceId,random,menuPage". Splitting it on commas must give
		// exactly three fields, and the first must equal deviceId.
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
		// trim() strips whitespace around the third field before it is parsed.
		menuPage = Integer.parseInt(levelNames[2].trim());
		levelSelector.setDifficulty(menuPage);
		// Compact devices map menuPage 1 to 3 and pass the new value to the selector again.
		if (menuPage == 1 && hideSecondary) {
			menuPage = 3;
			levelSelector.setDifficulty(menuPage);
		}

		mode = 0;
		if (hideSecondary) {
			mode = 4;
		}

		// Counts launches. sendScoreRequest() just below reports the new count, and the next save
		// stores it under key k.
		gamesPlayed++;

		sendScoreRequest();
		// The default literal is used when no scores are stored yet. Either way the hex text is
		// decrypted and parsed as CSV into the score array.
		decodedToken = prefs1.getString("q", "2b843e2b7489adf42f5478b451758cc1244d2489c45fa182c7af383b9394b4e980b14579b7a31eaac4985adab36aa67a6000a5ccfe8a122ac38fb76c2a1a02cf");
		decodedToken = decodeHex(decodedToken);
		bestScores[0].fromCsv(decodedToken);
		decodedToken = prefs1.getString("r", "2b843e2b7489adf42f5478b451758cc1244d2489c45fa182c7af383b9394b4e980b14579b7a31eaac4985adab36aa67a6000a5ccfe8a122ac38fb76c2a1a02cf");
		decodedToken = decodeHex(decodedToken);
		bestScores[1].fromCsv(decodedToken);
		// controllerIndexes maps each player to a controller slot, and render() reads the six
		// bindings of that slot for the player.
		if (firstJoystickIsP1) {
			controllerIndexes[0] = 0;
			controllerIndexes[1] = 1;
		} else {
			// swap controller index for first player
			controllerIndexes[0] = 1;
			controllerIndexes[1] = 0;
		}

		// loadControllerBindings reads controllerConnected, controllerKeys and controllerMappings,
		// so it runs after detectControllers.
		detectControllers();
		loadControllerBindings();

		analytics.logFormat("AAA2");

		// -1 means the screen size has not been captured yet. For example, a width of 1280 gives
		// halfWidth 640 and quarterWidth 320.
		if (initialWidth == -1) {
			initialWidth = (short) Gdx.graphics.getWidth();
			initialHeight = (short) Gdx.graphics.getHeight();
			halfWidth = (short) (initialWidth / 2);
			quarterWidth = (short) (halfWidth / 2);
		}
		// The fonts take the height, then the width as their size; the menu font's cap height is
		// 0.7 of it, 20 px rows at 800x480 as MenuScreen lays them out.
		fontHeight = initialHeight;
		initialFontWidth = initialWidth / 28F;

		gameState = new GameStage(initialWidth, initialHeight, batch);

		// initRenderer() leaves the state at 2, so the first render() frame runs updateMenu(),
		// which waits for the loading screen to finish.
		initRenderer();

		gameState.setGame(assets);
		assets.setShowHints(levelSelector.getDifficulty() == 2);

		assets.setMode(mode);

		// The GameStage receives input until updateMenu() hands input to the menu stage.
		Gdx.input.setInputProcessor(gameState);

		// A blank full-screen image on the stage receives clicks through CheckClickListener.
		background = new Texture(Gdx.files.internal("data/images/blank.png"));
		TextureRegion region1 = new TextureRegion(background);
		region1.setRegion(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		backgroundImage2 = new Image(region1);
		gameState.addActor(backgroundImage2);
		backgroundImage2.addListener(new CheckClickListener(this));

		Services.setPlatformInterface(new StateController());
		Services.start();
		StateController.resetGame();
	}

	/**
	 * Builds the menu scene once the loading screen reports its assets done: sprite batch, sound
	 * player, fonts, the main menu and the hidden rename dialog. updateMenu() calls it while
	 * sceneBuilt is false. The flag set at the end keeps it from running again until unloadLevel()
	 * or dispose() clears it.
	 */
	private void initScene() {
		ppiY = Gdx.graphics.getPpiY();
		ppiX = Gdx.graphics.getPpiX();

		isPlaying = false;
		worldListener = new SpriteFactory();
		debugRenderer = new Box2DDebugRenderer();
		// 0x4B0 is 1200, the sprite capacity of the batch.
		batch = new SpriteBatch(0x4B0);

		audio = new SoundPlayer(assets);

		fonts = new FontManager(assets);
		assets.setFont(fonts);

		fontWidth = initialFontWidth;
		fonts.setSize(fontHeight, fontWidth);
		// scale relative to a 720 px wide screen
		uiScale = Gdx.graphics.getWidth() / 720F;

		// The scale does not drop below 1.125. A 640 px wide screen gives about 0.89, which is
		// raised to 1.125, while 1280 px gives about 1.78.
		if (uiScale < 1.125F) {
			uiScale = 1.125F;
		}

		audio.loadSounds();

		analytics.logFormat("SF: %s", String.valueOf(uiScale));

		Skin skin = new Skin(Gdx.files.internal("data/images/uiskin.json"));
		// An atlas that the asset manager has not loaded leaves its field as it was.
		if (assets.assets.isLoaded("data/images/graphics1pack.txt")) {
			atlas = this.assets.assets.get("data/images/graphics1pack.txt", TextureAtlas.class);
		}
		if (assets.assets.isLoaded("data/images/graphics2pack.txt")) {
			atlas2 = this.assets.assets.get("data/images/graphics2pack.txt", TextureAtlas.class);
		}

		// panel tint: white, or blue on narrow screens
		colorRed = 0xFF;
		colorGreen = 0xFF;
		colorBlue = 0xFF;
		if (initialWidth < 720) {
			colorRed = 0;
			colorGreen = 0x49;
			colorBlue = 0xFF;
		}

		menu = new MenuScreen(atlas2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), "newmenu", 113, "gem_white", colorRed, colorGreen, colorBlue);

		menu.setUiScale(uiScale);
		menu.setSpriteBatch(batch);

		// compactLayout shows the sub-cursor; otherwise the sub-cursor is hidden on touch devices.
		if (compactLayout) {
			menu.setSubCursorHidden(false);
		} else {
			menu.setSubCursorHidden(controlsVisible);
		}

		// Menu scrolling is enabled only with touch controls.
		menu.setCanScroll(controlsVisible);

		// The font manager gets the atlas before load() runs.
		fonts.setAtlas(atlas);
		fonts.load();

		if (menu != null) {
			menu.setStyleSource(fonts);
			menu.setSoundPlayer(audio);
		}

		menu.handleKeys();

		// initialize the textfield.  attach listener to capture 'enter' key
		nameFieldStyle = new TextField.TextFieldStyle();
		nameFieldStyle.fontColor = new Color(1f, 1f, 1f, 1f);

		// The field starts hidden and disabled. editPlayerName() shows and enables it, and
		// updateMenu() hides it again when closeNamePending is set.
		nameField = new TextField(playerNames[0], skin);
		nameField.setFillParent(false);
		nameField.setVisible(false);
		nameField.setDisabled(true);
		nameField.setSize(190, 34);
		nameField.setWidth(190);
		nameField.setCursorPosition(nameField.getText().length());
		nameField.setTextFieldListener(new TextFieldEnterListener(this));

		nameLabel = new Label("Enter new name:", skin);
		if (initialWidth > 720) {
			// Black text on screens wider than 720 px and white otherwise, matching the
			// narrow-screen panel tint chosen above.
			nameLabel.setColor(0f, 0f, 0f, 1f);
		} else {
			nameLabel.setColor(1f, 1f, 1f, 1f);
		}
		nameLabel.setVisible(false);

		BitmapFont.TextBounds textBounds = nameLabel.getTextBounds();

		dialogTable = new Table();
		dialogTable.setSize(420f, 90f);
		dialogTable.align(Align.center);
		// initialHeight / 2 is integer division. For example, a height of 1280 gives 640 - 128 =
		// 512.
		dialogTable.setY((float) (initialHeight / 2) - initialHeight * 0.10f);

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

		// Shifts the label toward the middle: a width of 1280 with text 120 px wide gives (1280 -
		// 120) / 2 - 78 = 502.
		dialogTable.add(nameLabel).padLeft((initialWidth - textBounds.width) / 2f - 78);
		dialogTable.row();
		// (initialWidth - 420) / 2 is integer division. For example, a width of 1280 gives 430 -
		// 40 = 390.
		dialogTable.add(nameField).width(190).padLeft((initialWidth - 420) / 2 - 40).padBottom(5).padRight(0);
		dialogTable.add(menuButton).width(110).padLeft(-40);
		dialogTable.add(cancelButton).width(110).padLeft(5);
		dialogTable.row();
		dialogTable.pack();

		// The dialog is added to the menu stage, so it is drawn and receives input together with
		// the menu.
		menu.stage.addActor(dialogTable);
		sceneBuilt = true;
	}

	/**
	 * Acts only when the cell at activeIndex is active and not dead. Bullet mode and input flag
	 * 5 are on only for the single applyInput call, and the bullet timer for index restarts.
	 */
	public final void launchBody(int index) {
		if (!level.cells[activeIndex].dead) {
			if (level.cells[activeIndex].active) {
				// The cell's path is reset to mode 0 before the launch input is applied.
				level.cells[index].startPath((byte) 0, (short) 0);
				inputs[index][5] = true;
				// Bullet mode turns on Box2D's continuous collision check just for the impulse
				// that applyInput applies, so the fast-moving body is tested along its whole move.
				level.cells[index].body.setBullet(true);
				level.cells[index].applyInput(5, inputs[index]);
				level.cells[index].body.setBullet(false);
				inputs[index][5] = false;
				// Clearing the release time keeps render()'s 100 ms release window from launching
				// the same charge a second time.
				releaseTimes[index] = 0;
			}
		}
	}

	/**
	 * Hiding calls setPaused(false) only when paused is set. Showing calls setPaused(true) and
	 * setPauseOverlayVisible(false) only when paused is clear.
	 */
	public final void setDisconnectNoticeVisible(boolean visible) {
		if (!visible) {
			disconnectPanel.setVisible(false);
			disconnectLabel.setVisible(false);
			reconnectLabel.setVisible(false);
			if (paused) {
				// paused is true here, so this call is setPaused(false).
				setPaused(!paused);
			}
			return;
		} else if (visible) {
			disconnectPanel.setVisible(true);
			disconnectLabel.setVisible(true);
			reconnectLabel.setVisible(true);

			if (!paused) {
				setPaused(!paused);
				// setPauseOverlayVisible(false) also clears exitAllowed, so the CANCEL button
				// cannot quit while the notice is up.
				setPauseOverlayVisible(false);
			}
		}
	}

	/**
	 * player is 1-based on entry and 0-based after the decrement, including for launchBody.
	 * Frames cycle 1..10, skipping 5 when there is no gateA, and advance at most once per duration
	 * ms. For example, with no gate, 4 goes to 6 and 10 goes to 1.
	 */
	public final void advanceFrame(int player, int duration) {
		player--;
		if (System.currentTimeMillis() > lastActionTime[player] + duration) {
			previousFrame = bouncerStates[player];
			// Only the current frame's image is visible. It is hidden before the index moves, and
			// the new frame's image is shown after.
			animationFrames[player][bouncerStates[player]].setVisible(false);
			bouncerStates[player]++;
			// frame 5 is skipped when there is no gate
			if (bouncerStates[player] == 5) {
				if (level.gateA == null) {
					bouncerStates[player]++;
				}
			}
			// wrap around after the last frame
			if (bouncerStates[player] > 10) {
				bouncerStates[player] = 1;
			}
			animationFrames[player][bouncerStates[player]].setVisible(true);
			// Full opacity undoes the idle fade that render() applies to the visible frame icon.
			animationFrames[player][bouncerStates[player]].setColor(1, 1, 1, 1);
			// save last frame update time
			lastActionTime[player] = System.currentTimeMillis();

			// previousFrame holds the frame being left, so leaving frame 2 launches the body.
			if (previousFrame == 2) {
				launchBody(player);
			}
		}
	}

	/**
	 * Moves player 1's tool frame one step back, at most once per 300 ms on its own timer. On a
	 * level without gateA, frame 6 goes to 4; frame 1 wraps to 10. Leaving frame 2 launches the
	 * charged body, as in advanceFrame().
	 */
	private void stepBackFrame() {
		// check for frame advance timer
			if (System.currentTimeMillis() > lastStepBackTime + 300) {
				previousFrame = bouncerStates[0];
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
				lastStepBackTime = System.currentTimeMillis();
				// Copying the time into lastActionTime[0] restarts render()'s idle fade and the
				// shared input throttle.
				lastActionTime[0] = lastStepBackTime;
				if (previousFrame == 2) {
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

	/**
	 * Returns false until playTrack() has created a Music instance.
	 */
	private boolean isMusicPlaying() {
		if (music != null && music.isPlaying()) {
			return true;
		}
		return false;
	}

	/**
	 * Picks the track of the current world from Config.trackTable and plays it when music is on.
	 * World 4 below stage 4 uses track 20, world 21 stage 1 uses track 3, and level 55 uses track
	 * 5; later checks override earlier ones. Nothing happens while ended or gameOver is set.
	 */
	public final void updateMusic() {
		if (ended || gameOver) {
			return;
		}
		if (musicOn) {
			trackIndex = (byte) Config.trackTable[levelSelector.getWorld()];
			// manually assigned tracks
			if (levelSelector.getWorld() == 4 && levelSelector.getStage() < 4) {
				trackIndex = 20;
			}
			if (levelSelector.getWorld() == 21 && levelSelector.getStage() == 1) {
				trackIndex = 3;
			}
			if (levelSelector.getLevel() == 55) {
				trackIndex = 5;
			}
			playTrack(trackIndex);
		}
	}

	/**
	 * For the same track, resumes playback only if it has stopped. For a different track, stops
	 * and disposes the old one, loads data/sound/<track>.ogg, and plays it looping at volume 0.75.
	 * The end dialog asks for track 100 and the menu for track 0.
	 */
	private void playTrack(int track) {
		if (ended || gameOver) {
			return;
		}

		// currentTrack stores the track as a byte, so this match only works for track numbers from 0 to
		// 127.
		if (track == currentTrack) {
			if (!isMusicPlaying()) {
				analytics.logFormat("LAPM01 %s", String.valueOf(track));
				if (music != null) {
					music.play();
				}
			}
		} else {

			stopMusic();
			if (music != null) {
				music.dispose();
			}
			// Gdx.audio.newMusic throws a GdxRuntimeException when the file cannot be loaded.
			music = Gdx.audio.newMusic(Gdx.files.internal("data/sound/" + track + ".ogg"));
			currentTrack = (byte) track;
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
		if (musicOn) {
			playTrack(0);
		}
	}

	/**
	 * Marks player 1 as active now, so render()'s 5 s and 15 s idle fades of the on-screen
	 * controls start over.
	 */
	public final void resetIdleTimer() {
		lastActionTime[0] = System.currentTimeMillis();
	}

	// move any bouncer off frame 5 when there is no gate
	private void advanceIdleFrames() {
		// The idlePlayer field serves as the loop index, so it holds 2 after this loop.
		for (idlePlayer = 0; idlePlayer < 2; idlePlayer++) {
			// loadLevel() calls this after building the board, because only then is level.gateA
			// known for the new level.
			if (bouncerStates[idlePlayer] == 5 && level.gateA == null) {
				animationFrames[idlePlayer][bouncerStates[idlePlayer]].setVisible(false);
				bouncerStates[idlePlayer]++;
				// wrap around after the last frame
				if (bouncerStates[idlePlayer] > 10) {
					bouncerStates[idlePlayer] = 1;
				}
				animationFrames[idlePlayer][bouncerStates[idlePlayer]].setVisible(true);
				animationFrames[idlePlayer][bouncerStates[idlePlayer]].setColor(1, 1, 1, 1);
			}
		}
	}

    /**
     * Builds the level the selector points to. A new TiledWorld loads the .tmx map named in
     * Config.mapNames plus the world's .txt and .cat files and creates Box2D bodies in world. The
     * GameBoard then takes size, flash mode, difficulty and the role's player type, and the method
     * sets clear and background colours, cone lights and both score counters. world, level,
     * rayHandler, backgroundImage, overlayImage and counterLabels must already exist; the first
     * pass of startLevel() creates them.
     */
    private void loadLevel() {
               levelLoader = new TiledWorld();

               levelLoader.resetCompact();
               levelLoader.setHdMode(hideSecondary);

               levelLoader.setScreenSize(initialWidth, initialHeight);

               levelLoader.setMapFile("data/images");

                analytics.logFormat("CR3 %s",String.valueOf(levelSelector.getWorld()));

              if (assets != null) {
                    levelLoader.loadLevel(assets, "data/world/"+Config.mapNames[levelSelector.getLevel()]+".tmx");
              } else {
                  analytics.logFormat("VLL07");
              }

        analytics.logFormat("CR4 %s...",String.valueOf(levelSelector.getWorld()));

               levelLoader.loadLines(assets, "data/world/"+levelSelector.getWorld()+".txt");
               levelLoader.loadTileDefs(assets, "data/world/"+levelSelector.getWorld()+".cat");

        analytics.logFormat("CR5 %s...",String.valueOf(levelSelector.getLevel()));

               levelName = levelLoader.buildTiles(assets, Config.mapNames[levelSelector.getLevel()]);

               levelLoader.createBodies(world, levelSelector.getWorld());
               // Gravity is set per level. startLevel() creates the world with the same values,
               // and this call covers later levels that reuse the world.
               world.setGravity(new Vector2(Config.gravityX[levelSelector.getLevel()], Config.gravityY[levelSelector.getLevel()]));
               // Layer 0 of the map gives the board its size in tiles.
               mapLayer = (TiledMapTileLayer)levelLoader.tiledMap.getLayers().get(0);
               level.setLevelSize(mapLayer.getWidth(), mapLayer.getHeight());
               level.setFlashMode(Config.levelCells[levelSelector.getLevel()]);
               level.setMode(difficulty);

 analytics.logFormat("CR6");
               // roleIndex picks the player cell type through CellTables.playerTypeIndex.
               level.loadLevel(levelName, CellTables.playerTypes[CellTables.playerTypeIndex[roleIndex]]);
               level.setAimPoint(levelLoader.getPixelWidth(), levelLoader.getPixelHeight());

               // Level clear color & background image
               clearRed = Config.clearColors[levelSelector.getLevel()][0];
               clearGreen = Config.clearColors[levelSelector.getLevel()][1];
               clearBlue = Config.clearColors[levelSelector.getLevel()][2];
               backgroundImage.setVisible(true);
               // Config colour components run from 0 to 255 and are divided by 255 for Color.
               backgroundImage.setColor(Config.backgroundColors[levelSelector.getLevel()][0]/255.0f, Config.backgroundColors[levelSelector.getLevel()][1]/255.0f, Config.backgroundColors[levelSelector.getLevel()][2]/255.0f, Config.backgroundColors[levelSelector.getLevel()][3]/255.0f);

               // Light brightness
               if (levelSelector.getLevel() > 1) lightBrightness = 0.80f;
               else {
               lightBrightness = 0.40f;
               }

               for (loopIndex = 0; loopIndex < 5; ++loopIndex) {  // Cones and Lights

                   if (Config.lightEnabled[levelSelector.getLevel()][loopIndex]) {
                       // Light positions are in tiles and are multiplied by 32 to get pixels. y
                       // counts from the map top, so with mapHeight 20 and a light y of 5 the
                       // light sits at (20 - 5) * 32 = 480.
                       lights[loopIndex] = new ConeLight(rayHandler, 24, new Color(lightBrightness, lightBrightness, lightBrightness, 1f), Config.lightDistance[levelSelector.getLevel()][loopIndex], Config.lightX[levelSelector.getLevel()][loopIndex] * 32, (levelLoader.mapHeight - Config.lightY[levelSelector.getLevel()][loopIndex]) * 32, Config.lightDirection[levelSelector.getLevel()][loopIndex], Config.lightConeDegree[levelSelector.getLevel()][loopIndex]);
                       filter.categoryBits = 1;
                       filter.groupIndex = 1;
                       filter.maskBits = 15;
                       lights[loopIndex].setXray(false);
                       lights[loopIndex].setActive(true);
                   // This is a static call on ConeLight, so the filter is not tied to the light
                   // just created.
                   ConeLight.setContactFilter((short)8, (short)8, (short)15);
                   }
               }

               overlayImage.setVisible(false);

               // Both players start the level with 0 points and cleared flash timers, and the
               // counters show "0".
               resetIndex = 0;
               while (resetIndex < 2) {
                   scoreChangeTime[resetIndex] = 0;
                   flashStart[resetIndex] = 0;
                   lastScores[resetIndex] = 0;
                   counterLabels[resetIndex].setText("0");
                   level.cells[resetIndex].score = 0;
                   resetIndex += 1;
               }
               advanceIdleFrames();
               // Requests a garbage collection after the large allocations of loading.
               System.gc();

    }

    /**
     * Writes each setting under the keys create() reads, the bindings of slots 0 and 1 under the
     * keys loadControllerBindings() reads, a newly encrypted token and both score arrays, then
     * flushes. Nothing reaches storage until flush().
     */
    public final void savePreferences()
    {
        Preferences prefs;

               prefs = Gdx.app.getPreferences("mushroombounce");
               prefs.putBoolean("a", namePrompted);
               prefs.putBoolean("b", verboseLogging);
               prefs.putInteger("c", levelSelector.getLevel());

               prefs.putBoolean("d", soundEnabled);
               prefs.putBoolean("e", musicOn);
               prefs.putInteger("f", difficulty);
               prefs.putInteger("g", displayMode);
               prefs.putBoolean("h", touchpadEnabled);

               prefs.putBoolean("i", controllersConfigured);
               prefs.putInteger("j", maxControllerCount);
               prefs.putInteger("k", gamesPlayed);
               prefs.putBoolean("l", firstJoystickIsP1);

               prefs.putInteger("s", bouncerStates[0]);
               prefs.putInteger("t", bouncerStates[1]);

               if(controllerConnected[0] || controlsVisible) {
                   prefs.putInteger(controllerKeys[0]+"_1",buttonBindings[0]);
                   prefs.putInteger(controllerKeys[0]+"_2",buttonBindings[1]);
                   prefs.putInteger(controllerKeys[0]+"_3",buttonBindings[2]);
                   prefs.putInteger(controllerKeys[0]+"_4",buttonBindings[3]);
                   prefs.putInteger(controllerKeys[0]+"_x",buttonBindings[4]);
                   prefs.putInteger(controllerKeys[0]+"_y",buttonBindings[5]);
                   prefs.putInteger(controllerKeys[0]+"_dpad",dpadModes[0]);
               }
                if(controllerConnected[1]) {
                   prefs.putInteger(controllerKeys[1]+"_5",buttonBindings[6]);
                   prefs.putInteger(controllerKeys[1]+"_6",buttonBindings[7]);
                   prefs.putInteger(controllerKeys[1]+"_7",buttonBindings[8]);
                   prefs.putInteger(controllerKeys[1]+"_8",buttonBindings[9]);
                   prefs.putInteger(controllerKeys[1]+"_x2",buttonBindings[10]);
                   prefs.putInteger(controllerKeys[1]+"_y2",buttonBindings[11]);
                   prefs.putInteger(controllerKeys[1]+"_dpad2",dpadModes[1]);
               }
               prefs.putString("m", playerNames[0]);
               prefs.putString("n", playerNames[1]);
               prefs.putString("o", deviceId);

               // A new random middle field makes the stored token change on every save, while it
               // still decrypts to device id, random value and menuPage.
               licenseToken = encodeHex(deviceId+","+UUID.randomUUID().toString().replace("-","")+","+String.valueOf(menuPage));
               prefs.putString("p", licenseToken);

               prefs.putString("q", encodeHex(bestScores[0].toCsv()));
               prefs.putString("r", encodeHex(bestScores[1].toCsv()));

               prefs.flush();

    }

    /**
     * Advances the selector. When there is no next level, or the result is level 0, it selects
     * level 1, so play does not return to level 0. It clears the board, asks the loading screen
     * for the new level, sets state 1 so startLevel() rebuilds, and restores the HUD pieces that
     * finishLevel() hid.
     */
    private void loadNextLevel() {

        flag2 = levelSelector.selectNext();
        if (!flag2 || levelSelector.getLevel() == 0) levelSelector.setLevel(1);

        this.isPlaying = false;
        if (level != null) level.clearAll();
        stopMusic();

        analytics.logFormat("LLN01");
        assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
        assets.setClearScreen(false);
        level.setFlashMode(Config.levelCells[levelSelector.getLevel()]);
        assets.setShowLoadingText(true);
        gameState.state = 1;
        Gdx.input.setInputProcessor(gameState);

        if (this.musicOn) {
            // The sound icon follows musicOn, and the level's track starts when music is on.
            this.lifeIcons[1].setDrawable(this.soundOnDrawable);
            updateMusic();
        } else {
            this.lifeIcons[1].setDrawable(this.soundOffDrawable);
        }
        setStatusBarVisible(showStatusBar);
        animationFrames[0][bouncerStates[0]].setVisible(true);
        iconIndex = 0;
        while (iconIndex < 2) {
            counterLabels[iconIndex].setVisible(true);
            counterPanels[iconIndex].setVisible(true);
            iconIndex += 1;
        }

    }

    /**
     * On desktop nothing is reloaded: the menu's pending option is cleared, webDisabled is lifted
     * and callback.selectIndex(18) is called. Elsewhere the loading screen is recreated if it is
     * missing and the menu is shown.
     */
    public final void resume()
    {

        if (Gdx.app.getType() == ApplicationType.Desktop) {
            currentTime = System.currentTimeMillis();
            webDisabled = false;
            if (menu != null) {
                menu.isPrintOption = false;
                menu.optionId = 0;
            }
            callback.selectIndex(18);
            return;
        }

        if (assets == null) {
            assets = new LoadingScreen(batch, "Desktop 1.3.1", hideSecondary, levelSelector.getLevel(), levelSelector.getWorld() );
            assets.reinitIfDisposed();
            gameState.setGame(assets);
        }

        gameOver = true;
        started = false;
        assets.levelReady = false;
        assets.done = false;

        this.isPlaying = false;

        analytics.logFormat("RSM01");
        gameState.state = 2;
        // A pause during play reloads the same level through state 1 and sets ended, which makes
        // startRound() begin that round paused.
        if (pausedInPlay) {
            gameOver = false;
            ended = true;
            assets.unloadLevel();
            assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());

            assets.setLoadLevel(true);
            assets.setShowLoadingText(true);
            assets.setDrawBars(true);
            updateMusic();
            gameState.state = 1;
            pausedInPlay = false;
        }

    }

    /**
     * Clearing started makes the next startLevel() take its first-start branch and rebuild the HUD
     * and world. Clearing sceneBuilt makes updateMenu() run initScene() again.
     */
    private void unloadLevel()
    {

               analytics.logFormat("ULD01");

               started = false;
               sceneBuilt = false;
               paused = false;
               exitAllowed = false;
               exitRequested = false;

               assets.unloadLevel();

    }

    /**
     * On desktop only webDisabled is set, which blocks web options 81, 92 and 93 until resume().
     * Elsewhere the level is unloaded and the music stopped.
     */
    public final void pause()
    {

        if (Gdx.app.getType() == ApplicationType.Desktop) {
            if (menu != null)
            menu.isPrintOption=false;
            webDisabled=true;
            return;
        }

               analytics.logFormat("PSG01");

               unloadLevel();
               stopMusic();

               // pausedInPlay records whether play (state 5) was running so that resume() can
               // reload it; otherwise gameOver holds the menu music back.
               if (gameState.state == 5) {
                   pausedInPlay = true;
                   started = false;
               } else {
                   pausedInPlay = false;
                   gameOver = true;
               }

               if (exitedByUser) return;

               if (gameState != null) {
                   analytics.logFormat("PSG02");
                   gameState.state = 1;
               }

    }

    /**
     * Desktop returns after the log line. Other platforms release the stage and the loading screen
     * and stop the music.
     */
    public final void dispose()
    {

        analytics.logFormat("DSP01");

        if (Gdx.app.getType() == ApplicationType.Desktop) {
            return;
        } else {
            if (gameState != null) {
                gameState.dispose();
            }
            if (assets != null) assets.dispose();
            if (musicOn && music != null) {
                 music.stop();
            }

        }
        started = false;
        sceneBuilt = false;
    }

		/**
		 * Keeps the higher of the stored best and the new score for that player and level. It then
		 * reports the score, encrypted to hex as "level,score,name,deviceId,version". Level 3,
		 * score 450 and name Ann give "3,450,Ann,<deviceId>,<version>" before encryption. A
		 * failure seen right after sending sets abortedLoad.
		 */
		void submitScore(int player, int level, int score)
		{
               if (bestScores[player].getValue(level) < score) bestScores[player].setValue(level, score);
               // A player still carrying a default name is not reported, although the best score
               // above is already updated.
               if ((playerNames[player].equals("Player 1"))) return;
               if ((playerNames[player].equals("Player 2"))) return;
               String token = String.valueOf(level)+","+String.valueOf(score)+","+playerNames[player]+","+deviceId+","+"Desktop 1.3.1";
               String encodedToken = encodeHex(token);
               Net.HttpRequest httpRequest;

               httpRequest = new Net.HttpRequest("GET");
               httpRequest.setUrl("http://www.scores.example/leaderboard.php");
               httpRequest.setContent("postresult" + "=" + encodedToken);

               Gdx.net.sendHttpRequest(httpRequest, backgroundTask);

               if (backgroundTask.isFailed()) {
                   analytics.logFormat("SSCR01");
                   abortedLoad = true;
               }
		}

     /**
      * Cuts names to 9 characters for menu and dialog labels: "Bouncer Deluxe" becomes "Bouncer
      * D".
      */
     public static String truncateName(String s)
       {
           if (s.length() <= 9) return s;
           else return s.substring(0, 9);
       }

    /**
     * Examples: 1062 checks keyboard key 62; 503 checks remote-pad key 3, which counts as pressed
     * when its state is 0; 7 checks button 7 of controller slot c. Once c is not -1, the remote
     * pad is read whatever slot c names.
     */
    private boolean isButtonPressed(int c, int b) {  // Below 500: controller button, below 1000: MOGA button, else keyboard key
          if (c == -1) return false;  // Gamepad not connected
          if (b < 500) {
              if (controllerConnected[c]) return controllers[c].getButton(b);
              else return false;
          }
          if (b < 1000) {
              if (gamepad.status == 1 && gamepad.keyStates[b-500] == 0) {
                  analytics.logFormat("GIMP01");
                  return true;
              }
              return false;
          }
          return Gdx.input.isKeyPressed(b-1000);
    }

    /**
     * 102 reads remote-pad axis 2, and 1 reads axis 1 of controller slot c. A disconnected slot or
     * a c of -1 reads 0.
     */
    private float getAxisValue(int c, int a) {  // Below 100: controller axis, else MOGA axis
          if (c == -1) return 0.0f;
          if (a < 100) {
              if (controllerConnected[c]) return controllers[c].getAxis(a);
              else return 0.00f;
          }

          if (gamepad.status == 1) return gamepad.axisValues[a-100];

          return 0.0f;
    }

    /**
     * Shows or hides the on-screen joystick and applies the same button rules as startLevel():
     * both touch buttons are hidden in compact layout or with hideSecondary, and otherwise follow
     * controlsVisible. lastActionTime[0] is refreshed so the idle fade starts over.
     */
    private void setTouchControlsVisible(boolean visible) {
        touchpadEnabled = visible;
        if (touchpad != null) touchpad.setVisible(touchpadEnabled);
        if (rightButtonImage != null) {
            if (compactLayout) {
                rightButtonImage.setVisible(false);
                greenButton.setVisible(false);
            } else {
                if (!hideSecondary) {
                    rightButtonImage.setVisible(controlsVisible);
                    rightButtonImage.setColor(1, 1, 1, 1);
                    greenButton.setVisible(controlsVisible);
                    greenButton.setColor(1, 1, 1, 1);
                }  else {
                    rightButtonImage.setVisible(false);
                    greenButton.setVisible(false);
                }
            }
            lastActionTime[0] = System.currentTimeMillis();

        }
        if (touchpadEnabled) {
            if (touchpad != null) touchpad.setColor(0.9f, 0.9f, 0.9f, 0.7f);
            lastActionTime[0] = System.currentTimeMillis();
        }
   }

    /**
     * render() calls this every 30 ms after polling the remote pad, and it acts only on touch
     * devices. The first time a connected pad is seen while the menu exists, slot 0 becomes that
     * pad, with bindings read from preferences under its model's key; controllersReady keeps this
     * from repeating. Later polls refresh only option 3, the cursor and the touch controls. In
     * compact layout a disconnected pad brings the touch controls back.
     */
    private void configureGamepad() {
          Preferences prefs;

           if (!controlsVisible) return;

           if (!compactLayout && gamepad.status == 1) {
               if (!controllersReady) {
                   if (menu != null) {
                       menu.setOptionLabelAndType(3, "MOGA Config", ">100");
                       menu.reloadScript();
                       menu.invalidateLayout();
                       prefs = Gdx.app.getPreferences("mushroombounce");
                       // Slot 0 takes the remote pad's mapping type, and its axis defaults come
                       // from that mapping rather than 0 and 1 as in loadControllerBindings().
                       controllerMappings[0] = new ControllerMapping(ControllerType.MOGA);
                       controllerCount = 1;
                       if (gamepad.modelKnown) {
                           // Model 1 gets its own key and other or unknown models share a second
                           // key, so each keeps its own stored bindings.
                           if (gamepad.model == 1) {
                               controllerNames[0] = "mogapro";
                               controllerKeys[0] = "mogapro";
                           } else {
                               controllerNames[0] = "moga";
                               controllerKeys[0] = "moga";
                           }
                       } else {
                           controllerNames[0] = "moga";
                           controllerKeys[0] = "moga";
                       }
                   analytics.logFormat("VCFM01");
                   analytics.logFormat("VCFM02 %s",controllerKeys[0]);
                       buttonBindings[0] = prefs.getInteger(controllerKeys[0]+"_1",controllerMappings[0].buttonA);
                       buttonBindings[1] = prefs.getInteger(controllerKeys[0]+"_2",controllerMappings[0].buttonY);
                       buttonBindings[2] = prefs.getInteger(controllerKeys[0]+"_3",controllerMappings[0].buttonB);
                       buttonBindings[3] = prefs.getInteger(controllerKeys[0]+"_4",controllerMappings[0].buttonX);
                       buttonBindings[4] = prefs.getInteger(controllerKeys[0]+"_x",controllerMappings[0].axisLeft);
                       buttonBindings[5] = prefs.getInteger(controllerKeys[0]+"_y",controllerMappings[0].axisRight);
                       dpadModes[0] = prefs.getInteger(controllerKeys[0]+"_dpad",-1);
                       setMenuCursorVisible(true);
                       setTouchControlsVisible(false);
                       controllersReady = true;
                   }
               } else {
                   if (menu != null) {
                       menu.setOptionLabelAndType(3, "MOGA Config", ">100");
                       menu.reloadScript();
                       menu.invalidateLayout();
                   }
                   setMenuCursorVisible(true);
                   setTouchControlsVisible(false);
               }
           }
           if (compactLayout && gamepad.status == 0) {
               setMenuCursorVisible(false);
               menu.setOptionLabelAndType(3, "Gamepad Cfg", ">060");
               menu.reloadScript();
               menu.invalidateLayout();
               setTouchControlsVisible(true);
           }

   }

    /**
     * On touch devices the system text input dialog collects the name through RenameInputListener.
     * On desktop the menu is hidden and the in-menu dialog opens with the current name and
     * keyboard focus. renamePending blocks a second open and stops updateMenu()'s navigation until
     * the dialog closes. renamePlayer tells updateMenu() which name to replace.
     */
    private void editPlayerName(final int player) {
          String placeHolderText, titleText;

           if (controlsVisible) {
               titleText = "Enter new name for " + playerNames[player] + ":";
               placeHolderText = "Type a new name.";
               Gdx.input.getPlaceholderTextInput(new RenameInputListener(this), titleText, placeHolderText);
               Gdx.input.setOnscreenKeyboardVisible(true);

               return;
           }

           if (closeNamePending) return;
           if (renamePending) return;
           else {
               menu.hideAll();

               nameField.setText(playerNames[player]);

               nameField.setCursorPosition(nameField.getText().length());
               nameField.setVisible(true);
               nameField.setDisabled(false);

               menuButton.setVisible(true);

               cancelButton.setVisible(true);

               nameLabel.setVisible(true);
               dialogTable.setVisible(true);
               menu.stage.setKeyboardFocus(nameField);

               renamePending = true;
               renamePlayer = player;
           }

    }

	/**
	 * Menu and options screen of the game. updateMenu() runs the option menu, the credits and help pages,
	 * gamepad binding and all menu navigation. lastActionTime[0] is the shared throttle for all of
	 * them.
	 */
    // Per-frame menu update: reads menu, keyboard and gamepad input, handles the gamepad
    // binding steps and refreshes the option menu text.
    private void updateMenu() {
        // The loading screen renders every frame, including while assets are still loading.
        assets.render();
        // While assets are done and sceneBuilt is false, this block rebuilds every option label
        // from the current settings and returns, so no input is handled on that frame.
        if (assets.done && !sceneBuilt) {
            // The binding state starts over each time the scene is rebuilt.
            bindingStep = 0;
            bindingTotal = 4;
            initScene();
            if (!gameOver) {
                playMenuTrack();
            }
            audio.setEnabled(soundEnabled);
            assets.setDrawBars(false);
            // The level label reads "N. title", for example "3. " followed by
            // LevelTable.levelTitles[3].
            menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
            // The role option appears only after the selector reports all levels completed.
            if (levelSelector.allCompleted()) {
                menu.setOptionLabelAndType(24, new StringBuilder("Be a ").append(RoleTable.roleNames[roleIndex]).toString(), "P024");
            }
            if (controllerConnected[0]) {
                menu.setOptionLabel(61, new StringBuilder("P2: ").append(controllerNames[0]).toString());
            }
            // A connected remote pad relabels option 3 as that pad's configuration entry.
            if (gamepad.status == 1)
                menu.setOptionLabelAndType(3, "MOGA Config", ">100");
            // Pages 0 and 3 relabel options 5, 72 and 83.
            if (menuPage == 0 || menuPage == 3) {
                menu.setOptionLabelAndType(5, "More Levels!", "P130");
                menu.setOptionLabelAndType(72, "About Us", ">080");
                menu.setOptionLabelAndType(83, "       [Return]", ">070");
            }

            // Every option label is refreshed from the current settings, so labels stay correct
            // after a scene rebuild.
            if (firstJoystickIsP1) {
                menu.setOptionLabel(15, "1st Joystick: P1");
            } else {
                menu.setOptionLabel(15, "1st Joystick: P2");
            }
            switch (displayMode) {
                case 0:
                    menu.setOptionLabel(13, "HUD: None");
                    break;
                case 1:
                    menu.setOptionLabel(13, "HUD: StatusBar");
                    break;
                case 2:
                    menu.setOptionLabel(13, "HUD: Radar");
                    break;
                case 3:
                    menu.setOptionLabel(13, "HUD: Status&Radar");
                    break;
                default:
                    break;
            }
            if (touchpadEnabled) {
                menu.setOptionLabel(14, "Screen Joystick: ON");
            } else {
                menu.setOptionLabel(14, "Screen Joystick: OFF");
            }
            switch (difficulty) {
                case 0:
                    menu.setOptionLabel(12, "Difficulty: Easy");
                    break;
                case 1:
                    menu.setOptionLabel(12, "Difficulty: Normal");
                    break;
                default:
                    break;
            }
            if (musicOn) {
                menu.setOptionLabel(10, "Music: ON");
            } else {
                menu.setOptionLabel(10, "Music: OFF");
            }
            if (soundEnabled) {
                menu.setOptionLabel(11, "Sound Effects: ON");
            } else {
                menu.setOptionLabel(11, "Sound Effects: OFF");
            }
            // Rename entries show the names cut to 9 characters.
            menu.setOptionLabel(90, new StringBuilder("Rename ").append(truncateName(playerNames[0])).toString());
            menu.setOptionLabel(91, new StringBuilder("Rename ").append(truncateName(playerNames[1])).toString());
            menu.invalidateLayout();
            menu.reloadScript();
            // From here the menu stage receives input.
            Gdx.input.setInputProcessor(menu.stage);
            endedAt = System.currentTimeMillis();
            // When backgroundTask.cancelled is set, this waits on the render thread for up to 500
            // polls of 10 ms, about 5 s. pollCount serves as the poll counter.
            if (backgroundTask.cancelled) {
                pollCount = 0;
                while (!backgroundTask.isDone() && pollCount < 500) {
                    pollCount++;
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // A reply, if any, is handed to handleCommand() after the handler is reset.
                loadedName = backgroundTask.getResponse();
                backgroundTask.reset();
                if (loadedName != null) {
                    handleCommand(loadedName);
                }
                // 500 polls without a reply mean the wait ran out, so the request is cancelled.
                // abortedLoad then makes handleBack() show the offer instead of calling the
                // platform.
                if (pollCount == 500) {
                    backgroundTask.cancel();
                    abortedLoad = true;
                }
            }
            return;
        }
        if (!assets.done) {
            return;
        }
        // While hintsShown is set, the menu is neither acted on nor drawn.
        if (!hintsShown) {
            menu.handleKeys();
            // The frame delta is capped at 1/60 s, so a long frame does not make menu animations
            // jump.
            menu.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.016666668f));
            menu.stage.draw();
        }
        // gameOver, set by pause() and resume(), holds the menu music back until the menu cursor
        // has moved once.
        if (gameOver && menu.moveCount == 1) {
            gameOver = false;
            playMenuTrack();
        }
        // A finished menu either exits the app (option 7, after saving) or starts loading the
        // selected level and switches to state 1.
        if (menu.finished) {
            if (menu.optionId == 7) {
                exitRequested = true;
                exitedByUser = true;
                savePreferences();
                Gdx.app.exit();
                return;
            }
            // When an exit was requested, the load is skipped.
            if (!exitRequested) {
                assets.unloadLevel();
                savePreferences();
                assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
                assets.setLoadLevel(true);
                gameState.state = 1;
            }
            return;
        }
        // These flags hand control to the platform through callback indices after a save; 17 also
        // needs endRequested.
        if (menu.showTitle) {
            savePreferences();
            menu.showTitle = false;
            Logger.logFormat("WEBL10");
            callback.selectIndex(13);
        }
        // The offer opens only when the selector's difficulty is not 2 and mode is not 2.
        if (menu.showOffer && (levelSelector.getDifficulty() != 2) && mode != 2) {
            handleBack();
        }
        // showSubtitle is cleared only when endRequested allows the hand-over.
        if (menu.showSubtitle && endRequested) {
            savePreferences();
            menu.showSubtitle = false;
            Logger.logFormat("WEBL12");
            callback.selectIndex(17);
        }
        // A value option is handled by relabelling its target, and the flag is cleared so it is
        // handled once.
        if (menu.isValueOption) {
            Logger.logFormat("VST01 %s", String.valueOf(menu.optionId));
            if (menu.optionId == 20) {
                menu.setOptionLabel(menu.targetIndex, "Level");
            }
            menu.isValueOption = false;
        }
        // This closes the rename dialog. When nameConfirmed is set, the typed name is stored with a
        // 24-character limit, so a 30-character input keeps its first 24. renamePlayer picks both
        // the player slot and option 90 or 91.
        if (closeNamePending) {
            if (nameConfirmed) {
                if (nameInput.length() < 24) {
                    playerNames[renamePlayer] = nameInput;
                } else {
                    playerNames[renamePlayer] = nameInput.substring(0, 24);
                }
                menu.setOptionLabel(90 + renamePlayer, new StringBuilder("Rename ").append(truncateName(playerNames[renamePlayer])).toString());
                menu.invalidateLayout();
            }
            // Hides the dialog whether the name was confirmed or cancelled and returns input and
            // focus to the menu.
            Gdx.input.setOnscreenKeyboardVisible(false);
            nameField.setVisible(false);
            nameField.setDisabled(true);
            menuButton.setVisible(false);
            cancelButton.setVisible(false);
            nameLabel.setVisible(false);
            dialogTable.setVisible(false);
            menu.optionId = 0;
            menu.isPrintOption = false;
            menu.showAll();
            menu.selectLast();
            closeNamePending = false;
            renamePending = false;
            // namePrompted stops startLevel() from asking for a name again; savePreferences()
            // stores it under key a.
            namePrompted = true;
            nameConfirmed = false;
            Gdx.input.setInputProcessor(menu.stage);
            menu.stage.setKeyboardFocus(menu.clickArea);
        }
        // A chosen option is handled here by its id, and the flag is cleared afterwards.
        if (menu.isPrintOption) {
            Logger.logFormat("PKG02 %s", String.valueOf(menu.optionId));
            if (menu.optionId == 5) {
                handleBack();
            } else if (menu.optionId == 90) {
                editPlayerName(0);
            } else if (menu.optionId == 91) {
                editPlayerName(1);
            } else if (menu.optionId == 10) {
                // Music toggles between menu-track play and pause; the menu track restarts only
                // when gameOver is clear.
                musicOn = !musicOn;
                if (musicOn) {
                    menu.setOptionLabel(10, "Music: ON");
                    if (!gameOver) {
                        playMenuTrack();
                    }
                } else {
                    menu.setOptionLabel(10, "Music: OFF");
                    pauseMusic();
                }
                menu.invalidateLayout();
            } else if (menu.optionId == 11) {
                // Sound toggles and plays sound 0 when switched on.
                soundEnabled = !soundEnabled;
                audio.setEnabled(soundEnabled);
                if (soundEnabled) {
                    menu.setOptionLabel(11, "Sound Effects: ON");
                    audio.playSound((byte) 0);
                } else {
                    menu.setOptionLabel(11, "Sound Effects: OFF");
                }
                menu.invalidateLayout();
            } else if ((menu.optionId == 20 || menu.optionId == 23) && currentTime > lastActionTime[0] + 240 && (lastTick == 0 || currentTime > lastTick + 5000)) {
                if (!exitRequested) {
                    Logger.logFormat("MNU01");
                    assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
                    assets.setLoadLevel(true);
                }
                assets.setShowLoadingText(true);
                Logger.logFormat("MNU03");
                gameState.state = 1;
                lastActionTime[0] = currentTime;
                lastTick = currentTime;
                return;
            }
            // The label changes only when the selector actually moved.
            if (menu.optionId == 22) {
                flag2 = levelSelector.selectPrevious();
                if (flag2) {
                    menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
                    menu.invalidateLayout();
                }
            } else if (menu.optionId == 21) {
                flag2 = levelSelector.selectNext();
                if (flag2) {
                    menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
                    menu.invalidateLayout();
                }
            } else {
				if (menu.optionId == 24) {
					if (levelSelector.allCompleted()) {
						// Roles cycle from 0 to 12; after 12 the index wraps to 0.
						roleIndex++;
						if (roleIndex == 13) {
							roleIndex = 0;
						}
						menu.setOptionLabel(24, new StringBuilder("Be a ").append(RoleTable.roleNames[roleIndex]).toString());
						menu.invalidateLayout();
					}
				} else {
					if (menu.optionId == 12) {
						// difficulty only toggles between 0 and 1.
						difficulty++;
						if (difficulty > 1) {
							difficulty = 0;
						}
						switch (difficulty) {
							case 0:
								menu.setOptionLabel(12, "Difficulty: Easy");
								break;
							case 1:
								menu.setOptionLabel(12, "Difficulty: Normal");
								break;
							default:
								break;
						}
						menu.invalidateLayout();
					} else {
						if (menu.optionId == 13) {
							// displayMode cycles 0 to 3. showStatusBar is on for modes 1 and 3 and
							// debugDraw is on for modes 2 and 3, so mode 3 sets both.
							displayMode++;
							if (displayMode > 3) {
								displayMode = 0;
							}
							switch (displayMode) {
								case 0:
									menu.setOptionLabel(13, "HUD: None");
									showStatusBar = false;
									debugDraw = false;
									break;
								case 1:
									menu.setOptionLabel(13, "HUD: StatusBar");
									showStatusBar = true;
									debugDraw = false;
									break;
								case 2:
									menu.setOptionLabel(13, "HUD: Radar");
									showStatusBar = false;
									debugDraw = true;
									break;
								case 3:
									menu.setOptionLabel(13, "HUD: Status&Radar");
									showStatusBar = true;
									debugDraw = true;
									break;
								default:
									break;
							}
							menu.invalidateLayout();
						} else {
							// Only the flag and the label change here; startLevel() applies the
							// flag to the joystick when it builds the HUD.
							if (menu.optionId == 14) {
								touchpadEnabled = !touchpadEnabled;
								if (touchpadEnabled) {
									menu.setOptionLabel(14, "Screen Joystick: ON");
								} else {
									menu.setOptionLabel(14, "Screen Joystick: OFF");
								}
								menu.invalidateLayout();
							} else {
								if (menu.optionId == 15) {
									// Swapping also updates controllerIndexes, so the change takes
									// effect in play without a restart.
									firstJoystickIsP1 = !firstJoystickIsP1;
									if (firstJoystickIsP1) {
										menu.setOptionLabel(15, "1st Joystick: P1");
									} else {
										menu.setOptionLabel(15, "1st Joystick: P2");
									}
									if (firstJoystickIsP1) {
										controllerIndexes[0] = 0;
										controllerIndexes[1] = 1;
									} else {
										controllerIndexes[0] = 1;
										controllerIndexes[1] = 0;
									}
									menu.invalidateLayout();
								} else {
									if ((menu.optionId >= 40) && (menu.optionId <= 50)) {
										// Each selection of a credits line shows the next of six
										// pages. Page 5 resets musicCreditPage to 0 and restores
										// the first page's script in menu.scripts[3] for the next
										// visit.
										switch (musicCreditPage) {
											case 0:
												String[] musicCredits1 = {
														"Level Design",
														"    Jordan Sample",
														"Background Music",
														"    Robin Doe",
														"    musicsite.example",
														""
												};
												for (int i = 0; i < 6; i++) {
													menu.setOptionLabel(40 + i, musicCredits1[i]);
												}
												musicCreditPage++;
												menu.invalidateLayout();
												break;
											case 1:
												String[] musicCredits2 = {
														"{font2}Additional Art",
														"    Casey Roe",
														"    \"Pixelsmith\"",
														"    Lee",
														"    Drew Poe",
														"    Morgan Lane",
														"    Taylor Moss",
														"    Jamie Hart",
														"    "};
												for (int i = 0; i < 9; i++) {
													menu.setOptionLabel(40 + i, musicCredits2[i]);
												}
												musicCreditPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(8);
												break;
											case 2:
												String[] musicCredits3 = {
														"{font2}Song Titles Used",
														"   Bright Wish",
														"   Chipper Doodle",
														"   Mining by Moonlight",
														"   Disco Con Tutti",
														"   Beachfront Celebration",
														"   Half Bit",
														"   Scheming Weasel faster",
														"   Bama Country",
														"   Merry Go",
														"",
														""
												};
												for (int i = 0; i < 11; i++) {
													menu.setOptionLabelAndType(40 + i, musicCredits3[i], "P040");
												}
												musicCreditPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(11);
												break;
											case 3:
												String[] musicCredits4 = {
														"{font2}   Sneaky Snitch",
														"   Pinball Spring",
														"   Amazing Plan",
														"   AcidJazz",
														"   Wallpaper",
														"   Call to Adventure",
														"   One-Eyed Maestro",
														"   Move Forward",
														"   Stringed Disco",
														"   Ambler",
														"",
														""
												};
												for (int i = 0; i < 11; i++) {
													menu.setOptionLabelAndType(40 + i, musicCredits4[i], "P040");
												}
												musicCreditPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(11);
												break;
											case 4:
												String[] musicCredits5 = {
														"{font2}   Dance of the Sugar Plum",
														"   Desert City",
														"   Cool Blast",
														"   Divertimento",
														"   Mellowtron",
														"   Fluffing a Duck",
														"   As I Figure",
														"   Padanaya Blokov",
														"   Pixel Peeker Polka",
														"          ",
														"",
														""
												};
												for (int i = 0; i < 11; i++) {
													menu.setOptionLabelAndType(40 + i, musicCredits5[i], "P040");
												}
												musicCreditPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(11);
												break;
											case 5:
												String[] musicCredits6 = {
														"{font1}Special Thanks to:",
														"    LibGDX",
														"",
														"",
														"MRB version:",
														"Desktop 1.3.1",
														"",
														"",
														"",
														"",
														"",
												};
												for (int i = 0; i < 11; i++) {
													menu.setOptionLabelAndType(40 + i, musicCredits6[i], ">080");
												}
												musicCreditPage = 0;
												menu.reloadScript();
												menu.script.setEnabled(true);
												if (compactLayout) {
													menu.setSubCursorHidden(false);
												} else {
													menu.setSubCursorHidden(controlsVisible);
												}
												menu.invalidateLayout();
												menu.setVisibleRows(6);
												// Restores the first credits page's script so the
												// next visit starts there.
												menu.scripts[3] = "Y,5,7,C,C,2,100,100/040:P040.{font1}Executive Producer,041:P040.    Avery Stone,042:P040.Programming,043:P040.    Avery Stone,044:P040.Graphics,045:P040.    Jordan Sample,046:>080.         [Return],047:P040. ,048:P040. ,049:>001.            ,050:P040.            ,051:>080.            ";
												break;
										}
									}
									else if ((menu.optionId >= 120 && menu.optionId <= 131)) {
										// Each selection of a help line shows the next of five
										// pages. Page 4 resets helpPage and menu.scripts[10] for
										// the next visit.
										switch (helpPage) {
											case 0:
												menu.scripts[10] = "Y,6,7,C,C,2,99,99/120:P120.There are 4 buttons,121:P121.ACTION- Do Action,122:P122.CANCEL- Cycle next,123:P123.AUX- Hide Overlay,124:P124.PAUSE- Pause Game,125:P125.,126:P126.     [Return],127:P127.             ,128:P128.             ,129:P129.            ,130:P130.            ,131:>070.            ";
												String[] helpText1 = {
														"{font2} The object of the game is to",
														"clear each level of Mushrooms",
														"by pushing or bopping them",
														"down the various holes found",
														"in each level. You get points",
														"for each creature you push",
														"down a hole. You also get a",
														"time bonus. So faster is",
														"better! ",
														"The bouncer has several"};
												for (int i = 0; i < 10; i++)
													menu.setOptionLabel(120 + i, helpText1[i]);
												helpPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(11);
												break;
											case 1:
												String[] helpText2 = {
														"{font2}special abilities to help you",
														"in your mission. You can run -",
														"dash - grab and even set off ",
														"confetti bombs to get things",
														"moving!",
														"There are several varieties of",
														"Mushrooms which must be",
														"bounced. Play the Tutorial",
														"level for more info.",
														"There are other creatures",};
												for (int i = 0; i < 10; i++)
													menu.setOptionLabel(120 + i, helpText2[i]);
												helpPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(11);
												break;
											case 2:
												String[] helpText3 = {
														"{font2}and items in the various",
														"levels. These can be pushed",
														"out of the way or even",
														"bopped down a hole. You DO",
														"get points for every item",
														"you dispatch.",
														"Don't forget to check out the",
														"Options menu. If you have a",
														"gamepad (highly recom-",
														"mended) you can customize"};
												for (int i = 0; i < 10; i++) {
													menu.setOptionLabel(120 + i, helpText3[i]);
												}
												helpPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(11);
												break;
											case 3:
												String[] helpText4 = {
														"{font2}the buttons in Gamepad",
														"Cfg.          ",
														"If you want your scores ",
														"submitted to the",
														"Leaderboards you need to",
														"give your Bouncer a name.",
														"From the main menu - select",
														"Leaderboards and then ",
														"Rename Player 1.",
														"                   "};
												for (int i = 0; i < 10; i++) {
													menu.setOptionLabel(120 + i, helpText4[i]);
												}
												helpPage++;
												menu.reloadScript();
												menu.script.setEnabled(false);
												menu.setSubCursorHidden(true);
												menu.invalidateLayout();
												menu.setVisibleRows(11);
												break;
											case 4:
												for (int i = 0; i < 10; i++) {
													menu.setOptionLabel(120 + i, "               ");
												}
												menu.setVisibleRows(6);
												menu.reloadScript();
												menu.invalidateLayout();
												String[] helpText5 = {
														"{font1}",
														"               ",
														"Happy Bouncing!",
														"               ",
														"               ",
														"               ",
														"               ",
														"               ",
														"               ",
														"               "};
												for (int i = 0; i < 10; i++) {
													menu.setOptionLabelAndType(120 + i, helpText5[i], ">070");
												}
												helpPage = 0;
												menu.reloadScript();
												menu.script.setEnabled(true);
												if (compactLayout) {
													menu.setSubCursorHidden(false);
												} else {
													menu.setSubCursorHidden(controlsVisible);
												}
												menu.invalidateLayout();
												menu.setVisibleRows(6);
												menu.scripts[10] = "Y,6,7,C,C,2,99,100/120:P120.There are 4 buttons,121:P121.ACTION- Do Action,122:P122.CANCEL- Cycle next,123:P123.AUX- Hide Overlay,124:P124.PAUSE- Pause Game,125:P125.,126:>070.     [Return]";
												break;
										}
									}
									else {
										// Option 65 opens the binding screen for player 1 at step
										// 0 and moves the menu to it.
										if (menu.optionId == 65) {
											bindingStep = 0;
											menu.setScriptText(4, "Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),,063:P060.Press ACTION btn 3X,,065:P061.         [Return]");
											menu.targetIndex = 1;
											menu.optionId = 65;
											menu.isPrintOption = false;
											menu.isValueOption = false;
											menu.isExitOption = false;
											menu.isNavOption = true;
											menu.moveNext();
											menu.transitionDone = false;
											menu.endTransition();
											return;
										}
										// Options 81, 92 and 93 hand over to the platform through
										// callback indices. Each needs webDisabled clear and 720
										// ms since the last action, saves first and ends with
										// index 18.
										if (menu.optionId == 81) {
											if (!webDisabled && currentTime > lastActionTime[0] + 720) {
												Logger.logFormat("WEBL13");
												menu.isPrintOption = false;
												menu.optionId = 0;
												savePreferences();
												callback.selectIndex(12);
												lastActionTime[0] = currentTime;
												lastActionTime[1] = currentTime;
												callback.selectIndex(18);
											}
										}
										else if (menu.optionId == 92) {
											if (webDisabled) {
												Logger.logFormat("WEBL03");
											}
											if (!webDisabled && currentTime > lastActionTime[0] + 720) {
												Logger.logFormat("WEBL04");
												menu.isPrintOption = false;
												menu.optionId = 0;
												savePreferences();
												callback.selectIndex(14);
												lastActionTime[0] = currentTime;
												lastActionTime[1] = currentTime;
												callback.selectIndex(18);
											}
										}
										else if (menu.optionId == 93) {
											if (webDisabled) {
												Logger.logFormat("WEBL01");
											}
											if (!webDisabled && currentTime > lastActionTime[0] + 720) {
												Logger.logFormat("WEBL02");
												menu.isPrintOption = false;
												menu.optionId = 0;
												savePreferences();
												// Spaces in the player name are replaced with %20
												// before the name is handed to callback.
												callback.selectName(playerNames[0].replaceAll(" ", "%20"));
												callback.selectIndex(15);
												lastActionTime[0] = currentTime;
												lastActionTime[1] = currentTime;
												callback.selectIndex(18);
											}
										}
										else if (menu.optionId == 70) {
											if (!exitRequested) {
												levelSelector.setLevel(0);
												assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
												assets.setLoadLevel(true);
											}
											Logger.logFormat("MRM201");
											gameState.state = 1;
											return;
										}
									}
								}
							}
						}
					}
				}
            }
            // The option counts as handled whichever branch ran.
            menu.isPrintOption = false;
        }
        // Gamepad binding: each control has to be pressed three times in a row.
        if (menu.containsId(60) && !menu.isNavOption) {
            pressedKeyCode = -1;
            axisIndex = -1;
            povBinding = -1;
            // A desktop without controllers cannot bind, so the screen resets and is marked
            // configured.
            if (controllerCount <= 0 && !controlsVisible) {
                Logger.logFormat("CNCLJY01");
                bindingStep = 0;
                matchCount = 0;
                menu.setScriptText(4, "Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),062:P060.   ,063:P060.Press ACTION btn 3X,,065:>001.           [Return]");
                menu.selectById(1);
                menu.movePrev();
                controllersConfigured = true;
                savePreferences();
                return;
            }
            // The first frame on the screen stamps the entry time, and input is ignored for 1300
            // ms after it.
            if (inputStartTime == 0) {
                inputStartTime = currentTime;
            }
            // Steps 0 to 5 read controller slot 0, and steps 6 to 11 read slot 1.
            if (bindingStep < 6) {
                currentController = 0;
            } else {
                currentController = 1;
            }
            keyIndex = 0;
            // Keys 0 to 254 are scanned and the highest pressed code wins, stored with 1000 added:
            // key 62 becomes 1062.
            while (keyIndex < 255) {
                if (Gdx.input.isKeyPressed(keyIndex)) {
                    pressedKeyCode = keyIndex + 1000;
                }
                keyIndex++;
            }
            // The alternate pad is read only when no key is down. In its keyStates array, 0 counts as
            // pressed.
            if (pressedKeyCode == -1 && gamepad.status == 1) {
                keyIndex = 0;
                while (keyIndex < 16) {
                    if (gamepad.keyStates[keyIndex] == 0) {
                        pressedKeyCode = keyIndex + 500;
                    }
                    keyIndex++;
                }
                axisScan = 0;
                while (axisScan < 6) {
                    if (Math.abs(gamepad.axisValues[axisScan]) > deadZone) {
                        axisIndex = 100 + axisScan;
                        break;
                    }
                    axisScan++;
                }
            }
            // Controller buttons 0 to 124 are scanned the same way, and the first axis beyond
            // deadZone wins.
            if (pressedKeyCode == -1 && controllerConnected[currentController]) {
                keyIndex = 0;
                while (keyIndex < 125) {
                    if (controllers[currentController].getButton(keyIndex)) {
                        pressedKeyCode = keyIndex;
                    }
                    keyIndex++;
                }
                axisScan = 0;
                while (axisScan < axisCount) {
                    if (Math.abs(controllers[currentController].getAxis(axisScan)) > deadZone) {
                        Logger.logFormat("****** Axis %s shows activity on Controller %s", String.valueOf(axisScan), String.valueOf(currentController));
						axisIndex = axisScan;
						break;
					}
					axisScan++;
				}
				// Without axis activity, POV movement selects d-pad mode 98, and the back, guide
				// or bumper buttons select mode 99.
				if (axisIndex == -1) {
					povDirection = controllers[currentController].getPov(0);
					if (povDirection != PovDirection.center) {
						povBinding = 98;
					}
					if (controllers[currentController].getButton(controllerMappings[currentController].buttonBack)) {
						povBinding = 99;
					}
					if (controllers[currentController].getButton(controllerMappings[currentController].buttonGuide)) {
						povBinding = 99;
					}
					if (controllers[currentController].getButton(controllerMappings[currentController].buttonRightBumper)) {
						povBinding = 99;
					}
					if (controllers[currentController].getButton(controllerMappings[currentController].buttonLeftBumper)) {
						povBinding = 99;
					}
				}
			}
			// A reading counts only 600 ms after the last one and 1300 ms after entering the
			// screen.
			if (currentTime > lastActionTime[0] + 600 && currentTime > inputStartTime + 1300 && inputStartTime > 0) {
				if (pressedKeyCode >= 0 || axisIndex >= 0) {
					// Six steps per controller: one controller gives 6 steps, two give 12.
					bindingTotal = (controllerCount > 0 ? controllerCount : 1) * 6;
					// Each control must be pressed three times with the same code. matchCount counts
					// matching presses, and the third press (matchCount == 2) is checked against the
					// two stored in pressCodes before it is accepted.
					if (matchCount == 2) {
						if (pressedKeyCode >= 0) {
							pressCodes[matchCount] = pressedKeyCode;
						} else if (axisIndex >= 0) {
							pressCodes[matchCount] = axisIndex;
						}
						latestCode = pressCodes[matchCount];
						checkIndex = matchCount;
						while (checkIndex >= 0) {
							if (pressCodes[checkIndex] != latestCode) {
								Logger.logFormat("On Try #3, noticed different button pressed.");
								matchCount = 0;
								menu.setOptionLabel(63, new StringBuilder(bindingPrompts[bindingStep]).append(" 3X").toString());
								menu.invalidateLayout();
								lastActionTime[0] = currentTime;
								return;
							}
							checkIndex--;
						}
						// Steps 4, 5, 10 and 11 bind axes and store the axis code; the other steps
						// store the key or button code.
						if (bindingStep > 3 && bindingStep < 6 || bindingStep > 9 && bindingStep < 12) {
							buttonBindings[bindingStep] = axisIndex;
						} else {
							buttonBindings[bindingStep] = pressedKeyCode;
						}
						// A code equal to the previous step's code is rejected. Pushing
						// lastActionTime[0] 500 ms ahead makes the next reading wait 1100 ms.
						if (buttonBindings[bindingStep] == lastBinding) {
							menu.setOptionLabel(63, new StringBuilder(bindingPrompts[bindingStep]).append(" 3X").toString());
							menu.invalidateLayout();
							matchCount = 0;
							lastActionTime[0] = currentTime + 500;
							return;
						}
						lastBinding = buttonBindings[bindingStep];
						// A keyboard-only binding creates a virtual slot 0, so the bindings have a
						// key to be saved under.
						if (controllerCount == 0) {
							controllerCount = 1;
							maxControllerCount = 1;
							controllersConfigured = true;
							controllerNames[0] = "VirtKeyboard";
							controllerKeys[0] = "VirtKeyboard";
						}
						bindingStep++;
						matchCount = 0;
						if (bindingStep < bindingTotal) {
							menu.setOptionLabel(63, new StringBuilder(bindingPrompts[bindingStep]).append(" 3X").toString());
							menu.invalidateLayout();
						} else if (bindingStep == bindingTotal) {
							// After the last step the screen resets, the bindings are saved and
							// the menu steps back.
							bindingStep = 0;
							menu.setScriptText(4, "Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),062:P060.   ,063:P060.Press ACTION btn 3X,,065:>001.           [Return]");
							controllersConfigured = true;
							savePreferences();
							menu.selectLast();
							// If returnToLevelSelect is set, control returns to the level selector option 20
							// instead of staying on the config screen. The 500 ms offset stops the
							// press that ended binding from also acting on that screen.
							if (returnToLevelSelect) {
								returnToLevelSelect = false;
								menu.selectById(20);
								lastActionTime[0] = currentTime + 500;
								return;
							}
						}
						if (bindingStep == 6 && bindingTotal > 6) {
							menu.setOptionLabel(61, new StringBuilder("P1: ").append(controllerNames[1]).toString());
							menu.invalidateLayout();
						}
						lastActionTime[0] = currentTime;
					} else {
						// On a non-final try the code is stored at position matchCount and then
						// counted. If it differs from any earlier stored code, the count drops
						// back to 0.
						if (pressedKeyCode >= 0) {
							pressCodes[matchCount] = pressedKeyCode;
						} else if (axisIndex >= 0) {
							pressCodes[matchCount] = axisIndex;
						}
						latestCode = pressCodes[matchCount];
						matchCount++;
						checkIndex = matchCount - 1;
						while (checkIndex >= 0) {
							if (pressCodes[checkIndex] != latestCode) {
								Logger.logFormat("Latest: %s - Different button pressed in the past. Different button: %s (#%s)", String.valueOf(latestCode), String.valueOf(pressCodes[checkIndex]), String.valueOf(checkIndex));
								matchCount = 0;
							}
							checkIndex--;
						}
						// The prompt shows how many presses are still needed: after the first
						// press matchCount is 1, so the label reads "2X".
						remainingTries = 3 - matchCount;
						menu.setOptionLabel(63, new StringBuilder(bindingPrompts[bindingStep]).append(" ").append(remainingTries).append("X").toString());
						menu.invalidateLayout();
						lastActionTime[0] = currentTime;
					}
				} else if (povBinding >= 0) {
					// A d-pad choice on an axis step fills both axis steps at once: the axes
					// become -1 and the step jumps from 4 or 5 to 6, or from 10 or 11 to 12. It
					// needs no triple press.
					bindingTotal = (controllerCount > 0 ? controllerCount : 1) * 6;
					if (bindingStep > 3 && bindingStep < 6 || bindingStep > 9 && bindingStep < 12) {
						if (bindingStep < 6) {
							buttonBindings[4] = -1;
							buttonBindings[5] = -1;
							dpadModes[0] = povBinding;
							bindingStep = 6;
						} else {
							buttonBindings[10] = -1;
							buttonBindings[11] = -1;
							dpadModes[1] = povBinding;
							bindingStep = 12;
						}
						if (bindingStep < bindingTotal) {
							menu.setOptionLabel(63, new StringBuilder(bindingPrompts[bindingStep]).append(" 3X").toString());
							menu.invalidateLayout();
						} else if (bindingStep == bindingTotal) {
							bindingStep = 0;
							menu.setScriptText(4, "Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),,063:P060.Press ACTION btn 3X,,065:P061.           [Return]");
							controllersConfigured = true;
							savePreferences();
							menu.selectLast();
							if (returnToLevelSelect) {
								returnToLevelSelect = false;
								menu.selectById(20);
								lastActionTime[0] = currentTime + 500;
								return;
							}
						}
						if (bindingStep == 6 && bindingTotal > 6) {
							menu.setOptionLabel(61, new StringBuilder("P1: ").append(controllerNames[1]).toString());
							menu.invalidateLayout();
						}
						lastActionTime[0] = currentTime;
					}
				}
			}
		}
		// While the level selector is shown, alternate pad keys 4 and 5 step the level and key
		// 11 starts it. Each is rate-limited to 240 ms.
		if (menu.containsId(20) && gamepad.status == 1) {
			if (gamepad.keyStates[4] == 0 && currentTime - lastActionTime[0] > 240) {
				flag2 = levelSelector.selectPrevious();
				if (flag2) {
					menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
					menu.invalidateLayout();
				}
				lastActionTime[0] = currentTime;
			}
			if (gamepad.keyStates[5] == 0 && currentTime - lastActionTime[0] > 240) {
				flag2 = levelSelector.selectNext();
				if (flag2) {
					menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
					menu.invalidateLayout();
				}
				lastActionTime[0] = currentTime;
			}
			if (gamepad.keyStates[11] == 0 && currentTime - lastActionTime[0] > 240) {
				if (!exitRequested) {
					Logger.logFormat("RNDMOG01");
					assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
					assets.setLoadLevel(true);
				}
				gameState.state = 1;
				lastActionTime[0] = currentTime;
				return;
			}
		}
		// The binding screen takes all controller input, so navigation stops here while it is
		// shown.
		if (menu.containsId(60)) {
			return;
		}
		// The rename dialog owns the keyboard while it is open.
		if (renamePending) {
			return;
		}
		// D-pad navigation for each connected slot. Mode 98 uses the POV hat: north and south give
		// menu actions 1 and 2, west and east step the level. Mode 99 uses back and guide for
		// actions 1 and 2, and the bumpers step the level, right bumper back and left bumper
		// forward.
		currentController = 0;
		while (currentController < controllerCount) {
			axisBase = currentController * 6;
			if (axisBase < 0) {
				axisBase = 0;
			}
			if (controllerConnected[currentController] && currentTime - lastActionTime[0] > 40) {
				if (dpadModes[currentController] == 98) {
					povDirection = controllers[currentController].getPov(0);
					if (povDirection == PovDirection.north) {
						menu.setSubCursorHidden(false);
						menu.handleAction(1);
					}
					if (povDirection == PovDirection.south) {
						menu.setSubCursorHidden(false);
						menu.handleAction(2);
					}
					if (menu.containsId(20)) {
						if (povDirection == PovDirection.west && currentTime - lastActionTime[0] > 240) {
							flag2 = levelSelector.selectPrevious();
							if (flag2) {
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
						if (povDirection == PovDirection.east && currentTime - lastActionTime[0] > 240) {
							flag2 = levelSelector.selectNext();
							if (flag2) {
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
					}
				} else if (dpadModes[currentController] == 99) {
					if (controllers[currentController].getButton(controllerMappings[currentController].buttonBack)) {
						menu.setSubCursorHidden(false);
						menu.handleAction(1);
					}
					if (controllers[currentController].getButton(controllerMappings[currentController].buttonGuide)) {
						menu.setSubCursorHidden(false);
						menu.handleAction(2);
					}
					if (menu.containsId(20)) {
						if (controllers[currentController].getButton(controllerMappings[currentController].buttonRightBumper) && currentTime - lastActionTime[0] > 240) {
							flag2 = levelSelector.selectPrevious();
							if (flag2) {
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
						if (controllers[currentController].getButton(controllerMappings[currentController].buttonLeftBumper) && currentTime - lastActionTime[0] > 240) {
							flag2 = levelSelector.selectNext();
							if (flag2) {
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
					}
				}
			}
			currentController++;
		}
		// Bound controls of the first two slots. The vertical axis below lowerThreshold is action
		// 1 and above deadZone is action 2. While option 20 is shown, the horizontal axis beyond
		// ±0.3 steps the level. CANCEL goes back and ACTION confirms. Slot offsets are 0 and 6 and
		// do not go through controllerIndexes.
		currentController = 0;
		while (currentController < 2) {
			if (currentTime - lastActionTime[0] > 40) {
				axisBase = currentController * 6;
				if (axisBase < 0) {
					axisBase = 0;
				}
				if (getAxisValue(currentController, buttonBindings[5 + axisBase]) < lowerThreshold) {
					menu.setSubCursorHidden(false);
					menu.handleAction(1);
					lastActionTime[0] = currentTime;
				}
				if (getAxisValue(currentController, buttonBindings[5 + axisBase]) > deadZone) {
					menu.setSubCursorHidden(false);
					menu.handleAction(2);
					lastActionTime[0] = currentTime;
				}
				if (menu.containsId(20)) {
					if (getAxisValue(currentController, buttonBindings[4 + axisBase]) < -0.3f && currentTime - lastActionTime[0] > 240) {
						flag2 = levelSelector.selectPrevious();
						if (flag2) {
							menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
							menu.invalidateLayout();
						}
						lastActionTime[0] = currentTime;
					}
					if (getAxisValue(currentController, buttonBindings[4 + axisBase]) > 0.3f && currentTime - lastActionTime[0] > 240) {
						flag2 = levelSelector.selectNext();
						if (flag2) {
							menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
							menu.invalidateLayout();
						}
						lastActionTime[0] = currentTime;
					}
				}
				if (isButtonPressed(currentController, buttonBindings[1 + axisBase])) {
					menu.setSubCursorHidden(false);
					menu.selectLast();
				}
				if (isButtonPressed(currentController, buttonBindings[0 + axisBase])) {
					menu.setSubCursorHidden(false);
					menu.confirmSelection();
				}
			}
			currentController++;
		}
		// On the alternate pad, key 11 confirms, 12 and 13 move the cursor, and 14 and 15 step
		// through levels while option 20 is shown.
		if (gamepad.status == 1) {
			if (gamepad.keyStates[11] == 0) {
				menu.setSubCursorHidden(false);
				menu.confirmSelection();
			}
			if (gamepad.keyStates[12] == 0) {
				menu.setSubCursorHidden(false);
				menu.handleAction(1);
			}
			if (gamepad.keyStates[13] == 0) {
				menu.setSubCursorHidden(false);
				menu.handleAction(2);
			}
			if (menu.containsId(20)) {
				if (gamepad.keyStates[14] == 0 && currentTime - lastActionTime[0] > 240) {
					flag2 = levelSelector.selectPrevious();
					if (flag2) {
						menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
						menu.invalidateLayout();
					}
					lastActionTime[0] = currentTime;
				}
				if (gamepad.keyStates[15] == 0 && currentTime - lastActionTime[0] > 240) {
					flag2 = levelSelector.selectNext();
					if (flag2) {
						menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
						menu.invalidateLayout();
					}
					lastActionTime[0] = currentTime;
				}
			}
		}
		// Keyboard fallback: right Ctrl confirms, and the left and right d-pad keys step the level
		// at most every 240 ms.
		if (Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT)) {
			menu.confirmSelection();
		}
		if (Gdx.input.isKeyPressed(Keys.DPAD_RIGHT) && currentTime - lastActionTime[0] > 240) {
			flag2 = levelSelector.selectNext();
			if (flag2) {
				menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
				menu.invalidateLayout();
			}
			lastActionTime[0] = currentTime;
		}
		if (Gdx.input.isKeyPressed(Keys.DPAD_LEFT) && currentTime - lastActionTime[0] > 240) {
			flag2 = levelSelector.selectPrevious();
			if (flag2) {
				menu.setOptionLabel(20, new StringBuilder(String.valueOf(levelSelector.getLevel())).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
				menu.invalidateLayout();
			}
			lastActionTime[0] = currentTime;
		}
	}

    /**
     * This is called repeatedly with three gates in order. Unconfigured controllers send play to the menu
     * (state 2), a default first player name opens name editing (state 2), and otherwise it waits
     * for assets. Once they are ready it builds or rebuilds the level and ends in state 4.
     */
    private void startLevel() {
        if (!this.controllersConfigured && !this.hideSecondary) {
            Logger.logFormat("GCFGR01");
            this.gameState.state = 2;
            this.assets.setShowLoadingText(false);
            this.menu.isExitOption = false;
            this.menu.finished = false;
            // returnToLevelSelect makes a completed binding return the menu to the level selector,
            // option 20.
            this.returnToLevelSelect = true;
            this.menu.selectById(60);
            Gdx.input.setInputProcessor(this.menu.stage);
            return;
        }
        // Name editing is asked for only while the first name is still exactly "Player 1" and the
        // name has not been prompted for.
        if (!this.namePrompted && this.playerNames[0].contentEquals("Player 1")) {
            Logger.logFormat("FCRNP101");
            this.gameState.state = 2;
            this.assets.setShowLoadingText(false);
            this.editPlayerName(0);
            this.menu.isExitOption = false;
            this.menu.isPrintOption = false;
            this.menu.finished = false;
            return;
        }
        // Keeps the loading screen drawn while the level assets load.
        this.assets.render();
        if (this.assets.levelReady) {
            if (!this.started) {
                // First start: build the HUD, the physics world and the lights
                this.assets.setDrawBars(true);
                Logger.logFormat("ITW01");
                // The HUD stage shares the sprite batch and keeps the first captured screen size
                // as its minimum world size.
                this.stage = new Stage(new ExtendViewport(this.initialWidth, this.initialHeight), this.batch);
                this.viewHeight = Gdx.graphics.getHeight();
                this.viewWidth = Gdx.graphics.getWidth();
                // Margins are 5% of each dimension: 1280x720 gives 64 and 36.
                this.marginX = Math.round(this.viewWidth * 0.05F);
                this.marginY = Math.round(this.viewHeight * 0.05F);
                // Screens under 570 px wide use layout mode 2.
                if (this.viewWidth < 570.0F)
                    this.layoutMode = 2;
                this.audio.loadLateSounds();
                this.lineHeight = this.fonts.getScale(0);
                TextureAtlas.AtlasRegion padRegion = this.atlas.findRegion("controller");
                TextureAtlas.AtlasRegion knob = this.atlas.findRegion("knob");
                TextureAtlas.AtlasRegion white = this.atlas.findRegion("white");
                this.backgroundImage = new Image(white);
                this.backgroundImage.setBounds(0.0F, 0.0F, this.viewWidth, this.viewHeight);
                this.stage.addActor(this.backgroundImage);
                this.overlayImage = new Image(white);
                // A 3 px bar centred on the screen; render() shows it in split screen. A 1280 px
                // width puts it at x = 639.
                this.overlayImage.setBounds(this.viewWidth / 2.0F - 1.0F, 0.0F, 3.0F, this.viewHeight);
                this.stage.addActor(this.overlayImage);
                this.overlayImage.setVisible(false);
                // Swipes on the background go to SwipeGestureListener.
                this.backgroundImage.addListener(new SwipeGestureListener(this));
                // The touchpad's dead zone is 8 px of knob travel.
                this.touchpad = new Touchpad(8.0F, new Touchpad.TouchpadStyle(new TextureRegionDrawable(padRegion), new TextureRegionDrawable(knob)));
                this.knobCentre = this.touchpad.getWidth() * this.uiScale / 2.0F;
                // Half the gap between pad and knob width: the knob's travel from the centre.
                this.knobRange = (this.touchpad.getWidth() - knob.getRegionWidth()) / 2.0F;
                this.touchpad.setColor(0.9F, 0.9F, 0.9F, 0.7F);
                this.touchpad.setScale(1.0F);
                this.touchpad.addListener(new TouchpadChangeListener(this));
                // The joystick sits 10% further in than the margins: marginX 64 gives padX 70.
                this.padX = (short) Math.round(this.marginX * 1.1F);
                this.padY = (short) Math.round(this.marginY * 1.1F);
                this.touchpad.setBounds(this.padX, this.padY, this.touchpad.getWidth() * this.uiScale, this.touchpad.getHeight() * this.uiScale);
                this.stage.addActor(this.touchpad);
                // Touch buttons are scaled by width / 940 with a floor of 0.55: 940 px gives 1.0,
                // and 470 px would give 0.5, which is raised to 0.55.
                this.boundsRight = this.viewWidth / 940.0F;
                if (this.boundsRight < 0.55F)
                    this.boundsRight = 0.55F;
                TextureAtlas.AtlasRegion redRegion = this.atlas.findRegion("button_red");
                this.rightButtonImage = new Image(redRegion);
                // The red button sits at the right edge, inset by padX and raised 32 px times the
                // scale. The green button sits two widths plus 16 px from the right edge, beside
                // it.
                this.rightButtonImage.setBounds(this.viewWidth - Math.round(redRegion.getRegionWidth() * this.boundsRight) - this.padX, this.padY + Math.round(32.0F * this.boundsRight), Math.round(redRegion.getRegionWidth() * this.boundsRight), Math.round(redRegion.getRegionHeight() * this.boundsRight));
                this.stage.addActor(this.rightButtonImage);
                TextureAtlas.AtlasRegion greenRegion = this.atlas.findRegion("button_green");
                this.greenButton = new Image(greenRegion);
                this.greenButton.setBounds(this.viewWidth - Math.round((greenRegion.getRegionWidth() * 2 + 16) * this.boundsRight) - this.padX, this.padY, Math.round(greenRegion.getRegionWidth() * this.boundsRight), Math.round(greenRegion.getRegionHeight() * this.boundsRight));
                this.stage.addActor(this.greenButton);
                this.rightButtonImage.addListener(new FireButtonListener(this));
                this.greenButton.addListener(new ActionButtonListener(this));
                this.touchpad.setVisible(this.touchpadEnabled);
                if (!this.compactLayout) {
                    if (!this.hideSecondary) {
                        this.rightButtonImage.setVisible(this.controlsVisible);
                        this.greenButton.setVisible(this.controlsVisible);
                    } else {
                        this.rightButtonImage.setVisible(false);
                        this.greenButton.setVisible(false);
                    }
                } else {
                    this.rightButtonImage.setVisible(false);
                    this.greenButton.setVisible(false);
                }
                this.fontSize = this.fonts.getCapHeight();
                this.lineHeight = this.fonts.getScale(2);
                this.skin = new SkinNinePatch(this.atlas);
                this.hudPanel = new Image(this.skin);
                // The HUD panel is one row of height fontSize * 1.44 along the top, inside the
                // margins.
                this.hudPanel.setBounds(this.marginX, this.viewHeight - this.fontSize * 1.44F - this.marginY, this.viewWidth - this.marginX * 2, this.fontSize * 1.44F);
                this.stage.addActor(this.hudPanel);
                this.boundsTop = this.fontSize * 1.44F;
                this.buttonStyle = new Label.LabelStyle(this.fonts.getFont(2), null);
                BitmapFont.TextBounds resumeBounds = this.fonts.getFont(2).getBounds("Press PAUSE to Resume");
                this.pausePanel = new Image(this.skin);
                // The pause panel is centred around "Press PAUSE to Resume", with one fontSize of
                // padding on each side.
                this.pausePanel.setBounds((this.viewWidth - resumeBounds.width) / 2.0F - this.fontSize, (this.viewHeight - this.fontSize * 3.5F) / 2.0F, resumeBounds.width + this.fontSize * 2.0F, this.fontSize * 3.75F);
                this.stage.addActor(this.pausePanel);
                this.pausePanel.setVisible(false);
                this.pausePanel.addListener(new HelpToggleListener(this));
                this.disconnectPanel = new Image(this.skin);
                this.disconnectPanel.setBounds(15.0F, (this.viewHeight - this.fontSize * 3.0F) / 2.0F, this.viewWidth - 30.0F, this.fontSize * 3.0F);
                this.stage.addActor(this.disconnectPanel);
                this.disconnectPanel.setVisible(false);
                this.disconnectPanel.addListener(new CloseDialogListener(this));
                this.fontSize = this.fonts.getCapHeight();
                int lifeIconSize = (int) Math.ceil(this.fontSize * 1.37F);
                TextureAtlas.AtlasRegion mushroom = this.atlas.findRegion("mushroom");
                mushroom.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                TextureAtlas.AtlasRegion soundOn = this.atlas.findRegion("sound_on");
                TextureAtlas.AtlasRegion soundOff = this.atlas.findRegion("sound_off");
                // Frames 0 to 10 are built for each player; bouncerStates chooses among 1 to 10.
                this.animationFrames = new Image[2][11];
                this.counterPanels = new Image[2];
                this.counterLabels = new Label[2];
                byte smallIconSize = (byte) Math.round(this.fontSize);
                // Screens wider than 1000 px get icons 8 px larger.
                if (this.viewWidth > 1000.0F) {
                    smallIconSize += 8;
                }
                // The gap beside the frame icons is 1.5% of the width with an 8 px minimum: 1280
                // px gives ceil(19.2) = 20.
                int midMargin = (int) Math.ceil(this.viewWidth * 0.015F);
                if (midMargin < 8) {
                    midMargin = 8;
                }
                this.labelStyle = new Label.LabelStyle(this.fonts.getFont(2), null);
                // "50000" sizes the counter panels to fit five-digit scores.
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("50000");
                this.textBounds = this.fonts.getFont(2).getBounds(this.textBuilder);
                this.counterPanels[0] = new Image(this.skin);
                // The score counters sit below the HUD row, player 1 on the left and player 2 on
                // the right.
                this.counterPanels[0].setBounds(this.marginX, this.viewHeight - (this.fontSize * 1.45F * 2.0F + 8.0F + this.marginY), this.textBounds.width + 20.0F, this.fontSize * 1.45F);
                this.stage.addActor(this.counterPanels[0]);
                this.counterPanels[1] = new Image(this.skin);
                this.counterPanels[1].setBounds(this.viewWidth - (this.textBounds.width + 20.0F + this.marginX), this.viewHeight - (this.fontSize * 1.45F * 2.0F + 8.0F + this.marginY), this.textBounds.width + 20.0F, this.fontSize * 1.45F);
                this.stage.addActor(this.counterPanels[1]);
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("50000");
                this.counterLabels[0] = new Label(this.textBuilder, this.labelStyle);
                this.counterLabels[0].setColor(1.0F, 1.0F, 1.0F, 1.0F);
                this.counterLabels[0].setBounds(7 + this.marginX, this.viewHeight - this.fontSize * 1.23F * 2.0F - 8.0F - Math.round((this.fontSize * 1.45 - this.fontSize * 1.23) / 2.0) - 1.0F - this.marginY, this.textBounds.width + 13.0F, this.fontSize);
                this.counterLabels[0].setEllipse(false);
                this.stage.addActor(this.counterLabels[0]);
                this.counterLabels[1] = new Label(this.textBuilder, this.labelStyle);
                this.counterLabels[1].setColor(1.0F, 1.0F, 1.0F, 1.0F);
                this.counterLabels[1].setBounds(this.viewWidth - (this.textBounds.width + 13.0F + this.marginX), Gdx.graphics.getHeight() - this.fontSize * 1.23F * 2.0F - 8.0F - Math.round((this.fontSize * 1.45 - this.fontSize * 1.23) / 2.0) - 1.0F - this.marginY, this.textBounds.width + 13.0F, this.fontSize);
                this.counterLabels[1].setEllipse(false);
                this.stage.addActor(this.counterLabels[1]);
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("00:00");
                this.textBounds = this.fonts.getFont(0).getBounds(this.textBuilder);
                for (byte i = 0; i < 11; i++) {
                    TextureAtlas.AtlasRegion atlasRegion = this.atlas.findRegion(Config.frameRegionNames[i]);
                    if (atlasRegion == null) {
                        Logger.logFormat("ITW07");
                    }
                    this.animationFrames[0][i] = new Image(atlasRegion);
                    this.animationFrames[0][i].setBounds(8 + this.marginX + smallIconSize + midMargin, this.viewHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                    this.animationFrames[0][i].setVisible(false);
                    // Player 1's frame icons get TouchStartListener and player 2's get
                    // ActionPressListener.
                    this.animationFrames[0][i].addListener(new TouchStartListener(this));
                    this.stage.addActor(this.animationFrames[0][i]);
                    this.animationFrames[1][i] = new Image(atlasRegion);
                    this.animationFrames[1][i].setBounds(this.viewWidth - (this.textBounds.width + this.marginX + 10.0F) - smallIconSize - midMargin, this.viewHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                    this.animationFrames[1][i].setVisible(false);
                    this.animationFrames[1][i].addListener(new ActionPressListener(this));
                    this.stage.addActor(this.animationFrames[1][i]);
                }
                soundOn.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                // The mushroom icon sits just left of the screen centre, next to the count in
                // scoreLabel.
                this.lifeIcons[0] = new Image(mushroom);
                this.lifeIcons[0].setBounds(this.viewWidth / 2.0F - (22 + smallIconSize), this.viewHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                this.stage.addActor(this.lifeIcons[0]);
                // Both sound drawables are kept so lifeIcons[1] can be switched between on and
                // off; musicOn picks the initial one below.
                this.soundOnDrawable = new TextureRegionDrawable(soundOn);
                this.soundOffDrawable = new TextureRegionDrawable(soundOff);
                this.lifeIcons[1] = new Image(soundOn);
                this.lifeIcons[1].setBounds(8 + this.marginX, this.viewHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                this.stage.addActor(this.lifeIcons[1]);
                // Tapping the sound icon goes to SoundToggleListener; both drawables are built
                // above so the icon can switch.
                this.lifeIcons[1].addListener(new SoundToggleListener(this));
                this.labelStyle = new Label.LabelStyle(this.fonts.getFont(2), null);
                this.lineHeight = this.fonts.getScale(2);
                this.fontScale = this.fonts.getAppliedScale();
                this.fontSize = this.fonts.getCapHeight();
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("00");
                // scoreLabel, in red near the centre, shows the count that updateTimerLabel()
                // takes from level.countActiveSolid().
                this.scoreLabel = new Label(this.textBuilder, this.labelStyle);
                this.scoreLabel.setFontScale(this.fontScale);
                BitmapFont.TextBounds bounds2 = this.scoreLabel.getTextBounds();
                this.scoreLabel.setColor(0.7F, 0.0F, 0.0F, 1.0F);
                this.scoreLabel.setBounds(this.viewWidth / 2.0F - 20.0F, this.viewHeight - bounds2.height - (this.boundsTop - bounds2.height) / 2.5F - this.marginY, 100.0F, this.fontSize);
                this.scoreLabel.setEllipse(false);
                this.stage.addActor(this.scoreLabel);
                this.fontSize = this.fonts.getCapHeight();
                // The two pause hints stay hidden until setPauseOverlayVisible(true) shows them.
                this.cancelHint = new Label("Press CANCEL to Exit", this.buttonStyle);
                this.cancelHint.setColor(0.95F, 0.95F, 0.0F, 1.0F);
                BitmapFont.TextBounds bounds3 = this.cancelHint.getTextBounds();
                this.cancelHint.setFontScale(this.fontScale);
                this.cancelHint.setBounds((this.viewWidth - bounds3.width) / 2.0F, this.viewHeight / 2.0F + 0.25F * this.fontSize + 4.0F, bounds3.width + 20.0F, this.fontSize);
                this.cancelHint.setEllipse(false);
                this.stage.addActor(this.cancelHint);
                this.cancelHint.setVisible(false);
                this.resumeHint = new Label("Press PAUSE to Resume", this.buttonStyle);
                this.resumeHint.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                bounds2 = this.resumeHint.getTextBounds();
                this.resumeHint.setFontScale(this.fontScale);
                this.resumeHint.setBounds((this.viewWidth - bounds2.width) / 2.0F, (this.viewHeight - this.fontSize * 2.3F) / 2.0F + 4.0F, bounds2.width + 20.0F, this.fontSize);
                this.resumeHint.setEllipse(false);
                this.stage.addActor(this.resumeHint);
                this.resumeHint.setVisible(false);
                this.cancelHint.addListener(new HelpToggleListener(this));
                this.resumeHint.addListener(new SettingsToggleListener(this));
                // The disconnect notice stays hidden until setDisconnectNoticeVisible(true) is
                // called.
                this.disconnectLabel = new Label("Wireless Joystick Disconnected!", this.buttonStyle);
                this.disconnectLabel.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                bounds2 = this.disconnectLabel.getTextBounds();
                this.disconnectLabel.setFontScale(this.fontScale);
                this.disconnectLabel.setX((this.viewWidth - bounds2.width) / 2.0F);
                this.disconnectLabel.setY((this.viewHeight - this.fontSize * 0.1F) / 2.0F);
                this.disconnectLabel.setEllipse(false);
                this.stage.addActor(this.disconnectLabel);
                this.disconnectLabel.setVisible(false);
                this.disconnectLabel.addListener(new CloseDialogListener(this));
                this.reconnectLabel = new Label("Reconnect it, or Click to Continue", this.buttonStyle);
                this.reconnectLabel.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                bounds2 = this.reconnectLabel.getTextBounds();
                this.reconnectLabel.setFontScale(this.fontScale);
                this.reconnectLabel.setX((this.viewWidth - bounds2.width) / 2.0F);
                this.reconnectLabel.setY((this.viewHeight - this.fontSize * 2.6F) / 2.0F);
                this.reconnectLabel.setEllipse(false);
                this.stage.addActor(this.reconnectLabel);
                this.reconnectLabel.setVisible(false);
                this.reconnectLabel.addListener(new DismissDialogListener(this));
                this.fontSize = this.fonts.getCapHeight();
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("00:00");
                this.textBounds = this.fonts.getFont(2).getBounds(this.textBuilder);
                // The mm:ss timer on the right starts hidden; setStatusBarVisible() shows it on
                // levels above 0.
                this.timeLabel = new Label(this.textBuilder, this.labelStyle);
                this.timeLabel.setFontScale(this.fontScale);
                bounds2 = this.timeLabel.getTextBounds();
                this.timeLabel.setBounds(this.viewWidth - (this.textBounds.width + 10.0F + this.marginX), this.viewHeight - bounds2.height - (this.boundsTop - bounds2.height) / 2.5F - this.marginY, this.textBounds.width + 10.0F, this.fontSize);
                this.timeLabel.setEllipse(false);
                this.timeLabel.setVisible(false);
                this.stage.addActor(this.timeLabel);
                // The sprite factory gets the loading screen and the atlas before the world is
                // attached.
                this.worldListener.setGame(this.assets);
                this.worldListener.setAtlas(this.atlas);
                // The second argument lets resting bodies sleep.
                this.world = new World(new Vector2(Config.gravityX[this.levelSelector.getLevel()], Config.gravityY[this.levelSelector.getLevel()]), true);
                // The contact listener is installed before any body exists.
                this.contactListener = new OneWayContactListener();
                this.world.setContactListener(this.contactListener);
                this.worldListener.setWorld(this.world);
                this.level = new GameBoard(this.worldListener, this.world, this.assets, this.audio);
                this.level.setStartPoint(this.startX, this.startY);
                this.level.loadSprites();
                this.level.setStageTracker(this.levelSelector);
                this.level.spawner.setTextures();
                this.level.setDebug(this.debugDraw);
                this.audio.setEnabled(this.soundEnabled);
                this.lastFrameTime = System.currentTimeMillis();
                // From now on the restart branch below is used until started is cleared again.
                this.started = true;
                RayHandler.setGammaCorrection(true);
                this.rayHandler = new RayHandler(this.world);
                // Full ambient light, with blur and shadows on.
                this.rayHandler.setAmbientLight(1.0f);
                this.rayHandler.setCulling(true);
                this.rayHandler.setBlur(true);
                this.rayHandler.setBlurNum(1);
                this.rayHandler.setShadows(true);
                // loadLevel() needs the world, board, light handler and HUD actors built above.
                this.loadLevel();
                this.levelLoader.camera.update(true);
                this.rayHandler.setCombinedMatrix(this.levelLoader.camera.combined);
                // With sound on, sound 6 plays and the render thread sleeps 1.5 s before play goes
                // on.
                if (this.soundEnabled) {
                    this.audio.playSound((byte) 6);
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException ex) {
                    }
                }
                this.animationFrames[0][this.bouncerStates[0]].setVisible(true);
                this.refreshStatusBar();
                // This runs after refreshStatusBar so that hideSecondary overrides whatever
                // visibility refreshStatusBar gave the status bar and the sound toggle.
                if (this.hideSecondary) {
                    if (this.menu != null) {
                        this.menu.setLockScroll(false);
                        this.menu.setSubCursorHidden(false);
                    }
                    if (this.rightButtonImage != null) {
                        this.rightButtonImage.setVisible(false);
                        this.greenButton.setVisible(false);
                    }
                    if (this.touchpad != null) {
                        this.touchpad.setVisible(false);
                    }
                    if (this.lifeIcons[1] != null)
                        this.lifeIcons[1].setVisible(false);
                }
                // The sound icon's drawable follows musicOn.
                if (this.musicOn) {
                    lifeIcons[1].setDrawable(soundOnDrawable);
                } else {
                    lifeIcons[1].setDrawable(soundOffDrawable);
                }
                // State 4 shows the loading screen for 61 frames before play.
                this.loadingFrames = 0;
                this.gameState.state = 4;
                return;
            }
            // Restart: tear down the previous level and rebuild the lights
            this.assets.setDrawBars(true);
            // flag2 records whether the loading screen had to be recreated.
            boolean flag;
            if (this.assets == null) {
                Logger.logFormat("BVPE01");
                this.initRenderer();
                flag = true;
            } else {
                flag = false;
            }
            this.flag2 = flag;
            this.gameState.setGame(this.assets);
            // The previous level is torn down before the new light handler and level are built:
            // board cleared, bodies destroyed, renderer and lights disposed.
            if (this.levelLoader != null) {
                this.level.clearAll();
                if (this.world != null) {
                    this.levelLoader.destroyBodies(this.world);
                }
                this.levelLoader.disposeRenderer();
                this.rayHandler.dispose();
                System.gc();
            }
            RayHandler.setGammaCorrection(true);
            this.rayHandler = new RayHandler(this.world);
            this.rayHandler.setAmbientLight(1.0f);
            this.rayHandler.setCulling(true);
            this.rayHandler.setBlur(true);
            this.rayHandler.setBlurNum(1);
            this.rayHandler.setShadows(true);
            this.levelLoader.camera.update(true);
            this.rayHandler.setCombinedMatrix(this.levelLoader.camera.combined);
            this.loadLevel();
            this.loadingFrames = 0;
            this.gameState.state = 4;
		}
	}

	/**
	 * The first call after finishLevel() builds the end dialog, computes and submits the scores
	 * and starts track 100; levelOver then keeps the build from repeating. Later calls fade the
	 * background toward black and draw the dialog once the fade passes the threshold. From 2.5 s
	 * after the dialog opens they also read controller, remote-pad and bound input until a choice
	 * loads the next level.
	 */
	private void updateLevelEndDialog() {
    assets.render();
    if (assets.done && !levelOver) {
        twoPlayerGame = false;

        // A second bouncer that took part means this was a versus round
        if (level.cells[1].ready || level.cells[1].deadlineTime > 0L) {
            twoPlayerGame = true;
        }

        // Panel tint is light cyan by default, blue on narrow screens and yellow on level 61.
        colorRed = 220;
        colorGreen = 255;
        colorBlue = 255;
        if (initialWidth < 720) {
            colorRed = 0;
            colorGreen = 133;
            colorBlue = 255;
        }
        if (levelSelector.getLevel() == 61) {
            colorRed = 246;
            colorGreen = 199;
            colorBlue = 4;
        }
        // Unlike the main menu, the dialog is built from the first atlas.
        endDialog = new MenuScreen(atlas, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), "newmenu",
                113, "gem_white", colorRed, colorGreen, colorBlue);
        endDialog.setUiScale(uiScale);
        endDialog.setSpriteBatch(batch);
        // The dialog fades in with the slow step.
        endDialog.setFadeStepSlow();
        // The time bonus comes from the seconds left. A 180 s limit with 100 s elapsed leaves 80
        // s, and a scale of 5 would give 400. A limit already passed still counts as 1 s.
        elapsedSeconds = (int) ((System.currentTimeMillis() - roundStartTime) / 1000L);
        int secondsLeft = Config.timeLimits[levelSelector.getLevel()] - elapsedSeconds;
        if (secondsLeft <= 0) {
            secondsLeft = 1;
        }
        int timeBonus = secondsLeft * Config.bonusScale[difficulty];
        int score = level.cells[0].score;

        // Levels below 61 compare score plus bonus with the stored best to pick the headline;
        // level 61 and beyond show the game-complete text.
        if (levelSelector.getLevel() < 61) {
            if (score + timeBonus > bestScores[0].getValue(levelSelector.getLevel())) {
                endDialog.setScriptText(0, "Y,7,7,C,C,2,100,100/001:P001.{font1}  Congratulations!,002:P020.  NEW HIGH SCORE,003:P010.,004:P030.,005:P040.,006:P010.,007:P002.        Continue");

            } else {
                endDialog.setScriptText(0, "Y,7,7,C,C,2,100,100/001:P001.{font1}  Congratulations!,002:P020.You Cleared the Level!,003:P010.,004:P030.,005:P040.,006:P010.,007:P002.        Continue");
            }
        } else {
            endDialog.setScriptText(
                    0,
                    "Y,7,7,C,C,2,100,100/001:P001.{font1}You Beat the Game!,002:P020.,003:P010.,004:P030.,005:P040.,006:P010.,007:P002.        Continue");
        }

        // A versus round shows both scores, raised to at least 10, and the winner, or a draw on
        // equal scores. The time bonus is not added, and player 2's score is submitted too.
        if (twoPlayerGame) {
            if (level.cells[0].score < 10) {
                level.cells[0].score = 10;
            }

            if (level.cells[1].score < 10) {
                level.cells[1].score = 10;
            }

            endDialog.setOptionLabel(4, truncateName(playerNames[0]) + " -  " +
                    String.valueOf(level.cells[0].score));
            endDialog.setOptionLabel(5, truncateName(playerNames[1]) + " -  " +
                    String.valueOf(level.cells[1].score));
            if (level.cells[1].score > level.cells[0].score) {
                endDialog.setOptionLabel(6, "Winner is: " + truncateName(playerNames[1]));
            } else if (level.cells[0].score > level.cells[1].score) {
                endDialog.setOptionLabel(6, "Winner is: " + truncateName(playerNames[0]));
            } else {
                endDialog.setOptionLabel(6, "Game was a DRAW!");
            }

            analytics.logFormat("CVCTS01");
            submitScore(1, levelSelector.getLevel(), level.cells[1].score);
        } else {
            // In a single-player round the final score is the bounced points plus the time bonus.
            score = level.cells[0].score + timeBonus;
            endDialog.setOptionLabel(3, truncateName(playerNames[0]) + "'s Score:");
            endDialog.setOptionLabel(4, "Bounced -  " +
                    String.valueOf(level.cells[0].score));
            endDialog.setOptionLabel(5, "Time Bonus -  " +
                    String.valueOf(timeBonus));
            endDialog.setOptionLabel(6, "Final Score -  " +
                    String.valueOf(score));
        }

        analytics.logFormat("CVCTS02");
        // submitScore() also updates player 1's stored best for this level.
        submitScore(0, levelSelector.getLevel(), score);
        // Math.round(Math.random() * 3) is 0 only for random values below 1/6, so a default-named
        // player sees the rename hint on about one dialog in six.
        if (playerNames[0].contentEquals("Player 1")) {
            bonusRoll = (int) Math.round(Math.random() * 3.0d);
            if (bonusRoll == 0) {
                endDialog.setOptionLabel(1, "{font1}Rename your Bouncer");
                endDialog.setOptionLabel(2, "to have scores saved!");
            }
        }

        endDialog.setStyleSource(fonts);
        endDialog.setSoundPlayer(audio);
        endDialog.reloadScript();
        endDialog.script.loaded = true;
        if (compactLayout) {
            endDialog.setSubCursorHidden(false);
        } else {
            endDialog.setSubCursorHidden(controlsVisible);
        }
        endDialog.setCanScroll(controlsVisible);
        endDialog.handleKeys();
        // levelOver keeps this block from running again until finishLevel() clears it.
        levelOver = true;
        overlayImage.setVisible(false);
        endDialog.invalidateLayout();

        if (musicOn) {
            // Track 100 plays during the dialog when music is on.
            playTrack(100);
        }

        // Stamps the open time for the 2500 ms input lockout below.
        dialogOpenTime = currentTime;
        // The dialog's stage takes input from here.
        Gdx.input.setInputProcessor(endDialog.stage);
        return;
    }

    if (assets.done) {

        // Each colour component falls by 23 per frame to 0; 200 takes ceil(200 / 23) = 9 frames.
        if (fadeRed > 0) {
            fadeRed -= 23;
            if (fadeRed < 0) {
                fadeRed = 0;
            }
        }

        if (fadeGreen > 0) {
            fadeGreen -= 23;
            if (fadeGreen < 0) {
                fadeGreen = 0;
            }
        }

        if (fadeBlue > 0) {
            fadeBlue -= 23;
            if (fadeBlue < 0) {
                fadeBlue = 0;
            }
        }

        if (fadeAlpha < 0.0f) {
            fadeAlpha = 0.0f;
        }

        // Only once all three components reach 0 does alpha climb by fadeSpeed per frame, capped
        // at 255.
        if (fadeRed == 0 && fadeGreen == 0 && fadeBlue == 0 && fadeAlpha < 255.0f) {
            fadeAlpha += fadeSpeed;
            if (fadeAlpha > 255.0f) {
                fadeAlpha = 255.0f;
            }
        }

        // The background image carries the fade; its colour is divided by 255 for Color.
        backgroundImage.setColor(fadeRed / 255.0f, fadeGreen / 255.0f, fadeBlue / 255.0f, fadeAlpha / 255.0f);
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();

        // The dialog stays hidden until the fade passes the threshold set in finishLevel.
        if (fadeAlpha > dialogAlphaThreshold && fadeRed == 0 && fadeGreen == 0 && fadeBlue == 0) {
            endDialog.handleKeys();
            endDialog.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
            endDialog.stage.draw();
        }

        // Ignore input for a moment after the dialog appears
        if (currentTime < dialogOpenTime + 2500L) {
            return;
        }

        // Any printing option ends the dialog.
        if (endDialog.isPrintOption) {
            endDialog.finished = true;
        }

        // Leaving the dialog loads the next level through state 1 and clears both dialog flags.
        if (endDialog.finished) {
            assets.unloadLevel();
            loadNextLevel();
            assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
            assets.setLoadLevel(true);
            gameState.state = 1;
            endDialog.finished = false;
            endDialog.isPrintOption = false;
            return;
        }

        // Same d-pad navigation as the menu, for each connected slot.
        for (index = 0; index < controllerCount; ++index) {
            buttonOffset = index * 6;
            if (buttonOffset < 0) {
                buttonOffset = 0;
            }

            // If the controller is available then listen for button combos
            if (controllerConnected[index]) {
                // dpadMode 98 moves the cursor with the POV hat, 99 with the mapped back and
                // guide buttons.
                if (dpadModes[index] == 98) {
                    povDirection = controllers[index].getPov(0);
                    if (povDirection == PovDirection.north) {
                        endDialog.setSubCursorHidden(false);
                        endDialog.handleAction(1);
                    }

                    if (povDirection == PovDirection.south) {
                        endDialog.setSubCursorHidden(false);
                        endDialog.handleAction(2);
                    }
                } else if (dpadModes[index] == 99) {
                    if (controllers[index].getButton(controllerMappings[index].buttonBack)) {
                        endDialog.setSubCursorHidden(false);
                        endDialog.handleAction(1);
                    }

                    if (controllers[index].getButton(controllerMappings[index].buttonGuide)) {
                        endDialog.setSubCursorHidden(false);
                        endDialog.handleAction(2);
                    }

                }
            }

        }

        // Remote-pad key 10 confirms.
        if (gamepad.status == 1 && gamepad.keyStates[10] == 0) {
            endDialog.setSubCursorHidden(false);
            endDialog.confirmSelection();
        }

        // Bound axes and buttons of the first two slots: the vertical axis gives actions 1 and 2,
        // CANCEL goes back and ACTION confirms.
        for (index = 0; index < 2; ++index) {
            buttonOffset = index * 6;
            if (buttonOffset < 0) {
                buttonOffset = 0;
            }

            if (getAxisValue(index, buttonBindings[5 + buttonOffset]) < lowerThreshold) {
                endDialog.setSubCursorHidden(false);
                endDialog.handleAction(1);
            }

            if (getAxisValue(index, buttonBindings[5 + buttonOffset]) > deadZone) {
                endDialog.setSubCursorHidden(false);
                endDialog.handleAction(2);
            }

            if (isButtonPressed(index, buttonBindings[1 + buttonOffset])) {
                endDialog.setSubCursorHidden(false);
                endDialog.selectLast();
            }

            if (isButtonPressed(index, buttonBindings[0 + buttonOffset])) {
                endDialog.setSubCursorHidden(false);
                endDialog.confirmSelection();
            }

        }

    }
	}

	/**
	 * Called once when the loading countdown ends. It draws one GameStage frame, hands input to
	 * the HUD stage, starts the level music and stamps roundStartTime for the timer and the time
	 * bonus. The score counters start transparent until a change flashes them.
	 */
	private void startRound() {
    isPlaying = true;
    assets.render();
    gameState.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
    gameState.draw();

    // Restore level input listener
    Gdx.input.setInputProcessor(stage);

    updateMusic();
    roundStartTime = currentTime;
    analytics.logFormat("RND1: %s", String.valueOf(assets.assets.getLoadedAssets()));
    updateTimerLabel();
    counterLabels[0].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    counterPanels[0].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    counterLabels[1].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    counterPanels[1].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    // ended, set by resume() after a pause during play, starts this round paused.
    if (ended) {
        ended = false;
        setPaused(true);
    }

	}

	/**
	 * Called when the board reports no active solids left. It removes targets, pauses play,
	 * releases any charged bouncer in frame 2, hides the HUD and touch buttons and switches to
	 * state 6.
	 */
	private void finishLevel() {
    analytics.logFormat("LLN01");
    updateTimerLabel();
    level.destroyTargets();
    paused = true;
    actionHeld = false;
    for (index = 0; index < 2; ++index) {
        if (bouncerStates[index] == 2) {
            launchBody(index);
        }
    }
    rightButtonImage.setVisible(false);
    greenButton.setVisible(false);
    levelOver = false;
    assets.setClearScreen(false);
    // Config.levelFades gives red, green, blue and alpha. The dialog threshold is 35, or alpha +
    // 25 when alpha is above 35, and fadeSpeed shrinks as the threshold grows: alpha 60 gives
    // threshold 85 and a speed of (220 - 50) / 220 ≈ 0.77 per frame.
    fadeAlpha = Config.levelFades[levelSelector.getLevel()][3];
    fadeRed = Config.levelFades[levelSelector.getLevel()][0];
    fadeGreen = Config.levelFades[levelSelector.getLevel()][1];
    fadeBlue = Config.levelFades[levelSelector.getLevel()][2];
    dialogAlphaThreshold = 35;
    if (fadeAlpha > 35.0f) {
        dialogAlphaThreshold = Math.round(fadeAlpha + 25.0f);
    }
    fadeSpeed = (220.0f - (dialogAlphaThreshold - 35.f)) / 220.0f;
    setStatusBarVisible(false);
    for (iconIndex = 0; iconIndex < 2; ++iconIndex) {
        counterLabels[iconIndex].setVisible(false);
        counterPanels[iconIndex].setVisible(false);

        animationFrames[iconIndex][bouncerStates[iconIndex]].setVisible(false);
    }
    // Held touch input is cleared so nothing carries into the next level.
    for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
        touchInputs[loopIndex] = false;
        buttonHeld[loopIndex] = false;
    }
    gameState.state = 6;
	}

	/**
	 * The first exit request only pauses: setPaused(true) shows the pause overlay, which sets
	 * exitAllowed. A request made while the overlay is up saves, unloads the level and returns to
	 * the menu in state 2.
	 */
	private void pauseOrQuit() {
    if (!exitAllowed) {
        setPaused(true);
        exitRequested = false;
        return;
    }
    analytics.logFormat("QT01");
    if (music != null) {
        music.pause();
    }

    savePreferences();
    menu.finished = false;
    menu.isExitOption = false;
    assets.setClearScreen(true);
    unloadLevel();
    gameState.state = 2;
    exitRequested = false;
		setPauseOverlayVisible(false);
	}

	/**
	 * Per-frame entry point. It polls input sources on their timers and runs the handler for the
	 * current state; play frames gather input, step physics, draw, and then read pause and exit
	 * keys.
	 */
	public final void render()
	{
		// now is read once per frame and copied to currentTime for the methods called below.
		this.now = System.currentTimeMillis();
		this.currentTime = this.now;
		// The remote-pad state is polled at most every 30 ms, and configureGamepad() reacts to it.
		if (this.now > this.lastRemotePoll + 30L) {
			this.gamepad = this.callback.pollRemoteState();
			this.configureGamepad();
			this.lastRemotePoll = this.now;
		}

		// Controllers are rescanned every updateInterval ms: 1000, or 2500 in compact mode.
		if (this.now > this.lastUpdateTime + this.updateInterval) {
			this.detectControllers();
			this.lastUpdateTime = this.now;
		}

		// States: 1 builds the level, 2 runs the menu, 4 counts down loading frames, 6 runs the
		// end dialog, and any other value, including 5 during play, runs the play frame below.
		switch (this.gameState.state) {
			case 1 -> {
				this.startLevel();
				return;
			}
			case 2 -> {
				this.updateMenu();
				return;
			}
			case 4 -> {
				this.assets.render();
				// The loading screen stays up for 61 frames before play (state 5) starts. Touch
				// buttons appear only outside TV mode and gamepad mode, and only when
				// controlsVisible is set.
				++this.loadingFrames;
				if (this.loadingFrames > 60) {
					this.assets.setShowLoadingText(false);
					this.assets.setClearScreen(false);
					this.assets.setDrawBars(false);
					this.loadingFrames = 0;
					// Play starts with state 5, which turns on the frame-rate limit at the end of
					// render().
					this.gameState.state = 5;
					if (!this.compactLayout) {
						if (!this.hideSecondary) {
							this.rightButtonImage.setVisible(this.controlsVisible);
							this.greenButton.setVisible(this.controlsVisible);
						} else {
							this.rightButtonImage.setVisible(false);
							this.greenButton.setVisible(false);
						}
					} else {
						this.rightButtonImage.setVisible(false);
						this.greenButton.setVisible(false);
					}
					// paused is cleared before startRound(), which may pause again when ended is
					// set.
					this.paused = false;
					this.startRound();
				}

				// Keeping lastActionTime[0] current during the countdown means the controls begin
				// play unfaded and throttles run from the round's start.
				this.lastActionTime[0] = this.now;
				return;
			}
			case 6 -> {
				this.updateLevelEndDialog();
				return;
			}
			default -> {
				if (!this.started) {
					this.loadLevel();
					return;
				}

				// When the board reports nothing remaining, the level ends before any input or
				// drawing for this frame.
				if (this.level.countActiveSolid() == 0) {
					this.finishLevel();
					return;
				}

				// Slots 0 to 4 are cleared each frame and rebuilt from input; slot 5, the launch
				// flag, stays set until launchBody() clears it.
				if (!this.paused) {
					this.index = 0;

					while (this.index < 5) {
						this.inputs[0][this.index] = false;
						this.inputs[1][this.index] = false;
						++this.index;
					}

					this.index = 0;

					// Touch slots feed player 1 only.
					while (this.index < 6) {
						if (this.touchInputs[this.index]) {
							this.inputs[0][this.index] = true;
						}

						++this.index;
					}

					this.currentTime = this.now;
					// Held touch buttons 1 to 4 stay in effect until their expiry time passes.
					this.index = 1;

					while (this.index < 5) {
						if (this.buttonHeld[this.index]) {
							this.inputs[0][this.index] = true;
						}

						if (this.expireTimes[this.index] > 0L && this.currentTime > this.expireTimes[this.index]) {
							this.buttonHeld[this.index] = false;
							this.expireTimes[this.index] = 0L;
						}

						++this.index;
					}

					// The per-frame pending flags start clear on each play frame.
					this.pendingTeleport = false;
					this.hasNext = false;
					this.pendingAction = false;
					this.pendingSwitch = false;
					// The body's last hit time becomes the cell's spawnTime, and input is ignored
					// for 600 ms after it.
					this.bodyData = (ObjectState) this.level.cells[0].body.getUserData();
					if (this.bodyData != null) {
						this.level.cells[0].spawnTime = this.bodyData.hitTime;
					}

					// keyboard input for the first player
					if (this.now > this.level.cells[0].spawnTime + 600L && !this.level.cells[0].stuck) {
						if (Gdx.input.isKeyPressed(Keys.DPAD_UP)) {
							this.inputs[0][1] = true;
							this.level.cells[0].speedScaleX = 1.0F;
							this.level.cells[0].speedScaleY = 1.0F;
						}

						if (Gdx.input.isKeyPressed(Keys.DPAD_DOWN)) {
							this.inputs[0][2] = true;
							this.level.cells[0].speedScaleX = 1.0F;
							this.level.cells[0].speedScaleY = 1.0F;
						}

						if (Gdx.input.isKeyPressed(Keys.DPAD_RIGHT)) {
							this.inputs[0][4] = true;
							this.level.cells[0].speedScaleX = 1.0F;
							this.level.cells[0].speedScaleY = 1.0F;
						}

						if (Gdx.input.isKeyPressed(Keys.DPAD_LEFT)) {
							this.inputs[0][3] = true;
							this.level.cells[0].speedScaleX = 1.0F;
							this.level.cells[0].speedScaleY = 1.0F;
						}

						// The page keys change scale by 0.015 per frame within 0.4 to 4. Zoom is 1
						// / scale, so a scale of 2 shows the map at zoom 0.5.
						if (Gdx.input.isKeyPressed(Keys.PAGE_DOWN) && this.lastActionTime[0] > 100L) {
							this.levelLoader.scale += 0.015F;
							if (this.levelLoader.scale > 4.0F) {
								this.levelLoader.scale = 4.0F;
							}

							this.levelLoader.camera.zoom = 1.0F / this.levelLoader.scale;
							this.lastActionTime[0] = this.now;
						}

						if (Gdx.input.isKeyPressed(Keys.PAGE_UP) && this.lastActionTime[0] > 100L) {
							this.levelLoader.scale -= 0.015F;
							if (this.levelLoader.scale < 0.4F) {
								this.levelLoader.scale = 0.4F;
							}

							this.levelLoader.camera.zoom = 1.0F / this.levelLoader.scale;
							this.lastActionTime[0] = this.now;
						}

						// Forward-delete advances player 1's tool frame at most every 350 ms, and
						// Insert steps it back at most every 300 ms.
						if (Gdx.input.isKeyPressed(Keys.FORWARD_DEL)) {
							this.inputFeedback.record(10);
							this.advanceFrame(1, 350);
						}

						if (Gdx.input.isKeyPressed(Keys.INSERT)) {
							this.stepBackFrame();
						}

						// X and C spawn items. With difficulty above 0 they need 10 and 20 points
						// and cost that much on spawn result 1; result 0 plays sound 4.
						if (Gdx.input.isKeyPressed(Keys.X)) {
							if (this.difficulty > 0) {
								if (this.level.cells[0].score >= 10) {
									this.spawnResult = this.level.spawnA(0);
									if (this.spawnResult == 0) {
										this.audio.playSound((byte) 4);
									} else if (this.spawnResult == 1) {
										this.level.cells[0].addScore(-10);
									}
								} else {
									this.audio.playSound((byte) 4);
								}
							} else {
								this.spawnResult = this.level.spawnA(0);
								if (this.spawnResult == 0) {
									this.audio.playSound((byte) 4);
								}
							}
						}

						if (Gdx.input.isKeyPressed(Keys.C)) {
							if (this.difficulty > 0) {
								if (this.level.cells[0].score >= 20) {
									this.spawnResult = this.level.spawnB(0);
									if (this.spawnResult == 0) {
										this.audio.playSound((byte) 4);
									} else if (this.spawnResult == 1) {
										this.level.cells[0].addScore(-20);
									}
								} else {
									this.audio.playSound((byte) 4);
								}
							} else {
								this.spawnResult = this.level.spawnB(0);
								if (this.spawnResult == 0) {
									this.audio.playSound((byte) 4);
								}
							}
						}

						if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
							this.inputs[0][0] = true;
						}

						// Z detaches an attached partner first and otherwise senses ahead; with
						// difficulty above 0 sensing needs 10 points.
						if (Gdx.input.isKeyPressed(Keys.Z) && this.now > this.lastActionTime[0] + 350L) {
							if (this.level.cells[0].attachCount > 0) {
								this.level.cells[this.level.cells[0].partnerId].detach();
								--this.level.cells[0].attachCount;
							} else if (this.difficulty > 0) {
								if (this.level.cells[0].score >= 10) {
									this.level.cells[0].senseAhead(1);
								} else {
									this.audio.playSound((byte) 4);
								}
							} else {
								this.level.cells[0].senseAhead(1);
							}

							this.lastActionTime[0] = this.now;
						}

						// Backspace cycles the display mode at most every 350 ms.
						if (Gdx.input.isKeyPressed(Keys.BACKSPACE) && this.now - this.lastActionTime[0] > 350L) {
							this.cycleMode();
							this.lastActionTime[0] = this.now;
						}

						if (Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT)) {
							this.useAction(1);
						}

						// A held touch action fires the current tool each frame and restores the
						// buttons' opacity.
						if (this.actionHeld) {
							this.lastActionTime[0] = this.now;
							this.greenButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
							this.rightButtonImage.setColor(1.0F, 1.0F, 1.0F, 1.0F);
							this.useAction(1);
						}

						// On desktop, right Ctrl in frame 2 starts the charge: motion stops, a
						// path starts and the launch flag is set. Otherwise a charged body that
						// has left the bounds is launched.
						if (!this.controlsVisible && this.bouncerStates[0] == 2) {
							if (Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT)) {
								this.inputFeedback.record(9);
								this.level.cells[0].stopMotion();
								this.level.cells[0].startPath((byte) 1, (short) 5000);
								this.level.cells[0].phase = 1;
								this.inputs[0][5] = true;
							} else if (this.level.cells[0].isOutOfBounds()) {
								this.launchBody(0);
							}
						}
					}

					// controller input for every player
					this.playerIndex = 0;

					// Controller input for each player slot up to playerCount.
					while (this.playerIndex < this.playerCount) {
						if (this.level.cells[this.playerIndex].ready) {
							this.bodyData = (ObjectState) this.level.cells[this.playerIndex].body.getUserData();
							if (this.bodyData != null) {
								this.level.cells[this.playerIndex].spawnTime = this.bodyData.hitTime;
							}
						}

						if (this.now > this.level.cells[this.playerIndex].spawnTime + 600L && !this.level.cells[this.playerIndex].stuck) {
							// While the launch flag is set, the facing direction is also pressed,
							// so the body keeps moving that way.
							if (this.inputs[this.playerIndex][5]) {
								this.inputs[this.playerIndex][this.level.cells[this.playerIndex].direction] = true;
							}

							// The player's controller slot picks its six bindings: slot 1 reads
							// entries 6 to 11.
							this.controllerIndex = this.controllerIndexes[this.playerIndex];
							this.bindingOffset = this.controllerIndex * 6;
							if (this.bindingOffset < 0) {
								this.bindingOffset = 0;
							}

							// Remote-pad key 11 advances player 1's frame at most every 240 ms.
							if (this.gamepad.status == 1 && this.gamepad.keyStates[11] == 0 && this.now - this.lastActionTime[0] > 240L) {
								this.advanceFrame(1, 240);
								this.lastActionTime[0] = this.now;
							}

							// Any of the four bound buttons of a player 2 who has not joined yet
							// joins that player and ends this frame.
							if (this.isButtonPressed(this.controllerIndex, this.buttonBindings[1 + this.bindingOffset])) {
								if (this.playerIndex == 1 && !this.level.cells[this.playerIndex].ready) {
									this.joinSecondPlayer();
									return;
								}

								this.inputFeedback.record(10);
								this.advanceFrame(this.playerIndex + 1, 240);
							}

							if (this.isButtonPressed(this.controllerIndex, this.buttonBindings[0 + this.bindingOffset])) {
								this.inputFeedback.record(9);
								if (this.playerIndex == 1 && !this.level.cells[this.playerIndex].ready) {
									this.joinSecondPlayer();
									return;
								}

								// ACTION uses the tool unless frame 2 is up; there it starts a
								// charge that is released 30 ms later. Pressed at 1000 ms, the
								// body launches on the first frame between 1030 and 1130 ms.
								if (this.bouncerStates[this.playerIndex] != 2) {
									this.useAction(this.playerIndex + 1);
								} else {
									this.level.cells[this.playerIndex].stopMotion();
									this.level.cells[this.playerIndex].startPath((byte) 1, (short) 5000);
									this.releaseTimes[this.playerIndex] = this.now + 30L;
									this.level.cells[this.playerIndex].phase = 2;
									this.inputs[this.playerIndex][5] = true;
								}
							}

							if (this.isButtonPressed(this.controllerIndex, this.buttonBindings[2 + this.bindingOffset])) {
								this.inputFeedback.record(11);
								if (this.playerIndex == 1 && !this.level.cells[this.playerIndex].ready) {
									this.joinSecondPlayer();
									return;
								}

								// AUX and PAUSE use the player's own 240 ms throttle.
								if (this.now - this.lastActionTime[this.playerIndex] > 240L) {
									this.cycleMode();
									this.lastActionTime[this.playerIndex] = this.now;
								}
							}

							if (this.isButtonPressed(this.controllerIndex, this.buttonBindings[3 + this.bindingOffset])) {
								this.inputFeedback.record(12);
								if (this.playerIndex == 1 && !this.level.cells[this.playerIndex].ready) {
									this.joinSecondPlayer();
									return;
								}

								if (this.now - this.lastActionTime[this.playerIndex] > 240L) {
									this.setPaused(!this.paused);
									this.lastActionTime[this.playerIndex] = this.now;
								}
							}

							// The vertical axis below lowerThreshold is up and above deadZone is
							// down; the horizontal axis sets left and right the same way.
							if (this.getAxisValue(this.controllerIndex, this.buttonBindings[5 + this.bindingOffset]) < this.lowerThreshold) {
								this.inputs[this.playerIndex][1] = true;
								this.level.cells[this.playerIndex].speedScaleX = 1.0F;
								this.level.cells[this.playerIndex].speedScaleY = 1.0F;
							}

							if (this.getAxisValue(this.controllerIndex, this.buttonBindings[5 + this.bindingOffset]) > this.deadZone) {
								this.inputs[this.playerIndex][2] = true;
								this.level.cells[this.playerIndex].speedScaleX = 1.0F;
								this.level.cells[this.playerIndex].speedScaleY = 1.0F;
							}

							if (this.getAxisValue(this.controllerIndex, this.buttonBindings[4 + this.bindingOffset]) < this.lowerThreshold) {
								this.inputs[this.playerIndex][3] = true;
								this.level.cells[this.playerIndex].speedScaleX = 1.0F;
								this.level.cells[this.playerIndex].speedScaleY = 1.0F;
							}

							if (this.getAxisValue(this.controllerIndex, this.buttonBindings[4 + this.bindingOffset]) > this.deadZone) {
								this.inputs[this.playerIndex][4] = true;
								this.level.cells[this.playerIndex].speedScaleX = 1.0F;
								this.level.cells[this.playerIndex].speedScaleY = 1.0F;
							}

							// dpadMode 98 reads the d-pad from POV hat 0 and 99 from
							// mapped buttons. A diagonal sets both of its directions.
							if (this.controllerConnected[this.controllerIndex]) {
								if (this.dpadModes[this.controllerIndex] == 98) {
									this.povDirection = this.controllers[this.controllerIndex].getPov(0);
									if (this.povDirection == PovDirection.east) {
										this.inputs[this.playerIndex][4] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.povDirection == PovDirection.west) {
										this.inputs[this.playerIndex][3] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.povDirection == PovDirection.northEast) {
										this.inputs[this.playerIndex][1] = true;
										this.inputs[this.playerIndex][4] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.povDirection == PovDirection.northWest) {
										this.inputs[this.playerIndex][1] = true;
										this.inputs[this.playerIndex][3] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.povDirection == PovDirection.north) {
										this.inputs[this.playerIndex][1] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.povDirection == PovDirection.south) {
										this.inputs[this.playerIndex][2] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.povDirection == PovDirection.southEast) {
										this.inputs[this.playerIndex][2] = true;
										this.inputs[this.playerIndex][4] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.povDirection == PovDirection.southWest) {
										this.inputs[this.playerIndex][2] = true;
										this.inputs[this.playerIndex][3] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}
								} else if (this.dpadModes[this.controllerIndex] == 99) {
									if (this.controllers[this.controllerIndex].getButton(this.controllerMappings[this.controllerIndex].buttonBack)) {
										this.inputs[this.playerIndex][1] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.controllers[this.controllerIndex].getButton(this.controllerMappings[this.controllerIndex].buttonGuide)) {
										this.inputs[this.playerIndex][2] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.controllers[this.controllerIndex].getButton(this.controllerMappings[this.controllerIndex].buttonRightBumper)) {
										this.inputs[this.playerIndex][3] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}

									if (this.controllers[this.controllerIndex].getButton(this.controllerMappings[this.controllerIndex].buttonLeftBumper)) {
										this.inputs[this.playerIndex][4] = true;
										this.level.cells[this.playerIndex].speedScaleX = 1.0F;
										this.level.cells[this.playerIndex].speedScaleY = 1.0F;
									}
								}
							}

							// release the charge within 100 ms after its release time
							if (this.bouncerStates[this.playerIndex] == 2 && this.now > this.releaseTimes[this.playerIndex] && this.now - 100L < this.releaseTimes[this.playerIndex]) {
								this.launchBody(this.playerIndex);
							}
						}

						++this.playerIndex;
					}
				}

				// Applies the gathered input: the board updates its view, then each ready player
				// gets sound 15 on launch, a feedback code per direction, and applyInput for each
				// pressed direction.
				if (!this.paused) {
					this.level.updateView(this.levelLoader.camera, this.levelLoader.scale);
					this.playerIndex = 0;

					while (this.playerIndex < this.playerCount) {
						if (this.level.cells[this.playerIndex].ready) {
							if (this.inputs[this.playerIndex][5]) {
								this.audio.playSound((byte) 15);
							}

							// Feedback codes: right 4, right with down 8, right with up 6; left 3,
							// 7 and 5 in the same order; up alone 1 and down alone 2.
							if (this.inputs[this.playerIndex][4] && this.level.cells[this.playerIndex].ready) {
								if (!this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.record(4);
								} else if (!this.inputs[this.playerIndex][1] && this.inputs[this.playerIndex][2]) {
									this.inputFeedback.record(8);
								} else if (this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.record(6);
								}

								this.level.cells[this.playerIndex].applyInput(4, this.inputs[this.playerIndex]);
							}

							if (this.inputs[this.playerIndex][3]) {
								if (!this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.record(3);
								} else if (!this.inputs[this.playerIndex][1] && this.inputs[this.playerIndex][2]) {
									this.inputFeedback.record(7);
								} else if (this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.record(5);
								}

								if (this.level.cells[this.playerIndex].ready) {
									this.level.cells[this.playerIndex].applyInput(3, this.inputs[this.playerIndex]);
								}
							}

							if (this.inputs[this.playerIndex][1]) {
								if (!this.inputs[this.playerIndex][3] && !this.inputs[this.playerIndex][4]) {
									this.inputFeedback.record(1);
								}

								if (this.level.cells[this.playerIndex].ready) {
									this.level.cells[this.playerIndex].applyInput(1, this.inputs[this.playerIndex]);
								}
							}

							if (this.inputs[this.playerIndex][2]) {
								if (!this.inputs[this.playerIndex][3] && !this.inputs[this.playerIndex][4]) {
									this.inputFeedback.record(2);
								}

								if (this.level.cells[this.playerIndex].ready) {
									this.level.cells[this.playerIndex].applyInput(2, this.inputs[this.playerIndex]);
								}
							}

							// A player with no direction pressed stops moving.
							if (!this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2] && !this.inputs[this.playerIndex][3] && !this.inputs[this.playerIndex][4]) {
								this.level.cells[this.playerIndex].moving = false;
								this.level.cells[this.playerIndex].stopMotion();
							}
						}

						++this.playerIndex;
					}
				}

				// Board update, a Box2D step with the frame delta and 8 velocity and position
				// iterations, then processContacts() reads the contacts the step left.
				if (!this.paused) {
					this.level.update();
					this.world.step(Gdx.app.getGraphics().getDeltaTime(), this.physicsIterations, this.physicsIterations);
					this.processContacts();
				}

				// Each level has its own clear colour, set in loadLevel().
				Gdx.gl.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, 1.0F);
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				// Single view: the camera follows player 1 at 32 px per metre and is clamped
				// inside the map. A body at x = 5 m is at 160 px, which the halfWidth of 640 lifts
				// to 640.
				if (!this.level.cells[1].ready) {
					// single view following the first player
					if (!this.level.cells[0].dead) {
						this.levelLoader.camera.position.x = 32.0F * this.level.cells[0].body.getPosition().x;
						this.levelLoader.camera.position.y = 32.0F * this.level.cells[0].body.getPosition().y;
						if (this.levelLoader.camera.position.x < this.halfWidth) {
							this.levelLoader.camera.position.x = this.halfWidth;
						}

						if (this.levelLoader.camera.position.x >= this.levelLoader.getPixelWidth() - this.halfWidth) {
							this.levelLoader.camera.position.x = this.levelLoader.getPixelWidth() - this.halfWidth;
						}

						if (this.levelLoader.camera.position.y < Gdx.graphics.getHeight() / 2) {
							this.levelLoader.camera.position.y = Gdx.graphics.getHeight() / 2;
						}

						if (this.levelLoader.camera.position.y >= this.levelLoader.getPixelHeight() - Gdx.graphics.getHeight() / 2) {
							this.levelLoader.camera.position.y = this.levelLoader.getPixelHeight() - Gdx.graphics.getHeight() / 2;
						}

						this.levelLoader.camera.update();
					}

					// Draw order: flag layers, sprites, block or solid layers over the sprites,
					// then lights.
					this.levelLoader.renderLayers(TiledWorld.flagIds);
					this.batch.setProjectionMatrix(this.levelLoader.camera.combined);
					this.level.draw(this.batch, !this.paused, this.paused);
					if (this.levelLoader.layerCount > 4) {
						this.levelLoader.renderLayers(TiledWorld.blockIds);
					} else {
						this.levelLoader.renderLayers(TiledWorld.solidIds);
					}

					this.rayHandler.setCombinedMatrix(this.levelLoader.camera.combined);
					this.rayHandler.updateAndRender();
				} else {
					// split screen: first player on the left half, second on the right
					this.overlayImage.setVisible(true);
					if (!this.level.cells[0].dead) {
						// Player 1's camera is shifted right by quarterWidth / scale, so the
						// player sits in the centre of the left half: quarterWidth 320 at scale 2
						// is 160 px.
						this.levelLoader.camera.position.x = 32.0F * this.level.cells[0].body.getPosition().x + this.quarterWidth / this.levelLoader.scale;
						this.levelLoader.camera.position.y = 32.0F * this.level.cells[0].body.getPosition().y;
					} else {
						this.levelLoader.camera.position.x = 32.0F * this.level.cells[0].spawnX + this.quarterWidth / this.levelLoader.scale;
						this.levelLoader.camera.position.y = 32.0F * this.level.cells[0].spawnY;
					}

					if (this.levelLoader.camera.position.x < this.halfWidth) {
						this.levelLoader.camera.position.x = this.halfWidth;
					}

					if (this.levelLoader.camera.position.x >= this.levelLoader.getPixelWidth()) {
						this.levelLoader.camera.position.x = this.levelLoader.getPixelWidth();
					}

					if (this.levelLoader.camera.position.y < Gdx.graphics.getHeight() / 2) {
						this.levelLoader.camera.position.y = Gdx.graphics.getHeight() / 2;
					}

					if (this.levelLoader.camera.position.y >= this.levelLoader.getPixelHeight() - Gdx.graphics.getHeight() / 2) {
						this.levelLoader.camera.position.y = this.levelLoader.getPixelHeight() - Gdx.graphics.getHeight() / 2;
					}

					this.levelLoader.camera.update();
					// Each half is clipped to its own rectangle, and the
					// test must be disabled again before the stage draws or the UI would be cut to
					// the right half.
					Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
					Gdx.gl.glScissor(0, 0, this.halfWidth, this.initialHeight);
					this.levelLoader.renderLayers(TiledWorld.flagIds);
					this.batch.setProjectionMatrix(this.levelLoader.camera.combined);
					this.level.draw(this.batch, !this.paused, this.paused);
					if (this.levelLoader.layerCount > 4) {
						this.levelLoader.renderLayers(TiledWorld.blockIds);
					} else {
						this.levelLoader.renderLayers(TiledWorld.solidIds);
					}

					// The lights get the left-half viewport, and culling is turned off for each
					// half.
					this.rayHandler.setCombinedMatrix(this.levelLoader.camera.combined, 0.0F, 0.0F, this.halfWidth, this.initialHeight);
					this.rayHandler.setCulling(false);
					this.rayHandler.updateAndRender();
					if (!this.level.cells[1].dead) {
						// Player 2's camera is shifted left by the same amount for the right half.
						this.levelLoader.camera.position.x = 32.0F * this.level.cells[1].body.getPosition().x - this.quarterWidth / this.levelLoader.scale;
						this.levelLoader.camera.position.y = 32.0F * this.level.cells[1].body.getPosition().y;
					} else {
						this.levelLoader.camera.position.x = 32.0F * this.level.cells[1].spawnX - this.quarterWidth / this.levelLoader.scale;
						this.levelLoader.camera.position.y = 32.0F * this.level.cells[1].spawnY;
					}

					if (this.levelLoader.camera.position.x < 0.0F) {
						this.levelLoader.camera.position.x = 0.0F;
					}

					if (this.levelLoader.camera.position.x >= this.levelLoader.getPixelWidth() - Gdx.graphics.getWidth() / 2) {
						this.levelLoader.camera.position.x = this.levelLoader.getPixelWidth() - Gdx.graphics.getWidth() / 2;
					}

					if (this.levelLoader.camera.position.y < Gdx.graphics.getHeight() / 2) {
						this.levelLoader.camera.position.y = Gdx.graphics.getHeight() / 2;
					}

					if (this.levelLoader.camera.position.y >= this.levelLoader.getPixelHeight() - Gdx.graphics.getHeight() / 2) {
						this.levelLoader.camera.position.y = this.levelLoader.getPixelHeight() - Gdx.graphics.getHeight() / 2;
					}

					this.levelLoader.camera.update();
					Gdx.gl.glScissor(this.halfWidth, 0, this.halfWidth, this.initialHeight);
					// The right half uses the fast layer renderer and draws sprites with the first
					// flag false.
					this.levelLoader.renderLayersFast(TiledWorld.flagIds);
					this.batch.setProjectionMatrix(this.levelLoader.camera.combined);
					this.level.draw(this.batch, false, this.paused);
					if (this.levelLoader.layerCount > 4) {
						this.levelLoader.renderLayersFast(TiledWorld.blockIds);
					} else {
						this.levelLoader.renderLayersFast(TiledWorld.solidIds);
					}

					this.rayHandler.setCombinedMatrix(this.levelLoader.camera.combined, this.halfWidth, 0.0F, this.halfWidth, this.initialHeight);
					this.rayHandler.setCulling(false);
					this.rayHandler.updateAndRender();
					Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
				}

				// The wireframe matrix is scaled by 32 to turn Box2D metres into map pixels.
				if (this.debugDraw) {
					this.debugRenderer.render(this.world, this.levelLoader.getCamera().combined.scale(32.0F, 32.0F, 32.0F));
				}

				if (!this.paused) {
					this.currentTime = this.now;
					// The timer label refreshes every timerInterval ms (500), and the score flash
					// every 20 ms.
					if (this.currentTime > this.lastTimerTick + this.timerInterval) {
						this.updateTimerLabel();
						this.lastTimerTick = this.currentTime;
					}

					if (this.currentTime > this.lastFlashTick + 20L) {
						this.updateFlash();
						this.lastFlashTick = this.currentTime;
					}

					// fade the on-screen controls after a while without input
					if (this.currentTime > this.lastActionTime[0] + 5000L) {
						// Player 1's controls drop to alpha 0.33 after 5 s idle and to 0.2 after
						// 15 s; the frame icon drops to 0.55 and 0.35.
						if (this.currentTime > this.lastActionTime[0] + 15000L) {
							this.touchpad.setColor(0.9F, 0.9F, 0.9F, 0.2F);
							this.rightButtonImage.setColor(1.0F, 1.0F, 1.0F, 0.2F);
							this.greenButton.setColor(1.0F, 1.0F, 1.0F, 0.2F);
							this.animationFrames[0][this.bouncerStates[0]].setColor(0.9F, 0.9F, 0.9F, 0.35F);
						} else {
							this.touchpad.setColor(0.9F, 0.9F, 0.9F, 0.33F);
							this.rightButtonImage.setColor(1.0F, 1.0F, 1.0F, 0.33F);
							this.greenButton.setColor(1.0F, 1.0F, 1.0F, 0.33F);
							this.animationFrames[0][this.bouncerStates[0]].setColor(0.9F, 0.9F, 0.9F, 0.55F);
						}
					}

					if (this.currentTime > this.lastActionTime[1] + 5000L) {
						if (this.currentTime > this.lastActionTime[1] + 15000L) {
							this.animationFrames[1][this.bouncerStates[1]].setColor(0.9F, 0.9F, 0.9F, 0.35F);
						} else {
							this.animationFrames[1][this.bouncerStates[1]].setColor(0.9F, 0.9F, 0.9F, 0.55F);
						}
					}

					// Score counters fade to half after 4 s without a change and vanish after 8 s.
					this.fadeIndex = 0;

					while (this.fadeIndex < 2) {
						if (this.currentTime > this.flashStart[this.fadeIndex] + 4000L) {
							if (this.currentTime > this.flashStart[this.fadeIndex] + 8000L) {
								this.counterLabels[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.0F);
								this.counterPanels[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.0F);
							} else {
								this.counterLabels[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.5F);
								this.counterPanels[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.5F);
							}
						}

						++this.fadeIndex;
					}

					// Checks for the server reply and may send another report.
					this.pollSaveState();
				}

				// The HUD stage draws after the world so it stays on top.
				this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
				this.stage.draw();
				// Remote-pad key 10 toggles pause.
				if (this.gamepad.status == 1 && this.gamepad.keyStates[10] == 0 && this.now - this.lastActionTime[0] > 240L) {
					this.setPaused(!this.paused);
					this.lastActionTime[0] = this.now;
				}

				// Space toggles pause.
				if (Gdx.input.isKeyPressed(Keys.SPACE) && this.now - this.lastActionTime[0] > 350L) {
					this.inputFeedback.record(12);
					this.setPaused(!this.paused);
					this.lastActionTime[0] = this.now;
				}

				// Back, Q and Escape request an exit, as does forward-delete while paused; each
				// needs 350 ms since the last action.
				if (Gdx.input.isKeyPressed(Keys.BACK) && this.now - this.lastActionTime[0] > 350L) {
					this.inputFeedback.record(11);
					this.exitRequested = true;
					this.lastActionTime[0] = this.now;
				}

				if (this.paused && Gdx.input.isKeyPressed(Keys.FORWARD_DEL) && this.now - this.lastActionTime[0] > 350L) {
					this.inputFeedback.record(10);
					this.exitRequested = true;
					this.lastActionTime[0] = this.now;
				}

				if (Gdx.input.isKeyPressed(Keys.Q) && this.now - this.lastActionTime[0] > 350L) {
					this.exitRequested = true;
					this.lastActionTime[0] = this.now;
				}

				if (Gdx.input.isKeyPressed(Keys.ESCAPE) && this.now - this.lastActionTime[0] > 350L) {
					this.exitRequested = true;
					this.lastActionTime[0] = this.now;
				}

				this.playerIndex = 0;

				while (this.playerIndex < this.playerCount) {
					if (this.level.cells[this.playerIndex].ready) {
						this.controllerIndex = this.controllerIndexes[this.playerIndex];
						this.bindingOffset = this.controllerIndex * 6;
						if (this.bindingOffset < 0) {
							this.bindingOffset = 0;
						}

						// A ready player's PAUSE toggles pause and ends the frame. CANCEL requests
						// an exit only while the pause overlay allows it.
						if (this.isButtonPressed(this.controllerIndex, this.buttonBindings[3 + this.bindingOffset]) && this.now - this.lastActionTime[this.playerIndex] > 240L) {
							this.inputFeedback.record(12);
							this.setPaused(!this.paused);
							this.lastActionTime[this.playerIndex] = this.now;
							return;
						}

						// The menu button exits only when exitAllowed is set.
						if (this.isButtonPressed(this.controllerIndex, this.buttonBindings[1 + this.bindingOffset]) && this.now - this.lastActionTime[this.playerIndex] > 240L && this.exitAllowed) {
							this.inputFeedback.record(10);
							this.exitRequested = true;
							this.lastActionTime[this.playerIndex] = this.now;
							return;
						}
					}

					++this.playerIndex;
				}

				// pauseOrQuit() pauses on a first request and quits on one made with the overlay
				// up.
				if (this.exitRequested) {
					this.pauseOrQuit();
					return;
				}

				// limit the frame rate while playing
				if (this.gameState.state == 5) {
					// Frames shorter than 27 ms, measured from the previous frame's stamp, are
					// padded with a sleep: a 10 ms frame sleeps 17 ms.
					this.now = System.currentTimeMillis();
					this.frameElapsed = (int) (this.now - this.lastFrameTime);
					if (this.frameElapsed < 27) {
						try {
							Thread.sleep(27 - this.frameElapsed);
						} catch (InterruptedException interrupted) {
						}
					}
				}

				this.lastFrameTime = this.now;
			}
		}
	}

	
	// Game screen: pausing and resuming, back and cell-touch handling, HUD and timer updates,
	// and physics contact processing.

	/**
	 * pause true pauses; on resume the pause length is added to the round start and to timed
	 * cells, so that time is not counted.
	 */
	public final void setPaused(boolean pause) {
		// A call that does not change the state only refreshes the touch buttons.
		if (pause == this.paused) {
			if (rightButtonImage != null) {
				if (!hideSecondary) {
					rightButtonImage.setVisible(!this.paused);
					greenButton.setVisible(!this.paused);
					return;
				}
				rightButtonImage.setVisible(false);
				greenButton.setVisible(false);
			}
			return;
		}
		if (!pause) {
			// A pause from 10000 to 13000 ms adds 3000 ms to roundStartTime, so the timer shows
			// the same elapsed time as before the pause.
			pausedDuration = System.currentTimeMillis() - pauseTime;
			roundStartTime += pausedDuration;
			
			// shift the timers of timed cells by the time spent paused
			level.cellIndex = 0;
			// 240 cells are scanned; active cells of types 50, 53 and 109 have their deadlines
			// moved by the pause length.
			while (level.cellIndex < 240) {
				if (level.cells[level.cellIndex].active && (level.cells[level.cellIndex].type == 50 || level.cells[level.cellIndex].type == 53 || level.cells[level.cellIndex].type == 109)) {
					level.cells[level.cellIndex].deadlineTime += pausedDuration;
				}
				level.cellIndex++;
			}
			
			// Music resumes only if not stopped, not paused, switched on and not already playing.
			if (!musicStopped && !musicPaused && musicOn && !isMusicPlaying()) {
				music.play();
			}
			// Touch input and the touch buttons come back only during a round.
			if (isPlaying) {
				audio.playSound((byte) 3);
				setInputEnabled(true);
				if (rightButtonImage != null) {
					if (!hideSecondary) {
						rightButtonImage.setVisible(controlsVisible);
						greenButton.setVisible(controlsVisible);
					} else {
						rightButtonImage.setVisible(false);
						greenButton.setVisible(false);
					}
				}
			}
		} else {
			// pauseTime is read on resume to measure the pause.
			pauseTime = System.currentTimeMillis();
			pauseMusic();
			if (isPlaying) {
				setInputEnabled(false);
			}
			audio.playSound((byte) 3);
			if (rightButtonImage != null) {
				rightButtonImage.setVisible(false);
				greenButton.setVisible(false);
			}
		}
		
        // Showing the overlay with the pause also sets exitAllowed, which pauseOrQuit() and the
        // CANCEL button check.
        setPauseOverlayVisible(pause);
        paused = pause;
	}

	
    /**
     * Saves, clears the offer flag and asks the platform for index 16 (on touch devices only for
     * exitBehavior 0 or 1). When the last server request was abandoned, the menu shows its offer
     * instead.
     */
    private void handleBack() {
        savePreferences();
        menu.showOffer = false;
        
        Logger.logFormat("WEBL11");
        
        if (!abortedLoad) {
            if (!controlsVisible) {
            	callback.selectIndex(16);
            } else {
                if (exitBehavior == 0) {
                    callback.selectIndex(16);
                } else if (exitBehavior == 1) {
                	callback.selectIndex(16);
                }
            }
        } else if (abortedLoad){
        	menu.setOfferShown(true);
        }
    }

    
	/**
	 * exitAllowed follows the overlay, so quitting is possible only while the pause panel is
	 * shown.
	 */
	public final void setPauseOverlayVisible(boolean show) {
		pausePanel.setVisible(show);
		cancelHint.setVisible(show);
		resumeHint.setVisible(show);
		exitAllowed = show;
	}

    
	/**
	 * Marks cell 1 ready, which switches render() to split screen, syncs the cell and shows its
	 * current frame icon.
	 */
	private void joinSecondPlayer() {
		level.cells[1].ready = true;
		levelLoader.debugRender = true;
		level.syncCell(1);
		// bouncerStates[1] must be a valid index into animationFrames[1].
		animationFrames[1][bouncerStates[1]].setVisible(true);
	}

	
	/**
	 * player arrives 1-based and is made 0-based here; the value of bouncerStates at that index
	 * picks the action.
	 */
	public final void useAction(int player) {
		player--;
		
		switch (bouncerStates[player]) {
			// Frame 1 presses the action slot for this frame.
			case 1:
			{
				inputs[player][0] = true;
				break;
			}			
			// Frame 2 is the charge, which render() handles.
			case 2: {
				break;
			}
			case 3:
			{
				// With difficulty above 0 a spawn costs 10 score, taken only when spawnA returns
				// 1; a result of 0 plays sound 4, and any other result does nothing.
				if (difficulty > 0) 
				{
					if (level.cells[player].score >= 10)
					{
						spawnResult = level.spawnA(player);
			            if (spawnResult == 1) 
			            {
			            	level.cells[player].addScore(-10);
			            } else if (spawnResult == 0) 
			            {
			            	audio.playSound((byte) 4);
			            }
					} else {
						audio.playSound((byte) 4);
					}
				} else {
					spawnResult = level.spawnA(player);
		            if (spawnResult == 0) {
		            	audio.playSound((byte) 4);
		            }
				}
				break;
			}
			// Frame 4 works like frame 3, with spawnB and a cost of 20.
			case 4:
			{
				if (difficulty > 0) 
				{
					if (level.cells[player].score >= 20)
					{
						spawnResult = level.spawnB(player);
			            if (spawnResult == 1) 
			            {
			            	level.cells[player].addScore(-20);
			            } else if (spawnResult == 0) 
			            {
			            	audio.playSound((byte) 4);
			            }
					} else {
						audio.playSound((byte) 4);
					}
				} else {
					spawnResult = level.spawnB(player);
		            if (spawnResult == 0) 
		            {
		            	audio.playSound((byte) 4);
		            }
				}
				
				break;
			}
			// Frame 5 launches both gates. The |= still calls gateB.launch() when gateA has
			// already launched, and sound 13 plays if either did; without gates sound 4 plays.
			case 5: {
				if (level.gateA != null) {
					gateLaunched = level.gateA.launch();
					gateLaunched |= level.gateB.launch();
					
					if (gateLaunched) {
						audio.playSound((byte) 13);
					}
				} else {
					audio.playSound((byte) 4);
				}

				break;
			}
			// Frame 6 has its own 240 ms throttle per player.
			case 6: {
				if (System.currentTimeMillis() > lastActionTime[player] + 240L) {
					// Detaching an attached link takes priority over sensing; senseAhead receives
					// the 1-based index again.
					if (level.cells[player].attachCount > 0) {
						level.cells[level.cells[player].partnerId].detach();
						level.cells[player].attachCount--;
					} else {
						if (difficulty > 0) 
						{
							if (level.cells[player].score >= 10) 
							{
								level.cells[player].senseAhead(player + 1);
							} else {
								audio.playSound((byte) 4);
							}
						} else {
							level.cells[player].senseAhead(player + 1);
						}
					}
					
					lastActionTime[player] = System.currentTimeMillis();
				}
				
				break;
			}
			// Frames 7 and 8 zoom in and out by 0.01 of scale per call, within 0.4 to 4.
			case 7: {
				levelLoader.scale += 0.01F;

				if (levelLoader.scale > 4.0F) {
					levelLoader.scale = 4.0F;
				}
				
				levelLoader.camera.zoom = 1.0F / levelLoader.scale;
				break;
			}
			case 8: {
				levelLoader.scale -= 0.01F;

				if (levelLoader.scale < 0.4F) {
					levelLoader.scale = 0.4F;
				}
				
				levelLoader.camera.zoom = 1.0F / levelLoader.scale;
				break;
			}
			// Frame 9 casts 13 rays, at offsets -6 to 6, from 1 m in front of the cell to 11 m out
			// in its facing direction (1 up, 2 down, 3 left, 4 right). Facing right from (10, 5),
			// they run from (11, 5) to points from (21, -1) through (21, 11).
			case 9:
			{				
				float targetX = level.cells[player].body.getPosition().x;
				float targetY = level.cells[player].body.getPosition().y;
				int toolDirection = level.cells[player].direction;
				
				// rayCallback learns which player fired before the rays are cast.
				rayCallback.setPower(player);
				rayLength = 11;
				rayHalfWidth = 6;
				
				// cast a fan of rays from the cell in its facing direction
				switch (toolDirection) {
					case 1: {
						rayStart.x = targetX;
						rayStart.y = targetY + 1.0F;
						rayEnd.y = targetY + rayLength;
						
						for (rayOffset = -rayHalfWidth; rayOffset <= rayHalfWidth; rayOffset++) {
							rayEnd.x = targetX + rayOffset;
							world.rayCast(rayCallback, rayStart, rayEnd);
						}
						break;
					}
					case 2: {
						rayStart.x = targetX;
						rayStart.y = targetY - 1.0F;
						rayEnd.y = targetY - rayLength;
						
						for (rayOffset = -rayHalfWidth; rayOffset <= rayHalfWidth; rayOffset++) {
							rayEnd.x = targetX + rayOffset;
							world.rayCast(rayCallback, rayStart, rayEnd);
						}						
						break;
					}
					case 3: {
						rayStart.x = targetX - 1.0F;
						rayStart.y = targetY;
						rayEnd.x = targetX - rayLength;
						
						for (rayOffset = -rayHalfWidth; rayOffset <= rayHalfWidth; rayOffset++) {
							rayEnd.y = targetY + rayOffset;
							world.rayCast(rayCallback, rayStart, rayEnd);
						}						
						break;
					}
					case 4: {
						rayStart.x = targetX + 1.0F;
						rayStart.y = targetY;
						rayEnd.x = targetX + rayLength;
						
						for (rayOffset = -rayHalfWidth; rayOffset <= rayHalfWidth; rayOffset++) {
							rayEnd.y = targetY + rayOffset;
							world.rayCast(rayCallback, rayStart, rayEnd);
						}						
						break;
					}
					default: {
						break;
					}
				}				

				// The loop sound plays once the fan has been cast, whatever the rays hit.
				audio.playLoopSound();
				break;
			}
			// Frame 10 pushes a cell for 10 points whatever the difficulty.
			case 10: {
				if (level.cells[player].score >= 10) 
				{
					spawnResult = level.pushCell(player);
					if (spawnResult == 1) 
					{
						level.cells[player].addScore(-10);
					} else
					if (spawnResult == 0) 
					{
						audio.playSound((byte) 4);
					}
				} else {
					audio.playSound((byte) 4);
				}
				break;
			}
			default: {
				break;
			}	
		}
	}

	
	/**
	 * Shows or hides the HUD row. The sound icon is left alone when hideSecondary is on.
	 */
	private void setStatusBarVisible(boolean show) {
		hudPanel.setVisible(show);
		lifeIcons[0].setVisible(show);
		
		if (!hideSecondary) {
			lifeIcons[1].setVisible(show);
		}
		
		// Level 0 keeps its timer hidden.
		if (levelSelector.getLevel() > 0) {
			timeLabel.setVisible(show);
		}
		scoreLabel.setVisible(show);
	}

	
	private void refreshStatusBar() {
		setStatusBarVisible(showStatusBar);
	}

	
	private void cycleMode() {
		// Mode cycles 0 to 3: bit 0 sets showStatusBar and bit 1 sets debugDraw.
		displayMode = displayMode + 1;
		
		if (displayMode > 3) {
			displayMode = 0;
		}
		
		switch (displayMode) {
			case 0: {
				showStatusBar = false;
				debugDraw = false;
				break;
			}
			case 1: {
				showStatusBar = true;
				debugDraw = false;
				break;
			}
			case 2: {
				showStatusBar = false;
				debugDraw = true;
				break;
			}
			case 3: {
				showStatusBar = true;
				debugDraw = true;
				break;
			}
			default: {
				break;
			}
		}

		// The counters flash to full opacity and their fade clock restarts; player 2's counters do
		// so only when cell 1 is active.
		flashStart[0] = System.currentTimeMillis();
		counterLabels[0].setColor(1f, 1f, 1f, 1f);
		counterPanels[0].setColor(1f, 1f, 1f, 1f);
		
		if (level.cells[1].active) {
			flashStart[1] = System.currentTimeMillis();
			counterLabels[1].setColor(1f, 1f, 1f, 1f);
			counterPanels[1].setColor(1f, 1f, 1f, 1f);
		}
		
		refreshStatusBar();
		// The board's debug drawing follows the new debugDraw.
		level.setDebug(debugDraw);
	}

	
    /**
     * Runs on each unpaused play frame. While the request is marked cancelled, a reply clears
     * abortedLoad and resets the handler.
     */
    private void pollSaveState() {
        frameCounter++;
        if (backgroundTask.cancelled) {
        	loadedName = backgroundTask.getResponse();
            if (loadedName != null) {
            	abortedLoad = false;
                backgroundTask.reset();
                frameCounter = 0;
            }
            
            // Without a reply 3000 ms after requestTime, the request is cancelled and abortedLoad
            // is set.
            if (requestTime > 0) {
            	if (System.currentTimeMillis() > requestTime + 3000) {
                    backgroundTask.cancel();
                    abortedLoad = true;
                    frameCounter = 0;
                    requestTime = 0;
                }
            }
        }
        
        // When frameCounter reaches 20, a new report is sent and the count starts over.
        if (frameCounter == 20) {
        	sendScoreRequest();
            frameCounter = 0;
        }
    }

	
	/**
	 * textBuilder is one shared buffer, cleared before each use.
	 */
	private void updateTimerLabel() {
		textBuilder.delete(0, textBuilder.length());
		// The centre label shows how many active solids remain.
		textBuilder.append(level.countActiveSolid());
		scoreLabel.setText(textBuilder);
		
		// Level 0 has no timer.
		if (levelSelector.getLevel() == 0) {
			return;
		}
		
		// 125 s elapsed gives minutes 2 and seconds 5, shown as "02:05".
		elapsedSeconds = (int) ((System.currentTimeMillis() - roundStartTime) / 1000);
		minutes = (short) (elapsedSeconds / 60);
		elapsedSeconds -= minutes * 60;
		
		textBuilder.delete(0, textBuilder.length());
		if (minutes < 10) {
			textBuilder.append("0");
		}
		textBuilder.append(minutes);
		textBuilder.append(":");
		
		if (elapsedSeconds < 10) {
			textBuilder.append("0");
		}
		textBuilder.append(elapsedSeconds);			
		
		timeLabel.setText(textBuilder);
		
		for (iconIndex = 0; iconIndex < 2; iconIndex++) {
			if (lastScores[iconIndex] != level.cells[iconIndex].score) {								
				
				// Negative scores are clamped to 0 on the board itself.
				if (level.cells[iconIndex].score < 0) {
					level.cells[iconIndex].score = 0;
				}
				
				// A drop in score starts the red flash in updateFlash().
				if (lastScores[iconIndex] > level.cells[iconIndex].score) {
					scoreChangeTime[iconIndex] = System.currentTimeMillis();
					flashLevel = 0;
				}
				
				lastScores[iconIndex] = level.cells[iconIndex].score;
				textBuilder.delete(0, textBuilder.length());
				textBuilder.append(lastScores[iconIndex]);
				counterLabels[iconIndex].setText(textBuilder);
				// Any change shows the counter at full opacity and restarts its 4 s fade.
				counterLabels[iconIndex].setColor(1f, 1f, 1f, 1f);
				counterPanels[iconIndex].setColor(1f, 1f, 1f, 1f);
				flashStart[iconIndex] = System.currentTimeMillis();				
			}	
		}			
	}

	
	/**
	 * For 2 s after a score drop, green and blue follow the elapsed ms modulo 255, so the counter
	 * pulses from red toward white about every quarter second; 300 ms gives 45 / 255 ≈ 0.18. After
	 * 2 s it returns to white.
	 */
	private void updateFlash() {
		for (iconIndex = 0; iconIndex < 2; iconIndex++) {
			if (scoreChangeTime[iconIndex] > 0) {
				flashLevel = (int) (System.currentTimeMillis() - scoreChangeTime[iconIndex]);
				
				if (flashLevel > 2000) {
					scoreChangeTime[iconIndex] = 0;
					counterLabels[iconIndex].setColor(1f, 1f, 1f, 1f);
					counterPanels[iconIndex].setColor(1f, 1f, 1f, 1f);
					break;
				} else {
					flashLevel = flashLevel % 255;
					counterLabels[iconIndex].setColor(1f, flashLevel / 255f, flashLevel / 255f, 1f);
					counterPanels[iconIndex].setColor(1f, flashLevel / 255f, flashLevel / 255f, 1f);
				}
			}
		}
	}

	
	/**
	 * Walks the world's contact list after each step and updates the ObjectState user data of both
	 * bodies. It grounds falling cells and marks hittable cells hit with a 400 ms cooldown. For
	 * pairs of cells it reveals, activates, grows, kills, collects or bounces them by group id.
	 */
	private void processContacts() {
        currentTime = System.currentTimeMillis();
        
        contactCount = world.getContactCount();
        
        if (contactCount > 0) {
            Array<Contact> contactArr = world.getContactList();
            
            for (contactIndex = 0; contactIndex < contactArr.size; contactIndex++) {
                // cellDataA / cellDataB are reset to null because if a body
                // is not a cell, it will keep the previous one - bad!
                if (cellDataA != null) {
                	cellDataA = null;
                }
                
                if (cellDataB != null) {
                	cellDataB = null;
                }

                fixtureA = contactArr.get(contactIndex).getFixtureA();
                fixtureB = contactArr.get(contactIndex).getFixtureB();

                aFilter = fixtureA.getFilterData().categoryBits;
                bFilter = fixtureB.getFilterData().categoryBits;

                typeA = -1;
                typeB = -1;

                bodyA = fixtureA.getBody();
                bodyB = fixtureB.getBody();

                if (bodyA != null) {
                    // Every body's user data must be an ObjectState or null, or this cast throws
                    // ClassCastException.
                    cellDataA = (ObjectState) bodyA.getUserData();
                }
                if (bodyB != null) {
                    cellDataB = (ObjectState) bodyB.getUserData();
                }

                if (cellDataA != null) {
                    if (cellDataA.falling) {
                        cellDataA.grounded = true;
                    }

                    if (!cellDataA.isPlayer) {
                        // A non-player hittable cell is marked hit at most once per 400 ms.
                        if (Globals.hittable[cellDataA.groupId] && currentTime > cellDataA.hitTime + 400) {
                            cellDataA.hit = true;
                            cellDataA.hitTime = currentTime;
                            bodyA.setUserData(cellDataA);
                        }
                    }
                } else if (cellDataB != null) {
                    if (cellDataB.falling) {
                    	cellDataB.grounded = true;
                    }

                    // A fixture of category 4 with no cell data activates the hittable cell it
                    // touches, with the same 400 ms cooldown.
                    if (aFilter == 4 && Globals.hittable[cellDataB.groupId] && currentTime > cellDataB.hitTime + 400) {
                    	cellDataB.active = true;
                    	cellDataB.solid = true;	
                    	cellDataB.hitTime = currentTime;	
                        bodyB.setUserData(cellDataB);
                    }
                }
                    
                if (cellDataB != null) {
                    if (cellDataB.falling) {
                    	cellDataB.grounded = true;
                    }

                    if (!cellDataB.isPlayer) {
                        if (Globals.hittable[cellDataB.groupId] && currentTime > cellDataB.hitTime + 400) {
                            cellDataB.hit = true;
                            cellDataB.hitTime = currentTime;		
                            bodyB.setUserData(cellDataB);
                        }
                    }
                } else if (cellDataA != null) {
                    if (cellDataA.falling) {
                    	cellDataA.grounded = true;
                    }

                    if (bFilter == 4 && Globals.hittable[cellDataA.groupId] && currentTime > cellDataA.hitTime + 400) {
                    	cellDataA.active = true;
                    	cellDataA.solid = true;
                    	cellDataA.hitTime = currentTime;
                        bodyA.setUserData(cellDataA);
                    }
                }

                if (cellDataA != null && cellDataB != null) {
                    // Group -1 marks a cell that takes no part in pair effects.
                    if (cellDataA.groupId == -1 || cellDataB.groupId == -1) {
                        continue;
                    }
                    
                    typeA = cellDataA.groupId;
                    typeB = cellDataB.groupId;                    
                    
                    contactTimeA = cellDataA.createdTime;
                    contactKindB = Globals.contactKind[typeB];
                    contactKindA = Globals.contactKind[typeA];
                    
                    // A player cell counts as contact kind 2 whatever its group, which makes a
                    // growing partner grow below.
                    if (cellDataA.isPlayer) {
                        contactKindA = 2.0F;
                    }                        
                    
                    if (cellDataB.isPlayer) {
                        contactKindB = 2.0F;
                    }
                    
                    // A group 0 cell reveals the non-player cell it touches.
                    if (typeA == 0 && !cellDataB.isPlayer) {
                        cellDataB.visible = true;
                        bodyB.setUserData(cellDataB);
                    } else if (typeB == 0 && !cellDataA.isPlayer) {
                    	cellDataA.visible = true;
                        bodyA.setUserData(cellDataA);
                    } else {
                        // A player touching A becomes A's last hit source unless A is falling, and
                        // activates a hittable A other than group 94. For an unanchored A, a
                        // player velocity above 6 in x or y plays sound 7 unless A is attached.
                        if (cellDataB.isPlayer) {
                        	if (!cellDataA.falling) {
                        		cellDataA.lastHitSource = cellDataB.cellIndex;
                        	}
                        	
                        	if (Globals.hittable[typeA] && typeA != 94) {
                        		cellDataA.active = true;
                        		
                        		if (!Globals.anchored[typeA]) {
                        			pushVector = bodyB.getLinearVelocity();
                        			
                        			if (pushVector.y > 6 || pushVector.x > 6) {
                        				// cellIndex is used as an index into level.cells, so it
                        				// must be a valid cell index.
                        				if (level.cells[cellDataA.cellIndex].attachCount == 0) {
                                			audio.playSound((byte) 7);
                        				}
                        			}                        			
                        		}
                        	}

                        }

                        if (!cellDataA.jumping) {
                            if (Globals.grows[typeA] && contactKindB == 2.0F) {
                            	// Growth adds 0.00021 per contact per call: 1000 calls add 0.21,
                            	// capped at the group's maxScale.
                            	cellDataA.scale += 0.00021f;

                            	if (cellDataA.scale > Globals.maxScale[typeA]) {
                            		cellDataA.scale = Globals.maxScale[typeA];
                            	}
                            }

                            // If B has contact kind 3, A is marked dying and B grounded, unless
                            // B's last hit source is A, which only ungrounds B.
                            if (contactKindB == 3.0F) {
                                if (cellDataB.lastHitSource != cellDataA.cellIndex) {
                                	cellDataA.dying = true;
                                	cellDataB.grounded = true;
                                } else {
                                	cellDataB.grounded = false;
                                }
                            }
                        }

                        cellDataA.solid = true;
                        bodyA.setUserData(cellDataA);
                        bodyB.setUserData(cellDataB);
                        
                        contactTimeB = cellDataB.createdTime;

                        // The same player rules from A's side.
                        if (cellDataA.isPlayer) {
                        	if (!cellDataB.falling) {
                        		cellDataB.lastHitSource = cellDataA.cellIndex;
                        	}
                        	
                        	if (Globals.hittable[typeB] && typeB != 94) {
                        		cellDataB.active = true;
                        		
                        		if (!Globals.anchored[typeB]) {
                        			pushVector = bodyA.getLinearVelocity();
                            			
                        			if (pushVector.y > 6 || pushVector.x > 6) {
                        				if (level.cells[cellDataB.cellIndex].attachCount == 0) {
                                			audio.playSound((byte) 7);
                        				}
                        			}
                        		}
                        	}
                        }
                        	
                        // When two group-1 cells touch, B is collected.
                        if (typeA == 1 && typeB == 1) {
                            cellDataB.collected = true;
                        } 

                        cellDataB.solid = true;

                        if (!cellDataB.jumping) {                        	
                            if (Globals.grows[typeB] && contactKindA == 2.0F) {
                            	cellDataB.scale += 0.00021f;
                            	
                            	if (cellDataB.scale > Globals.maxScale[typeB]) {
                            		cellDataB.scale = Globals.maxScale[typeB];
                            	}
                            }

                            if (contactKindA == 3.0F) {
                                if (cellDataA.lastHitSource != cellDataB.cellIndex) {
                                	cellDataB.dying = true;
                                	cellDataA.grounded = true;
                                } else {
                                	cellDataA.grounded = false;
                                }
                            }
                        }
                            
                        bodyA.setUserData(cellDataA);
                        bodyB.setUserData(cellDataB);
                        
                        // types 10 and 94 make the other cell bounce
                        if ((typeA == 10 || typeA == 94) && currentTime > contactTimeB + 240 || 
                        	(typeB == 10 || typeB == 94) && currentTime > contactTimeA + 240) {
                        	
                            // The bounce needs 240 ms since the other cell's createdTime. The cell
                            // that is not of type 10 or 94 bounces if it is unanchored or
                            // hittable.
                            if (typeA != 10 && typeA != 94) {
                                if ((typeB == 10 || typeB == 94) && (!Globals.anchored[typeA] || Globals.hittable[typeA])) {
                                	cellDataA.bouncing = true;
                                	cellDataA.lastHitSource = cellDataB.cellIndex;
                                	bodyA.setUserData(cellDataA);
                                }
                            } else if (!Globals.anchored[typeB] || Globals.hittable[typeB]) {
                            	cellDataB.bouncing = true;
                            	cellDataB.lastHitSource = cellDataA.cellIndex;
                            	bodyB.setUserData(cellDataB);
                            }
                        }
                        
                        // bouncers
                        if ((typeA == 47 && currentTime > contactTimeB + 240 ||
                        	typeB == 47 && currentTime > contactTimeA + 240)) {
                            // Type 47 bounces the other cell while its own angle is above -0.45
                            // rad (about -26°), and type 48 while its angle is below 0.45 rad.
                            // createdTime is reset to now, so a cell bounces at most every 240 ms.
                            if (typeA == 47) {
                                if (bodyA.getAngle() > -0.45F) {
                                	cellDataB.bouncing = true;
                                	cellDataB.lastHitSource = cellDataA.cellIndex;
                                	cellDataB.createdTime = currentTime;
                                	bodyB.setUserData(cellDataB);
                                }
                            } else if (typeB == 47) {
                                if (bodyB.getAngle() > -0.45F) {
                                	cellDataA.bouncing = true;
                                	cellDataA.lastHitSource = cellDataB.cellIndex;
                                	cellDataA.createdTime = currentTime;
                                	bodyA.setUserData(cellDataA);
                                }                            	
                            }
                        }

                        if ((typeA == 48 && currentTime > contactTimeB + 240 ||
                           	typeB == 48 && currentTime > contactTimeA + 240)) {
                        	
                            if (typeA == 48) {
                                if (bodyA.getAngle() < 0.45F) {
                                	cellDataB.bouncing = true;
                                	cellDataB.lastHitSource = cellDataA.cellIndex;
                                	cellDataB.createdTime = currentTime;
                                	bodyB.setUserData(cellDataB);
                                }
                            } else if (typeB == 48) {
                                if (bodyB.getAngle() < 0.45F) {
                                	cellDataA.bouncing = true;
                                	cellDataA.lastHitSource = cellDataB.cellIndex;
                                	cellDataA.createdTime = currentTime;
                                	bodyA.setUserData(cellDataA);
                                }                            
                            }
                        }
                        
                    }
                }
            }
        }
    }

	
    /**
     * Does nothing in compact mode. Otherwise a SaveTaskRunnable with the array runs on the render
     * thread at the start of a later frame, through Gdx.app.postRunnable.
     */
    public final void postResults(Array array) {
        if (hideSecondary) {
            return;
        }
        
        Gdx.app.postRunnable(new SaveTaskRunnable(this, array));
    }

	// Touch input of the play screen; the pause overlay labels on the same stage stay clickable.
	private void setInputEnabled(boolean enabled) {
		Touchable touchable = enabled ? Touchable.enabled : Touchable.disabled;
		touchpad.setTouchable(touchable);
		rightButtonImage.setTouchable(touchable);
		greenButton.setTouchable(touchable);
	}

	// A connected remote pad navigates the menu, so the menu cursor is shown while it is there.
	private void setMenuCursorVisible(boolean visible) {
		menu.setSubCursorHidden(!visible);
	}

	// updateMenu() closes the rename dialog on its next frame.
	public final void closeNameField() {
		closeNamePending = true;
	}

	// Clears held touch input, so the press that ended a rename does not act on the menu or level.
	public final void resetAllButtons() {
		for (int i = 0; i < 6; i++) {
			touchInputs[i] = false;
			inputs[0][i] = false;
			inputs[1][i] = false;
		}
		for (int i = 0; i < 5; i++) {
			buttonHeld[i] = false;
		}
		// Refreshing lastActionTime[0] restarts the 240 and 350 ms throttles, so a press that is
		// still held is not acted on at once.
		lastActionTime[0] = System.currentTimeMillis();
	}
}
