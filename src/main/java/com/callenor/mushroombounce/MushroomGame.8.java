package com.callenor.mushroombounce;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.callenor.mushroombounce.a.GameCallback;

// Game screen: pausing and resuming, back and cell-touch handling, HUD and timer updates,
// and physics contact processing.
public final class MushroomGame implements ApplicationListener {
	private boolean initialized = false;
	private boolean created;
	private TextButton menuButton;
	private int exitBehavior = 0;
	private FPSLogger fpsLogger;
	private	boolean musicPaused;
	private LevelSelector levelSelector;
	private long requestTime;
	private boolean loaded;
	private long createdTime;
	private Label timeLabel;
	private Label scoreLabel;
	private BackgroundTask backgroundTask;
	private String loadedName;
	Image[] hudButtons;
	private Image hudPanel;
	private Image buttonPlay;
	private Image[] previewLevelTextures;
	private Label[] timeLabelTexts;
	private Image overlayImage;
	private Label pauseLabel;
	private Label previewLevel;
	private boolean abortedLoad;
	private boolean musicStopped;
	private int rayLength;
	private int rayHalfWidth;
	private int rayOffset;
	volatile boolean resultsDispatched;
	private Image[][] bouncerStatesImages;
	byte[] bouncerStates;
	private TiledWorld levelLoader;
	private long currentTime;
	private int mode;
	int contactIndex;
	private int frameCounter;
	boolean resultsHandled;
	private float contactKindA;
	private float contactKindB;
	private	CellUserData cellDataA;
	private CellUserData cellDataB;
	private Fixture fixtureA;
	private Fixture fixtureB;
	private short aFilter;
	private short bFilter;
	private byte difficulty2;
	String levelName;
	public StringBuilder pooledString;
	private long roundStartTime;
	private int elapsedSeconds;
	private short minutes;
	boolean musicEnabled;
	byte gameState;
	private Vector2 pushVector;
	private Vector2 rayStart;
	private Vector2 rayEnd;
	private WorldRayCastCallback rayCallback;
	TextureRegionDrawable playDrawable;
	TextureRegionDrawable pauseDrawable;
	private	int flashLevel;
	long[] lastActionTime;
	private	long pauseTime;
	private long pausedDuration;
	GameMenu menu;
	private boolean gateLaunched;
	private int spawnResult;
	private boolean hudVisible;
	private	boolean debugDraw;
	Vector2 touchPoint;
	private	int[] lastScores;
	private long[] flashStart;
	private	long[] scoreChangeTime;
	SoundPlayer audio;
	private World world;
	GameLevel level;
	private	Music music;
	private boolean[][] touchFlags;
	boolean[] buttonStates;
	boolean levelCleared = false;
	boolean pauseOverlayVisible;
	private int contactCount = 0;
	int typeA = 0;
	int typeB = 0;
	Body body0;
	Body body1;
	long lastImpactTime;
	long contactTimeB;
	Image dimImage;
	Table dialogTable;
	boolean startGame;
	boolean ended;
	boolean controlsVisible;
	boolean hideSecondary;
	boolean gameOver;
	boolean levelChange;
	boolean hudHidden;
	private GameCallback config;
	int iconIndex;
	DebugLog analytics;
	
	/**
	 * active true pauses; on resume the pause length is added to the round start and to timed
	 * cells, so that time is not counted.
	 */
	public final void setPaused(boolean active) {
		if (!active) {
			pausedDuration = System.currentTimeMillis() - pauseTime;
			roundStartTime += pausedDuration;
			
			// shift the timers of timed cells by the time spent paused
			level.cellIndex = 0;
			// level.cells must hold at least 240 entries; the loop leaves level.cellIndex at 240.
			while (level.cellIndex < 240) {
				if (level.cells[level.cellIndex].alive && (level.cells[level.cellIndex].type == 50 || level.cells[level.cellIndex].type == 53 || level.cells[level.cellIndex].type == 109)) {
					level.cells[level.cellIndex].startTime += pausedDuration;
				}
				level.cellIndex++;
			}
			
			// Music resumes only if not stopped, not paused, enabled and not already playing.
			if (!musicStopped && !musicPaused && musicEnabled && !isMusicPlaying()) {
				music.play();
			}
		} else {
			pauseTime = System.currentTimeMillis();
			pauseMusic();
		}
		
        // The pause overlay is shown while paused and hidden on resume.
        setHudVisible2(active);
        hudHidden = active;
	}
	
    private void handleBack() {
        // Preferences are saved before any menu change.
        savePreferences();
        menu.showOffer = false;
        
        DebugLog.logFormat("WEBL11");
        
        // After an aborted load the offer is shown instead of selecting index 16.
        if (!abortedLoad) {
            if (!controlsVisible) {
            	config.selectIndex(16);
            } else {
                if (exitBehavior == 0) {
                    config.selectIndex(16);
                } else if (exitBehavior == 1) {
                	config.selectIndex(16);
                }
            }
        } else if (abortedLoad){
        	menu.setOfferShown(true);
        }
    }
    
	public final void setHudVisible2(boolean show) {
		buttonPlay.setVisible(show);
		pauseLabel.setVisible(show);
		previewLevel.setVisible(show);
		pauseOverlayVisible = show;
	}
    
	private void activateFirstBall() {
		level.cells[1].active = true;
		levelLoader.debugRender = true;
		level.syncCell(1);
		// bouncerStates[1] must be a valid index into bouncerStatesImages[1].
		bouncerStatesImages[1][bouncerStates[1]].setVisible(true);
	}
	
	/**
	 * index arrives 1-based and is made 0-based here; the value of bouncerStates at that index
	 * picks the action.
	 */
	public final void onCellTouched(int index) {
		index--;
		
		switch (bouncerStates[index]) {
			case 1:
			{
				touchFlags[index][0] = true;
				break;
			}			
			case 2: {
				break;
			}
			case 3:
			{
				// With difficulty2 above 0 a spawn costs 10 score, taken only when spawnA returns
				// 1; a result of 0 plays sound 4, and any other result does nothing.
				if (difficulty2 > 0) 
				{
					if (level.cells[index].score >= 10)
					{
						spawnResult = level.spawnA(index);
			            if (spawnResult == 1) 
			            {
			            	level.cells[index].addScore(-10);
			            } else if (spawnResult == 0) 
			            {
			            	audio.playSound((byte) 4);
			            }
					} else {
						audio.playSound((byte) 4);
					}
				} else {
					spawnResult = level.spawnA(index);
		            if (spawnResult == 0) {
		            	audio.playSound((byte) 4);
		            }
				}
				break;
			}
			case 4:
			{
				if (difficulty2 > 0) 
				{
					// Same rule as case 3 but the spawn costs 20.
					if (level.cells[index].score >= 20)
					{
						spawnResult = level.spawnB(index);
			            if (spawnResult == 1) 
			            {
			            	level.cells[index].addScore(-20);
			            } else if (spawnResult == 0) 
			            {
			            	audio.playSound((byte) 4);
			            }
					} else {
						audio.playSound((byte) 4);
					}
				} else {
					spawnResult = level.spawnB(index);
		            if (spawnResult == 0) 
		            {
		            	audio.playSound((byte) 4);
		            }
				}
				
				break;
			}
			case 5: {
				if (level.gateA != null) {
					gateLaunched = level.gateA.launch();
					gateLaunched = level.gateB.launch();
					
					if (gateLaunched) {
						audio.playSound((byte) 13);
					}
				} else {
					audio.playSound((byte) 4);
				}

				break;
			}
			case 6: {
				// Repeated touches within 240 ms of the last action on this cell are ignored.
				if (System.currentTimeMillis() > lastActionTime[index] + 240L) {
					// Detaching an attached link takes priority over sensing; senseAbove receives
					// the 1-based index again.
					if (level.cells[index].attachCount > 0) {
						level.cells[level.cells[index].linkedType].detach();
						level.cells[index].attachCount--;
					} else {
						if (difficulty2 > 0) 
						{
							if (level.cells[index].score >= 10) 
							{
								level.cells[index].senseAbove(index + 1);
							} else {
								audio.playSound((byte) 4);
							}
						} else {
							level.cells[index].senseAbove(index + 1);
						}
					}
					
					lastActionTime[index] = System.currentTimeMillis();
				}
				
				break;
			}
			case 7: {
				// Scale moves in steps of 0.01 within 0.4 to 4, so zoom stays between 0.25 and
				// 2.5; with a scale of 2 the zoom is 0.5.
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
			case 9:
			{				
				float targetX = level.cells[index].body.getPosition().x;
				float targetY = level.cells[index].body.getPosition().y;
				int toolDirection = level.cells[index].direction;
				
				// The callback receives the 0-based cell index before any ray is cast.
				rayCallback.setPower(index);
				// Each fan has 13 rays, offsets -6 to 6, each starting 1 unit from the cell centre
				// and reaching 11 units out.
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
					// Any other direction casts no rays, but the loop sound below still plays.
					default: {
						break;
					}
				}				

				audio.playLoopSound();
				break;
			}
			case 10: {
				// Unlike cases 3 and 4, this action costs 10 score at every difficulty.
				if (level.cells[index].score >= 10) 
				{
					spawnResult = level.pushCell(index);
					if (spawnResult == 1) 
					{
						level.cells[index].addScore(-10);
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
	
	private void setButtonsVisible(boolean show) {
		hudPanel.setVisible(show);
		hudButtons[0].setVisible(show);
		
		// The secondary button is left as it is while hideSecondary is set.
		if (!hideSecondary) {
			hudButtons[1].setVisible(show);
		}
		
		// The timer label is only shown from level 1 upward, matching updateTimerLabel.
		if (levelSelector.getLevel() > 0) {
			timeLabel.setVisible(show);
		}
		scoreLabel.setVisible(show);
	}
	
	private void refreshButtons() {
		setButtonsVisible(hudVisible);
	}
	
	private void cycleMode() {
		// Mode cycles 0 to 3: bit 0 sets hudVisible and bit 1 sets debugDraw.
		mode = mode + 1;
		
		if (mode > 3) {
			mode = 0;
		}
		
		switch (mode) {
			case 0: {
				hudVisible = false;
				debugDraw = false;
				break;
			}
			case 1: {
				hudVisible = true;
				debugDraw = false;
				break;
			}
			case 2: {
				hudVisible = false;
				debugDraw = true;
				break;
			}
			case 3: {
				hudVisible = true;
				debugDraw = true;
				break;
			}
			default: {
				break;
			}
		}

		flashStart[0] = System.currentTimeMillis();
		timeLabelTexts[0].setColor(1f, 1f, 1f, 1f);
		previewLevelTextures[0].setColor(1f, 1f, 1f, 1f);
		
		// The second icon is reset only when cell 1 is in play.
		if (level.cells[1].active) {
			flashStart[1] = System.currentTimeMillis();
			timeLabelTexts[1].setColor(1f, 1f, 1f, 1f);
			previewLevelTextures[1].setColor(1f, 1f, 1f, 1f);
		}
		
		refreshButtons();
		level.setDebug(debugDraw);
	}
	
    /**
     * Called once per frame; every 20th call sends a score request unless a response has reset the
     * counter.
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
            
            // A requestTime of 0 means no timeout is armed; otherwise the task is cancelled 3000
            // ms after the request.
            if (requestTime > 0) {
            	if (System.currentTimeMillis() > requestTime + 3000) {
                    backgroundTask.cancel();
                    abortedLoad = true;
                    frameCounter = 0;
                    requestTime = 0;
                }
            }
        }
        
        if (frameCounter == 20) {
        	sendScoreRequest();
            frameCounter = 0;
        }
    }
	
	/**
	 * pooledString is one shared buffer, cleared before each use.
	 */
	private void updateTimerLabel() {
		pooledString.delete(0, pooledString.length());
		pooledString.append(level.countActiveSolid());
		scoreLabel.setText(pooledString);
		
		// Level 0 shows no timer, so only the score label is updated there.
		if (levelSelector.getLevel() == 0) {
			return;
		}
		
		// Time is shown as zero-padded mm:ss: 125 s becomes 02:05; at 100 minutes or more the
		// minutes take three digits.
		elapsedSeconds = (int) ((System.currentTimeMillis() - roundStartTime) / 1000);
		minutes = (short) ((int) Math.floor(elapsedSeconds / 60));
		elapsedSeconds -= minutes * 60;
		
		pooledString.delete(0, pooledString.length());
		if (minutes < 10) {
			pooledString.append("0");
		}
		pooledString.append(minutes);
		pooledString.append(":");
		
		if (elapsedSeconds < 10) {
			pooledString.append("0");
		}
		pooledString.append(elapsedSeconds);			
		
		timeLabel.setText(pooledString);
		
		for (iconIndex = 0; iconIndex < 2; iconIndex++) {
			if (lastScores[iconIndex] != level.cells[iconIndex].score) {								
				
				// Negative scores are clamped to 0 in the cell itself, not only on screen.
				if (level.cells[iconIndex].score < 0) {
					level.cells[iconIndex].score = 0;
				}
				
				// Only a drop in score starts the red flash; every change still resets the colours
				// and the text.
				if (lastScores[iconIndex] > level.cells[iconIndex].score) {
					scoreChangeTime[iconIndex] = System.currentTimeMillis();
					flashLevel = 0;
				}
				
				lastScores[iconIndex] = level.cells[iconIndex].score;
				pooledString.delete(0, pooledString.length());
				pooledString.append(lastScores[iconIndex]);
				timeLabelTexts[iconIndex].setText(pooledString);
				timeLabelTexts[iconIndex].setColor(1f, 1f, 1f, 1f);
				previewLevelTextures[iconIndex].setColor(1f, 1f, 1f, 1f);
				flashStart[iconIndex] = System.currentTimeMillis();				
			}	
		}			
	}
	
	/**
	 * For 2000 ms after a score drop, green and blue climb from 0 to 1 every 255 ms, pulsing the
	 * label from red to white; at 300 ms the level is 45, about 0.18.
	 */
	private void updateFlash() {
		for (iconIndex = 0; iconIndex < 2; iconIndex++) {
			if (scoreChangeTime[iconIndex] > 0) {
				flashLevel = (int) (System.currentTimeMillis() - scoreChangeTime[iconIndex]);
				
				if (flashLevel > 2000) {
					scoreChangeTime[iconIndex] = 0;
					timeLabelTexts[iconIndex].setColor(1f, 1f, 1f, 1f);
					previewLevelTextures[iconIndex].setColor(1f, 1f, 1f, 1f);
					// The break ends the loop, so the other icon is not updated until the next
					// call.
					break;
				} else {
					flashLevel = flashLevel % 255;
					timeLabelTexts[iconIndex].setColor(1f, flashLevel / 255f, flashLevel / 255f, 1f);
					previewLevelTextures[iconIndex].setColor(1f, flashLevel / 255f, flashLevel / 255f, 1f);
				}
			}
		}
	}
	
	/**
	 * Walks every live contact each call; one-sided effects run when only one body carries cell
	 * data, and the two-sided rules run when both do.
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

                // Types are reset for every contact so a pair without cell data never reuses the
                // group ids from the previous contact.
                typeA = -1;
                typeB = -1;

                body0 = fixtureA.getBody();
                body1 = fixtureB.getBody();

                if (body0 != null) {
                    // Every body's user data must be a CellUserData or null, or this cast throws
                    // ClassCastException.
                    cellDataA = (CellUserData) body0.getUserData();
                }
                if (body1 != null) {
                    cellDataB = (CellUserData) body1.getUserData();
                }

                if (cellDataA != null) {
                    if (cellDataA.falling) {
                        cellDataA.grounded = true;
                    }

                    if (!cellDataA.flipped) {
                        // A 400 ms cooldown per cell: with hitTime at 1000, a contact at 1300 is
                        // ignored and one at 1401 marks the hit again.
                        if (Globals.hittable[cellDataA.groupId] && currentTime > cellDataA.hitTime + 400) {
                            cellDataA.hit = true;
                            cellDataA.hitTime = currentTime;
                            body0.setUserData(cellDataA);
                        }
                    }
                } else if (cellDataB != null) {
                    if (cellDataB.falling) {
                    	cellDataB.grounded = true;
                    }

                    if (aFilter == 4 && Globals.hittable[cellDataB.groupId] && currentTime > cellDataB.hitTime + 400) {
                    	cellDataB.active = true;
                    	cellDataB.solid = true;	
                    	cellDataB.hitTime = currentTime;	
                        body1.setUserData(cellDataB);
                    }
                }
                    
                // This block does not depend on the A block above, so when both sides are cells
                // each one gets its own hit check.
                if (cellDataB != null) {
                    if (cellDataB.falling) {
                    	cellDataB.grounded = true;
                    }

                    if (!cellDataB.flipped) {
                        if (Globals.hittable[cellDataB.groupId] && currentTime > cellDataB.hitTime + 400) {
                            cellDataB.hit = true;
                            cellDataB.hitTime = currentTime;		
                            body1.setUserData(cellDataB);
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
                        body0.setUserData(cellDataA);
                    }
                }

                if (cellDataA != null && cellDataB != null) {
                    // A group id of -1 skips only the two-sided rules below; the one-sided hit
                    // marking above has already run for this pair.
                    if (cellDataA.groupId == -1 || cellDataB.groupId == -1) {
                        continue;
                    }
                    
                    typeA = cellDataA.groupId;
                    typeB = cellDataB.groupId;                    
                    
                    // Both creation times are read before the bouncer rules below overwrite
                    // createdTime, so every 240 ms gate in this contact compares against the
                    // start-of-contact value.
                    lastImpactTime = cellDataA.createdTime;
                    contactKindB = Globals.contactKind[typeB];
                    contactKindA = Globals.contactKind[typeA];
                    
                    // A flipped cell counts as contact kind 2 whatever its group, which makes a
                    // growing partner grow below.
                    if (cellDataA.flipped) {
                        contactKindA = 2.0F;
                    }                        
                    
                    if (cellDataB.flipped) {
                        contactKindB = 2.0F;
                    }
                    
                    // Group 0 on one side only marks the other cell visible; the whole else branch
                    // with the remaining rules is then skipped.
                    if (typeA == 0 && !cellDataB.flipped) {
                        cellDataB.visible = true;
                        body1.setUserData(cellDataB);
                    } else if (typeB == 0 && !cellDataA.flipped) {
                    	cellDataA.visible = true;
                        body0.setUserData(cellDataA);
                    } else {
                        if (cellDataB.flipped) {
                        	if (!cellDataA.falling) {
                        		cellDataA.lastHitSource = cellDataB.frameIndex;
                        	}
                        	
                        	if (Globals.hittable[typeA] && typeA != 94) {
                        		cellDataA.active = true;
                        		
                        		if (!Globals.anchored[typeA]) {
                        			pushVector = body1.getLinearVelocity();
                        			
                        			// The components are compared signed, so only speed above 6
                        			// toward positive x or y plays the push sound.
                        			if (pushVector.y > 6 || pushVector.x > 6) {
                        				// frameIndex is used as an index into level.cells, so it
                        				// must be a valid cell index.
                        				if (level.cells[cellDataA.frameIndex].attachCount == 0) {
                                			audio.playSound((byte) 7);
                        				}
                        			}                        			
                        		}
                        	}

                        }

                        if (!cellDataA.jumping) {
                            if (Globals.grows[typeA] && contactKindB == 2.0F) {
                            	// Growth adds 0.00021 per contact per call: 1000 calls add 0.21,
                            	// capped at the group's maxRotation.
                            	cellDataA.rotation += 0.00021f;

                            	if (cellDataA.rotation > Globals.maxRotation[typeA]) {
                            		cellDataA.rotation = Globals.maxRotation[typeA];
                            	}
                            }

                            if (contactKindB == 3.0F) {
                                // A kind-3 partner kills this cell unless this cell was the
                                // partner's last hit source.
                                if (cellDataB.lastHitSource != cellDataA.frameIndex) {
                                	cellDataA.dying = true;
                                	cellDataB.grounded = true;
                                } else {
                                	cellDataB.grounded = false;
                                }
                            }
                        }

                        cellDataA.solid = true;
                        body0.setUserData(cellDataA);
                        body1.setUserData(cellDataB);
                        
                        contactTimeB = cellDataB.createdTime;

                        if (cellDataA.flipped) {
                        	if (!cellDataB.falling) {
                        		cellDataB.lastHitSource = cellDataA.frameIndex;
                        	}
                        	
                        	if (Globals.hittable[typeB] && typeB != 94) {
                        		cellDataB.active = true;
                        		
                        		if (!Globals.anchored[typeB]) {
                        			pushVector = body0.getLinearVelocity();
                            			
                        			if (pushVector.y > 6 || pushVector.x > 6) {
                        				if (level.cells[cellDataB.frameIndex].attachCount == 0) {
                                			audio.playSound((byte) 7);
                        				}
                        			}
                        		}
                        	}
                        }
                        	
                        if (typeA == 1 && typeB == 1) {
                            cellDataB.collected = true;
                        } 

                        cellDataB.solid = true;

                        if (!cellDataB.jumping) {                        	
                            if (Globals.grows[typeB] && contactKindA == 2.0F) {
                            	cellDataB.rotation += 0.00021f;
                            	
                            	if (cellDataB.rotation > Globals.maxRotation[typeB]) {
                            		cellDataB.rotation = Globals.maxRotation[typeB];
                            	}
                            }

                            if (contactKindA == 3.0F) {
                                if (cellDataA.lastHitSource != cellDataB.frameIndex) {
                                	cellDataB.dying = true;
                                	cellDataA.grounded = true;
                                } else {
                                	cellDataB.grounded = false;
                                }
                            }
                        }
                            
                        body0.setUserData(cellDataA);
                        body1.setUserData(cellDataB);
                        
                        // types 10 and 94 make the other cell bounce
                        if ((typeA == 10 || typeA == 94) && currentTime > contactTimeB + 240 || 
                        	(typeB == 10 || typeB == 94) && currentTime > lastImpactTime + 240) {
                        	
                            // If A is not type 10 or 94 then B is, so A bounces; otherwise B
                            // bounces, including when both are bouncer types.
                            if (typeA != 10 && typeA != 94) {
                                if ((typeB == 10 || typeB == 94) && (!Globals.anchored[typeA] || Globals.hittable[typeA])) {
                                	cellDataA.bouncing = true;
                                	cellDataA.lastHitSource = cellDataB.frameIndex;
                                	body0.setUserData(cellDataA);
                                }
                            } else if (!Globals.anchored[typeB] || Globals.hittable[typeB]) {
                            	cellDataB.bouncing = true;
                            	cellDataB.lastHitSource = cellDataA.frameIndex;
                            	body1.setUserData(cellDataB);
                            }
                        }
                        
                        // bouncers
                        if ((typeA == 47 && currentTime > contactTimeB + 240 ||
                        	typeB == 47 && currentTime > lastImpactTime + 240)) {
                            // Type 47 is tested on A first, so when both cells are type 47, A
                            // launches B.
                            if (typeA == 47) {
                                // Box2D angles are in radians; type 47 launches only while tilted
                                // above -0.45, type 48 only while below 0.45.
                                if (body0.getAngle() > -0.45F) {
                                	cellDataB.bouncing = true;
                                	cellDataB.lastHitSource = cellDataA.frameIndex;
                                	// Resetting createdTime restarts the 240 ms window, so the
                                	// launched cell is not relaunched at once.
                                	cellDataB.createdTime = currentTime;
                                	body1.setUserData(cellDataB);
                                }
                            } else if (typeB == 47) {
                                if (body1.getAngle() > -0.45F) {
                                	cellDataA.bouncing = true;
                                	cellDataA.lastHitSource = cellDataB.frameIndex;
                                	cellDataA.createdTime = currentTime;
                                	body0.setUserData(cellDataA);
                                }                            	
                            }
                        }

                        if ((typeA == 48 && currentTime > contactTimeB + 240 ||
                           	typeB == 48 && currentTime > lastImpactTime + 240)) {
                        	
                            if (typeA == 48) {
                                if (body0.getAngle() < 0.45F) {
                                	cellDataB.bouncing = true;
                                	cellDataB.lastHitSource = cellDataA.frameIndex;
                                	cellDataB.createdTime = currentTime;
                                	body1.setUserData(cellDataB);
                                }
                            } else if (typeB == 48) {
                                if (body1.getAngle() < 0.45F) {
                                	cellDataA.bouncing = true;
                                	cellDataA.lastHitSource = cellDataB.frameIndex;
                                	cellDataA.createdTime = currentTime;
                                	body0.setUserData(cellDataA);
                                }                            
                            }
                        }
                        
                    }
                }
            }
        }
    }
	
    public final void postResults(Array array) {
        // Nothing is posted while hideSecondary is set; otherwise the save runs later on the
        // render thread.
        if (hideSecondary) {
            return;
        }
        
        Gdx.app.postRunnable(new SaveTaskRunnable(this, array));
    }
}
