package com.callenor.mushroombounce;

import box2dLight.RayHandler;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.callenor.mushroombounce.platform.PlatformBridge;

public final class MushroomGame implements ApplicationListener
{
	private boolean debugDraw = false;               // draws Box2D wireframes over the level
	private InputFeedback inputFeedback;
	private TextButton pauseButton;
	boolean actionButtonPressed;
	private RemoteState remoteState;                 // last polled remote input state
	private Controller[] controllerRefs;             // connected controllers
	private ControllerMapping[] controllerMaps;      // button mapping for each controller
	private PovDirection dpadState;                  // last POV hat direction
	private int[] inputBindings;                     // six bindings per controller
	ScreenState screenState;
	private Stage stage;                             // scene2d stage for the UI overlay
	private int timerInterval;
	private int updateInterval;
	private int frameElapsed;                        // milliseconds spent in the current frame
	Image primaryButton;
	Image secondaryButton;
	private Image[] playerIcons;
	private Label[] playerLabels;
	private float axisHigh;                          // axis value above which a direction counts
	private float axisLow;                           // axis value below which a direction counts
	private Image splitDivider;
	private int physicsIterations;
	private Image[][] modeIcons;                     // modeIcons[player][mode]
	private short[] controllerIndices;               // controller used by each player
	byte[] playerModes;
	private long lastFrameTime;
	private long lastUpdateTime;
	private TiledWorld levelMap;
	private SpriteBatch spriteBatch;                 // SpriteBatch for level rendering
	LoadingScreen loadingScreen;
	private long now;
	int index;
	boolean tvMode;
	private int playerCount;
	private long lastRemotePoll;
	BodyData bodyData;
	private byte costMode;                           // above 0, items cost ammo
	private short playerIndex;
	private int loadingFrames;
	String message;
	byte stateCode;
	long[] lastInputTime;
	private long lastTimerTick;
	private long lastFlashTick;
	private Touchpad touchpad;
	long[] releaseTime;
	long currentTime;
	long[] boostEndTime;
	private int spawnResult;
	private float clearRed;
	private float clearGreen;
	private float clearBlue;
	private long[] labelShownTime;
	SoundPlayer soundPlayer;
	private World box2dWorld;                        // Box2D world
	private Box2DDebugRenderer box2dRenderer;        // Box2D wireframe renderer
	private short viewportHeight;
	private short halfWidth;                         // width of one split-screen half
	private short cameraOffset;
	GameBoard gameBoard;
	private boolean[][] inputs;                      // inputs[player][direction or action]
	boolean[] touchInputs;
	boolean[] boostInputs;
	boolean pendingTeleport = false;
	boolean hasNext = false;
	boolean exitRequested = false;
	boolean allowExit;
	boolean pendingAction = false;
	boolean pendingSwitch = false;
	float elapsedTime = 0.0F;
	int frameCounter = 0;
	Body momentumBody;
	long serverTime;
	long debounceTimer;
	Table hudTable;
	boolean hudVisible;
	boolean showTouchButtons;
	boolean gamepadMode;
	boolean splitScreen;
	boolean levelLoaded;
	boolean paused;
	private PlatformBridge platformBridge;
	RayHandler rayHandler;                           // box2dLight ray handler for lighting
	boolean[] controllerConnected;
	int controllerIndex;
	int bindingOffset;
	private int[] controllerTypes;                   // 98 = d-pad by POV hat, 99 = d-pad by buttons
	int fadeIndex;

	public final void render()
	{
		this.now = System.currentTimeMillis();
		// The remote is polled at most every 30 ms and controllers every updateInterval ms. Both
		// use the single timestamp taken at the start of the frame.
		if (this.now > this.lastRemotePoll + 30L) {
			this.remoteState = this.platformBridge.pollRemoteState();
			this.processRemoteInput();
			this.lastRemotePoll = this.now;
		}

		if (this.now > this.lastUpdateTime + this.updateInterval) {
			this.updateControllers();
			this.lastUpdateTime = this.now;
		}

		switch (this.screenState.current) {
			case 1 -> {
				this.renderTitle();
				return;
			}
			case 2 -> {
				this.renderLevelSelect();
				return;
			}
			case 4 -> {
				this.loadingScreen.render();
				// The loading screen stays up for 61 frames before play (state 5) starts. Touch
				// buttons appear only outside TV mode and gamepad mode, and only when
				// showTouchButtons is set.
				++this.loadingFrames;
				if (this.loadingFrames > 60) {
					this.loadingScreen.setShowLoadingText(false);
					this.loadingScreen.setClearScreen(false);
					this.loadingScreen.setDrawBars(false);
					this.loadingFrames = 0;
					this.screenState.current = 5;
					if (!this.tvMode) {
						if (!this.gamepadMode) {
							this.primaryButton.setVisible(this.showTouchButtons);
							this.secondaryButton.setVisible(this.showTouchButtons);
						} else {
							this.primaryButton.setVisible(false);
							this.secondaryButton.setVisible(false);
						}
					} else {
						this.primaryButton.setVisible(false);
						this.secondaryButton.setVisible(false);
					}
					this.paused = false;
					PlatformBridge bridge = this.platformBridge;
				}

				// This is refreshed on every loading frame, so play starts with full-opacity
				// controls and debounced keys.
				this.lastInputTime[0] = this.now;
				return;
			}
			case 6 -> {
				this.renderLevelEnd();
				return;
			}
			default -> {
				if (!this.levelLoaded) {
					this.loadLevel();
					return;
				}

				// When the board reports nothing remaining, the level restarts before any input or
				// drawing for this frame.
				if (this.gameBoard.getRemainingCount() == 0) {
					this.restartLevel();
					return;
				}

				if (!this.paused) {
					// Only slots 0 to 4 are cleared, for the first two players. Slot 5 (the charge
					// flag) therefore stays set across frames until something else clears it, and
					// inputs needs at least two rows.
					this.index = 0;

					while (this.index < 5) {
						this.inputs[0][this.index] = false;
						this.inputs[1][this.index] = false;
						++this.index;
					}

					this.index = 0;

					// Touch input covers slot 5 as well. Boost input below covers only the
					// directions 1 to 4.
					while (this.index < 6) {
						if (this.touchInputs[this.index]) {
							this.inputs[0][this.index] = true;
						}

						++this.index;
					}

					this.currentTime = this.now;
					this.index = 1;

					while (this.index < 5) {
						if (this.boostInputs[this.index]) {
							this.inputs[0][this.index] = true;
						}

						// An end time of 0 means no boost is running. Once the end time has
						// passed, the boost is cleared, but it still counted in this frame.
						if (this.boostEndTime[this.index] > 0L && this.currentTime > this.boostEndTime[this.index]) {
							this.boostInputs[this.index] = false;
							this.boostEndTime[this.index] = 0L;
						}

						++this.index;
					}

					this.pendingTeleport = false;
					this.hasNext = false;
					this.pendingAction = false;
					this.pendingSwitch = false;
					// Unlike the loop further down, this does not check hasBody, so the first
					// player's cell must have a physics body here.
					this.bodyData = (BodyData) this.gameBoard.cells[0].physicsBody.getUserData();
					if (this.bodyData != null) {
						this.gameBoard.cells[0].contactTime = this.bodyData.time;
					}

					// keyboard input for the first player
					if (this.now > this.gameBoard.cells[0].contactTime + 600L && !this.gameBoard.cells[0].isLocked) {
						if (Gdx.input.isKeyPressed(19)) {
							this.inputs[0][1] = true;
							// Any direction input resets the cell's scale to 1.
							this.gameBoard.cells[0].scaleX = 1.0F;
							this.gameBoard.cells[0].scaleY = 1.0F;
						}

						if (Gdx.input.isKeyPressed(20)) {
							this.inputs[0][2] = true;
							this.gameBoard.cells[0].scaleX = 1.0F;
							this.gameBoard.cells[0].scaleY = 1.0F;
						}

						if (Gdx.input.isKeyPressed(22)) {
							this.inputs[0][4] = true;
							this.gameBoard.cells[0].scaleX = 1.0F;
							this.gameBoard.cells[0].scaleY = 1.0F;
						}

						if (Gdx.input.isKeyPressed(21)) {
							this.inputs[0][3] = true;
							this.gameBoard.cells[0].scaleX = 1.0F;
							this.gameBoard.cells[0].scaleY = 1.0F;
						}

						if (Gdx.input.isKeyPressed(93) && this.lastInputTime[0] > 100L) {
							// Zoom moves 0.015 per frame held and is clamped to 0.4 to 4. The
							// camera zoom is the inverse, so scale 2 gives zoom 0.5.
							this.levelMap.scale += 0.015F;
							if (this.levelMap.scale > 4.0F) {
								this.levelMap.scale = 4.0F;
							}

							this.levelMap.camera.zoom = 1.0F / this.levelMap.scale;
							this.lastInputTime[0] = this.now;
						}

						if (Gdx.input.isKeyPressed(92) && this.lastInputTime[0] > 100L) {
							this.levelMap.scale -= 0.015F;
							if (this.levelMap.scale < 0.4F) {
								this.levelMap.scale = 0.4F;
							}

							this.levelMap.camera.zoom = 1.0F / this.levelMap.scale;
							this.lastInputTime[0] = this.now;
						}

						if (Gdx.input.isKeyPressed(112)) {
							this.inputFeedback.highlight(10);
							this.openMenu(1, 350);
						}

						if (Gdx.input.isKeyPressed(133)) {
							this.toggleOverlay();
						}

						if (Gdx.input.isKeyPressed(52)) {
							// With a cost mode, a small item needs 10 ammo and a large one 20.
							// Ammo is taken only when the spawn returns 1. A result of 0 or too
							// little ammo plays sound 4, and any other result does neither.
							if (this.costMode > 0) {
								if (this.gameBoard.cells[0].ammoCount >= 10) {
									this.spawnResult = this.gameBoard.spawnSmallItem(0);
									if (this.spawnResult == 0) {
										this.soundPlayer.playSound((byte) 4);
									} else if (this.spawnResult == 1) {
										this.gameBoard.cells[0].addAmmo(-10);
									}
								} else {
									this.soundPlayer.playSound((byte) 4);
								}
							} else {
								this.spawnResult = this.gameBoard.spawnSmallItem(0);
								if (this.spawnResult == 0) {
									this.soundPlayer.playSound((byte) 4);
								}
							}
						}

						if (Gdx.input.isKeyPressed(31)) {
							if (this.costMode > 0) {
								if (this.gameBoard.cells[0].ammoCount >= 20) {
									this.spawnResult = this.gameBoard.spawnLargeItem(0);
									if (this.spawnResult == 0) {
										this.soundPlayer.playSound((byte) 4);
									} else if (this.spawnResult == 1) {
										this.gameBoard.cells[0].addAmmo(-20);
									}
								} else {
									this.soundPlayer.playSound((byte) 4);
								}
							} else {
								this.spawnResult = this.gameBoard.spawnLargeItem(0);
								if (this.spawnResult == 0) {
									this.soundPlayer.playSound((byte) 4);
								}
							}
						}

						if (Gdx.input.isKeyPressed(59)) {
							this.inputs[0][0] = true;
						}

						// Arrows are used before ammo. The arrow is fired from the target cell but
						// counted off the first player's cell. Shooting is debounced to once every
						// 350 ms.
						if (Gdx.input.isKeyPressed(54) && this.now > this.lastInputTime[0] + 350L) {
							if (this.gameBoard.cells[0].arrows > 0) {
								this.gameBoard.cells[this.gameBoard.cells[0].arrowTarget].fireArrow();
								--this.gameBoard.cells[0].arrows;
							} else if (this.costMode > 0) {
								if (this.gameBoard.cells[0].ammoCount >= 10) {
									this.gameBoard.cells[0].shoot(1);
								} else {
									this.soundPlayer.playSound((byte) 4);
								}
							} else {
								this.gameBoard.cells[0].shoot(1);
							}

							this.lastInputTime[0] = this.now;
						}

						if (Gdx.input.isKeyPressed(67) && this.now - this.lastInputTime[0] > 350L) {
							this.cycleMode();
							this.lastInputTime[0] = this.now;
						}

						if (Gdx.input.isKeyPressed(130)) {
							this.triggerAction(1);
						}

						// A touch action counts as input, so the idle fade is undone at once.
						if (this.actionButtonPressed) {
							this.lastInputTime[0] = this.now;
							this.secondaryButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
							this.primaryButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
							this.triggerAction(1);
						}

						// In mode 2, holding the key restarts the charge animation every frame.
						// Once the key is up and the cell can animate, the charge is released.
						if (!this.showTouchButtons && this.playerModes[0] == 2) {
							if (Gdx.input.isKeyPressed(130)) {
								this.inputFeedback.highlight(9);
								this.gameBoard.cells[0].reset();
								this.gameBoard.cells[0].loadAnim((byte) 1, (short) 5000);
								this.gameBoard.cells[0].loadFrame = 1;
								this.inputs[0][5] = true;
							} else if (this.gameBoard.cells[0].canAnimate()) {
								this.releaseCharge(0);
							}
						}
					}

					// controller input for every player
					this.playerIndex = 0;

					while (this.playerIndex < this.playerCount) {
						if (this.gameBoard.cells[this.playerIndex].hasBody) {
							this.bodyData = (BodyData) this.gameBoard.cells[this.playerIndex].physicsBody.getUserData();
							if (this.bodyData != null) {
								this.gameBoard.cells[this.playerIndex].contactTime = this.bodyData.time;
							}
						}

						if (this.now > this.gameBoard.cells[this.playerIndex].contactTime + 600L && !this.gameBoard.cells[this.playerIndex].isLocked) {
							if (this.inputs[this.playerIndex][5]) {
								// While charging, the last direction keeps being pushed every
								// frame, even with no direction held.
								this.inputs[this.playerIndex][this.gameBoard.cells[this.playerIndex].lastDirection] = true;
							}

							this.controllerIndex = this.controllerIndices[this.playerIndex];
							// Each controller owns six consecutive bindings: action, menu, mode,
							// pause, horizontal axis, vertical axis. For example, controller 2
							// uses bindings 12 to 17. A negative controller index falls back to
							// offset 0.
							this.bindingOffset = this.controllerIndex * 6;
							if (this.bindingOffset < 0) {
								this.bindingOffset = 0;
							}

							// The remote's key 11 opens the menu when its state reads 0. The
							// debounce uses the first player's input time whichever player is
							// being processed.
							if (this.remoteState.status == 1 && this.remoteState.keyStates[11] == 0 && this.now - this.lastInputTime[0] > 240L) {
								this.openMenu(1, 240);
								this.lastInputTime[0] = this.now;
							}

							if (this.isButtonPressed(this.controllerIndex, this.inputBindings[1 + this.bindingOffset])) {
								// A second player without a body joins on any bound button. The
								// frame ends right there, so nothing else is processed until the
								// next frame.
								if (this.playerIndex == 1 && !this.gameBoard.cells[this.playerIndex].hasBody) {
									this.joinSecondPlayer();
									return;
								}

								this.inputFeedback.highlight(10);
								this.openMenu(this.playerIndex + 1, 240);
							}

							if (this.isButtonPressed(this.controllerIndex, this.inputBindings[0 + this.bindingOffset])) {
								this.inputFeedback.highlight(9);
								if (this.playerIndex == 1 && !this.gameBoard.cells[this.playerIndex].hasBody) {
									this.joinSecondPlayer();
									return;
								}

								if (this.playerModes[this.playerIndex] != 2) {
									this.triggerAction(this.playerIndex + 1);
								} else {
									this.gameBoard.cells[this.playerIndex].reset();
									this.gameBoard.cells[this.playerIndex].loadAnim((byte) 1, (short) 5000);
									// Holding the button pushes the release time 30 ms ahead on
									// every frame, so the release check below only fires after the
									// button is let go. For example, if the last held frame is at
									// 1000 ms, the release time is 1030, and the charge is
									// released in the first frame between 1031 and 1129.
									this.releaseTime[this.playerIndex] = this.now + 30L;
									this.gameBoard.cells[this.playerIndex].loadFrame = 2;
									this.inputs[this.playerIndex][5] = true;
								}
							}

							if (this.isButtonPressed(this.controllerIndex, this.inputBindings[2 + this.bindingOffset])) {
								this.inputFeedback.highlight(11);
								if (this.playerIndex == 1 && !this.gameBoard.cells[this.playerIndex].hasBody) {
									this.joinSecondPlayer();
									return;
								}

								if (this.now - this.lastInputTime[this.playerIndex] > 240L) {
									this.cycleMode();
									this.lastInputTime[this.playerIndex] = this.now;
								}
							}

							if (this.isButtonPressed(this.controllerIndex, this.inputBindings[3 + this.bindingOffset])) {
								this.inputFeedback.highlight(12);
								if (this.playerIndex == 1 && !this.gameBoard.cells[this.playerIndex].hasBody) {
									this.joinSecondPlayer();
									return;
								}

								if (this.now - this.lastInputTime[this.playerIndex] > 240L) {
									this.setPaused(!this.paused);
									this.lastInputTime[this.playerIndex] = this.now;
								}
							}

							if (this.getAxisValue(this.controllerIndex, this.inputBindings[5 + this.bindingOffset]) < this.axisLow) {
								this.inputs[this.playerIndex][1] = true;
								this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
								this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
							}

							if (this.getAxisValue(this.controllerIndex, this.inputBindings[5 + this.bindingOffset]) > this.axisHigh) {
								this.inputs[this.playerIndex][2] = true;
								this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
								this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
							}

							if (this.getAxisValue(this.controllerIndex, this.inputBindings[4 + this.bindingOffset]) < this.axisLow) {
								this.inputs[this.playerIndex][3] = true;
								this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
								this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
							}

							if (this.getAxisValue(this.controllerIndex, this.inputBindings[4 + this.bindingOffset]) > this.axisHigh) {
								this.inputs[this.playerIndex][4] = true;
								this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
								this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
							}

							// Controller type 98 reads the d-pad from POV hat 0 and type 99 from
							// mapped buttons. A diagonal sets both of its directions.
							if (this.controllerConnected[this.controllerIndex]) {
								if (this.controllerTypes[this.controllerIndex] == 98) {
									this.dpadState = this.controllerRefs[this.controllerIndex].getPov(0);
									if (this.dpadState == PovDirection.east) {
										this.inputs[this.playerIndex][4] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.dpadState == PovDirection.west) {
										this.inputs[this.playerIndex][3] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.dpadState == PovDirection.northEast) {
										this.inputs[this.playerIndex][1] = true;
										this.inputs[this.playerIndex][4] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.dpadState == PovDirection.northWest) {
										this.inputs[this.playerIndex][1] = true;
										this.inputs[this.playerIndex][3] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.dpadState == PovDirection.north) {
										this.inputs[this.playerIndex][1] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.dpadState == PovDirection.south) {
										this.inputs[this.playerIndex][2] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.dpadState == PovDirection.southEast) {
										this.inputs[this.playerIndex][2] = true;
										this.inputs[this.playerIndex][4] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.dpadState == PovDirection.southWest) {
										this.inputs[this.playerIndex][2] = true;
										this.inputs[this.playerIndex][3] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}
								} else if (this.controllerTypes[this.controllerIndex] == 99) {
									if (this.controllerRefs[this.controllerIndex].getButton(this.controllerMaps[this.controllerIndex].buttonUp)) {
										this.inputs[this.playerIndex][1] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.controllerRefs[this.controllerIndex].getButton(this.controllerMaps[this.controllerIndex].buttonDown)) {
										this.inputs[this.playerIndex][2] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.controllerRefs[this.controllerIndex].getButton(this.controllerMaps[this.controllerIndex].buttonLeft)) {
										this.inputs[this.playerIndex][3] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}

									if (this.controllerRefs[this.controllerIndex].getButton(this.controllerMaps[this.controllerIndex].buttonRight)) {
										this.inputs[this.playerIndex][4] = true;
										this.gameBoard.cells[this.playerIndex].scaleX = 1.0F;
										this.gameBoard.cells[this.playerIndex].scaleY = 1.0F;
									}
								}
							}

							// release the charge within 100 ms after its release time
							if (this.playerModes[this.playerIndex] == 2 && this.now > this.releaseTime[this.playerIndex] && this.now - 100L < this.releaseTime[this.playerIndex]) {
								this.releaseCharge(this.playerIndex);
							}
						}

						++this.playerIndex;
					}
				}

				if (!this.paused) {
					this.gameBoard.updateView(this.levelMap.camera, this.levelMap.scale);
					this.playerIndex = 0;

					while (this.playerIndex < this.playerCount) {
						if (this.gameBoard.cells[this.playerIndex].hasBody) {
							// Sound 15 is played on every frame that the charge flag is set.
							if (this.inputs[this.playerIndex][5]) {
								this.soundPlayer.playSound((byte) 15);
							}

							// The highlight depends on whether up or down is also held. Up and
							// down together give no highlight, but the input is still applied.
							if (this.inputs[this.playerIndex][4] && this.gameBoard.cells[this.playerIndex].hasBody) {
								if (!this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.highlight(4);
								} else if (!this.inputs[this.playerIndex][1] && this.inputs[this.playerIndex][2]) {
									this.inputFeedback.highlight(8);
								} else if (this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.highlight(6);
								}

								this.gameBoard.cells[this.playerIndex].applyInput(4, this.inputs[this.playerIndex]);
							}

							if (this.inputs[this.playerIndex][3]) {
								if (!this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.highlight(3);
								} else if (!this.inputs[this.playerIndex][1] && this.inputs[this.playerIndex][2]) {
									this.inputFeedback.highlight(7);
								} else if (this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2]) {
									this.inputFeedback.highlight(5);
								}

								if (this.gameBoard.cells[this.playerIndex].hasBody) {
									this.gameBoard.cells[this.playerIndex].applyInput(3, this.inputs[this.playerIndex]);
								}
							}

							if (this.inputs[this.playerIndex][1]) {
								if (!this.inputs[this.playerIndex][3] && !this.inputs[this.playerIndex][4]) {
									this.inputFeedback.highlight(1);
								}

								if (this.gameBoard.cells[this.playerIndex].hasBody) {
									this.gameBoard.cells[this.playerIndex].applyInput(1, this.inputs[this.playerIndex]);
								}
							}

							if (this.inputs[this.playerIndex][2]) {
								if (!this.inputs[this.playerIndex][3] && !this.inputs[this.playerIndex][4]) {
									this.inputFeedback.highlight(2);
								}

								if (this.gameBoard.cells[this.playerIndex].hasBody) {
									this.gameBoard.cells[this.playerIndex].applyInput(2, this.inputs[this.playerIndex]);
								}
							}

							// With no direction held, the cell is explicitly stopped rather than
							// left to coast.
							if (!this.inputs[this.playerIndex][1] && !this.inputs[this.playerIndex][2] && !this.inputs[this.playerIndex][3] && !this.inputs[this.playerIndex][4]) {
								this.gameBoard.cells[this.playerIndex].moving = false;
								this.gameBoard.cells[this.playerIndex].stopMoving();
							}
						}

						++this.playerIndex;
					}
				}

				if (!this.paused) {
					this.gameBoard.update();
					// The world steps by the raw frame delta and uses the same count for velocity
					// and position iterations.
					this.box2dWorld.step(Gdx.app.getGraphics().getDeltaTime(), this.physicsIterations, this.physicsIterations);
				}

				Gdx.gl.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, 1.0F);
				// 16384 is GL_COLOR_BUFFER_BIT.
				Gdx.gl.glClear(16384);
				if (!this.gameBoard.cells[1].hasBody) {
					// single view following the first player
					if (!this.gameBoard.cells[0].floating) {
						// When the player is floating, the single view keeps its last camera
						// position. Otherwise the camera is clamped so it never shows past the map
						// edges. For example, with halfWidth 400 on a 3200-wide map, x stays
						// between 400 and 2800.
						this.levelMap.camera.position.x = 32.0F * this.gameBoard.cells[0].physicsBody.getPosition().x;
						this.levelMap.camera.position.y = 32.0F * this.gameBoard.cells[0].physicsBody.getPosition().y;
						if (this.levelMap.camera.position.x < this.halfWidth) {
							this.levelMap.camera.position.x = this.halfWidth;
						}

						if (this.levelMap.camera.position.x >= this.levelMap.getMapWidth() - this.halfWidth) {
							this.levelMap.camera.position.x = this.levelMap.getMapWidth() - this.halfWidth;
						}

						if (this.levelMap.camera.position.y < Gdx.graphics.getHeight() / 2) {
							this.levelMap.camera.position.y = Gdx.graphics.getHeight() / 2;
						}

						if (this.levelMap.camera.position.y >= this.levelMap.getMapHeight() - Gdx.graphics.getHeight() / 2) {
							this.levelMap.camera.position.y = this.levelMap.getMapHeight() - Gdx.graphics.getHeight() / 2;
						}

						this.levelMap.camera.update();
					}

					this.levelMap.renderLayers(TiledWorld.backgroundTileIds);
					this.spriteBatch.setProjectionMatrix(this.levelMap.camera.combined);
					this.gameBoard.render(this.spriteBatch, !this.paused, this.paused);
					// Maps with more than four layers draw the main tile set over the sprites.
					// Smaller maps draw the top set instead.
					if (this.levelMap.layerCount > 4) {
						this.levelMap.renderLayers(TiledWorld.mainTileIds);
					} else {
						this.levelMap.renderLayers(TiledWorld.topTileIds);
					}

					this.rayHandler.setCombinedMatrix(this.levelMap.camera.combined);
					this.rayHandler.updateAndRender();
				} else {
					// split screen: first player on the left half, second on the right
					this.splitDivider.setVisible(true);
					if (!this.gameBoard.cells[0].floating) {
						// The offset is divided by the scale so the shift stays the same number of
						// screen pixels at any zoom, since zoom is 1/scale. For example, an offset
						// of 200 at scale 2 moves the camera 100 world units, which is 200 pixels.
						// The first player gets +offset, the second -offset.
						this.levelMap.camera.position.x = 32.0F * this.gameBoard.cells[0].physicsBody.getPosition().x + this.cameraOffset / this.levelMap.scale;
						this.levelMap.camera.position.y = 32.0F * this.gameBoard.cells[0].physicsBody.getPosition().y;
					} else {
						this.levelMap.camera.position.x = 32.0F * this.gameBoard.cells[0].floatX + this.cameraOffset / this.levelMap.scale;
						this.levelMap.camera.position.y = 32.0F * this.gameBoard.cells[0].floatY;
					}

					if (this.levelMap.camera.position.x < this.halfWidth) {
						this.levelMap.camera.position.x = this.halfWidth;
					}

					if (this.levelMap.camera.position.x >= this.levelMap.getMapWidth()) {
						this.levelMap.camera.position.x = this.levelMap.getMapWidth();
					}

					if (this.levelMap.camera.position.y < Gdx.graphics.getHeight() / 2) {
						this.levelMap.camera.position.y = Gdx.graphics.getHeight() / 2;
					}

					if (this.levelMap.camera.position.y >= this.levelMap.getMapHeight() - Gdx.graphics.getHeight() / 2) {
						this.levelMap.camera.position.y = this.levelMap.getMapHeight() - Gdx.graphics.getHeight() / 2;
					}

					this.levelMap.camera.update();
					// 3089 is GL_SCISSOR_TEST. Each half is clipped to its own rectangle, and the
					// test must be disabled again before the stage draws or the UI would be cut to
					// the right half.
					Gdx.gl.glEnable(3089);
					Gdx.gl.glScissor(0, 0, this.halfWidth, this.viewportHeight);
					this.levelMap.renderLayers(TiledWorld.backgroundTileIds);
					this.spriteBatch.setProjectionMatrix(this.levelMap.camera.combined);
					this.gameBoard.render(this.spriteBatch, !this.paused, this.paused);
					if (this.levelMap.layerCount > 4) {
						this.levelMap.renderLayers(TiledWorld.mainTileIds);
					} else {
						this.levelMap.renderLayers(TiledWorld.topTileIds);
					}

					// Lights are drawn into this half's viewport rectangle with culling turned
					// off.
					this.rayHandler.setCombinedMatrix(this.levelMap.camera.combined, 0.0F, 0.0F, this.halfWidth, this.viewportHeight);
					this.rayHandler.setCulling(false);
					this.rayHandler.updateAndRender();
					if (!this.gameBoard.cells[1].floating) {
						this.levelMap.camera.position.x = 32.0F * this.gameBoard.cells[1].physicsBody.getPosition().x - this.cameraOffset / this.levelMap.scale;
						this.levelMap.camera.position.y = 32.0F * this.gameBoard.cells[1].physicsBody.getPosition().y;
					} else {
						this.levelMap.camera.position.x = 32.0F * this.gameBoard.cells[1].floatX - this.cameraOffset / this.levelMap.scale;
						this.levelMap.camera.position.y = 32.0F * this.gameBoard.cells[1].floatY;
					}

					if (this.levelMap.camera.position.x < 0.0F) {
						this.levelMap.camera.position.x = 0.0F;
					}

					if (this.levelMap.camera.position.x >= this.levelMap.getMapWidth() - Gdx.graphics.getWidth() / 2) {
						this.levelMap.camera.position.x = this.levelMap.getMapWidth() - Gdx.graphics.getWidth() / 2;
					}

					if (this.levelMap.camera.position.y < Gdx.graphics.getHeight() / 2) {
						this.levelMap.camera.position.y = Gdx.graphics.getHeight() / 2;
					}

					if (this.levelMap.camera.position.y >= this.levelMap.getMapHeight() - Gdx.graphics.getHeight() / 2) {
						this.levelMap.camera.position.y = this.levelMap.getMapHeight() - Gdx.graphics.getHeight() / 2;
					}

					this.levelMap.camera.update();
					Gdx.gl.glScissor(this.halfWidth, 0, this.halfWidth, this.viewportHeight);
					this.levelMap.renderLayersSplit(TiledWorld.backgroundTileIds);
					this.spriteBatch.setProjectionMatrix(this.levelMap.camera.combined);
					// The second pass passes false as the first flag, so whatever that flag
					// enables happens only once per frame even though the board is drawn twice.
					this.gameBoard.render(this.spriteBatch, false, this.paused);
					if (this.levelMap.layerCount > 4) {
						this.levelMap.renderLayersSplit(TiledWorld.mainTileIds);
					} else {
						this.levelMap.renderLayersSplit(TiledWorld.topTileIds);
					}

					this.rayHandler.setCombinedMatrix(this.levelMap.camera.combined, this.halfWidth, 0.0F, this.halfWidth, this.viewportHeight);
					this.rayHandler.setCulling(false);
					this.rayHandler.updateAndRender();
					Gdx.gl.glDisable(3089);
				}

				if (this.debugDraw) {
					// Box2D works in meters and the level in pixels at 32 per meter. Matrix4.scale
					// changes the camera's combined matrix in place.
					this.box2dRenderer.render(this.box2dWorld, this.levelMap.getCamera().combined.scale(32.0F, 32.0F, 32.0F));
				}

				if (!this.paused) {
					this.currentTime = this.now;
					if (this.currentTime > this.lastTimerTick + this.timerInterval) {
						this.tickTimer();
						this.lastTimerTick = this.currentTime;
					}

					if (this.currentTime > this.lastFlashTick + 20L) {
						this.updateFlash();
						this.lastFlashTick = this.currentTime;
					}

					// fade the on-screen controls after a while without input
					if (this.currentTime > this.lastInputTime[0] + 5000L) {
						if (this.currentTime > this.lastInputTime[0] + 15000L) {
							this.touchpad.setColor(0.9F, 0.9F, 0.9F, 0.2F);
							this.primaryButton.setColor(1.0F, 1.0F, 1.0F, 0.2F);
							this.secondaryButton.setColor(1.0F, 1.0F, 1.0F, 0.2F);
							this.modeIcons[0][this.playerModes[0]].setColor(0.9F, 0.9F, 0.9F, 0.35F);
						} else {
							this.touchpad.setColor(0.9F, 0.9F, 0.9F, 0.33F);
							this.primaryButton.setColor(1.0F, 1.0F, 1.0F, 0.33F);
							this.secondaryButton.setColor(1.0F, 1.0F, 1.0F, 0.33F);
							this.modeIcons[0][this.playerModes[0]].setColor(0.9F, 0.9F, 0.9F, 0.55F);
						}
					}

					if (this.currentTime > this.lastInputTime[1] + 5000L) {
						if (this.currentTime > this.lastInputTime[1] + 15000L) {
							this.modeIcons[1][this.playerModes[1]].setColor(0.9F, 0.9F, 0.9F, 0.35F);
						} else {
							this.modeIcons[1][this.playerModes[1]].setColor(0.9F, 0.9F, 0.9F, 0.55F);
						}
					}

					this.fadeIndex = 0;

					while (this.fadeIndex < 2) {
						// Player labels and icons go to half alpha 4 s after being shown and
						// disappear after 8 s.
						if (this.currentTime > this.labelShownTime[this.fadeIndex] + 4000L) {
							if (this.currentTime > this.labelShownTime[this.fadeIndex] + 8000L) {
								this.playerLabels[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.0F);
								this.playerIcons[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.0F);
							} else {
								this.playerLabels[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.5F);
								this.playerIcons[this.fadeIndex].setColor(1.0F, 1.0F, 1.0F, 0.5F);
							}
						}

						++this.fadeIndex;
					}

					this.updateHud();
				}

				// The UI delta is capped at 1/30 s so a slow frame does not make stage actions
				// jump.
				this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
				this.stage.draw();
				// The remote's key 10 toggles pause, with the same 240 ms debounce as the pause
				// button.
				if (this.remoteState.status == 1 && this.remoteState.keyStates[10] == 0 && this.now - this.lastInputTime[0] > 240L) {
					this.setPaused(!this.paused);
					this.lastInputTime[0] = this.now;
				}

				// 62 is the space key, which toggles pause. Key 4 below is the back key.
				if (Gdx.input.isKeyPressed(62) && this.now - this.lastInputTime[0] > 350L) {
					this.inputFeedback.highlight(12);
					this.setPaused(!this.paused);
					this.lastInputTime[0] = this.now;
				}

				if (Gdx.input.isKeyPressed(4) && this.now - this.lastInputTime[0] > 350L) {
					this.inputFeedback.highlight(11);
					this.exitRequested = true;
					this.lastInputTime[0] = this.now;
				}

				if (this.paused && Gdx.input.isKeyPressed(112) && this.now - this.lastInputTime[0] > 350L) {
					this.inputFeedback.highlight(10);
					this.exitRequested = true;
					this.lastInputTime[0] = this.now;
				}

				if (Gdx.input.isKeyPressed(45) && this.now - this.lastInputTime[0] > 350L) {
					this.exitRequested = true;
					this.lastInputTime[0] = this.now;
				}

				if (Gdx.input.isKeyPressed(131) && this.now - this.lastInputTime[0] > 350L) {
					this.exitRequested = true;
					this.lastInputTime[0] = this.now;
				}

				this.playerIndex = 0;

				while (this.playerIndex < this.playerCount) {
					if (this.gameBoard.cells[this.playerIndex].hasBody) {
						this.controllerIndex = this.controllerIndices[this.playerIndex];
						this.bindingOffset = this.controllerIndex * 6;
						if (this.bindingOffset < 0) {
							this.bindingOffset = 0;
						}

						// This loop also runs while paused, because the first input loop is
						// skipped then, so the pause button can unpause. Returning stops a second
						// toggle in the same frame, and it also skips the frame limiter and the
						// lastFrameTime update.
						if (this.isButtonPressed(this.controllerIndex, this.inputBindings[3 + this.bindingOffset]) && this.now - this.lastInputTime[this.playerIndex] > 240L) {
							this.inputFeedback.highlight(12);
							this.setPaused(!this.paused);
							this.lastInputTime[this.playerIndex] = this.now;
							return;
						}

						// The menu button exits only when allowExit is set.
						if (this.isButtonPressed(this.controllerIndex, this.inputBindings[1 + this.bindingOffset]) && this.now - this.lastInputTime[this.playerIndex] > 240L && this.allowExit) {
							this.inputFeedback.highlight(10);
							this.exitRequested = true;
							this.lastInputTime[this.playerIndex] = this.now;
							return;
						}
					}

					++this.playerIndex;
				}

				if (this.exitRequested) {
					this.exitLevel();
					return;
				}

				// limit the frame rate while playing
				if (this.screenState.current == 5) {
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
}
