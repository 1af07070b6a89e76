/*
 * A scrolling menu built on a libGDX scene2d Stage: each entry of the scripts array is parsed by
 * LevelObject into rows, drawn as a tinted panel, one Label per row and a highlight cursor image.
 * The constructor derives all spacing from the view size, then resetBounds builds the Stage and
 * loads script 0. handleKeys is the per-frame entry point: it reads keys, builds the row actors
 * once whenever layoutBuilt is false, otherwise refreshes alpha through fadeIn, and always ends in
 * updateAnimation. A selection from selectRow starts a fade-out through endTransition, and when it
 * reaches zero updateAnimation turns the row's target id into a script index and loads it, or sets
 * finished. Many methods share the loopIndex field as their loop counter.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public final class MenuScreen {
	// Each menu: a layout header, then comma-separated entries of the form id:<type><target>.<label>
	public String[] scripts = {"Y,1,7,C,C,2,70,100/001:>020.{font1}Play Game!,002:>010.Options,003:>060.Gamepad Cfg,004:>090.Leaderboards,005:>080.About Us,006:>070.Help,007:X002.Quit Game",
			"Y,1,7,C,C,2,99,100/010:P010.{font1}Music: ON,011:P011.Sound Effects: ON,012:P012.Difficulty: Easy,013:P013.Status Bar: ON,014:P014.Screen Joystick: ON,015:P015.1st Joystick: P2,016:>001.         [Return]",
			"Y,4,6,C,C,2,99,88/020:P020.{font1}Mushroom Cafe,021:P021.Next Level,022:P022.Prev Level,023:P020.Play Game!,024:P026.,025:>001.        [Return]",
			"Y,5,7,C,C,2,99,100/040:P040.{font1}Executive Producer &,041:P040.Programmer,042:P040.    Alex,043:P040.Graphics,044:P040.    Quiet Heron,045:P040.    Sam Morgan,046:>080.         [Return],047:P040. ,048:P040. ,049:>001.            ,050:P040.            ,051:>080.            ",
			"Y,6,6,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.         (Player 1),062:P060.   ,063:P060.Press ACTION btn 3X,064:P060. ,065:P061.         [Return]",
			"Y,1,5,C,C,2,80,78/070:P070.{font1}Tutorial Level,071:>120.Game Overview,072:P022.,073:P020.,074:>001.       [Return],075:P075.",
			"Y,4,4,C,C,2,80,64/080:>040.{font1}Game Credits,081:P081.MRB Website,082:P022.,083:>001.       [Return],084:P084.,085:P085.",
			"Y,4,5,C,C,2,90,76/090:P090.{font1}Rename Player 1,091:P091.Rename Player 2,092:P092.View High Scores,093:P093.Personal Scores,094:>001.       [Return],095:P095.",
			"Y,1,4,C,C,2,90,64/100:>060.{font1}Config MOGA Btns,101:>110.View MOGA Defaults,102:P102.,103:>001.        [Return]",
			"Y,5,7,C,C,2,90,92/110:P110.{font1}A - Perform Action,111:P111.B - Cancel or Cycle,112:P112.X - Toggle Status Bar,113:P113.Y - Pause,114:P114.Start - Pause,115:>001.       [Return]",
			"Y,6,7,C,C,2,99,100/120:P120.There are 4 buttons,121:P121.ACTION- Do Action,122:P122.CANCEL- Cycle next,123:P123.AUX- Hide Overlay,124:P124.PAUSE- Pause Game,125:P125.,126:>070.       [Return]"};
	/**
	 * Cursor tint, yellowish (1, 1, 0.7) by default and white on views narrower than 720.
	 */
	private float highlightR;
   private float highlightG;
   private float highlightB;
   /**
    * Label text color, black by default and white on views narrower than 720.
    */
   private float labelR;
   private float labelG;
   private float labelB;
	/**
	 * Amount subtracted from the panel width to get the cursor width.
	 */
	private int widthInset;
	private FontManager styleSource;
	private SoundPlayer soundPlayer;
	private SkinNinePatch panelPatch;
	private SkinNinePatch cursorPatch;
	public Stage stage;
	private Image panelImage;
	private Image subCursor;
	public Image offerOverlay;
	/**
	 * Zero means every row is shown; a positive value is the last visible row index, so
	 * visibleRows becomes this plus one.
	 */
	private int maxVisibleRows;
	private TextureAtlas atlas;
	private SpriteBatch spriteBatch;
	/**
	 * Room for 15 rows, which is the largest menu the arrays here can hold.
	 */
	private Label[] rowLabels;
	/**
	 * One style per font tier 0 to 2, indexed by the row's tier from the script.
	 */
	private Label.LabelStyle[] rowStyles;
	/**
	 * Option ids of the loaded script in row order, refilled by layoutRows and searched by
	 * containsId and indexOfId.
	 */
	private int[] rowIds;
	/**
	 * Counts forward selections only; back selections through movePrev are not counted.
	 */
	public int moveCount;
	/**
	 * Fraction of the view height that the cursor slides per frame, converted to pixels in
	 * scrollSpeed.
	 */
	public float scrollRate;
	private int scrollStep;
	private int maxRow;
	private String currentScript;
	private float uiScale;
	private short resolvedIndex;
	/**
	 * Start of the 150 ms window in which selectRow ignores further calls.
	 */
	private long lastInputTime;
	private long currentTime;
	/**
	 * Time at which the offer overlay was last shown.
	 */
	long fadeStartTime;
	public boolean upRequested;
	public boolean downRequested;
	private short screenWidth;
	private short screenHeight;
	float[] rowHeights;
	private boolean hidden;
	/**
	 * Shared loop counter; containsId and indexOfId overwrite it, so they must not be called from
	 * inside another loop that uses it.
	 */
	private int loopIndex;
	private short offsetY;
	private boolean layoutBuilt;
	/**
	 * -1 idle, 2 fading in, 3 fading out; selections are accepted only at -1.
	 */
	private byte animState;
	short boundsX;
	short boundsY;
	short boundsRight;
	short boundsTop;
	/**
	 * Timestamp used to space Enter, Escape and Back handling by 240 ms and 350 ms.
	 */
	private long lastMoveTime;
	/**
	 * False until the first fade-in finishes; that first fade also retunes fadeStep.
	 */
	private boolean introDone;
	private float fadeStep;
	private long introStartTime;
	private long introElapsed;
	/**
	 * Set when an exit option completes or when a target id matches no script.
	 */
	public boolean finished;
	/**
	 * These four flags mirror the row's type letter: V value, P print, X exit, > navigation.
	 */
	public boolean isValueOption;
	public boolean isExitOption;
	public boolean isPrintOption;
	public boolean isNavOption;
	/**
	 * Menu id the selected row points to; zero or less means nothing is loaded after the fade-out.
	 */
	public int targetIndex;
	public int optionId;
	private int screenX;
	private int screenY;
	private int viewWidth;
	int viewHeight;
	public boolean transitionDone;
	public Image clickArea;
	private short areaLeft;
	private short areaBottom;
	private short areaRight;
	private short areaTop;
	short clickOffsetY;
	short clickedRow;
	private short panelColorR;
	private short panelColorG;
	private short panelColorB;
	public short selectedIndex;
	/**
	 * Holds the selected row and, after a target id resolves, the script index that loadScript
	 * receives.
	 */
	public int currentRow;
	public int loopRow;
	public int displayedRow;
	public int cursorRow;
	/**
	 * Signed pixel offset of the cursor slide, positive after moving up and negative after moving
	 * down, brought back to zero by updateAnimation.
	 */
	public int scrollOffset;
	public LevelObject script;
	private boolean subCursorHidden;
	private int marginX;
	int marginY;
	private float marginFactorX;
	private float rowHeightFactor;
	private int highlightInset;
	int rowSpacing;
	private int labelPadding;
	private int widthUnit;
	private int cursorDropY;
	private int scrollSpeed;
	private int topMargin;
	private int bottomMargin;
	private int shadowOffset;
	private int layoutMode;
	private boolean inputLocked;
	private int scriptIndex;
	private boolean animating;
	private float scaleFactor;
	private float cursorX;
	private float cursorY;
	private float cursorHeight;
	private int visibleRows;
	private BitmapFont.TextBounds[] rowBounds;
	private float[] rowLabelY;
	private float cursorLabelY;
	private float fadeDelta;
	private long startTime;
	/**
	 * Panel alpha between 0 and 0.95; labels and cursor use this value plus 0.2, so they never
	 * start fully transparent.
	 */
	private float fadeProgress;
	float menuOffsetX;
	float menuOffsetY;
	float rightEdge;
	float topEdge;
	float titleY;
	private float buttonWidth;
	private float buttonHeight;
	private float unitWidth;
	private float unitHeight;
	/**
	 * When false, layoutRows ties cursor visibility to whether the script is enabled.
	 */
	private boolean canScroll;
	private boolean lockScroll;
	public boolean showTitle;
	public boolean showOffer;
	public boolean showSubtitle;
	private Logger logger;
   private boolean scaledFont;
   
   
   /**
    * Sets a slower fade: reaching 0.95 takes 50 steps of 0.019125 instead of 23 steps of 0.0425.
    * If it is called before the first fade-in finishes, the intro timing in updateAnimation
    * overwrites it.
    */
   public final void setFadeStepSlow(){
     fadeStep = 0.019125f;
   }

   /**
    * Derives every margin and spacing from the view size, picks colors and panel region by width,
    * builds both nine-patches, then calls resetBounds, which creates the stage and loads script 0.
    */
   public MenuScreen(TextureAtlas atlas, int viewWidth, int viewHeight, String panelRegion, int panelBorder, String cursorRegion, int panelR, int panelG, int panelB) {
     this.logger = new Logger();
     this.fadeStep = 0.0425f;
     this.introDone = false;
     this.introStartTime = 0;
     
     // Per-row arrays are sized 15 and per-tier arrays 3, matching rowLabels and rowStyles.
     this.rowIds = new int[15];
     this.rowStyles = new Label.LabelStyle[3];
     this.rowHeights = new float[3];
     this.rowBounds = new BitmapFont.TextBounds[15];
     this.rowLabelY = new float[15];
     this.hidden = false;
     this.moveCount = 0;
     this.scrollRate = 0.0066f;
     this.scaledFont = false;  
     this.screenX = 0;
     this.screenY = 0;
     
     this.viewWidth = viewWidth;
     this.viewHeight = viewHeight;
     this.maxVisibleRows = 0;
     this.selectedIndex = -1;
     this.targetIndex = -1;
     
     this.lastMoveTime = 0;
     this.resolvedIndex = 0;
     this.subCursorHidden = true;
     this.showTitle = false;
     this.showSubtitle = false;
     this.showOffer = false;
     this.layoutMode = 1;
     this.scriptIndex = 0;
     this.animating = false;
     this.canScroll = true;
     this.lockScroll = false;
     this.scaleFactor = 1.0f;
     this.highlightR = 1.0f;
     this.highlightG = 1.0f;
     this.highlightB = 0.7f;
     this.labelR = 0.0f;
     this.labelG = 0.0f;
     this.labelB = 0.0f;     
     // Views narrower than 570 shrink the scaled spacings below by a factor of 0.8.
     if(viewWidth < 570) this.scaleFactor = 0.8f; 
     this.rowHeightFactor = 0.061f; 
     if(this.scaledFont) this.scrollRate = (float) (this.scrollRate * 1.3);
     this.currentRow = 0;

     // marginFactorX is reused: first as the width fraction for marginX, then as the height
     // fraction for marginY.
     this.marginFactorX = 0.0933f;
     if(viewWidth < 720) {
         this.marginFactorX = 0.03f;
         this.rowHeightFactor = 0.03f; 
     }
     
     // With a 1280×720 view, marginX = ceil(0.0933 × 1280) = 120 and marginY = ceil(0.0867 × 720)
     // = 63.
     this.marginX = (int) Math.ceil(this.marginFactorX * this.viewWidth);
     this.marginFactorX = 0.0867f;
     if(viewWidth < 720) this.marginFactorX = 0.0333f;
     this.marginY = (int) Math.ceil(this.marginFactorX * this.viewHeight);
     // At a height of 720, ceil(0.061 × 720) = 44 pixels.
     this.highlightInset = (int) Math.ceil(this.rowHeightFactor * this.viewHeight);
     // At a height of 720 and scale 1, round(0.02833 × 720) = 20 pixels between rows.
     this.rowSpacing = Math.round(0.02833f * this.viewHeight * this.scaleFactor);
     this.labelPadding = Math.round(0.0166f * this.viewHeight * this.scaleFactor);
     this.widthUnit = Math.round(0.03333f * this.viewHeight * this.scaleFactor); 
     this.cursorDropY = Math.round(0.025f * this.viewHeight * this.scaleFactor);
     // At a height of 720, ceil(0.0066 × 720) = 5 pixels per frame, so a 45-pixel step slides in 9
     // frames.
     this.scrollSpeed = (int) Math.ceil(this.scrollRate * this.viewHeight); 
     this.bottomMargin = (int) Math.ceil(0.025f * this.viewHeight);      
     this.topMargin = (int) Math.ceil(0.02f * this.viewHeight);           
     this.shadowOffset = (int) Math.ceil(0.0085f * this.viewHeight);      
     // At a height of 720, widthUnit is round(0.03333 × 720) = 24, so the cursor is 72 pixels
     // narrower than the panel.
     this.widthInset = this.widthUnit * 3;
     
     // Below 720 pixels wide, the panel uses the cursor region at size 32, and both the highlight
     // and the label text turn white.
     if(viewWidth < 720) {
       panelRegion = cursorRegion;
         panelBorder = 32;
         this.highlightR = 1.0f;
         this.highlightG = 1.0f;
         this.highlightB = 1.0f;
         this.labelR = 1.0f;
         this.labelG = 1.0f;
         this.labelB = 1.0f;
         // On narrow views the cursor loses only one width unit.
         this.widthInset = this.widthUnit;   
     }
     
     this.panelColorR = (short) panelR;
     this.panelColorG = (short) panelG;
     this.panelColorB = (short) panelB;
     this.atlas = atlas;
     this.panelPatch = new SkinNinePatch(this.atlas, panelRegion, panelBorder);
     // Panel channels arrive as 0–255 and are scaled to 0–1; the actor alpha set later from
     // fadeProgress controls how visible it is.
     this.panelPatch.setColor(new Color(this.panelColorR/255f, this.panelColorG/255f, this.panelColorB/255f, 1f));
     this.cursorPatch = new SkinNinePatch(this.atlas, cursorRegion, 32);
     // The cursor patch is tinted with the highlight color at 0.7 alpha.
     this.cursorPatch.setColor(new Color(this.highlightR, this.highlightG, this.highlightB, 0.7f));
     this.currentScript = new String();
     this.startTime = System.currentTimeMillis();
     resetBounds();       
   }

	/**
	 * Tears down any previous stage and click area, recomputes the 512-unit grid metrics, rebuilds
	 * the panel, cursor, click area and offer overlay, clears the state, and loads the script at
	 * currentRow.
	 */
	private void resetBounds() {
		if (this.stage != null) {
			this.stage.getActors().removeIndex(0);
			this.stage.getActors().removeIndex(1);
			this.stage.dispose();
		}
		if (this.clickArea != null) {
			this.clickArea.clear();
			this.clickArea = null;
		}
		if (this.panelImage != null) {
			this.panelImage = null;
		}
		System.gc();
		this.areaLeft = (short) this.screenX;
		this.areaBottom = (short) this.screenY;
		this.areaRight = (short) this.viewWidth;
		this.areaTop = (short) this.viewHeight;
		// The view is split into a 512 × 512 grid; at 1280×720, unitWidth is 2.5 and unitHeight
		// 1.40625.
		this.unitHeight = this.viewHeight / 512.0f;
		this.unitWidth = this.viewWidth / 512.0f;
		this.menuOffsetX = this.viewWidth * 0.1875f;
		this.menuOffsetY = this.viewHeight * 0.28125f;
		// At 1280×720, buttonWidth = round(78 × 2.5) = 195 and buttonHeight = round(100 × 1.40625)
		// = 141.
		this.buttonWidth = Math.round(78.0f * this.unitWidth);
		this.buttonHeight = Math.round(100.0f * this.unitHeight);
		this.rightEdge = this.viewWidth - (this.buttonWidth + 2.0f);
		this.topEdge = this.viewHeight - (this.buttonHeight + 2.0f);
		// At 1280×720 this gives 720 − (155.1 + 70.5) = 494.4.
		this.titleY = this.viewHeight - (this.buttonHeight * 1.1f + this.buttonHeight / 2.0f);
		if (this.viewWidth < 720) {
			this.cursorPatch = new SkinNinePatch(this.atlas);
		}
		this.panelImage = new Image(this.panelPatch);
		this.subCursor = new Image(this.cursorPatch);
		this.subCursor.setVisible(false);
		this.rowLabels = new Label[15];
		// The stage uses an ExtendViewport at the view size and draws with the shared sprite
		// batch.
		this.stage = new Stage(new ExtendViewport(this.viewWidth, this.viewHeight), this.spriteBatch);
		this.stage.addActor(this.panelImage);
		this.panelImage.setVisible(false);
		// A blank image over the whole view area receives taps through PanelClickListener.
		this.clickArea = new Image(this.atlas.findRegion("blank"));
		this.clickArea.setBounds(this.areaLeft, this.areaBottom, this.areaRight - this.areaLeft, this.areaTop - this.areaBottom);
		this.clickArea.addListener(new PanelClickListener(this));
		AtlasRegion offerRegion = this.atlas.findRegion("offer");
		// Linear filtering keeps the offer art smooth when it is stretched to the full view.
		offerRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.offerOverlay = new Image(offerRegion);
		this.offerOverlay.setBounds(0.0f, 0.0f, this.viewWidth, this.viewHeight);
		this.offerOverlay.setVisible(false);
		resetState();
		// Labels and the click area are added later by handleKeys and so draw above the overlay,
		// which is why setOfferShown hides them while it is shown.
		this.stage.addActor(this.offerOverlay);
		this.offerOverlay.addListener(new TouchDelayListener(this));
		loadScript((byte) this.currentRow);
	}

	/**
	 * Must run before the first handleKeys, because building rows reads styleSource, rowStyles and
	 * rowHeights. It makes one label style per tier with no font color and caches each tier's cap
	 * height.
	 */
	public final void setStyleSource(FontManager fontHolder) {
		this.styleSource = fontHolder;
		loopRow = 0;
		while (this.loopRow < 3) {
			this.rowStyles[this.loopRow] = new Label.LabelStyle(
					this.styleSource.getFont(this.loopRow), null);
			this.loopRow++;
		}
		loopIndex = 0;
		while (loopIndex < 3) {
			this.rowHeights[loopIndex] = this.styleSource.getCapHeight(loopIndex);
			loopIndex++;
		}
	}

	public final void setSoundPlayer(SoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	/**
	 * Showing the overlay hides the labels, cursor and click area, so taps reach only the overlay.
	 * Hiding it restores them, with the cursor shown only if it is not flagged hidden.
	 */
	public final void setOfferShown(boolean shown) {
		if (shown) {
			hideAll();
			this.offerOverlay.setVisible(true);
			this.fadeStartTime = System.currentTimeMillis();
		} else {
			this.offerOverlay.setVisible(false);
			showAll();
		}
	}

	public final void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public final void setLockScroll(boolean lockScroll) {
		this.lockScroll = lockScroll;
	}

	/**
	 * Forward selection: plays sound 0 and counts the move.
	 */
	public final void moveNext() {
		this.moveCount++;
		soundPlayer.playSoundFast((byte) 0);
	}

	/**
	 * Back selection: plays sound 1 and does not count.
	 */
	public final void movePrev() {
		soundPlayer.playSoundFast((byte) 1);
	}

	/**
	 * A disabled script always forces the cursor hidden. Otherwise only a real change matters: it
	 * marks the layout stale so the next handleKeys rebuilds the rows and re-adds the cursor.
	 */
	public final void setSubCursorHidden(boolean hidden) {
		if (!this.script.enabled) {
			this.subCursorHidden = true;
			this.subCursor.setVisible(false);
		} else if (this.subCursorHidden != hidden) {
			this.subCursorHidden = hidden;
			this.layoutBuilt = false;
			if (this.subCursorHidden) {
				this.subCursor.setVisible(false);
			} else {
				this.subCursor.setVisible(true);
			}
		}
	}

	/**
	 * Starts the 150 ms window, so a selectRow call that follows within it is ignored.
	 */
	public final void markInput() {
		this.currentTime = System.currentTimeMillis();
		this.lastInputTime = this.currentTime;
	}

	/**
	 * Ignores calls within 150 ms of the last input; with lastInputTime 1000, a call at 1100 is
	 * dropped and one at 1150 proceeds. The row's target, id and type flags are copied into the
	 * public fields, and any option other than print plays a sound and starts the fade-out.
	 */
	public final void selectRow(int row) {
		this.currentTime = System.currentTimeMillis();
		if (this.currentTime < this.lastInputTime + 150L) {
			return;
		}
		this.currentRow = row;
		this.lastInputTime = this.currentTime;
		// On a disabled script every row acts as a print option, so no transition is started
		// below.
		if (!this.script.enabled) {
			this.isExitOption = false;
			this.isPrintOption = true;
			this.isNavOption = false;
			this.isValueOption = false;
			this.targetIndex = this.script.targets[this.currentRow];
			this.optionId = this.script.optionIds[this.currentRow];
		}
		if (this.script.enabled) {
			// Rows whose type is '_' are inactive; both row indices are reset to -1 and nothing
			// else changes.
			if (!this.script.active[this.currentRow]) {
				this.logger.logFormat("menu.vClick - Option not clickable; exiting.");
				this.currentRow = -1;
				this.selectedIndex = -1;
				return;
			}
			this.targetIndex = this.script.targets[this.currentRow];
			this.optionId = this.script.optionIds[this.currentRow];
			this.isValueOption = this.script.flagVertical[this.currentRow];
			this.isPrintOption = this.script.flagPlatform[this.currentRow];
			this.isExitOption = this.script.flagCross[this.currentRow];
			this.isNavOption = this.script.flagArrow[this.currentRow];
		}
		if (!this.isPrintOption) {
			// The last row is treated as the back entry.
			if (row == this.script.getCount() - 1) {
				movePrev();
			} else {
				moveNext();
			}
			this.transitionDone = false;
			// The fade-out starts only if fade-in has already reached 0.95; otherwise the
			// selection sets the flags but no transition runs.
			endTransition();
		}
	}

	/**
	 * Clears per-menu flags, bounds, cursor position and scroll so a newly loaded script starts
	 * idle and unbuilt.
	 */
	private void resetState() {
		this.layoutBuilt = false;
		this.transitionDone = false;
		this.animState = -1;
		this.finished = false;
		this.isNavOption = false;
		this.isValueOption = false;
		this.isPrintOption = false;
		this.boundsX = 0;
		this.boundsY = 0;
		this.boundsRight = 0;
		this.boundsTop = 0;
		this.cursorRow = 0;
		this.displayedRow = 0;
		this.maxVisibleRows = 0;
		this.scrollOffset = 0;
		this.inputLocked = false;
		this.animating = false;
	}

	/**
	 * Replaces only the label text of entry id; for example, id 12 becomes the key "012:". The
	 * first script containing the key is edited, and the entry's five-character "Tnnn." prefix is
	 * kept. Everything up to the next comma is replaced, including any "{font1}" marker, and a
	 * label at the end of the script takes the rest of the string. A name containing a comma
	 * splits into a new entry on the next parse.
	 */
	public final void setOptionLabel(int id, String name) {
		String keyStr = String.valueOf(id);
		while (keyStr.length() < 3) {
			keyStr = "0" + keyStr;
		}
		keyStr = keyStr + ":";
		int scriptIndex = -1;
		int markerPos = 0;
		for (int i = 0; i < this.scripts.length; i++) {
			markerPos = this.scripts[i].indexOf(keyStr);
			if (markerPos != -1) {
				scriptIndex = i;
				break;
			}
		}
		if (scriptIndex == -1) {
			return;
		}
		if (markerPos == -1) {
			return;
		}
		String head = this.scripts[scriptIndex].substring(0, markerPos);
		// Assumes a one-letter type and a three-digit target, as in "P010.".
		String tail = this.scripts[scriptIndex].substring(markerPos + 4,
				markerPos + 9);
		int tailPos = this.scripts[scriptIndex].indexOf(",", markerPos);
		String tailPart;
		if (tailPos == -1) {
			tailPart = "";
		} else {
			tailPart = this.scripts[scriptIndex].substring(tailPos);
		}
		this.scripts[scriptIndex] = head + keyStr + tail + name + tailPart;
		// Only the loaded script's row text changes; the on-screen label keeps its old text until
		// the layout is rebuilt.
		if (containsId(id)) {
			int rowIndex = indexOfId(id);
			this.script.entries[rowIndex] = name;
		}
	}

	/**
	 * typeCode is the type letter followed by the target digits, for example "P010", giving
	 * "010:P010.name". Unlike setOptionLabel, it changes nothing when the entry is the last one in
	 * its script, because no comma follows it.
	 */
	public final void setOptionLabelAndType(int id, String name, String typeCode) {
		String keyStr = String.valueOf(id);
		while (keyStr.length() < 3) {
			keyStr = "0" + keyStr;
		}
		keyStr = keyStr + ":";
		int scriptIndex = -1;
		int markerPos = 0;
		for (int i = 0; i < this.scripts.length; i++) {
			markerPos = this.scripts[i].indexOf(keyStr);
			if (markerPos != -1) {
				scriptIndex = i;
				break;
			}
		}
		if (scriptIndex == -1) {
			return;
		}
		String head = this.scripts[scriptIndex].substring(0, markerPos);
		int tailPos = this.scripts[scriptIndex].indexOf(",", markerPos);
		if (tailPos == -1) {
			return;
		}
		String tail;
		tail = this.scripts[scriptIndex].substring(tailPos);
		this.scripts[scriptIndex] = head + keyStr + typeCode + "." + name + tail;
		if (containsId(id)) {
			int rowIndex = indexOfId(id);
			this.script.entries[rowIndex] = name;
			// The first letter sets the row's flags the same way the type letter is read in
			// selectRow, and '_' makes the row inactive.
			this.script.token = typeCode.substring(0, 1);
			this.script.flagCross[rowIndex] = this.script.token.equals("X");
			this.script.flagArrow[rowIndex] = this.script.token.equals(">");
			this.script.flagVertical[rowIndex] = this.script.token.equals("V");
			this.script.flagPlatform[rowIndex] = this.script.token.equals("P");
			this.script.active[rowIndex] = !this.script.token.equals("_");
			this.script.token = typeCode.substring(1);
			// Integer.parseInt throws NumberFormatException if anything after the first letter is
			// not a number.
			this.script.parsedValue = Integer.parseInt(this.script.token);
			this.script.targets[rowIndex] = this.script.parsedValue;
		}
	}

	/**
	 * Finds which script holds menu id id; for example, 20 becomes "020:", which is in script 2.
	 * Returns -1 if no script contains it.
	 */
	private short findScriptIndex(short id) {
		String keyStr = String.valueOf(id);
		while (keyStr.length() < 3) {
			keyStr = "0" + keyStr;
		}
		keyStr = keyStr + ":";
		short result = -1;
		for (short i = 0; i < this.scripts.length; i++) {
			if (this.scripts[i].indexOf(keyStr) != -1) {
				result = i;
				break;
			}
		}
		return result;
	}


	/**
	 * Starts the fade-out handled in updateAnimation; a request that arrives before fade-in
	 * reaches 0.95 is dropped, not queued.
	 */
	public final void endTransition() {
		if (this.fadeProgress >= 0.95f) {
			this.animState = 3;
		}
	}

	/**
	 * Parses the script, lays out its rows, and starts a fade-in from zero with the row actors
	 * marked for rebuild. Only loads before the first fade finishes record the intro start time.
	 */
	private void loadScript(byte scriptIndex) {
		this.scriptIndex = scriptIndex;
		this.currentScript = this.scripts[this.scriptIndex];
		this.script = new LevelObject(this.currentScript);
		layoutRows();
		this.fadeProgress = 0;
		this.layoutBuilt = false;
		this.animState = 2;
		if (!this.introDone) {
			this.introStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * Replaces the text at index but reparses the script at scriptIndex, so the change shows only
	 * if index is the loaded script.
	 */
	public final void setScriptText(int index, String text) {
		this.scripts[index] = text;
		reloadScript();
	}

	/**
	 * Reparses without restarting the fade or marking the layout stale; the labels keep their old
	 * text until invalidateLayout is called.
	 */
	public final void reloadScript() {
		this.currentScript = this.scripts[this.scriptIndex];
		this.script = new LevelObject(this.currentScript);
		layoutRows();
	}

	public final void setUiScale(float scale) {
		this.uiScale = scale;
	}

	public final void setSpriteBatch(SpriteBatch spriteBatch) {
		this.spriteBatch = spriteBatch;
	}

	/**
	 * Only the first getCount() slots are checked, so ids left over from a longer menu are
	 * ignored.
	 */
	public final boolean containsId(int id) {
		for (loopIndex = 0; loopIndex < this.script.getCount(); loopIndex++) {
			if (this.rowIds[loopIndex] == id) {
				return true;
			}
		}
		return false;
	}

	private int indexOfId(int id) {
		for (loopIndex = 0; loopIndex < this.script.getCount(); loopIndex++) {
			if (this.rowIds[loopIndex] == id) {
				return loopIndex;
			}
		}
		return -1;
	}

	/**
	 * Screen size from Gdx.graphics is cast to short for parseLayout. Every slot of rowIds is
	 * zeroed before copying so stale ids from a longer menu cannot match, and both cursor and
	 * displayed row start at the script's start row.
	 */
	private void layoutRows() {
		this.boundsX = 0;
		this.boundsY = 0;
		this.boundsRight = 0;
		this.boundsTop = 0;
		this.screenWidth = (short) Gdx.graphics.getWidth();
		this.screenHeight = (short) Gdx.graphics.getHeight();
		this.script.parseLayout(this.screenWidth, this.screenHeight, this.layoutMode);
		this.maxVisibleRows = this.script.lastRow;
		for (loopIndex = 0; loopIndex < 15; loopIndex++) {
			this.rowIds[loopIndex] = 0;
		}
		loopIndex = 0;
		while (loopIndex < this.script.getCount()) {
			this.rowIds[loopIndex] = this.script.optionIds[loopIndex];
			loopIndex++;
		}
		if (!this.canScroll) {
			setSubCursorHidden(!this.script.enabled);
		}
		this.displayedRow = this.script.startRow;
		this.cursorRow = this.script.startRow;
	}

	private void updateAnimation() {
		// Moves the slide offset toward zero by scrollSpeed each call and clamps any overshoot; a
		// 45-pixel step at 5 pixels per call needs 9 calls. Only then does displayedRow catch up
		// to cursorRow.
		if (this.scrollOffset != 0) {
			if (this.scrollOffset > 0) {
				this.scrollOffset -= this.scrollSpeed;
				if (this.scrollOffset <= 0) {
					this.scrollOffset = 0;
					this.displayedRow = this.cursorRow;
				}
			}
			if (this.scrollOffset < 0) {
				this.scrollOffset += this.scrollSpeed;
				if (this.scrollOffset >= 0) {
					this.scrollOffset = 0;
					this.displayedRow = this.cursorRow;
				}
			}
		}
		if (this.animState == 2) {
			if (this.fadeProgress < 0.95f) {
				this.fadeProgress += this.fadeStep;
			}
			if (this.fadeProgress >= 0.95f) {
				this.animState = -1;
				this.fadeProgress = 0.95f;
				if (!this.introDone) {
					this.introElapsed = System.currentTimeMillis() - this.introStartTime;
					// The first fade retunes the speed from its real duration: 600 ms gives a
					// factor of 2 and a step of 0.085, and anything over 1200 ms is capped at 4, a
					// step of 0.17.
					float factor = this.introElapsed / 300.0f;
					if (factor > 4.0f) {
						factor = 4.0f;
					}
					this.fadeStep = 0.0425f * factor;
					this.introDone = true;
				}
			}
		} else if (this.animState == 3) {
			if (this.fadeProgress > 0) {
				this.fadeProgress -= this.fadeStep;
			}
			// The fade-out completes once the value reaches zero.
			if (this.fadeProgress <= 0) {
				this.fadeProgress = 0;
				this.transitionDone = true;
				this.animState = -1;
				this.animating = false;
				// With no positive target the menu stays faded out and idle.
				if (this.targetIndex > 0) {
					this.resolvedIndex = findScriptIndex((short) this.targetIndex);
					if (this.isExitOption) {
						this.finished = true;
						return;
					}
					// Only value and navigation rows replace currentRow with the resolved script
					// index before loading.
					if (this.isValueOption || this.isNavOption) {
						if (resolvedIndex == -1) {
							this.finished = true;
							return;
						}
						this.currentRow = this.resolvedIndex;
					}
					resetState();
					loadScript((byte) this.currentRow);
				}
			}
		}
	}

	/**
	 * Jumps straight to the script holding id with no fade-out. resetState clears finished first,
	 * so finished is true afterwards only when the id is not found.
	 */
	public final void selectById(int id) {
		this.resolvedIndex = findScriptIndex((short) id);
		resetState();
		if (this.resolvedIndex != -1) {
			this.currentRow = this.resolvedIndex;
			loadScript((byte) this.currentRow);
		} else {
			this.finished = true;
		}
	}

	public final void handleAction(int action) {
		// Each move slides by one tier-0 row plus spacing; with a height of 24.6 and spacing of 20
		// that is round(44.6) = 45 pixels.
		this.scrollStep = Math.round(this.rowHeights[0] + rowSpacing);
		this.maxRow = this.script.getCount() - 1;
		if (this.maxVisibleRows > 0) {
			this.maxRow = this.maxVisibleRows;
		}
		switch (action) {
			case 1:
				// A move is taken only when no slide is running, so a held key advances one row
				// per finished slide.
				if (this.scrollOffset == 0 && this.cursorRow > 0) {
					this.cursorRow--;
					this.scrollOffset = this.scrollStep;
					return;
				}
				break;
			case 2:
				if (this.scrollOffset == 0 && this.cursorRow < this.maxRow) {
					this.cursorRow++;
					this.scrollOffset = -this.scrollStep;
					return;
				}
				break;
			case 3:
				// Actions 3 and 4 only raise a request on a menu that contains id 20.
				if (containsId(20)) {
					this.upRequested = true;
					return;
				}
				break;
			case 4:
				if (containsId(20)) {
					this.downRequested = true;
				}
				break;
		}
	}

	/**
	 * Selects the cursor row only while idle and at least 240 ms after the last move.
	 */
	public final void confirmSelection() {
		if (this.animState == -1 && System.currentTimeMillis() > this.lastMoveTime + 240L) {
			selectRow(this.cursorRow);
			this.lastMoveTime = System.currentTimeMillis();
		}
	}

	/**
	 * Same guards as confirmSelection, but always picks the last row, which is the back entry.
	 */
	public final void selectLast() {
		if (this.animState == -1 && System.currentTimeMillis() > this.lastMoveTime + 240L) {
			selectRow(this.script.getCount() - 1);
			this.lastMoveTime = System.currentTimeMillis();
		}
	}

	/**
	 * isKeyPressed reports held keys, so these checks repeat every frame. Enter and Escape are
	 * spaced 350 ms apart, and Back relies only on selectLast's 240 ms check.
	 */
	public final void handleKeys() {
		if (Gdx.input.isKeyPressed(Keys.DPAD_UP)) {
			setSubCursorHidden(false);
			handleAction(1);
		}
		if (Gdx.input.isKeyPressed(Keys.DPAD_DOWN)) {
			setSubCursorHidden(false);
			handleAction(2);
		}
		if (Gdx.input.isKeyPressed(Keys.ENTER) && System.currentTimeMillis() > this.lastMoveTime + 350L) {
			setSubCursorHidden(false);
			confirmSelection();
			// The timestamp is refreshed even when confirmSelection did nothing because a fade was
			// running.
			this.lastMoveTime = System.currentTimeMillis();
		}
		if (Gdx.input.isKeyPressed(Keys.ESCAPE) && System.currentTimeMillis() > this.lastMoveTime + 350L) {
			setSubCursorHidden(false);
			selectLast();
			this.lastMoveTime = System.currentTimeMillis();
		}
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			setSubCursorHidden(this.canScroll && !this.lockScroll);
			selectLast();
		}
		// The rows are built once, then the flag is set, after which calls only update alpha
		// through fadeIn.
		if (!this.layoutBuilt) {
			this.boundsX = this.script.posX;
			this.boundsY = this.script.posY;
			this.boundsRight = (short) (this.script.posX + this.script.width);
			this.boundsTop = (short) (this.script.posY + this.script.height);
			// The panel rectangle also goes into the bounds fields for later hit tests.
			this.panelImage.setBounds(this.script.posX, this.script.posY + this.offsetY, this.script.width, this.script.height);
			this.panelImage.invalidateHierarchy();
			this.cursorX = this.script.posX + this.marginX;
			this.cursorY = this.script.height - this.marginY;
			// A limit at or beyond the entry count means every entry is shown.
			if (this.maxVisibleRows <= 0 || this.maxVisibleRows >= this.script.entries.length) {
				this.visibleRows = this.script.entries.length;
			} else {
				this.visibleRows = this.maxVisibleRows + 1;
			}
			// The cursor is 1.425 times the tier-0 height, so it frames a row with some margin.
			this.cursorHeight = (float) (this.rowHeights[0] * 1.425);
			loopIndex = 0;
			while (loopIndex < this.visibleRows) {
				this.rowBounds[loopIndex] = this.styleSource.getFont(this.script.tiers[loopIndex])
						.getBounds(this.script.entries[loopIndex]);
				// An existing label is detached from the stage before being replaced, so rebuilds
				// do not stack duplicates.
				if (this.rowLabels[loopIndex] != null) {
					this.rowLabels[loopIndex].setText("   ");
					this.rowLabels[loopIndex].setVisible(false);
					this.rowLabels[loopIndex].remove();
					this.rowLabels[loopIndex] = null;
				}
				this.rowLabels[loopIndex] = new Label(this.script.entries[loopIndex],
						this.rowStyles[this.script.tiers[loopIndex]]);
				// Rows stack downward from cursorY, measured from the panel top. With posY 100,
				// height 400, marginY 63 and a row height of 24 with spacing 20, row 0 sits at y
				// 413 and row 1 at 369. Each row's step uses its own tier's height.
				this.rowLabels[loopIndex].setBounds(this.cursorX, this.script.posY + this.offsetY + this.cursorY - ((this.rowHeights[this.script.tiers[loopIndex]] + this.rowSpacing) * loopIndex + this.rowHeights[this.script.tiers[loopIndex]]), this.rowBounds[loopIndex].width + this.labelPadding, this.rowHeights[this.script.tiers[loopIndex]]);
				this.rowLabelY[loopIndex] = this.rowLabels[loopIndex].getY() - this.offsetY;
				this.rowLabels[loopIndex].setColor(this.labelR, this.labelG, this.labelB, this.fadeProgress + 0.2f);
				this.rowLabels[loopIndex].invalidate();
				this.stage.addActor(this.rowLabels[loopIndex]);
				loopIndex++;
			}
			// Labels beyond visibleRows, left from a longer menu, are removed.
			loopIndex = this.visibleRows;
			while (loopIndex < 15) {
				if (this.rowLabels[loopIndex] != null) {
					this.rowLabels[loopIndex].setText("   ");
					this.rowLabels[loopIndex].setVisible(false);
					this.rowLabels[loopIndex].remove();
					this.rowLabels[loopIndex] = null;
				}
				loopIndex++;
			}
			this.panelImage.setColor(1.0F, 1.0F, 1.0F, this.fadeProgress);
			this.panelImage.setVisible(true);
			if (!this.subCursorHidden) {
				// The cursor follows cursorRow plus the signed scrollOffset, which makes it slide.
				// It is dropped by cursorDropY and inset horizontally by highlightInset minus
				// shadowOffset.
				this.subCursor.setBounds(this.script.posX + this.highlightInset - this.shadowOffset, this.script.posY - this.cursorDropY + this.offsetY + this.cursorY - ((this.rowHeights[0] + this.rowSpacing) * this.cursorRow + this.rowHeights[0] + this.scrollOffset), this.script.width - this.widthInset, this.cursorHeight);
				this.subCursor.setColor(this.highlightR, this.highlightG, this.highlightB, this.fadeProgress + 0.2f);
				this.cursorLabelY = this.subCursor.getY() - this.offsetY;
				this.subCursor.invalidateHierarchy();
				this.stage.addActor(this.subCursor);
			}
			this.layoutBuilt = true;
			// The click area is added after the labels and cursor, so it sits above them when
			// first added.
			this.stage.addActor(this.clickArea);
		} else {
			fadeIn();
		}
		// Scrolling and fades advance once per handleKeys call.
		updateAnimation();
	}

	/**
	 * rows is the last visible row index, so labels 0 to rows are shown and the rest hidden. It
	 * must be below 15 to stay inside rowLabels, and it marks the layout for rebuild.
	 */
	public final void setVisibleRows(int rows) {
		this.maxVisibleRows = rows;
		if (this.maxVisibleRows > 0) {
			this.visibleRows = this.maxVisibleRows;
		}
		loopIndex = 0;
		while (loopIndex <= this.maxVisibleRows) {
			if (this.rowLabels[loopIndex] != null) {
				this.rowLabels[loopIndex].setVisible(true);
			}
			loopIndex++;
		}
		loopIndex = this.maxVisibleRows + 1;
		while (loopIndex < 15) {
			if (this.rowLabels[loopIndex] != null) {
				this.rowLabels[loopIndex].setVisible(false);
			}
			loopIndex++;
		}
		this.layoutBuilt = false;
	}

	/**
	 * Expects labels to exist for the first visibleRows slots, which holds once handleKeys has
	 * built the layout.
	 */
	public final void hideAll() {
		this.clickArea.setVisible(false);
		loopIndex = 0;
		while (loopIndex < this.visibleRows) {
			this.rowLabels[loopIndex].setVisible(false);
			loopIndex++;
		}
		this.subCursor.setVisible(false);
		this.hidden = true;
	}

	public final void showAll() {
		this.clickArea.setVisible(true);
		loopIndex = 0;
		while (loopIndex < this.visibleRows) {
			this.rowLabels[loopIndex].setVisible(true);
			loopIndex++;
		}
		this.subCursor.setVisible(!this.subCursorHidden);
		this.hidden = false;
	}

	public final void invalidateLayout() {
		this.layoutBuilt = false;
	}

	/**
	 * Adds fadeDelta to fadeProgress and reapplies the alpha to the panel, labels and cursor. The
	 * cursor bounds are recomputed each call so it follows the scrollOffset slide.
	 */
	private void fadeIn() {
		this.fadeProgress += this.fadeDelta;
		this.panelImage.setColor(1.0F, 1.0F, 1.0F, this.fadeProgress);
		loopIndex = 0;
		while (loopIndex < this.visibleRows) {
			this.rowLabels[loopIndex].setColor(this.labelR, this.labelG, this.labelB, this.fadeProgress + 0.2f);
			loopIndex++;
		}
		if (!this.subCursorHidden) {
			this.subCursor.setColor(this.highlightR, this.highlightG, this.highlightB, this.fadeProgress + 0.2f);
			this.subCursor.setBounds(this.script.posX + this.highlightInset - this.shadowOffset, this.script.posY - this.cursorDropY + this.offsetY + this.cursorY - ((this.rowHeights[0] + this.rowSpacing) * this.cursorRow + this.rowHeights[0] + this.scrollOffset), this.script.width - this.widthInset, this.cursorHeight);
		}
	}
}
