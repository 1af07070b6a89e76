package com.callenor.mushroombounce;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public final class MushroomGame implements ApplicationListener {

private GameState gamepad;
private ControllerMapping[] controllerMappings;
private PovDirection povDirection;
boolean controlsVisible;
Logger analytics;
GameStage gameState;
private Stage stage;
String levelName;
String[] playerNames;
private FontHolder fonts;
SoundPlayer audio;
private TextButton menuButton;
MenuScreen menu;
private MenuScreen endDialog;
boolean isPlaying;
private Controller[] controllers;
private long roundStartTime;
private int elapsedSeconds;
private int bonusRoll;
private int colorRed;
private int colorGreen;
private int colorBlue;
private IntCsvArray[] bouncers;
TextureAtlas atlas;
private LevelSelector levelSelector;
private Music music;
byte mode;
int index;
boolean[] controllerConnected;
private short screenHeight;
int buttonOffset;
int controllerCount;
private int[] controllerTypes;
private float dialogOpacity;
private long currentTime;
long lastTick;
long nextTick;
boolean loggedIn;
private long dialogOpenTime;
int loopIndex;
int iconIndex;
private boolean twoPlayerGame;
boolean levelOver;
private boolean ended;
private long previousTick;
private Image backgroundImage;
private Image overlayImage;
private int fadeRed;
private int fadeGreen;
private int fadeBlue;
private int dialogAlphaThreshold;
private float fadeAlpha;
private float fadeSpeed;
TextureRegionDrawable backgroundDrawable;
TextureRegionDrawable checkOffDrawable;
GameBoard level;
Image greenButton;
Image leftButtonImage;
private Image[][] animationFrames;
private Image[] digitImages;
private Label[] counterLabels;
private int[] buttonBindings;
private SpriteBatch batch;
private byte difficulty;
LoadingScreen assets;
TiledMapTileLayer tileLayer;
Vector2 cursorPosition;
boolean[] ballDone;
private float lowerThreshold;
private float deadZone;
boolean[] buttonHeld;
byte[] bouncerStates;
boolean compactLayout;
boolean autoMusic;
boolean hudHidden;
boolean effectsEnabled;
boolean quitConfirmed;
boolean started = false;
boolean restarting = false;
Body playerBody;


boolean exitRequested = false;

private void updateGame() {
    assets.render();
    if (assets.done && !levelOver) {
        twoPlayerGame = false;

        // A second bouncer that took part means this was a versus round
        if (level.cells[1].ready || level.cells[1].pathStart > 0L) {
            twoPlayerGame = true;
        }

        colorRed = 220;
        colorGreen = 255;
        colorBlue = 255;
        if (screenHeight < 720) {
            colorRed = 0;
            colorGreen = 133;
            colorBlue = 255;
        }
        // Level 61 gets its own dialog colours and the end-of-game text below.
        if (levelSelector.getLevel() == 61) {
            colorRed = 246;
            colorGreen = 199;
            colorBlue = 4;
        }
        endDialog = new MenuScreen(atlas, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), "newmenu",
                113, "gem_white", colorRed, colorGreen, colorBlue);
        endDialog.setOpacity(dialogOpacity);
        endDialog.setSpriteBatch(batch);
        endDialog.setFadeStepSlow();
        // Wall-clock seconds since the round began, truncated; e.g. 47900 ms gives 47.
        elapsedSeconds = (int) ((System.currentTimeMillis() - roundStartTime) / 1000L);
        // Seconds left under the level's limit, floored at 1 so an overrun still earns a small
        // bonus; e.g. limit 90, elapsed 47 gives 43, elapsed 120 gives 1.
        int mReward = Config.timeLimits[levelSelector.getLevel()] - elapsedSeconds;
        if (mReward <= 0) {
            mReward = 1;
        }
        // Difficulty scales the bonus; e.g. 43 seconds left at a scale of 5 gives 215.
        int timeBonus = mReward * Config.bonusScale[difficulty];
        int score = level.cells[0].score;

        if (levelSelector.getLevel() < 61) {
            // The stored best for this level is compared against bounce score plus time bonus.
            if (score + timeBonus > bouncers[0].getValue(levelSelector.getLevel())) {
                endDialog.setScriptText(0, "Y,7,7,C,C,2,100,100/001:P001.{font1}  Congratulations!,002:P020.  NEW HIGH SCORE,003:P010.,004:P030.,005:P040.,006:P010.,007:P002.        Continue");

            } else {
                endDialog.setScriptText(0, "Y,7,7,C,C,2,100,100/001:P001.{font1}  Congratulations!,002:P020.You Cleared the Level!,003:P010.,004:P030.,005:P040.,006:P010.,007:P002.        Continue");
            }
        } else {
            endDialog.setScriptText(
                    0,
                    "Y,7,7,C,C,2,100,100/001:P001.{font1}You Beat the Game!,002:P020.,003:P010.,004:P030.,005:P040.,006:P010.,007:P002.        Continue");
        }

        // In a versus round each shown score is floored at 10, and the winner is picked after
        // flooring.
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
        // In a versus round score still holds player one's bounce count read before the floor,
        // without the time bonus.
        submitScore(0, levelSelector.getLevel(), score);
        if (playerNames[0].contentEquals("Player 1")) {
            // Rounding a value in 0..3 gives 0 only below 0.5, so the rename hint shows about one
            // time in six.
            bonusRoll = (int) Math.round(Math.random() * 3.0d);
            if (bonusRoll == 0) {
                endDialog.setOptionLabel(1, "{font1}Rename your Bouncer");
                endDialog.setOptionLabel(2, "to have scores saved!");
            }
        }

        endDialog.setStyleSource(fonts);
        endDialog.setListener(audio);
        endDialog.reloadScript();
        endDialog.script.loaded = true;
        if (compactLayout) {
            endDialog.setSubCursorHidden(false);
        } else {
            endDialog.setSubCursorHidden(controlsVisible);
        }
        endDialog.setCanScroll(controlsVisible);
        endDialog.handleKeys();
        // Set before returning so this setup runs once per finished level; the dialog is first
        // drawn on the next frame.
        levelOver = true;
        overlayImage.setVisible(false);
        endDialog.invalidateLayout();

        if (autoMusic) {
            playTrack(100);
        }

        dialogOpenTime = currentTime;
        // Input goes to the dialog's own stage until the level reloads.
        Gdx.input.setInputProcessor(endDialog.stage);
        return;
    }

    if (assets.done) {

        // Each channel drops by 23 per frame and clamps at 0; e.g. 230 takes 10 frames.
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

        // Alpha only starts rising once all three channels have reached 0.
        if (fadeRed == 0 && fadeGreen == 0 && fadeBlue == 0 && fadeAlpha < 255.0f) {
            fadeAlpha += fadeSpeed;
            if (fadeAlpha > 255.0f) {
                fadeAlpha = 255.0f;
            }
        }

        backgroundImage.setColor(fadeRed / 255.0f, fadeGreen / 255.0f, fadeBlue / 255.0f, fadeAlpha / 255.0f);
        // Delta is capped so a long frame does not jump the animations.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();

        // The dialog stays hidden until the fade passes the threshold set in resetLevel2.
        if (fadeAlpha > dialogAlphaThreshold && fadeRed == 0 && fadeGreen == 0 && fadeBlue == 0) {
            endDialog.handleKeys();
            endDialog.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
            endDialog.stage.draw();
        }

        // Ignore input for a moment after the dialog appears
        if (currentTime < dialogOpenTime + 2500L) {
            return;
        }

        // A restart request is handled the same way as finishing the dialog.
        if (endDialog.restartRequested) {
            endDialog.finished = true;
        }

        // Flags are cleared after the reload is queued so the next end dialog does not close at
        // once.
        if (endDialog.finished) {
            assets.unloadLevel();
            resetLevel();
            assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
            assets.setLoadLevel(true);
            gameState.state = 1;
            endDialog.finished = false;
            endDialog.restartRequested = false;
            return;
        }

        for (index = 0; index < controllerCount; ++index) {
            // Each controller owns six binding slots; controller 1 uses slots 6 to 11.
            buttonOffset = index * 6;
            if (buttonOffset < 0) {
                buttonOffset = 0;
            }

            // If the controller is available then listen for button combos
            if (controllerConnected[index]) {
                // Type 98 moves the cursor with the POV hat, type 99 with the mapped back and
                // guide buttons.
                if (controllerTypes[index] == 98) {
                    povDirection = controllers[index].getPov(0);
                    if (povDirection == PovDirection.north) {
                        endDialog.setSubCursorHidden(false);
                        endDialog.handleAction(1);
                    }

                    if (povDirection == PovDirection.south) {
                        endDialog.setSubCursorHidden(false);
                        endDialog.handleAction(2);
                    }
                } else if (controllerTypes[index] == 99) {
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

        if (gamepad.coins == 1 && gamepad.stars[10] == 0) {
            endDialog.setSubCursorHidden(false);
            endDialog.confirmSelection();
        }

        for (index = 0; index < 2; ++index) {
            buttonOffset = index * 6;
            if (buttonOffset < 0) {
                buttonOffset = 0;
            }

            // Slot 5 is an axis: below lowerThreshold moves one way, above deadZone the other.
            if (getAxisValue(index, buttonBindings[5 + buttonOffset]) < lowerThreshold) {
                endDialog.setSubCursorHidden(false);
                endDialog.handleAction(1);
            }

            if (getAxisValue(index, buttonBindings[5 + buttonOffset]) > deadZone) {
                endDialog.setSubCursorHidden(false);
                endDialog.handleAction(2);
            }

            // Slot 1 jumps to the last option and slot 0 confirms.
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

private void startLevel2() {
    isPlaying = true;
    assets.render();
    gameState.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
    gameState.draw();

    // Restore level input listener
    Gdx.input.setInputProcessor(stage);

    updateMusic();
    // currentTime is the round start; the end dialog measures elapsed time from it.
    roundStartTime = currentTime;
    analytics.logFormat("RND1: %s", String.valueOf(assets.assetManager.getLoadedAssets()));
    updateTimerLabel();
    // Counters start fully transparent so they can fade in later.
    counterLabels[0].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    digitImages[0].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    counterLabels[1].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    digitImages[1].setColor(1.0f, 1.0f, 1.0f, 0.0f);
    // A level that ended while loading starts paused.
    if (ended) {
        ended = false;
        setPaused(true);
    }

}

private void resetLevel2() {
    analytics.logFormat("LLN01");
    updateTimerLabel();
    level.destroyTargets();
    hudHidden = true;
    loggedIn = false;
    for (index = 0; index < 2; ++index) {
        // Only bouncers in state 2 are relaunched.
        if (bouncerStates[index] == 2) {
            launchBody(index);
        }
    }
    leftButtonImage.setVisible(false);
    greenButton.setVisible(false);
    levelOver = false;
    assets.setClearScreen(false);
    // Each level row holds red, green, blue and alpha for its fade.
    fadeAlpha = Config.levelFades[levelSelector.getLevel()][3];
    fadeRed = Config.levelFades[levelSelector.getLevel()][0];
    fadeGreen = Config.levelFades[levelSelector.getLevel()][1];
    fadeBlue = Config.levelFades[levelSelector.getLevel()][2];
    // With a start alpha of 35 or less the threshold stays 35 and fadeSpeed is 1.0 per frame; with
    // alpha 75 the threshold is 100 and fadeSpeed is (220 - 65) / 220, about 0.70.
    dialogAlphaThreshold = 35;
    if (fadeAlpha > 35.0f) {
        dialogAlphaThreshold = Math.round(fadeAlpha + 25.0f);
    }
    fadeSpeed = (220.0f - (dialogAlphaThreshold - 35.f)) / 220.0f;
    setButtonsVisible(false);
    for (iconIndex = 0; iconIndex < 2; ++iconIndex) {
        counterLabels[iconIndex].setVisible(false);
        digitImages[iconIndex].setVisible(false);

        // Only the frame for each bouncer's current state is hidden.
        animationFrames[iconIndex][bouncerStates[iconIndex]].setVisible(false);
    }
    for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
        ballDone[loopIndex] = false;
        buttonHeld[loopIndex] = false;
    }
    // State 6 takes effect after all HUD and flag resets above.
    gameState.state = 6;
}

private void pauseGame() {
    // Without a confirmed quit this only pauses and drops the exit request.
    if (!quitConfirmed) {
        setPaused(true);
        exitRequested = false;
        return;
    }
    analytics.logFormat("QT01");
    if (music != null) {
        music.pause();
    }

    // Preferences are saved before the level is unloaded.
    savePreferences();
    // Menu flags are cleared so the menu does not close or exit as soon as it returns.
    menu.finished = false;
    menu.exitRequested = false;
    assets.setClearScreen(true);
    unloadLevel();
    gameState.state = 2;
    exitRequested = false;
    // The confirmation is consumed so a later pause does not quit again.
    setQuitConfirmed(false);
}

}
