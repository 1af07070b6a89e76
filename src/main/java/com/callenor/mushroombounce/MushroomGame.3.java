package com.callenor.mushroombounce;

import box2dLight.ConeLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.callenor.mushroombounce.a.GameCallback;
import java.util.UUID;

public final class MushroomGame implements ApplicationListener {


    private boolean musicEnabled;
    private Filter filter;
    TextField nameField;
    private TextButton menuButton;
    private TextButton cancelButton;
    private GameState gamepad;
    private IntCsvArray[] bouncers;
    private boolean multiplayer;
    private boolean gameOver;
    private static CipherHelper cipher;
    private LevelSelector levelSelector;
    private Controller[] controllers;
    private ControllerMapping[] controllerMappings;
    private int[] buttonBindings;
    GameStage gameState;
    private boolean osType;
    String[] playerNames;
    private Label nameLabel;
    private HttpRequestHandler backgroundTask;
    private int difficulty;
    Image[] lifeIcons;
    Image leftButtonImage;
    Image greenButton;
    private Image[] digitImages;
    private Label[] counterLabels;
    private Image backgroundImage;
    private Image overlayImage;
    private boolean abortedLoad;
    private boolean ended;
    private float gravityScale;  //Initialized to 0.4 or 0.8
    volatile boolean gameReady;
    private Image[][] animationFrames;
    byte[] bouncerStates;
    private String deviceId;
    private TiledWorld levelLoader;
    private SpriteBatch batch;
    LevelInfo assets;
    private long currentTime;
    private int gamesPlayed;
    private int displayMode;
    int loopIndex;
    private boolean firstJoystickIsP1;
    private boolean renamePending;
    boolean gameOver2;
    boolean compactLayout;
    private int controllerCount2;
    private boolean controllersReady;
    private boolean started;
    private byte difficulty2;
    private boolean configChanged;
    private byte byteMode;
    String levelName;
    private int menuPage;
    boolean autoMusic;
    byte mode2;
    TextureRegionDrawable backgroundDrawable;
    TextureRegionDrawable checkOffDrawable;
    private boolean webDisabled;
    long[] lastActionTime;
    private Touchpad touchpad;
    private String licenseToken;
    MenuScreen menu;
    TiledMapTileLayer mapLayer;
    private boolean flag2;
    private boolean hasLeftPad;
    private float clearRed;  // Background Clear Color
    private float clearGreen;
    private float clearBlue;
    boolean introPlayed;
    private int[] lastScores;
    private long[] flashStart;
    private long[] scoreChangeTime;
    private World world;
    private short screenHeight2;
    private short screenHeight3;
    GameBoard level;
    private Music music;
    boolean[] ballDone;
    boolean configOpen = false;
    boolean exitRequested = false;
    boolean bonusReady;
    boolean isReady = false;
    boolean isPaused = false;
    Table dialogTable;
    boolean dialogShown;
    boolean controlsVisible;
    boolean hideSecondary;
    boolean hasTouch;
    boolean isPlaying;
    boolean hudHidden;
    private GameCallback config;
    RayHandler rayHandler;
    ConeLight[] lights;
    boolean[] controllerConnected;
    String[] controllerNames;
    String[] controllerKeys;
    int controllerCount;
    int sessionCount;
    int controllerIndex;
    private boolean exitedByUser;
    private int[] controllerTypes;
    DebugLog analytics;
    int iconIndex;

    private void loadLevel() {
               levelLoader = new TiledWorld();

               levelLoader.resetCompact();
               levelLoader.setHdMode(hideSecondary);

               levelLoader.setScreenSize(screenHeight2, screenHeight3);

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

               World w = world;

               levelLoader.createBodies(w, levelSelector.getWorld());
               world.setGravity(new Vector2(Config.gravityX[levelSelector.getLevel()], Config.gravityY[levelSelector.getLevel()]));
               mapLayer = (TiledMapTileLayer)levelLoader.tiledMap.getLayers().get(0);
               level.setOrigin(mapLayer.getWidth(), mapLayer.getHeight());
               level.pushCell(Config.levelCells[levelSelector.getLevel()]);
               level.setMode(difficulty2);

 analytics.logFormat("CR6");
               level.loadLevel(levelName, CellTables.tables[CellTables.tableIndex[controllerCount2]]);
               level.setAimPoint(levelLoader.getPixelHeight(), levelLoader.getPixelWidth());

               // Level clear color & background image
               clearRed = Config.clearColors[levelSelector.getLevel()][0];
               clearGreen = Config.clearColors[levelSelector.getLevel()][1];
               clearBlue = Config.clearColors[levelSelector.getLevel()][2];
               backgroundImage.setVisible(true);
               backgroundImage.setColor(Config.backgroundColors[levelSelector.getLevel()][0]/255.0f, Config.backgroundColors[levelSelector.getLevel()][1]/255.0f, Config.backgroundColors[levelSelector.getLevel()][2]/255.0f, Config.backgroundColors[levelSelector.getLevel()][3]/255.0f);

               // Light brightness
               if (levelSelector.getLevel() > 1) gravityScale = 0.80f;
               else {
               gravityScale = 0.40f;
               }

               for (loopIndex = 0; loopIndex < 5; ++loopIndex) {  // Cones and Lights

                   if (Config.lightEnabled[levelSelector.getLevel()][loopIndex]) {
                       lights[loopIndex] = new ConeLight(rayHandler, 24, new Color(gravityScale, gravityScale, gravityScale, 1f), Config.lightDistance[levelSelector.getLevel()][loopIndex], Config.lightX[levelSelector.getLevel()][loopIndex] * 32, (levelLoader.mapHeight - Config.lightY[levelSelector.getLevel()][loopIndex]) * 32, Config.lightDirection[levelSelector.getLevel()][loopIndex], Config.lightConeDegree[levelSelector.getLevel()][loopIndex]);
                       filter.categoryBits = 1;
                       filter.groupIndex = 1;
                       filter.maskBits = 15;
                       lights[loopIndex].setXray(false);
                       lights[loopIndex].setActive(true);
                   ConeLight.setContactFilter((short)8, (short)8, (short)15);
                   }
               }

               overlayImage.setVisible(false);

               byteMode = 0;
               while (byteMode < 2) {
                   scoreChangeTime[byteMode] = 0;
                   flashStart[byteMode] = 0;
                   lastScores[byteMode] = 0;
                   counterLabels[byteMode].setText("0");
                   level.cells[byteMode].score = 0;
                   byteMode += 1;
               }
               advanceIdleFrames();
               System.gc();

    }

    public final void savePreferences()
    {
        Preferences prefs;

               prefs = Gdx.app.getPreferences("mushroombounce");
               prefs.putBoolean("a", gameReady);
               prefs.putBoolean("b", musicEnabled);
               prefs.putInteger("c", levelSelector.getLevel());

               prefs.putBoolean("d", introPlayed);
               prefs.putBoolean("e", autoMusic);
               prefs.putInteger("f", difficulty2);
               prefs.putInteger("g", displayMode);
               prefs.putBoolean("h", hasTouch);

               prefs.putBoolean("i", configChanged);
               prefs.putInteger("j", sessionCount);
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
                   prefs.putInteger(controllerKeys[0]+"_dpad",controllerTypes[0]);
               }
                if(controllerConnected[1]) {
                   prefs.putInteger(controllerKeys[1]+"_5",buttonBindings[6]);
                   prefs.putInteger(controllerKeys[1]+"_6",buttonBindings[7]);
                   prefs.putInteger(controllerKeys[1]+"_7",buttonBindings[8]);
                   prefs.putInteger(controllerKeys[1]+"_8",buttonBindings[9]);
                   prefs.putInteger(controllerKeys[1]+"_x2",buttonBindings[10]);
                   prefs.putInteger(controllerKeys[1]+"_y2",buttonBindings[11]);
                   prefs.putInteger(controllerKeys[1]+"_dpad2",controllerTypes[1]);
               }
               prefs.putString("m", playerNames[0]);
               prefs.putString("n", playerNames[1]);
               prefs.putString("o", deviceId);

               licenseToken = encodeHex(deviceId+","+UUID.randomUUID().toString().replace("-","")+","+String.valueOf(menuPage));
               prefs.putString("p", licenseToken);

               prefs.putString("q", encodeHex(bouncers[0].toCsv()));
               prefs.putString("r", encodeHex(bouncers[1].toCsv()));


               prefs.flush();

    }

    private void resetLevel() {

        flag2 = levelSelector.selectNext();
        if (!flag2 || levelSelector.getLevel() == 0) levelSelector.setLevel(1);

        this.isPlaying = false;
        if (level != null) level.clearAll();
        stopMusic();

        analytics.logFormat("LLN01");
        assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
        assets.setClearScreen(false);
        level.pushCell(Config.levelCells[levelSelector.getLevel()]);
        assets.setShowLoadingText(true);
        gameState.state = 1;
        Gdx.input.setInputProcessor(gameState);

        if (this.autoMusic) {
            this.lifeIcons[1].setDrawable(this.backgroundDrawable);
            updateMusic();
        } else {
            this.lifeIcons[1].setDrawable(this.checkOffDrawable);
        }
        setButtonsVisible(hasLeftPad);
        animationFrames[0][bouncerStates[0]].setVisible(true);
        iconIndex = 0;
        while (iconIndex < 2) {
            counterLabels[iconIndex].setVisible(true);
            digitImages[iconIndex].setVisible(true);
            iconIndex += 1;
        }

    }

    public final void resume()
    {

        if (Gdx.app.getType() == ApplicationType.Desktop) {
            currentTime = System.currentTimeMillis();
            webDisabled = false;
            if (menu != null) {
                menu.isPrintOption = false;
                menu.optionId = 0;
            }
            config.selectIndex(18);
            return;
        }



        if (assets == null) {
            assets = new LevelInfo(batch, "Desktop 1.3.1", hideSecondary, levelSelector.getLevel(), levelSelector.getWorld() );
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
        if (multiplayer) {
            gameOver = false;
            ended = true;
            assets.unloadLevel();
            assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());

            assets.setLoadLevel(true);
            assets.setShowLoadingText(true);
            assets.setDrawBars(true);
            updateMusic();
            gameState.state = 1;
            multiplayer = false;
        }

    }

    private void unloadLevel()
    {

               analytics.logFormat("ULD01");

               started = false;
               dialogShown = false;
               hudHidden = false;
               bonusReady = false;
               exitRequested = false;

               assets.unloadLevel();

    }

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

               if (gameState.state == 5) {
                   multiplayer = true;
                   started = false;
               } else {
                   multiplayer = false;
                   gameOver = true;
               }

               if (exitedByUser) return;

               if (gameState != null) {
                   analytics.logFormat("PSG02");
                   gameState.state = 1;
               }

    }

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
            if (autoMusic && music != null) {
                 music.stop();
            }

        }
        started = false;
        dialogShown = false;
    }

    	private void submitScore(int player, int level, int score)
    	{
               String token = new String();
               if (bouncers[player].getValue(level) < score) bouncers[player].setValue(level, score);
               if ((playerNames[player].equals("Player 1"))) return;
               if ((playerNames[player].equals("Player 2"))) return;
               token = String.valueOf(level)+","+String.valueOf(score)+","+playerNames[player]+","+deviceId+","+"Desktop 1.3.1";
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

     public static String truncateName(String s)
       {
           if (s.length() <= 9) return s;
           else return s.substring(0, 9);
       }

    private boolean isButtonPressed(int c, int b) {  // Below 500: controller button, below 1000: MOGA button, else keyboard key
          if (c == -1) return false;  // Gamepad not connected
          if (b < 500) {
              if (controllerConnected[c]) return controllers[c].getButton(b);
              else return false;
          }
          if (b < 1000) {
              if (gamepad.coins == 1 && gamepad.stars[b-500] == 0) {
                  analytics.logFormat("GIMP01");
                  return true;
              }
              return false;
          }
          return Gdx.input.isKeyPressed(b-1000);
    }

    private float getAxisValue(int c, int a) {  // Below 100: controller axis, else MOGA axis
          if (c == -1) return 0.0f;
          if (a < 100) {
              if (controllerConnected[c]) return controllers[controllerIndex].getAxis(a);
              else return 0.00f;
          }

          if (gamepad.coins == 1) return gamepad.times[a-100];

          return 0.0f;
    }

    private void setTouchControlsVisible(boolean visible) {
        hasTouch = visible;
        if (touchpad != null) touchpad.setVisible(hasTouch);
        if (leftButtonImage != null) {
            if (compactLayout) {
                leftButtonImage.setVisible(false);
                greenButton.setVisible(false);
            } else {
                if (!hideSecondary) {
                    leftButtonImage.setVisible(controlsVisible);
                    leftButtonImage.setColor(1, 1, 1, 1);
                    greenButton.setVisible(controlsVisible);
                    greenButton.setColor(1, 1, 1, 1);
                }  else {
                    leftButtonImage.setVisible(false);
                    greenButton.setVisible(false);
                }
            }
            lastActionTime[0] = System.currentTimeMillis();

        }
        if (hasTouch) {
            if (touchpad != null) touchpad.setColor(0.9f, 0.9f, 0.9f, 0.7f);
            lastActionTime[0] = System.currentTimeMillis();
        }
   }


    private void configureGamepad() {
          Preferences prefs;

           if (!controlsVisible) return;

           if (!compactLayout && gamepad.coins == 1) {
               if (!controllersReady) {
                   if (menu != null) {
                       menu.setOptionLabelAndType(3, "MOGA Config", ">100");
                       menu.reloadScript();
                       menu.invalidateLayout();
                       prefs = Gdx.app.getPreferences("mushroombounce");
                       controllerMappings[0] = new ControllerMapping(ControllerType.MOGA);
                       controllerCount = 1;
                       if (gamepad.paused) {
                           if (gamepad.lives == 1) {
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
                       controllerTypes[0] = prefs.getInteger(controllerKeys[0]+"_dpad",-1);
                       setMenuVisible(true);
                       setTouchControlsVisible(false);
                       controllersReady = true;
                   }
               } else {
                   if (menu != null) {
                       menu.setOptionLabelAndType(3, "MOGA Config", ">100");
                       menu.reloadScript();
                       menu.invalidateLayout();
                   }
                   setMenuVisible(true);
                   setTouchControlsVisible(false);
               }
           }
           if (compactLayout && gamepad.coins == 0) {
               setMenuVisible(false);
               menu.setOptionLabelAndType(3, "Gamepad Cfg", ">060");
               menu.reloadScript();
               menu.invalidateLayout();
               setTouchControlsVisible(true);
           }

   }

    private void editPlayerName(final int player) {
          String placeHolderText, titleText;

           if (controlsVisible) {
               titleText = "Enter new name for " + playerNames[player] + ":";
               placeHolderText = "Type a new name.";
               Gdx.input.getPlaceholderTextInput(new RenameInputListener(this), titleText, placeHolderText);
               Gdx.input.setOnscreenKeyboardVisible(true);

               return;
           }

           if (gameOver2) return;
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
               difficulty = player;
           }

    }
}
