package com.callenor.mushroombounce;

import com.badlogic.gdx.utils.viewport.ExtendViewport;
import box2dLight.RayHandler;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public final class MushroomGame implements ApplicationListener
{
    private boolean musicEnabled;
    private Filter filter;
    private long idleSince;
    private TextButton menuButton;
    boolean loggedIn;
    private GameState gamepad;
    private IntCsvArray[] bouncers;
    private int mode = 0;
    private FPSLogger fpsLogger;
    private int screenWidth;
    private int axisCount;
    private boolean multiplayer;
    private boolean gameOver;
    private FontManager fonts;
    private LevelSelector levelSelector;
    private int[] buttonBindings;
    GameStage gameState;
    private String message;
    private boolean busy;
    private Stage stage;
    private int marginX;
    private int marginY;
    String[] playerNames;
    private Label timeLabel;
    private Label scoreLabel;
    Image[] lifeIcons;
    Image leftButtonImage;
    Image greenButton;
    private Image hudPanel;
    private Image hudIconA;
    Image hudIcon;
    private Image[] digitImages;
    private Label[] counterLabels;
    private Image backgroundImage;
    private Label cancelHint;
    private Label labelB;
    Label disconnectLabel;
    Label countLabel;
    private Image overlayImage;
    volatile boolean gameReady;
    private int layoutMode;
    private Image[][] animationFrames;
    byte[] bouncerStates;
    private float boundsLeft;
    private float boundsRight;
    private float boundsTop;
    private long lastFrameTime;
    private TiledWorld levelLoader;
    private SpriteBatch batch;
    LoadingScreen assets;
    boolean compactLayout;
    private boolean started;
    private boolean configChanged;
    private int exitCounter;
    String levelName;
    private OneWayContactListener contactListener;
    public StringBuilder textBuilder;
    private Label.LabelStyle labelStyle;
    private Label.LabelStyle buttonStyle;
    private BitmapFont.TextBounds textBounds;
    boolean autoMusic;
    byte mode2;
    TextureRegionDrawable backgroundDrawable;
    TextureRegionDrawable checkOffDrawable;
    float knobOffsetX;
    float knobOffsetY;
    private short padY;
    private short padX;
    private Touchpad touchpad;
    public SkinNinePatch skin;
    MenuScreen menu;
    TiledMapTileLayer mapLayer;
    private boolean flag2;
    private boolean flag;
    Vector2 cursorPosition;
    boolean introPlayed;
    private float fontSize;
    private float lineHeight;
    private float fontScale;
    private float screenHeight;
    private float screenWidth2;
    SoundPlayer audio;
    private World world;
    private short screenHeight2;
    private short screenHeight3;
    private SpriteFactory worldListener;
    GameBoard level;
    private int startX;
    private int startY;
    boolean[] ballDone;
    boolean[] buttonHeld;
    boolean isReady = false;
    boolean isPaused = false;
    int level2 = 0;
    Image backgroundImage2;
    boolean dialogShown;
    boolean controlsVisible;
    boolean hideSecondary;
    boolean hasTouch;
    TextureAtlas atlas;
    RayHandler rayHandler;
    Logger analytics;

    /**
     * This is called repeatedly with three gates in order. Unchanged config sends play to the menu
     * (state 2), a default first player name opens name editing (state 2), and otherwise it waits
     * for assets. Once they are ready it builds or rebuilds the level and ends in state 4.
     */
    private void startLevel() {
        if (!this.configChanged && !this.hideSecondary) {
            Logger log = this.analytics;
            Logger.logFormat("GCFGR01");
            this.gameState.state = 2;
            this.assets.setShowLoadingText(false);
            this.menu.isExitOption = false;
            this.menu.finished = false;
            this.busy = true;
            // Menu entry 60 is selected and input goes to the menu until configuration is done.
            this.menu.selectById(60);
            Gdx.input.setInputProcessor(this.menu.inputProcessor);
            return;
        }
        // Name editing is asked for only while the first name is still exactly "Player 1" and the
        // game is not ready.
        if (!this.gameReady && this.playerNames[0].contentEquals("Player 1")) {
            Logger log = this.analytics;
            Logger.logFormat("FCRNP101");
            this.gameState.state = 2;
            this.assets.setShowLoadingText(false);
            this.editPlayerName(0);
            this.menu.isExitOption = false;
            this.menu.isPrintOption = false;
            this.menu.finished = false;
            return;
        }
        // Every call draws the loading screen, and nothing below runs until levelReady is set.
        this.assets.render();
        if (this.assets.levelReady) {
            if (!this.started) {
                // First start: build the HUD, the physics world and the lights
                this.assets.setDrawBars(true);
                Logger log = this.analytics;
                Logger.logFormat("ITW01");
                this.stage = new Stage(new ExtendViewport(this.screenHeight2, this.screenHeight3), this.batch);
                this.screenHeight = (float) Gdx.graphics.getHeight();
                this.screenWidth2 = (float) Gdx.graphics.getWidth();
                // Margins are 5% of the real screen size. For example, 800x480 gives marginX 40
                // and marginY 24.
                this.marginX = Math.round(this.screenWidth2 * 0.05F);
                this.marginY = Math.round(this.screenHeight * 0.05F);
                // Screens narrower than 570 px switch to layout mode 2.
                if (this.screenWidth2 < 570.0F)
                    this.layoutMode = 2;
                this.audio.loadLateSounds();
                this.lineHeight = this.fonts.getScale(0);
                TextureAtlas.AtlasRegion region = this.atlas.findRegion("controller");
                TextureAtlas.AtlasRegion knob = this.atlas.findRegion("knob");
                TextureAtlas.AtlasRegion white = this.atlas.findRegion("white");
                this.backgroundImage = new Image(white);
                this.backgroundImage.setBounds(0.0F, 0.0F, this.screenWidth2, this.screenHeight);
                this.stage.addActor(this.backgroundImage);
                this.overlayImage = new Image(white);
                // A 3 px wide vertical strip covering x from w/2-1 to w/2+2, hidden until needed.
                this.overlayImage.setBounds(this.screenWidth2 / 2.0F - 1.0F, 0.0F, 3.0F, this.screenHeight);
                this.stage.addActor(this.overlayImage);
                this.overlayImage.setVisible(false);
                // The swipe listener sits on the full-screen background added first. Actors added
                // later draw over it and get touches before it, so only touches that miss them
                // reach the swipe.
                this.backgroundImage.addListener(new SwipeGestureListener(this));
                TextureRegionDrawable region2 = new TextureRegionDrawable(region);
                TextureRegionDrawable knob2 = new TextureRegionDrawable(knob);
                // The touchpad ignores knob movement within 8 px of centre.
                this.touchpad = new Touchpad(8.0F, new Touchpad.TouchpadStyle(region2, knob2));
                this.knobOffsetX = this.touchpad.getWidth() * this.boundsLeft / 2.0F;
                // Half the gap between pad and knob width, which centres the knob horizontally.
                this.knobOffsetY = (this.touchpad.getWidth() - knob.getRegionWidth()) / 2.0F;
                this.touchpad.setColor(0.9F, 0.9F, 0.9F, 0.7F);
                this.touchpad.setScale(1.0F);
                this.touchpad.addListener(new TouchpadChangeListener(this));
                // The touchpad sits at 110% of the margins. For example, a marginX of 40 gives
                // padX 44.
                this.padX = (short) Math.round(this.marginX * 1.1F);
                this.padY = (short) Math.round(this.marginY * 1.1F);
                this.touchpad.setBounds(this.padX, this.padY, this.touchpad.getWidth() * this.boundsLeft, this.touchpad.getHeight() * this.boundsLeft);
                this.stage.addActor(this.touchpad);
                // Button scale follows screen width against 940 px with a floor of 0.55. For
                // example, 800 px wide gives about 0.85, and 480 px gives 0.51, which is raised to
                // 0.55.
                this.boundsRight = this.screenWidth2 / 940.0F;
                if (this.boundsRight < 0.55F)
                    this.boundsRight = 0.55F;
                TextureAtlas.AtlasRegion redButton = this.atlas.findRegion("button_red");
                this.leftButtonImage = new Image(redButton);
                // The red button is right-aligned padX from the edge and raised 32 scaled pixels
                // above padY.
                this.leftButtonImage.setBounds(this.screenWidth2 - Math.round(redButton.getRegionWidth() * this.boundsRight) - this.padX, this.padY + Math.round(32.0F * this.boundsRight), Math.round(redButton.getRegionWidth() * this.boundsRight), Math.round(redButton.getRegionHeight() * this.boundsRight));
                this.stage.addActor(this.leftButtonImage);
                TextureAtlas.AtlasRegion greenButton = this.atlas.findRegion("button_green");
                this.greenButton = new Image(greenButton);
                // The x leaves room for two scaled button widths plus a scaled 16 px gap, so the
                // green button sits to the left of the red one.
                this.greenButton.setBounds(this.screenWidth2 - Math.round((greenButton.getRegionWidth() * 2 + 16) * this.boundsRight) - this.padX, this.padY, Math.round(greenButton.getRegionWidth() * this.boundsRight), Math.round(greenButton.getRegionHeight() * this.boundsRight));
                this.stage.addActor(this.greenButton);
                this.leftButtonImage.addListener(new FireButtonListener(this));
                this.greenButton.addListener(new ActionButtonListener(this));
                this.touchpad.setVisible(this.hasTouch);
                // Compact layout or hideSecondary always hides both buttons; otherwise
                // controlsVisible decides.
                if (!this.compactLayout) {
                    if (!this.hideSecondary) {
                        this.leftButtonImage.setVisible(this.controlsVisible);
                        this.greenButton.setVisible(this.controlsVisible);
                    } else {
                        this.leftButtonImage.setVisible(false);
                        this.greenButton.setVisible(false);
                    }
                } else {
                    this.leftButtonImage.setVisible(false);
                    this.greenButton.setVisible(false);
                }
                this.fontSize = this.fonts.getCapHeight();
                this.lineHeight = this.fonts.getScale(2);
                this.skin = new SkinNinePatch(this.atlas);
                this.hudPanel = new Image(this.skin);
                this.hudPanel.setBounds(this.marginX, this.screenHeight - this.fontSize * 1.44F - this.marginY, this.screenWidth2 - this.marginX * 2, this.fontSize * 1.44F);
                this.stage.addActor(this.hudPanel);
                // The panel height is kept so the score and time labels can be centred in it
                // later.
                this.boundsTop = this.fontSize * 1.44F;
                this.buttonStyle = new Label.LabelStyle(this.fonts.getFont(2), null);
                BitmapFont.TextBounds bounds = new BitmapFont.TextBounds();
                // BitmapFont.getBounds hands back a bounds object owned by the font, so its width
                // is read before the same font measures anything else.
                bounds = this.fonts.getFont(2).getBounds("Press PAUSE to Resume");
                this.hudIconA = new Image(this.skin);
                this.hudIconA.setBounds((this.screenWidth2 - bounds.width) / 2.0F - this.fontSize, (this.screenHeight - this.fontSize * 3.5F) / 2.0F, bounds.width + this.fontSize * 2.0F, this.fontSize * 3.75F);
                this.stage.addActor(this.hudIconA);
                this.hudIconA.setVisible(false);
                this.hudIconA.addListener(new ToggleClickListener(this));
                this.hudIcon = new Image(this.skin);
                this.hudIcon.setBounds(15.0F, (this.screenHeight - this.fontSize * 3.0F) / 2.0F, this.screenWidth2 - 30.0F, this.fontSize * 3.0F);
                this.stage.addActor(this.hudIcon);
                this.hudIcon.setVisible(false);
                this.hudIcon.addListener(new CloseClickListener(this));
                this.fontSize = this.fonts.getCapHeight();
                // This is the height of the top HUD row. Icons of smallIconSize are centred in it
                // by half the difference, with integer division.
                int lifeIconSize = (int) Math.ceil(this.fontSize * 1.37F);
                TextureAtlas.AtlasRegion mushroom = this.atlas.findRegion("mushroom");
                mushroom.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                TextureAtlas.AtlasRegion soundOn = this.atlas.findRegion("sound_on");
                TextureAtlas.AtlasRegion soundOff = this.atlas.findRegion("sound_off");
                this.animationFrames = new Image[2][11];
                this.digitImages = new Image[2];
                this.counterLabels = new Label[2];
                // Rounded cap height, plus 8 on screens wider than 1000 px. Stored in a byte, so
                // the result must stay within 127.
                byte smallIconSize = (byte) Math.round(this.fontSize);
                if (this.screenWidth2 > 1000.0F) {
                    smallIconSize += 8;
                }
                // The gap is 1.5% of width with a minimum of 8 px. For example, 800 px gives 12
                // and 480 px gives 7.2, raised to 8.
                int midMargin = (int) Math.ceil(this.screenWidth2 * 0.015F);
                if (midMargin < 8) {
                    midMargin = 8;
                }
                this.labelStyle = new Label.LabelStyle(this.fonts.getFont(2), null);
                this.textBuilder.delete(0, this.textBuilder.length());
                // The sample "50000" sizes the counter panels to fit five digits. Panels are 20 px
                // wider than the text, and labels are 13 px wider and inset 7.
                this.textBuilder.append("50000");
                this.textBounds = this.fonts.getFont(2).getBounds(this.textBuilder);
                this.digitImages[0] = new Image(this.skin);
                // The second HUD row is one panel height (1.45 × cap) plus 8 px below the top row.
                this.digitImages[0].setBounds(this.marginX, this.screenHeight - (this.fontSize * 1.45F * 2.0F + 8.0F + this.marginY), this.textBounds.width + 20.0F, this.fontSize * 1.45F);
                this.stage.addActor(this.digitImages[0]);
                this.digitImages[1] = new Image(this.skin);
                this.digitImages[1].setBounds(this.screenWidth2 - (this.textBounds.width + 20.0F + this.marginX), this.screenHeight - (this.fontSize * 1.45F * 2.0F + 8.0F + this.marginY), this.textBounds.width + 20.0F, this.fontSize * 1.45F);
                this.stage.addActor(this.digitImages[1]);
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("50000");
                this.counterLabels[0] = new Label(this.textBuilder, this.labelStyle);
                this.counterLabels[0].setColor(1.0F, 1.0F, 1.0F, 1.0F);
                // The y centres the label inside the 1.45-cap panel using a 1.23-cap row, half the
                // difference between them, and 1 px lower.
                this.counterLabels[0].setBounds(7 + this.marginX, this.screenHeight - this.fontSize * 1.23F * 2.0F - 8.0F - Math.round((this.fontSize * 1.45 - this.fontSize * 1.23) / 2.0) - 1.0F - this.marginY, this.textBounds.width + 13.0F, this.fontSize);
                this.counterLabels[0].setEllipse(false);
                this.stage.addActor(this.counterLabels[0]);
                this.counterLabels[1] = new Label(this.textBuilder, this.labelStyle);
                this.counterLabels[1].setColor(1.0F, 1.0F, 1.0F, 1.0F);
                this.counterLabels[1].setBounds(this.screenWidth2 - (this.textBounds.width * 1.05F + this.marginX), Gdx.graphics.getHeight() - this.fontSize * 1.23F * 2.0F - 8.0F - Math.round((this.fontSize * 1.45 - this.fontSize * 1.23) / 2.0) - 1.0F - this.marginY, this.textBounds.width * 1.37F + 13.0F, this.fontSize);
                this.counterLabels[1].setEllipse(false);
                this.stage.addActor(this.counterLabels[1]);
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("00:00");
                // The "00:00" width in font 0 reserves room for the time, so the right-side frames
                // sit to its left.
                this.textBounds = this.fonts.getFont(0).getBounds(this.textBuilder);
                // Eleven frames per side, one per frameRegionNames entry, all hidden at first. A
                // missing region is only logged, and the image is still built with it.
                for (byte i = 0; i < 11; i = (byte) (i + 1)) {
                    TextureAtlas.AtlasRegion atlasRegion = this.atlas.findRegion(LevelData.frameRegionNames[i]);
                    if (atlasRegion == null) {
                        Logger log2 = this.analytics;
                        Logger.logFormat("ITW07");
                    }
                    this.animationFrames[0][i] = new Image(atlasRegion);
                    // Left frames go right of the sound icon at 8 + marginX, separated by
                    // midMargin.
                    this.animationFrames[0][i].setBounds(8 + this.marginX + smallIconSize + midMargin, this.screenHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                    this.animationFrames[0][i].setVisible(false);
                    this.animationFrames[0][i].addListener(new TouchStartListener(this));
                    this.stage.addActor(this.animationFrames[0][i]);
                    this.animationFrames[1][i] = new Image(atlasRegion);
                    this.animationFrames[1][i].setBounds(this.screenWidth2 - (this.textBounds.width + this.marginX + 10.0F) - smallIconSize - midMargin, this.screenHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                    this.animationFrames[1][i].setVisible(false);
                    this.animationFrames[1][i].addListener(new ActionPressListener(this));
                    this.stage.addActor(this.animationFrames[1][i]);
                }
                soundOn.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                this.lifeIcons[0] = new Image(mushroom);
                // The mushroom icon's right edge sits 22 px left of the screen centre, just left
                // of the score.
                this.lifeIcons[0].setBounds(this.screenWidth2 / 2.0F - (22 + smallIconSize), this.screenHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                this.stage.addActor(this.lifeIcons[0]);
                // Both sound drawables are kept so lifeIcons[1] can be switched between on and
                // off; autoMusic picks the initial one below.
                this.backgroundDrawable = new TextureRegionDrawable(soundOn);
                this.checkOffDrawable = new TextureRegionDrawable(soundOff);
                this.lifeIcons[1] = new Image(soundOn);
                this.lifeIcons[1].setBounds(8 + this.marginX, this.screenHeight - lifeIconSize - this.marginY + (lifeIconSize - smallIconSize) / 2, smallIconSize, smallIconSize);
                this.stage.addActor(this.lifeIcons[1]);
                this.lifeIcons[1].addListener(new ToggleClickListener2(this));
                this.labelStyle = new Label.LabelStyle(this.fonts.getFont(2), null);
                this.lineHeight = this.fonts.getScale(2);
                this.fontScale = this.fonts.getAppliedScale();
                this.fontSize = this.fonts.getCapHeight();
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("00");
                this.scoreLabel = new Label(this.textBuilder, this.labelStyle);
                this.scoreLabel.setFontScale(this.fontScale);
                BitmapFont.TextBounds bounds2 = new BitmapFont.TextBounds();
                bounds2 = this.scoreLabel.getTextBounds();
                this.scoreLabel.setColor(0.7F, 0.0F, 0.0F, 1.0F);
                // Vertically placed inside the panel height boundsTop, with the gap divided by 2.5
                // rather than 2.
                this.scoreLabel.setBounds(this.screenWidth2 / 2.0F - 20.0F, this.screenHeight - bounds2.height - (this.boundsTop - bounds2.height) / 2.5F - this.marginY, 100.0F, this.fontSize);
                this.scoreLabel.setEllipse(false);
                this.stage.addActor(this.scoreLabel);
                this.fontSize = this.fonts.getCapHeight();
                this.cancelHint = new Label("Press CANCEL to Exit", this.buttonStyle);
                this.cancelHint.setColor(0.95F, 0.95F, 0.0F, 1.0F);
                BitmapFont.TextBounds bounds3 = new BitmapFont.TextBounds();
                bounds3 = this.cancelHint.getTextBounds();
                this.cancelHint.setFontScale(this.fontScale);
                this.cancelHint.setBounds((this.screenWidth2 - bounds3.width) / 2.0F, this.screenHeight / 2.0F + 0.25F * this.fontSize + 4.0F, bounds3.width + 20.0F, this.fontSize);
                this.cancelHint.setEllipse(false);
                this.stage.addActor(this.cancelHint);
                this.cancelHint.setVisible(false);
                this.labelB = new Label("Press PAUSE to Resume", this.buttonStyle);
                this.labelB.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                bounds2 = new BitmapFont.TextBounds();
                bounds2 = this.labelB.getTextBounds();
                this.labelB.setFontScale(this.fontScale);
                this.labelB.setBounds((this.screenWidth2 - bounds2.width) / 2.0F, (this.screenHeight - this.fontSize * 2.3F) / 2.0F + 4.0F, bounds2.width + 20.0F, this.fontSize);
                this.labelB.setEllipse(false);
                this.stage.addActor(this.labelB);
                this.labelB.setVisible(false);
                this.cancelHint.addListener(new HelpToggleListener(this));
                this.labelB.addListener(new SettingsToggleListener(this));
                this.disconnectLabel = new Label("Wireless Joystick Disconnected!", this.buttonStyle);
                this.disconnectLabel.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                bounds2 = new BitmapFont.TextBounds();
                bounds2 = this.disconnectLabel.getTextBounds();
                this.disconnectLabel.setFontScale(this.fontScale);
                this.disconnectLabel.setX((this.screenWidth2 - bounds2.width) / 2.0F);
                this.disconnectLabel.setY((this.screenHeight - this.fontSize * 0.1F) / 2.0F);
                this.disconnectLabel.setEllipse(false);
                this.stage.addActor(this.disconnectLabel);
                this.disconnectLabel.setVisible(false);
                this.disconnectLabel.addListener(new CloseDialogListener(this));
                this.countLabel = new Label("Reconnect it, or Click to Continue", this.buttonStyle);
                this.countLabel.setColor(0.0F, 1.0F, 0.0F, 1.0F);
                bounds2 = new BitmapFont.TextBounds();
                bounds2 = this.countLabel.getTextBounds();
                this.countLabel.setFontScale(this.fontScale);
                this.countLabel.setX((this.screenWidth2 - bounds2.width) / 2.0F);
                this.countLabel.setY((this.screenHeight - this.fontSize * 2.6F) / 2.0F);
                this.countLabel.setEllipse(false);
                this.stage.addActor(this.countLabel);
                this.countLabel.setVisible(false);
                this.countLabel.addListener(new DismissDialogListener(this));
                this.fontSize = this.fonts.getCapHeight();
                this.textBuilder.delete(0, this.textBuilder.length());
                this.textBuilder.append("00:00");
                this.textBounds = this.fonts.getFont(2).getBounds(this.textBuilder);
                this.timeLabel = new Label(this.textBuilder, this.labelStyle);
                this.timeLabel.setFontScale(this.fontScale);
                bounds2 = new BitmapFont.TextBounds();
                bounds2 = this.timeLabel.getTextBounds();
                this.timeLabel.setBounds(this.screenWidth2 - (this.textBounds.width + 10.0F + this.marginX), this.screenHeight - bounds2.height - (this.boundsTop - bounds2.height) / 2.5F - this.marginY, this.textBounds.width + 10.0F, this.fontSize);
                this.timeLabel.setEllipse(false);
                this.timeLabel.setVisible(false);
                this.stage.addActor(this.timeLabel);
                this.worldListener.setGame(this.assets);
                this.worldListener.setAtlas(this.atlas);
                // Gravity comes per level from LevelData at the current level's index. Resting
                // bodies are allowed to sleep.
                this.world = new World(new Vector2(LevelData.gravityX[this.levelSelector.getLevel()], LevelData.gravityY[this.levelSelector.getLevel()]), true);
                this.contactListener = new OneWayContactListener();
                // The contact listener is attached before GameBoard adds any level bodies.
                this.world.setContactListener(this.contactListener);
                this.worldListener.setWorld(this.world);
                SpriteFactory worldListener = this.worldListener;
                Stage stage = this.stage;
                this.level = new GameBoard(worldListener, this.world, this.assets, this.audio);
                // The start point is set before loadSprites builds the level.
                this.level.setStartPoint(this.startX, this.startY);
                this.level.loadSprites();
                this.level.setStageTracker(this.levelSelector);
                this.level.spawner.reset();
                this.level.setDebug(this.flag);
                this.audio.setEnabled(this.introPlayed);
                // The first frame's elapsed time is measured from here, after the build.
                this.lastFrameTime = System.currentTimeMillis();
                this.started = true;
                // Gamma correction is a static RayHandler setting and must be set before the
                // RayHandler is constructed, which is why it comes first here and again on
                // restart.
                RayHandler.setGammaCorrection(true);
                this.rayHandler = new RayHandler(this.world);
                this.rayHandler.setAmbientLight(1.0f);
                this.rayHandler.setCulling(true);
                this.rayHandler.setBlur(true);
                this.rayHandler.setBlurNum(1);
                this.rayHandler.setShadows(true);
                // The RayHandler draws with the level camera's combined matrix, so the camera is
                // updated before the matrix is handed over.
                this.loadLevel();
                this.levelLoader.camera.update(true);
                this.rayHandler.setCombinedMatrix(this.levelLoader.camera.combined);
                // The intro sound plays, then the calling thread is blocked for 1.5 s. An
                // interrupt just ends the wait early and is otherwise ignored.
                if (this.introPlayed) {
                    this.audio.playSound((byte) 6);
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException ex) {
                    }
                }
                // bouncerStates[0] indexes the 11 frames per side, so it must stay in 0..10; only
                // that frame is made visible.
                this.animationFrames[0][this.bouncerStates[0]].setVisible(true);
                this.refreshButtons();
                // This runs after refreshButtons so that hideSecondary overrides whatever
                // visibility refreshButtons gave the controls, the touchpad and the sound toggle.
                if (this.hideSecondary) {
                    if (this.menu != null) {
                        this.menu.setLockScroll(false);
                        this.menu.setSubCursorHidden(false);
                    }
                    if (this.leftButtonImage != null) {
                        this.leftButtonImage.setVisible(false);
                        this.greenButton.setVisible(false);
                    }
                    if (this.touchpad != null) {
                        this.touchpad.setVisible(false);
                    }
                    if (this.lifeIcons[1] != null)
                        this.lifeIcons[1].setVisible(false);
                }
                if (this.autoMusic) {
                    lifeIcons[1].setDrawable(backgroundDrawable);
                } else {
                    lifeIcons[1].setDrawable(checkOffDrawable);
                }
                this.exitCounter = 0;
                this.gameState.state = 4;
                return;
            }
            // Restart: tear down the previous level and rebuild the lights
            this.assets.setDrawBars(true);
            boolean flag;
            if (this.assets == null) {
                Logger log3 = this.analytics;
                Logger.logFormat("BVPE01");
                this.initRenderer();
                flag = true;
            } else {
                flag = false;
            }
            // This records whether the renderer had to be re-initialized on this restart.
            this.flag2 = flag;
            this.gameState.setGame(this.assets);
            // This runs only when an earlier level exists. It clears the board, destroys its
            // bodies and disposes the old renderer and RayHandler before a new RayHandler is
            // built. The World itself is kept and reused, so its gravity stays from the first
            // start.
            if (this.levelLoader != null) {
                this.level.clearAll();
                if (this.world != null) {
                    this.levelLoader.destroyBodies(this.world);
                }
                this.levelLoader.disposeRenderer();
                this.rayHandler.dispose();
                // This is only a hint to the JVM to collect the disposed level.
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
            this.exitCounter = 0;
            this.gameState.state = 4;
        }
    }
}
