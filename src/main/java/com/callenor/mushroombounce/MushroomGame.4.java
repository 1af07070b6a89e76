package com.callenor.mushroombounce;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.callenor.mushroombounce.a.GameCallback;

/**
 * Menu and options screen of the game. update() runs the option menu, the credits and help pages,
 * gamepad binding and all menu navigation. lastActionTime[0] is the shared throttle for all of
 * them.
 */
public final class MushroomGame implements ApplicationListener {
	boolean introPlayed;

	int controllerCount;
	int currentController;
	int axisBase;
	private int axisScan;
	private int checkIndex;
	private int menuPage;
	private int helpPage;
	private int musicCreditPage;
	private int bindingStep;
	private int bindingTotal;
	private int remainingTries;

	/**
	 * Index 0 throttles menu input. Index 1 is set together with it by the web options.
	 */
	long lastActionTime[];
	private long lastTick;
	private long currentTime;

	boolean controllerConnected[];
	private byte difficulty2;

	TextureRegionDrawable backgroundDrawable;
	TextureRegionDrawable foregroundDrawable;
	
	private String loadedName;
	String lastMessage;
	private String[] bindingPrompts = {"Press ACTION btn",
            "Press CANCEL btn", "Press AUX button", "Press PAUSE button",
            "Press LEFT or RIGHT", "Press UP or DOWN", "Press ACTION btn",
            "Press CANCEL btn", "Press AUX button", "Press PAUSE button",
            "Press LEFT or RIGHT", "Press UP or DOWN"};
	private int povBinding;
	private int axisIndex;
	private Controller controllers[];

	TextField nameField;
	private TextButton menuButton;
	private TextButton cancelButton;
	private int screenWidth;
	private LevelSelector levelSelector;
	private boolean hintsShown;
	private int lastBinding;
	private Label nameLabel;
	boolean bonusActive;
	private int retries;
	private BackgroundTask backgroundTask;
	private float deadZone;
	private float lowerThreshold;
	private boolean renamePending;
	private int controllerCount2;
	private boolean configChanged;
	MenuScreen menu;
	TiledMapTileLayer tileLayer;
	SoundPlayer audio;
	float elapsedTime = 0.0F;
	Image overlayImage;
	Table dialogTable;
	String[] controllerKeys;
	int sessionCount;
	DebugLog analytics;

    // Per-frame menu update: reads menu, keyboard and gamepad input, handles the gamepad
    // binding steps and refreshes the option menu text.
    private void update() {
        assets.render();
        // While assets are done and dialogShown is false, this block rebuilds every option label
        // from the current settings and returns, so no input is handled on that frame.
        if (assets.done && !dialogShown) {
            bindingStep = 0;
            // bindingTotal starts at 4 here and is recomputed as six per controller once a binding
            // is accepted.
            bindingTotal = 4;
            initScene();
            if (!gameOver) {
                playMenuTrack();
            }
            audio.setEnabled(introPlayed);
            assets.setDrawBars(false);
            // The level label is "<level>. <title>", for example "3. " followed by levelTitles[3].
            // getLevel() must therefore be a valid index into levelTitles.
            menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
            if (levelSelector.allUnlocked()) {
                menu.setOptionLabelAndType(24, new StringBuilder("Be a ").append(RoleTable.roleNames[controllerCount2]).toString(), "P024");
            }
            if (controllerConnected[0]) {
                menu.setOptionLabel(61, new StringBuilder("P2: ").append(controllerNames[0]).toString());
            }
            if (gamepad.coins == 1)
                menu.setOptionLabelAndType(3, "MOGA Config", ">100");
            if (menuPage == 0 || menuPage == 3) {
                menu.setOptionLabelAndType(5, "More Levels!", "P130");
                menu.setOptionLabelAndType(72, "About Us", ">080");
                menu.setOptionLabelAndType(83, "       [Return]", ">070");
            }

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
            if (hasTouch) {
                menu.setOptionLabel(14, "Screen Joystick: ON");
            } else {
                menu.setOptionLabel(14, "Screen Joystick: OFF");
            }
            switch (difficulty2) {
                case 0:
                    menu.setOptionLabel(12, "Difficulty: Easy");
                    break;
                case 1:
                    menu.setOptionLabel(12, "Difficulty: Normal");
                    break;
                default:
                    break;
            }
            if (autoMusic) {
                menu.setOptionLabel(10, "Music: ON");
            } else {
                menu.setOptionLabel(10, "Music: OFF");
            }
            if (introPlayed) {
                menu.setOptionLabel(11, "Sound Effects: ON");
            } else {
                menu.setOptionLabel(11, "Sound Effects: OFF");
            }
            menu.setOptionLabel(90, new StringBuilder("Rename ").append(truncateName(playerNames[0])).toString());
            menu.setOptionLabel(91, new StringBuilder("Rename ").append(truncateName(playerNames[1])).toString());
            menu.invalidateLayout();
            menu.reloadScript();
            Gdx.input.setInputProcessor(menu.stage);
            endedAt = System.currentTimeMillis();
            // When backgroundTask.cancelled is set, this waits on the render thread for up to 500
            // polls of 10 ms, about 5 s. screenWidth serves as the poll counter.
            if (backgroundTask.cancelled) {
                screenWidth = 0;
                while (!backgroundTask.isDone() && screenWidth < 500) {
                    screenWidth++;
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // The response is read and the task reset on every exit from the wait. A null
                // response is not passed to handleCommand.
                loadedName = backgroundTask.getResponse();
                backgroundTask.reset();
                if (loadedName != null) {
                    handleCommand(loadedName);
                }
                // A counter of 500 means the wait ran out, so the task is cancelled and
                // abortedLoad is set.
                if (screenWidth == 500) {
                    backgroundTask.cancel();
                    abortedLoad = true;
                }
            }
            return;
        }
        if (!assets.done) {
            return;
        }
        if (!hintsShown) {
            menu.handleKeys();
            // The step is capped at 1/60 s, so a long frame, such as one after the wait above,
            // does not jump the stage animations.
            menu.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.016666668f));
            menu.stage.draw();
        }
        if (gameOver && menu.moveCount == 1) {
            gameOver = false;
            playMenuTrack();
        }
        // Option 7 saves prefs and exits. Any other finished option unloads the level, saves,
        // loads the selected level and switches gameState to 1, unless an exit is already
        // requested.
        if (menu.finished) {
            if (menu.optionId == 7) {
                exitRequested = true;
                exitedByUser = true;
                savePreferences();
                Gdx.app.exit();
                return;
            }
            if (!exitRequested) {
                assets.unloadLevel();
                savePreferences();
                assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
                assets.setLoadLevel(true);
                gameState.state = 1;
            }
            return;
        }
        if (menu.showTitle) {
            savePreferences();
            menu.showTitle = false;
            DebugLog analytics = this.analytics;
            DebugLog.logFormat("WEBL10");
            config.selectIndex(13);
        }
        if (menu.showOffer && (levelSelector.getDifficulty() != 2) && mode != 2) {
            handleBack();
        }
        if (menu.showSubtitle && endRequested) {
            savePreferences();
            menu.showSubtitle = false;
            DebugLog analytics = this.analytics;
            DebugLog.logFormat("WEBL12");
            config.selectIndex(17);
        }
        if (menu.isValueOption) {
            DebugLog analytics = this.analytics;
            DebugLog.logFormat("VST01 %s", String.valueOf(menu.optionId));
            if (menu.optionId == 20) {
                menu.setOptionLabel(menu.targetIndex, "Level");
            }
            menu.isValueOption = false;
        }
        // This closes the rename dialog. When bonusActive is set, the typed name is stored with a
        // 24-character limit, so a 30-character input keeps its first 24. difficulty picks both
        // the player slot and option 90 or 91.
        if (gameOver2) {
            if (bonusActive) {
                if (nameInput.length() < 24) {
                    playerNames[difficulty] = nameInput;
                } else {
                    playerNames[difficulty] = nameInput.substring(0, 24);
                }
                menu.setOptionLabel(90 + difficulty, new StringBuilder("Rename ").append(truncateName(playerNames[difficulty])).toString());
                menu.invalidateLayout();
            }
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
            gameOver2 = false;
            renamePending = false;
            gameReady = true;
            bonusActive = false;
            Gdx.input.setInputProcessor(menu.stage);
            menu.stage.setKeyboardFocus(menu.clickArea);
        }
        // Chosen options are dispatched by id. isPrintOption is cleared at the end unless a branch
        // returned first.
        if (menu.isPrintOption) {
            DebugLog analytics = this.analytics;
            DebugLog.logFormat("PKG02 %s", String.valueOf(menu.optionId));
            if (menu.optionId == 5) {
                handleBack();
            } else if (menu.optionId == 90) {
                editPlayerName(0);
            } else if (menu.optionId == 91) {
                editPlayerName(1);
            } else if (menu.optionId == 10) {
                autoMusic = !autoMusic;
                if (autoMusic) {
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
                introPlayed = !introPlayed;
                audio.setEnabled(introPlayed);
                if (introPlayed) {
                    menu.setOptionLabel(11, "Sound Effects: ON");
                    audio.playSound((byte) 0);
                } else {
                    menu.setOptionLabel(11, "Sound Effects: OFF");
                }
                menu.invalidateLayout();
            } else if ((menu.optionId == 20 || menu.optionId == 23) && currentTime > lastActionTime[0] + 240 && (lastTick == 0 || currentTime > lastTick + 5000)) {
                // When an exit is requested the level is not reloaded, but the state still
                // switches to 1.
                if (!exitRequested) {
                    DebugLog analytics1 = this.analytics;
                    DebugLog.logFormat("MNU01");
                    assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
                    assets.setLoadLevel(true);
                }
                assets.setShowLoadingText(true);
                DebugLog analytics1 = this.analytics;
                DebugLog.logFormat("MNU03");
                gameState.state = 1;
                lastActionTime[0] = currentTime;
                lastTick = currentTime;
                return;
            }
            if (menu.optionId == 22) {
                flag2 = levelSelector.selectPrevious();
                if (flag2) {
                    menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
                    menu.invalidateLayout();
                }
            } else if (menu.optionId == 21) {
                flag2 = levelSelector.selectNext();
                if (flag2) {
                    menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
                    menu.invalidateLayout();
                }
            } else {
				if (menu.optionId == 24) {
					if (levelSelector.allUnlocked()) {
						controllerCount2++;
						// Roles cycle through indices 0 to 12, so roleNames needs at least 13
						// entries.
						if (controllerCount2 == 13) {
							controllerCount2 = 0;
						}
						menu.setOptionLabel(24, new StringBuilder("Be a ").append(RoleTable.roleNames[controllerCount2]).toString());
						menu.invalidateLayout();
					}
				} else {
					if (menu.optionId == 12) {
						// difficulty2 only toggles between 0 and 1.
						difficulty2++;
						if (difficulty2 > 1) {
							difficulty2 = 0;
						}
						switch (difficulty2) {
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
							// displayMode cycles 0 to 3. hasLeftPad is on for modes 1 and 3 and
							// flag is on for modes 2 and 3, so mode 3 sets both.
							displayMode++;
							if (displayMode > 3) {
								displayMode = 0;
							}
							switch (displayMode) {
								case 0:
									menu.setOptionLabel(13, "HUD: None");
									hasLeftPad = false;
									flag = false;
									break;
								case 1:
									menu.setOptionLabel(13, "HUD: StatusBar");
									hasLeftPad = true;
									flag = false;
									break;
								case 2:
									menu.setOptionLabel(13, "HUD: Radar");
									hasLeftPad = false;
									flag = true;
									break;
								case 3:
									menu.setOptionLabel(13, "HUD: Status&Radar");
									hasLeftPad = true;
									flag = true;
									break;
								default:
									break;
							}
							menu.invalidateLayout();
						} else {
							if (menu.optionId == 14) {
								hasTouch = !hasTouch;
								if (hasTouch) {
									menu.setOptionLabel(14, "Screen Joystick: ON");
								} else {
									menu.setOptionLabel(14, "Screen Joystick: OFF");
								}
								menu.invalidateLayout();
							} else {
								if (menu.optionId == 15) {
									firstJoystickIsP1 = !firstJoystickIsP1;
									if (firstJoystickIsP1) {
										menu.setOptionLabel(15, "1st Joystick: P1");
									} else {
										menu.setOptionLabel(15, "1st Joystick: P2");
									}
									// controllerIndexes maps the player order to the joystick
									// order and is swapped together with the label.
									if (firstJoystickIsP1) {
										controllerIndexes[0] = 0;
										controllerIndexes[1] = 1;
									} else {
										controllerIndexes[0] = 1;
										controllerIndexes[1] = 0;
									}
									menu.invalidateLayout();
								} else {
									// Each press on a credits row advances musicCreditPage from 0
									// to 5 and back to 0. Page 0 writes only rows 40 to 45, so
									// rows 46 to 50 keep earlier text. The last page re-enables
									// the script, restores six visible rows and rewrites
									// scripts[3].
									if ((menu.optionId >= 40) && (menu.optionId <= 50)) {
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
												menu.scripts[3] = "Y,5,7,C,C,2,100,100/040:P040.{font1}Executive Producer,041:P040.    Avery Stone,042:P040.Programming,043:P040.    Avery Stone,044:P040.Graphics,045:P040.    Jordan Sample,046:>080.         [Return],047:P040. ,048:P040. ,049:>001.            ,050:P040.            ,051:>080.            ";
												break;
										}
									}
									else if ((menu.optionId >= 120 && menu.optionId <= 131)) {
										// Each press on a help row advances helpPage from 0 to 4
										// and back to 0. scripts[10] is replaced on the first page
										// and rewritten on the last. Rows 120 to 129 are written
										// each time.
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
										// This opens the gamepad config from step 0 and returns at
										// once, so the flags are cleared here instead of below.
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
											menu.startClose();
											return;
										}
										// Web options run only when webDisabled is false and 720
										// ms have passed. They set both throttle slots so that the
										// second selectIndex call is not repeated on the next
										// frames.
										if (menu.optionId == 81) {
											if (!webDisabled && currentTime > lastActionTime[0] + 720) {
												DebugLog analytics1 = this.analytics;
												DebugLog.logFormat("WEBL13");
												menu.isPrintOption = false;
												menu.optionId = 0;
												savePreferences();
												config.selectIndex(12);
												lastActionTime[0] = currentTime;
												lastActionTime[1] = currentTime;
												config.selectIndex(18);
											}
										}
										else if (menu.optionId == 92) {
											if (webDisabled) {
												DebugLog analytics1 = this.analytics;
												DebugLog.logFormat("WEBL03");
											}
											if (!webDisabled && currentTime > lastActionTime[0] + 720) {
												DebugLog analytics1 = this.analytics;
												DebugLog.logFormat("WEBL04");
												menu.isPrintOption = false;
												menu.optionId = 0;
												savePreferences();
												config.selectIndex(14);
												lastActionTime[0] = currentTime;
												lastActionTime[1] = currentTime;
												config.selectIndex(18);
											}
										}
										else if (menu.optionId == 93) {
											if (webDisabled) {
												DebugLog analytics1 = this.analytics;
												DebugLog.logFormat("WEBL01");
											}
											if (!webDisabled && currentTime > lastActionTime[0] + 720) {
												DebugLog analytics1 = this.analytics;
												DebugLog.logFormat("WEBL02");
												menu.isPrintOption = false;
												menu.optionId = 0;
												savePreferences();
												// Spaces in the player name are replaced with %20
												// before the name is handed to config.
												config.selectName(playerNames[0].replaceAll(" ", "%20"));
												config.selectIndex(15);
												lastActionTime[0] = currentTime;
												lastActionTime[1] = currentTime;
												config.selectIndex(18);
											}
										}
										else if (menu.optionId == 70) {
											// Option 70 always restarts from level 0.
											if (!exitRequested) {
												levelSelector.setLevel(0);
												assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
												assets.setLoadLevel(true);
											}
											DebugLog analytics1 = this.analytics;
											DebugLog.logFormat("MRM201");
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
            menu.isPrintOption = false;
        }
        // Gamepad binding: each control has to be pressed three times in a row.
        if (menu.containsId(60) && !menu.isNavOption) {
            pressedKeyCode = -1;
            axisIndex = -1;
            povBinding = -1;
            // With no controller counted and controls not visible, binding cannot proceed. It is
            // cancelled, the step and count are reset, and the prefs are saved.
            if (controllerCount <= 0 && !controlsVisible) {
                DebugLog analytics = this.analytics;
                DebugLog.logFormat("CNCLJY01");
                bindingStep = 0;
                retries = 0;
                menu.setScriptText(4, "Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),062:P060.   ,063:P060.Press ACTION btn 3X,,065:>001.           [Return]");
                menu.selectById(1);
                menu.movePrev();
                configChanged = true;
                savePreferences();
                return;
            }
            // inputStartTime is set on the first frame of the binding screen and anchors the 1300
            // ms start delay above.
            if (inputStartTime == 0) {
                inputStartTime = currentTime;
            }
            // Steps 0 to 5 bind controller 0 and steps 6 to 11 bind controller 1.
            if (bindingStep < 6) {
                currentController = 0;
            } else {
                currentController = 1;
            }
            keyIndex = 0;
            // Keyboard codes get 1000 added, alternate pad buttons get 500 added, and alternate
            // pad axes get 100 added. Controller buttons (0 to 124) and controller axes are stored
            // as raw indices. The key and button scans do not stop at the first hit, so the
            // highest pressed index wins.
            while (keyIndex < 255) {
                if (Gdx.input.isKeyPressed(keyIndex)) {
                    pressedKeyCode = keyIndex + 1000;
                }
                keyIndex++;
            }
            // The alternate pad is read only when no key is down. In its stars array, 0 counts as
            // pressed.
            if (pressedKeyCode == -1 && gamepad.coins == 1) {
                keyIndex = 0;
                while (keyIndex < 16) {
                    if (gamepad.stars[keyIndex] == 0) {
                        pressedKeyCode = keyIndex + 500;
                    }
                    keyIndex++;
                }
                axisScan = 0;
                // Only the first axis past deadZone is taken. The controller axis scan below does
                // the same.
                while (axisScan < 6) {
                    if (Math.abs(gamepad.times[axisScan]) > deadZone) {
                        axisIndex = 100 + axisScan;
                        break;
                    }
                    axisScan++;
                }
            }
            // Controller input is read only when neither the keyboard nor the alternate pad gave a
            // code.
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
                        DebugLog analytics = this.analytics;
                        DebugLog.logFormat("****** Axis %s shows activity on Controller %s", String.valueOf(axisScan), String.valueOf(currentController));
						axisIndex = axisScan;
						break;
					}
					axisScan++;
				}
				// With no axis moving, a non-centred POV marks the choice as type 98. Back, guide
				// or either bumper marks it as type 99 and overrides a POV reading from the same
				// frame.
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
			// A press is accepted only once 600 ms have passed since the last accepted press and
			// 1300 ms since binding began. This keeps the press that opened the screen, and a held
			// button, from counting twice.
			if (currentTime > lastActionTime[0] + 600 && currentTime > inputStartTime + 1300 && inputStartTime > 0) {
				if (pressedKeyCode >= 0 || axisIndex >= 0) {
					// The number of binding steps is six per controller, with at least one set:
					// one controller gives 6 steps and two give 12. The twelve prompts in
					// bindingPrompts cover both cases.
					bindingTotal = (controllerCount > 0 ? controllerCount : 1) * 6;
					// Each control must be pressed three times with the same code. retries counts
					// matching presses, and the third press (retries == 2) is checked against the
					// two stored in lastTouchIds before it is accepted.
					if (retries == 2) {
						if (pressedKeyCode >= 0) {
							lastTouchIds[retries] = pressedKeyCode;
						} else if (axisIndex >= 0) {
							lastTouchIds[retries] = axisIndex;
						}
						highScore = lastTouchIds[retries];
						checkIndex = retries;
						// All three recorded codes must equal the latest one. A single mismatch
						// clears the count and shows the prompt again with "3X", so the player
						// starts over on the same step.
						while (checkIndex >= 0) {
							if (lastTouchIds[checkIndex] != highScore) {
								DebugLog analytics = this.analytics;
								DebugLog.logFormat("On Try #3, noticed different button pressed.");
								retries = 0;
								menu.setOptionLabel(63, new StringBuilder(String.valueOf(bindingPrompts[bindingStep])).append(" 3X").toString());
								menu.invalidateLayout();
								lastActionTime[0] = currentTime;
								return;
							}
							checkIndex--;
						}
						// Steps 4, 5, 10 and 11 are the LEFT/RIGHT and UP/DOWN prompts, so they
						// store the axis index. Every other step stores the button or key code.
						if (bindingStep > 3 && bindingStep < 6 || bindingStep > 9 && bindingStep < 12) {
							buttonBindings[bindingStep] = axisIndex;
						} else {
							buttonBindings[bindingStep] = pressedKeyCode;
						}
						// A step may not take the same code as the step just before it, so ACTION
						// and CANCEL can never share one button. The count restarts, and
						// lastActionTime is set 500 ms ahead, so the next press is ignored for
						// about 1100 ms instead of 600.
						if (buttonBindings[bindingStep] == lastBinding) {
							menu.setOptionLabel(63, new StringBuilder(String.valueOf(bindingPrompts[bindingStep])).append(" 3X").toString());
							menu.invalidateLayout();
							retries = 0;
							lastActionTime[0] = currentTime + 500;
							return;
						}
						lastBinding = buttonBindings[bindingStep];
						// If a binding is completed with no controller counted, one virtual
						// keyboard entry is created so that the saved bindings belong to a device.
						if (controllerCount == 0) {
							controllerCount = 1;
							sessionCount = 1;
							configChanged = true;
							controllerNames[0] = "VirtKeyboard";
							controllerKeys[0] = "VirtKeyboard";
						}
						bindingStep++;
						retries = 0;
						// While steps remain, show the next prompt. When the last step is reached,
						// bindingStep goes back to 0, the config screen text is reset and the
						// bindings are saved.
						if (bindingStep < bindingTotal) {
							menu.setOptionLabel(63, new StringBuilder(String.valueOf(bindingPrompts[bindingStep])).append(" 3X").toString());
							menu.invalidateLayout();
						} else if (bindingStep == bindingTotal) {
							bindingStep = 0;
							menu.setScriptText(4, "Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),062:P060.   ,063:P060.Press ACTION btn 3X,,065:>001.           [Return]");
							configChanged = true;
							savePreferences();
							menu.selectLast();
							// If busy is set, control returns to the level selector option 20
							// instead of staying on the config screen. The 500 ms offset stops the
							// press that ended binding from also acting on that screen.
							if (busy) {
								busy = false;
								menu.selectById(20);
								lastActionTime[0] = currentTime + 500;
								return;
							}
						}
						// Reaching step 6 on a two-controller run means the first six bindings are
						// done, so option 61 is relabelled for the second set.
						if (bindingStep == 6 && bindingTotal > 6) {
							menu.setOptionLabel(61, new StringBuilder("P1: ").append(controllerNames[1]).toString());
							menu.invalidateLayout();
						}
						lastActionTime[0] = currentTime;
					} else {
						// On a non-final try the code is stored at position retries and then
						// counted. If it differs from any earlier stored code, the count drops
						// back to 0.
						if (pressedKeyCode >= 0) {
							lastTouchIds[retries] = pressedKeyCode;
						} else if (axisIndex >= 0) {
							lastTouchIds[retries] = axisIndex;
						}
						highScore = lastTouchIds[retries];
						retries++;
						checkIndex = retries - 1;
						while (checkIndex >= 0) {
							if (lastTouchIds[checkIndex] != highScore) {
								DebugLog analytics = this.analytics;
								DebugLog.logFormat("Latest: %s - Different button pressed in the past. Different button: %s (#%s)", String.valueOf(highScore), String.valueOf(lastTouchIds[checkIndex]), String.valueOf(checkIndex));
								retries = 0;
							}
							checkIndex--;
						}
						// The prompt shows how many presses are still needed: after the first
						// press retries is 1, so the label reads "2X".
						remainingTries = 3 - retries;
						menu.setOptionLabel(63, new StringBuilder(String.valueOf(bindingPrompts[bindingStep])).append(" ").append(remainingTries).append("X").toString());
						menu.invalidateLayout();
						lastActionTime[0] = currentTime;
					}
				} else if (povBinding >= 0) {
					bindingTotal = (controllerCount > 0 ? controllerCount : 1) * 6;
					if (bindingStep > 3 && bindingStep < 6 || bindingStep > 9 && bindingStep < 12) {
						if (bindingStep < 6) {
							buttonBindings[4] = -1;
							buttonBindings[5] = -1;
							controllerTypes[0] = povBinding;
							bindingStep = 6;
						} else {
							buttonBindings[10] = -1;
							buttonBindings[11] = -1;
							controllerTypes[1] = povBinding;
							bindingStep = 12;
						}
						if (bindingStep < bindingTotal) {
							menu.setOptionLabel(63, new StringBuilder(String.valueOf(bindingPrompts[bindingStep])).append(" 3X").toString());
							menu.invalidateLayout();
						} else if (bindingStep == bindingTotal) {
							bindingStep = 0;
							menu.setScriptText(4, "Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),,063:P060.Press ACTION btn 3X,,065:P061.           [Return]");
							configChanged = true;
							savePreferences();
							menu.selectLast();
							if (busy) {
								busy = false;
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
		// While the level selector is shown, alternate pad stars 4 and 5 step the level and stars
		// 11 starts it. Each is rate-limited to 240 ms.
		if (menu.containsId(20) && gamepad.coins == 1) {
			if (gamepad.stars[4] == 0 && currentTime - lastActionTime[0] > 240) {
				flag2 = levelSelector.selectPrevious();
				if (flag2) {
					menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
					menu.invalidateLayout();
				}
				lastActionTime[0] = currentTime;
			}
			if (gamepad.stars[5] == 0 && currentTime - lastActionTime[0] > 240) {
				flag2 = levelSelector.selectNext();
				if (flag2) {
					menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
					menu.invalidateLayout();
				}
				lastActionTime[0] = currentTime;
			}
			if (gamepad.stars[11] == 0 && currentTime - lastActionTime[0] > 240) {
				if (!exitRequested) {
					DebugLog analytics = this.analytics;
					DebugLog.logFormat("RNDMOG01");
					assets.changeLevel(levelSelector.getLevel(), levelSelector.getWorld());
					assets.setLoadLevel(true);
				}
				gameState.state = 1;
				lastActionTime[0] = currentTime;
				return;
			}
		}
		// While the binding screen or a rename is open, the menu navigation below is skipped so
		// that binding presses do not also move the menu.
		if (menu.containsId(60)) {
			return;
		}
		if (renamePending) {
			return;
		}
		currentController = 0;
		// Controllers bound as type 98 (POV) or 99 (buttons) are handled here instead of through
		// their axis bindings. Cursor moves are gated at 40 ms and level changes at 240 ms.
		while (currentController < controllerCount) {
			axisBase = currentController * 6;
			if (axisBase < 0) {
				axisBase = 0;
			}
			if (controllerConnected[currentController] && currentTime - lastActionTime[0] > 40) {
				if (controllerTypes[currentController] == 98) {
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
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
						if (povDirection == PovDirection.east && currentTime - lastActionTime[0] > 240) {
							flag2 = levelSelector.selectNext();
							if (flag2) {
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
					}
				} else if (controllerTypes[currentController] == 99) {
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
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
						if (controllers[currentController].getButton(controllerMappings[currentController].buttonLeftBumper) && currentTime - lastActionTime[0] > 240) {
							flag2 = levelSelector.selectNext();
							if (flag2) {
								menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
								menu.invalidateLayout();
							}
							lastActionTime[0] = currentTime;
						}
					}
				}
			}
			currentController++;
		}
		currentController = 0;
		// Both players are always read. buttonBindings holds six entries per player, so axisBase
		// is 0 or 6. Within a set, +0 is ACTION, +1 is CANCEL, +4 is the horizontal axis and +5 is
		// the vertical axis, following the prompt order.
		while (currentController < 2) {
			if (currentTime - lastActionTime[0] > 40) {
				axisBase = currentController * 6;
				if (axisBase < 0) {
					axisBase = 0;
				}
				// The vertical axis moves the cursor with handleAction(1) below lowerThreshold and
				// handleAction(2) above deadZone. Each move restarts the 40 ms gate.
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
					// The level selector changes only past ±0.3 on the horizontal axis and at most
					// once every 240 ms.
					if (getAxisValue(currentController, buttonBindings[4 + axisBase]) < -0.3f && currentTime - lastActionTime[0] > 240) {
						flag2 = levelSelector.selectPrevious();
						if (flag2) {
							menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
							menu.invalidateLayout();
						}
						lastActionTime[0] = currentTime;
					}
					if (getAxisValue(currentController, buttonBindings[4 + axisBase]) > 0.3f && currentTime - lastActionTime[0] > 240) {
						flag2 = levelSelector.selectNext();
						if (flag2) {
							menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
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
		// On the alternate pad, stars 11 confirms, 12 and 13 move the cursor, and 14 and 15 step
		// through levels while option 20 is shown.
		if (gamepad.coins == 1) {
			if (gamepad.stars[11] == 0) {
				menu.setSubCursorHidden(false);
				menu.confirmSelection();
			}
			if (gamepad.stars[12] == 0) {
				menu.setSubCursorHidden(false);
				menu.handleAction(1);
			}
			if (gamepad.stars[13] == 0) {
				menu.setSubCursorHidden(false);
				menu.handleAction(2);
			}
			if (menu.containsId(20)) {
				if (gamepad.stars[14] == 0 && currentTime - lastActionTime[0] > 240) {
					flag2 = levelSelector.selectPrevious();
					if (flag2) {
						menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
						menu.invalidateLayout();
					}
					lastActionTime[0] = currentTime;
				}
				if (gamepad.stars[15] == 0 && currentTime - lastActionTime[0] > 240) {
					flag2 = levelSelector.selectNext();
					if (flag2) {
						menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
						menu.invalidateLayout();
					}
					lastActionTime[0] = currentTime;
				}
			}
		}
		// These raw key codes are tested every frame. Only the level steps are rate-limited to 240
		// ms.
		if (Gdx.input.isKeyPressed(130)) {
			menu.confirmSelection();
		}
		if (Gdx.input.isKeyPressed(22) && currentTime - lastActionTime[0] > 240) {
			flag2 = levelSelector.selectNext();
			if (flag2) {
				menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
				menu.invalidateLayout();
			}
			lastActionTime[0] = currentTime;
		}
		if (Gdx.input.isKeyPressed(21) && currentTime - lastActionTime[0] > 240) {
			flag2 = levelSelector.selectPrevious();
			if (flag2) {
				menu.setOptionLabel(20, new StringBuilder(String.valueOf(String.valueOf(levelSelector.getLevel()))).append(". ").append(LevelTable.levelTitles[levelSelector.getLevel()]).toString());
				menu.invalidateLayout();
			}
			lastActionTime[0] = currentTime;
		}
	}

	private ControllerMapping controllerMappings[];
	private int axisCount;
	private GameCallback config;
	/**
	 * Six entries per player: ACTION, CANCEL, AUX, PAUSE, horizontal axis, vertical axis.
	 */
	private int buttonBindings[];
	boolean autoMusic;
	private int displayMode;
	boolean compactLayout;
	boolean gameOver2;
	boolean ballDone[];
	/**
	 * Holds 98 for a POV-driven controller and 99 for one driven by the back, guide and bumper
	 * buttons.
	 */
	private int controllerTypes[];
	int pressedKeyCode;
	private int highScore;
	boolean controlsVisible;
	private boolean hasLeftPad;

	String[] controllerNames;
	String[] playerNames;
	/**
	 * Codes from the current run of up to three presses for one binding step.
	 */
	private int[] lastTouchIds;
	boolean hasTouch;
	Vector2 cursorPosition;
	private boolean busy;

	private int keyIndex;

	long lastBonusSpawn;
	
	private int difficulty;

	private boolean gameOver;

	private boolean endRequested;
	boolean exitRequested = false;
	String nameInput;
	boolean dialogShown;
	
	private long endedAt;
	boolean checking;

	private GameState gamepad;
	private boolean firstJoystickIsP1;
	private long inputStartTime;
	boolean hasSoundEffects = false;
	volatile boolean gameReady;
	boolean bonusReady = false;
	byte mode2;
	private int mode = 0;
	long bonusStart;
	private short[] controllerIndexes;
	boolean[] buttonHeld;

	GameStage gameState;

	private boolean abortedLoad;
	LevelInfo assets;

	private boolean exitedByUser;
    private PovDirection povDirection;
    private boolean flag2;
    private boolean flag;
    private boolean webDisabled;
    boolean isReady = false;

}
