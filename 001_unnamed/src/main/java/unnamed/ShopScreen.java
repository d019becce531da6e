/*
 * Runs the in-game upgrade shop as a self-contained screen with its own blocking frame loop. The
 * constructor loads images and the saved record (progress, coins, six upgrade levels), derives how
 * many items are unlocked, and starts looping music and a fade-in. runLoop reads one key per frame
 * and moves a small state machine through title, item list, purchase confirmation, a short
 * post-purchase animation and an exit prompt. paintScreen then draws whichever state is current.
 * Both methods share the state, selection, coin and level fields. Leaving through the exit prompt
 * writes the record back and sets AppState.screenState before the loop ends.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.AppState;
import com.fenvinix.title.MainCanvas;

/**
 * Holds every sprite, the player's coins and the per-item upgrade levels for one shop visit. It is
 * built once and then driven by a single runLoop call that returns only after the player confirms
 * leaving.
 */
public final class ShopScreen {

  /**
   * Supplies screen size, the screenWidth layout switch, key states and flushGraphics, which
   * runLoop calls after each painted frame.
   */
  private MainCanvas canvas;

  /**
   * Off-screen graphics context shared by every paint call; nothing appears until
   * canvas.flushGraphics runs at the end of each frame.
   */
  private Graphics graphics;

  /**
   * Shop music; started looping in the constructor, stopped and released only on the
   * confirmed-exit path.
   */
  private MidiPlayer musicPlayer;

  /**
   * Fade overlay painted after paintScreen on every frame, so it always covers the shop drawing.
   */
  private ScreenFade fadeLayer;

  /**
   * Starts at 33 ms, then holds the measured length of the last frame in milliseconds and decides
   * how long runLoop sleeps.
   */
  private long frameTime;

  /**
   * Wall-clock time in milliseconds taken at the top of each loop pass; subtracted after the flush
   * to get frameTime.
   */
  private long frameStartTime;

  /**
   * True only when MainCanvas reports a record store. When false, nothing is loaded, so defaults
   * of zero apply, and saveToRms does nothing.
   */
  private boolean saveEnabled = false;

  /**
   * Player's money, read from the save record. The constructor caps it at 999999. Each purchase
   * lowers it by the next level's price.
   */
  private int coins = 0;

  /**
   * Game progress byte from the save record. It sets maxItemIndex, which unlocks items, and
   * decides when the "new" badge shows. The shop never changes it but writes it back unchanged.
   */
  private byte progress = 0;

  /**
   * One level per item, indexed 0 to 5. Valid values are 0, 1 and 2; they index levelBadges and
   * statusSprites (size 3), and level plus one indexes the next row of a LevelTables array.
   */
  private byte[] upgradeLevels;

  /**
   * Counts frames spent in the waiter state; it reaches 30, is reset and control returns to the
   * item list.
   */
  private int animTimer;

  /**
   * Frames painted since the last accepted confirm key. It works as a debounce: confirm is ignored
   * until more than five frames have been painted.
   */
  private int paintCount;

  /**
   * Loop exit flag for runLoop; set only after the player confirms leaving.
   */
  private boolean exitRequested;

  /**
   * Read from and written back to the save record so saving keeps the stored value; the shop
   * itself does not change it.
   */
  private boolean soundEnabled = true;



  /**
   * Fixed layout sprites. menuBack is the anchor panel: most other positions are computed from its
   * x, y, width and height.
   */
  private Sprite schoolTop, exitButton, background, menuBack, lvUpMoney, nowMoney;

  /**
   * Per-item sprites. sayBubbles and buttonSprites hold five entries each, so item 5 reuses
   * sayBubbles[4] and buttonSprites[4] is the title-screen button. levelBadges holds one entry per
   * level 0 to 2.
   */
  private Sprite[] sayBubbles, itemQuestions, itemIcons, buttonSprites, levelBadges;

  /**
   * moneyDigits and valueDigits are digit strips whose frames 0 to 9 are drawn by drawNumber.
   * waiterSprite is loaded fresh for each purchase.
   */
  private Sprite listName, moneyDigits, upArrow, valueDigits, noMoney, lockIcon, backBar, arrowIcon, waiterSprite;

  /**
   * Three sprites indexed by an item's level, drawn beside items 0, 2 and 3 only.
   */
  private Sprite[] statusSprites;

  /**
   * Item bar along the bottom. Its x and y anchor the six 29-pixel slots for the highlight, level,
   * lock and badge sprites.
   */
  private Sprite menu;

  /**
   * selectSprites hold one highlight per item slot. levelSprites hold one level label per item,
   * reloaded from LV<level>.png after each purchase.
   */
  private Sprite[] selectSprites, levelSprites;

  /**
   * Highest item index the player can select, from 2 to 5, derived from progress in the
   * constructor; items above it are drawn with a lock.
   */
  private byte maxItemIndex;

  /**
   * newBadge marks the most recently unlocked slot. kingMax is drawn over the panel when the
   * selected item is already at level 2.
   */
  private Sprite newBadge, kingMax;

  /**
   * Two animated actors placed on the background and advanced 33 ms on every paint.
   */
  private Actor[] curtains;

  /**
   * Choice in the purchase prompt: 0 buys, 1 cancels. Reset to 0 whenever the prompt is left.
   */
  private byte selectedOption;

  /**
   * Index of the highlighted item, 0 to maxItemIndex; it picks the LevelTables array, the listName
   * frame and the per-item sprites.
   */
  private byte selectedItem;

  /**
   * Choice in the exit prompt: 0 saves and leaves, 1 returns to the item list.
   */
  private byte selectedButton;

  /**
   * Current screen state. The title state is tested with the literal 0 elsewhere, so it must keep
   * the value 0.
   */
  private short state = 0;

  private short stateTitle = 0;

  private short stateSelect = 1;

  private short stateBuy = 2;

  private short stateExit = 3;

  /**
   * Reached only from a successful purchase; paintScreen sends it back to the item list after 30
   * frames.
   */
  private short stateWaiter = 4;

  public ShopScreen(MainCanvas canvas, Graphics graphics) {
    this.canvas = canvas;
    this.graphics = graphics;
    // Full-screen mode is set before loadSprites runs, so getWidth and getHeight used for layout
    // reflect the whole display.
    canvas.setFullScreenMode(true);
    this.frameTime = 33L;
    this.saveEnabled = MainCanvas.hasRecordStore();
    // Must run before maxItemIndex is derived, because it is loadSprites that reads progress,
    // coins and levels from the save record.
    this.loadSprites();
    this.state = 0;
    // Unlock thresholds by progress. Below 2 the result is 2; exactly 2 gives 3; 3 to 5 give 4; 6
    // or more gives 5. For example, a saved progress of 4 lets items 0 to 4 be chosen and locks
    // only slot 5.
    this.maxItemIndex = 2;

    if (this.progress >= 2 && this.progress < 3) this.maxItemIndex = 3; else if (this.progress >= 3 && this.progress < 6) this.maxItemIndex = 4; else if (this.progress >= 6) this.maxItemIndex = 5;
    // Caps saved coins at 999999, which keeps the digits drawn by drawNumber within a fixed count.
    if (this.coins >= 999999) this.coins = 999999;
    this.musicPlayer = new MidiPlayer("/sounds/store.mid", "audio/midi");
    this.musicPlayer.setVolume(MainCanvas.getVolume());
    this.musicPlayer.setLooping(true);
    // setLooping(true) is called before play, so the store theme repeats for the whole visit.
    this.musicPlayer.play(1);
    // Fade sized to the full canvas. The last argument is passed through unchanged; start(true) is
    // the fade used for entering.
    this.fadeLayer = new ScreenFade(canvas.getWidth(), canvas.getHeight(), 20);
    this.fadeLayer.start(true);
  }

  private void loadSprites() {
    // Arrays are sized for six items. Only five bubbles and buttons exist, and three badges and
    // status sprites match the three levels.
    this.selectSprites = new Sprite[6];
    this.levelSprites = new Sprite[6];
    this.upgradeLevels = new byte[6];
    this.sayBubbles = new Sprite[5];
    this.itemQuestions = new Sprite[6];
    this.itemIcons = new Sprite[6];
    this.buttonSprites = new Sprite[5];
    this.levelBadges = new Sprite[3];
    this.curtains = new Actor[2];
    this.statusSprites = new Sprite[3];

    this.background = SpriteLoader.loadSprite("/images/store/under.png");
    // Centres the shop background on the canvas. Curtain positions below are offsets from this
    // position.
    this.background.setPosition((this.canvas.getWidth() - this.background.getWidth()) / 2, (this.canvas.getHeight() - this.background.getHeight()) / 2);

    this.backBar = SpriteLoader.loadSprite("/images/store/backbar.png");
    this.backBar.setPosition(0, this.canvas.getHeight() - this.backBar.getHeight());

    this.menu = SpriteLoader.loadSprite("/images/store/menu.png");
    // The item bar sits directly above the back bar, and both are anchored to the bottom edge.
    this.menu.setPosition((this.canvas.getWidth() - this.menu.getWidth()) / 2, this.backBar.getY() - this.menu.getHeight());

    this.menuBack = SpriteLoader.loadSprite("/images/store/menuback.png");

    this.lvUpMoney = SpriteLoader.loadSprite("/images/store/lvupmoney.png");
    this.nowMoney = SpriteLoader.loadSprite("/images/store/nowmoney.png");
    this.listName = SpriteLoader.loadSpriteSheet("/images/store/listname.png", 1, 8);

    this.schoolTop = SpriteLoader.loadSprite("/images/store/schooltop.png");
    this.exitButton = SpriteLoader.loadSprite("/images/store/exit.png");
    this.upArrow = SpriteLoader.loadSprite("/images/store/up.png");
    this.kingMax = SpriteLoader.loadSprite("/images/store/kingmax.png");

    // Collects garbage between batches of image loads, which is meant to lower peak heap use while
    // many images are decoded.
    System.gc();

    // The 240-pixel-wide layout is fixed here once. The 176-pixel layout is instead applied inside
    // paintScreen on each frame of the state that needs it, because there menuBack moves between
    // states.
    if (this.canvas.screenWidth == 240) {
      // Puts the panel 65 pixels above the item bar. The price and money labels are then stacked
      // directly under it, each centred horizontally on the panel.
      this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, this.canvas.getHeight() - this.menu.getHeight() - this.menuBack.getHeight() - 65);
      this.lvUpMoney.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.lvUpMoney.getWidth()) / 2, this.menuBack.getY() + this.menuBack.getHeight() + 3);
      this.nowMoney.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.nowMoney.getWidth()) / 2, this.lvUpMoney.getY() + this.lvUpMoney.getHeight());
      this.listName.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.listName.getWidth()) / 2, this.menuBack.getY() - this.listName.getHeight() / 2);
      this.schoolTop.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.schoolTop.getWidth()) / 2, this.menuBack.getY() + (this.menuBack.getHeight() - this.schoolTop.getHeight()) / 2 - 5);
      this.exitButton.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.exitButton.getWidth()) / 2, this.menuBack.getY() + (this.menuBack.getHeight() - this.exitButton.getHeight()) / 2 - 5);
      // Right-aligns the up arrow 10 pixels inside the panel and centres it vertically, raised 5
      // pixels.
      this.upArrow.setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.upArrow.getWidth() - 10, this.menuBack.getY() + (this.menuBack.getHeight() - this.upArrow.getHeight()) / 2 - 5);
    }

    this.moneyDigits = SpriteLoader.loadSpriteSheet("/images/store/moneynb.png", 10, 1);
    this.valueDigits = SpriteLoader.loadSpriteSheet("/images/store/value.png", 11, 1);
    this.noMoney = SpriteLoader.loadSprite("/images/store/nomoney.png");
    this.lockIcon = SpriteLoader.loadSprite("/images/game/lock.png");
    this.newBadge = SpriteLoader.loadSprite("/images/store/new.png");
    this.arrowIcon = SpriteLoader.loadSprite("/images/store/arrow.png");
    
    // The save record must be read before the item loop below, because levelSprites are chosen by
    // the loaded upgradeLevels.
    if (this.saveEnabled) {
      RecordStore recordStore = null;
      System.gc();
      
      try {
        // Opens without creating. If no store exists, the exception is swallowed, recordStore
        // stays null and all saved values keep their zero defaults.
        recordStore = RecordStore.openRecordStore("RMS", false);
      } catch (Exception exception) {}
      
      if (recordStore != null) {
        try {
          // Only record 1 is read. saveToRms deletes and recreates the store before adding its
          // single record, and in a new MIDP record store the first record gets ID 1.
          byte[] data = recordStore.getRecord(1);
          loadSaveData(data);
          recordStore.closeRecordStore();
          System.gc();
        } catch (Exception exception) {
          // On a read or parse failure the store is still closed. Any fields already set by
          // loadSaveData keep their values.
          System.err.println("Failed reading record!");
          try {
            recordStore.closeRecordStore();
          } catch (Exception closeException) {}
        } 
      }
    } 
    // One pass loads all per-item images. The index guards keep the smaller arrays (five bubbles
    // and buttons, three badges and status sprites, two curtains) within their sizes.
    for (int i = 0; i < 6; i++) {
      this.selectSprites[i] = SpriteLoader.loadSprite("/images/game/select" + i + ".png");
      // Picks the label file by the item's saved level, so a level of 0 to 2 selects LV0, LV1 or
      // LV2.
      this.levelSprites[i] = SpriteLoader.loadSprite("/images/game/LV" + this.upgradeLevels[i] + ".png");
      this.itemQuestions[i] = SpriteLoader.loadSprite("/images/store/q" + i + ".png");
      // Question sprites are centred on menuBack as it stands now. On 176-wide screens paintScreen
      // moves them again before drawing.
      this.itemQuestions[i].setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.itemQuestions[i].getWidth()) / 2, this.menuBack.getY() + (this.menuBack.getHeight() - this.itemQuestions[i].getHeight()) / 2 - 10);
      this.itemIcons[i] = SpriteLoader.loadSpriteSheet("/images/store/icon" + i + ".png", 2, 1);
      if (i < 5) {
        this.sayBubbles[i] = SpriteLoader.loadSprite("/images/store/say" + i + ".png");
        this.buttonSprites[i] = SpriteLoader.loadSpriteSheet("/images/store/button" + i + ".png", 3, 1);
      } 
      if (i < 3) {
        this.levelBadges[i] = SpriteLoader.loadSprite("/images/game/LV" + i + ".png");
        this.statusSprites[i] = SpriteLoader.loadSprite("/images/store/s" + i + ".png");
      } 
      if (i < 2) {
        this.curtains[i] = Actor.loadSprite("curtain" + i, "/file/newsprite/");
      }
    } 
    // The curtains sit at fixed pixel offsets (7 and 192 across, 78 down) from the centred
    // background, so they follow it on any screen size.
    this.curtains[0].setPosition(this.background.getX() + 7, this.background.getY() + 78);
    this.curtains[1].setPosition(this.background.getX() + 192, this.background.getY() + 78);
    System.gc();
  }

  /**
   * Blocks the caller until exit is confirmed. Each pass handles at most one key value, repaints
   * the whole screen and then sleeps to hold about 33 ms per frame.
   */
  public final void runLoop() {
    while (!this.exitRequested) {
      frameStartTime = System.currentTimeMillis();
      // Each case pairs a negative key code with a numeric key so both reach the same branch.
      // Canvas.KEY_NUM5, KEY_NUM6 and KEY_NUM4 are the MIDP codes for keys 5, 6 and 4.
      switch (this.canvas.getKeyStates()) {
        case -5:
        case Canvas.KEY_NUM5:
          // Debounce: a held confirm key is accepted at most once every six painted frames,
          // because paintCount is reset to 0 after every accepted press.
          if (this.paintCount > 5) {
            if (this.state == 0) {
              this.state = this.stateSelect;
            } else if (this.state == this.stateSelect) {
              // Each item is checked against its own table. The purchase prompt opens only when
              // the item is below level 2 and coins cover the price in the next level's row. Item
              // 1 keeps its price in column 1; every other item keeps it in column 2.
              if (this.selectedItem == 0) {
                // For example, an item at level 0 compares coins with row 1's price. At level 2
                // the first test fails, so row 3 is never read.
                if (this.upgradeLevels[this.selectedItem] < 2 &&
                  this.coins >= LevelTables.unitStatsA[this.upgradeLevels[this.selectedItem] + 1][2])
                  this.state = this.stateBuy; 
              } else if (this.selectedItem == 1) {
                if (this.upgradeLevels[this.selectedItem] < 2 &&
                  this.coins >= LevelTables.unitStatsB[this.upgradeLevels[this.selectedItem] + 1][1])
                  this.state = this.stateBuy; 
              } else if (this.selectedItem == 2) {
                if (this.upgradeLevels[this.selectedItem] < 2 &&
                  this.coins >= LevelTables.unitStatsC[this.upgradeLevels[this.selectedItem] + 1][2])
                  this.state = this.stateBuy; 
              } else if (this.selectedItem == 3) {
                if (this.upgradeLevels[this.selectedItem] < 2 &&
                  this.coins >= LevelTables.unitStatsD[this.upgradeLevels[this.selectedItem] + 1][2])
                  this.state = this.stateBuy; 
              } else if (this.selectedItem == 4) {
                if (this.upgradeLevels[this.selectedItem] < 2 &&
                  this.coins >= LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem] + 1][2])
                  this.state = this.stateBuy; 
              } else if (this.selectedItem == 5 &&
                this.upgradeLevels[this.selectedItem] < 2 &&
                this.coins >= LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem] + 1][2]) {
                this.state = this.stateBuy;
              } 
            } else if (this.state == this.stateBuy) {
              // The buy branch charges without checking again. That relies on the prompt being
              // reachable only through the select-state check, which guaranteed level below 2 and
              // enough coins.
              if (this.selectedOption == 0) {
                if (this.selectedItem == 0) {
                  // Charges the next level's price and then raises the level. With a price of 300
                  // and 500 coins at level 0, this leaves 200 coins and level 1.
                  this.coins -= LevelTables.unitStatsA[this.upgradeLevels[this.selectedItem] + 1][2];
                  this.upgradeLevels[this.selectedItem] = (byte)(this.upgradeLevels[this.selectedItem] + 1);
                  // The item's bar label is swapped for the image of its new level, so the bar
                  // reflects the upgrade at once.
                  this.levelSprites[this.selectedItem] = null;
                  this.levelSprites[this.selectedItem] = SpriteLoader.loadSprite("/images/game/LV" + this.upgradeLevels[this.selectedItem] + ".png");
                } else if (this.selectedItem == 1) {
                  this.coins -= LevelTables.unitStatsB[this.upgradeLevels[this.selectedItem] + 1][1];
                  this.upgradeLevels[this.selectedItem] = (byte)(this.upgradeLevels[this.selectedItem] + 1);
                  this.levelSprites[this.selectedItem] = null;
                  this.levelSprites[this.selectedItem] = SpriteLoader.loadSprite("/images/game/LV" + this.upgradeLevels[this.selectedItem] + ".png");
                } else if (this.selectedItem == 2) {
                  this.coins -= LevelTables.unitStatsC[this.upgradeLevels[this.selectedItem] + 1][2];
                  this.upgradeLevels[this.selectedItem] = (byte)(this.upgradeLevels[this.selectedItem] + 1);
                  this.levelSprites[this.selectedItem] = null;
                  this.levelSprites[this.selectedItem] = SpriteLoader.loadSprite("/images/game/LV" + this.upgradeLevels[this.selectedItem] + ".png");
                } else if (this.selectedItem == 3) {
                  this.coins -= LevelTables.unitStatsD[this.upgradeLevels[this.selectedItem] + 1][2];
                  this.upgradeLevels[this.selectedItem] = (byte)(this.upgradeLevels[this.selectedItem] + 1);
                  this.levelSprites[this.selectedItem] = null;
                  this.levelSprites[this.selectedItem] = SpriteLoader.loadSprite("/images/game/LV" + this.upgradeLevels[this.selectedItem] + ".png");
                } else if (this.selectedItem == 4) {
                  this.coins -= LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem] + 1][2];
                  this.upgradeLevels[this.selectedItem] = (byte)(this.upgradeLevels[this.selectedItem] + 1);
                  this.levelSprites[this.selectedItem] = null;
                  this.levelSprites[this.selectedItem] = SpriteLoader.loadSprite("/images/game/LV" + this.upgradeLevels[this.selectedItem] + ".png");
                } else if (this.selectedItem == 5) {
                  this.coins -= LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem] + 1][2];
                  this.upgradeLevels[this.selectedItem] = (byte)(this.upgradeLevels[this.selectedItem] + 1);
                  this.levelSprites[this.selectedItem] = null;
                  this.levelSprites[this.selectedItem] = SpriteLoader.loadSprite("/images/game/LV" + this.upgradeLevels[this.selectedItem] + ".png");
                } 
                
                // The waiter image is chosen by the purchased item's index, so each item shows its
                // own waiter_<n>.png. The previous image is dropped first so only one is held.
                int n = (byte)this.selectedItem;
                if (this.waiterSprite != null) this.waiterSprite = null; 
                if (this.waiterSprite == null) this.waiterSprite = SpriteLoader.loadSprite("/images/store/waiter_" + n + ".png"); 
                System.gc();
                // The waiter state times itself out in paintScreen after 30 frames and returns to
                // the item list.
                this.state = this.stateWaiter;
                this.selectedOption = 0;
              } else {
                // Cancel goes straight back to the item list with no change to coins or levels.
                this.state = this.stateSelect;
                this.selectedOption = 0;
              } 
            } else if (this.state == this.stateExit) {
              if (this.selectedButton == 0) {
                // The save happens before the music stops and before the exit flag is set, so the
                // written record includes every purchase made during this visit.
                if (this.saveEnabled)
                  saveToRms(); 
                if (this.musicPlayer != null) {
                  this.musicPlayer.stop();
                  this.musicPlayer = null;
                  System.gc();
                } 
                this.exitRequested = true;
                // Hands control back by setting the shared screen state; the loop ends at its next
                // condition check.
                AppState.screenState = 5;
              } else if (this.selectedButton == 1) {
                this.state = this.stateSelect;
              } 
            }  
            // Reached for every accepted confirm in any state, including the title state, which
            // simply advances to the item list.
            this.paintCount = 0;
          }
          break;
        case -4:
        case Canvas.KEY_NUM6:
          // Left and right keys do nothing on the title and waiter screens.
          if (this.state == 0)
            break; 
          if (this.state == this.stateSelect) {
            // Moves right with wrap-around. With maxItemIndex 3, item 3 plus one gives 4, which is
            // above 3, so selection returns to 0 and locked slots are never selected.
            this.selectedItem = (byte)(this.selectedItem + 1);
            if (this.selectedItem > this.maxItemIndex)
              this.selectedItem = 0; 
            break;
          } 
          if (this.state == this.stateBuy) {
            // Both prompts have two buttons, so the choice wraps between 0 and 1.
            this.selectedOption = (byte)(this.selectedOption + 1);
            if (this.selectedOption > 1)
              this.selectedOption = 0; 
            break;
          } 
          if (this.state == this.stateExit) {
            this.selectedButton = (byte)(this.selectedButton + 1);
            if (this.selectedButton > 1)
              this.selectedButton = 0; 
          } 
          break;
        case -3:
        case Canvas.KEY_NUM4:
          if (this.state == 0)
            break; 
          if (this.state == this.stateSelect) {
            // Moves left. Going below 0 wraps to the highest unlocked item, not to 5.
            this.selectedItem = (byte)(this.selectedItem - 1);
            if (this.selectedItem < 0)
              this.selectedItem = this.maxItemIndex; 
            break;
          } 
          if (this.state == this.stateBuy) {
            this.selectedOption = (byte)(this.selectedOption - 1);
            if (this.selectedOption < 0)
              this.selectedOption = 1; 
            break;
          } 
          if (this.state == this.stateExit) {
            this.selectedButton = (byte)(this.selectedButton - 1);
            if (this.selectedButton < 0)
              this.selectedButton = 1; 
          } 
          break;
        // Opens the exit prompt only from the item list. selectedButton keeps its last value, so
        // the prompt reopens on the same button.
        case -7:
          if (this.state == this.stateSelect)
            this.state = this.stateExit; 
          break;
      } 
      Graphics g = this.graphics;
      // Clears to black before painting, so areas the centred background does not reach stay
      // black.
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      paintScreen();
      // The fade is painted last, over the shop drawing, and the frame only becomes visible at
      // flushGraphics.
      this.fadeLayer.paint(g);
      this.canvas.flushGraphics();
      // Frame duration is measured after the flush, so it includes all painting and key handling
      // for this pass.
      this.frameTime = (int)(System.currentTimeMillis() - this.frameStartTime);
      // Sleeps for the rest of a 33 ms frame. A frame that took 20 ms sleeps 13 ms; a frame of 34
      // ms or more skips the sleep and the next frame starts at once.
      if (this.frameTime <= 33L)
        try {
          Thread.sleep(33L - this.frameTime);
        } catch (InterruptedException interruptedException) {} 
    } 
  }

  /**
   * Draws the background and curtains, then the layer for the current state, and counts the frame.
   * Some states also change state here: the waiter state hands back to the item list after 30
   * frames.
   */
  private void paintScreen() {
    this.background.paint(this.graphics);
    for (int i = 0; i < 2; i++) {
      // Curtains are advanced by a fixed 33 ms per paint rather than by measured time, so they run
      // in step with frames.
      this.curtains[i].paint(this.graphics, 0, 0);
      this.curtains[i].advanceTime(33L);
    } 
    if (this.state == 0) {
      // On 176-wide screens the title panel is centred on the screen. Other states move menuBack
      // elsewhere, so this runs every frame.
      if (this.canvas.screenWidth == 176) {
        this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.menuBack.getHeight()) / 2);
        this.schoolTop.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.schoolTop.getWidth()) / 2, this.menuBack.getY() + (this.menuBack.getHeight() - this.schoolTop.getHeight()) / 2 - 5);
      } 
      this.menuBack.paint(this.graphics);
      this.schoolTop.paint(this.graphics);
      // Frame 1 of the button sheet is drawn here; the purchase and exit prompts use frame 1 for
      // the highlighted button.
      this.buttonSprites[4].setFrame(1);
      this.buttonSprites[4].setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.buttonSprites[4].getWidth()) / 2, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[4].getHeight() - 10);
      this.buttonSprites[4].paint(this.graphics);
    } else if (this.state == this.stateSelect) {
      // Becomes 2 on 176-wide screens; it moves both bubble rows down by 2 pixels there.
      int yAdjust = 0;
      // In the item list, the 176 layout pins the panel to the top of the screen. The price and
      // money labels are placed just under it, overlapping by a few pixels.
      if (this.canvas.screenWidth == 176) {
        this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, 0);
        this.listName.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.listName.getWidth()) / 2, this.menuBack.getY());
        this.lvUpMoney.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.lvUpMoney.getWidth()) / 2, this.menuBack.getY() + this.menuBack.getHeight() - 4);
        this.nowMoney.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.nowMoney.getWidth()) / 2, this.lvUpMoney.getY() + this.lvUpMoney
            .getHeight() - 2);
        yAdjust = 2;
      } 
      this.menu.paint(this.graphics);
      this.menuBack.paint(this.graphics);
      // The list title frame is the selected item's index.
      this.listName.setFrame(this.selectedItem);
      this.listName.paint(this.graphics);
      // Each item branch draws two rows. The upper row shows the current level: icon frame 0,
      // level badge and stats from the row for the current level. The lower row repeats the layout
      // with icon frame 1 and stats from the next row. Branches differ only in which table and
      // columns they read, and in pixel offsets.
      if (this.selectedItem == 0) {
        this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 20 + yAdjust);
        this.sayBubbles[this.selectedItem].paint(this.graphics);
        this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY());
        this.itemIcons[this.selectedItem].setFrame(0);
        this.itemIcons[this.selectedItem].paint(this.graphics);
        this.levelBadges[this.upgradeLevels[this.selectedItem]].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
            .getY() + this.itemIcons[this.selectedItem].getHeight());
        this.levelBadges[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        this.statusSprites[this.upgradeLevels[this.selectedItem]].setPosition(this.sayBubbles[this.selectedItem].getX() + 58, this.sayBubbles[this.selectedItem].getY());
        this.statusSprites[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        // Item 0 shows column 1 of its table as its stat, right-aligned at 80 pixels into the
        // bubble.
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsA[this.upgradeLevels[this.selectedItem]][1], this.sayBubbles[this.selectedItem].getX() + 80, this.sayBubbles[this.selectedItem].getY() + 17, this.valueDigits.getWidth());
        // Equivalent to level 1 or less. The next-level row and its price are drawn only while a
        // further upgrade exists, which keeps level plus one within the three-row tables.
        if (this.upgradeLevels[this.selectedItem] + 2 <= 3) {
          this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 70 + yAdjust);
          this.sayBubbles[this.selectedItem].paint(this.graphics);
          this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY() + 2);
          this.itemIcons[this.selectedItem].setFrame(1);
          this.itemIcons[this.selectedItem].paint(this.graphics);
          this.arrowIcon.setPosition(this.itemIcons[this.selectedItem].getX() + 4, this.itemIcons[this.selectedItem]
              .getY() - this.arrowIcon.getHeight());
          this.arrowIcon.paint(this.graphics);
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
              .getY() + this.itemIcons[this.selectedItem].getHeight());
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          this.lvUpMoney.paint(this.graphics);
          this.statusSprites[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.sayBubbles[this.selectedItem].getX() + 58, this.sayBubbles[this.selectedItem].getY());
          this.statusSprites[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsA[this.upgradeLevels[this.selectedItem] + 1][1], this.sayBubbles[this.selectedItem].getX() + 80, this.sayBubbles[this.selectedItem].getY() + 17, this.valueDigits.getWidth());
          // Shows the next level's price right-aligned 14 pixels inside the price label, using the
          // larger money digits.
          drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsA[this.upgradeLevels[this.selectedItem] + 1][2], this.lvUpMoney.getX() + this.lvUpMoney.getWidth() - 14, this.lvUpMoney.getY() + 4, this.moneyDigits.getWidth());
        } 
        // Uses the same condition as the confirm check in runLoop. When this "not enough money"
        // sprite shows, pressing confirm does nothing.
        if (this.upgradeLevels[this.selectedItem] < 2 && this.coins < LevelTables.unitStatsA[this.upgradeLevels[this.selectedItem] + 1][2]) {
          this.noMoney.setPosition(this.menuBack.getX(), this.menuBack.getY() + this.menuBack.getHeight() - this.noMoney
              .getHeight() - 20);
          this.noMoney.paint(this.graphics);
        } 
      } else if (this.selectedItem == 1) {
        this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 20 + yAdjust);
        this.sayBubbles[this.selectedItem].paint(this.graphics);
        this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY());
        this.itemIcons[this.selectedItem].setFrame(0);
        this.itemIcons[this.selectedItem].paint(this.graphics);
        this.levelBadges[this.upgradeLevels[this.selectedItem]].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
            .getY() + this.itemIcons[this.selectedItem].getHeight());
        this.levelBadges[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        // Item 1 has no status sprite and shows column 0, because its price is in column 1 rather
        // than column 2.
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsB[this.upgradeLevels[this.selectedItem]][0], this.sayBubbles[this.selectedItem].getX() + 80, this.sayBubbles[this.selectedItem].getY() + 17, this.valueDigits.getWidth());
        if (this.upgradeLevels[this.selectedItem] + 2 <= 3) {
          this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 70 + yAdjust);
          this.sayBubbles[this.selectedItem].paint(this.graphics);
          this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY() + 2);
          this.itemIcons[this.selectedItem].setFrame(1);
          this.itemIcons[this.selectedItem].paint(this.graphics);
          this.arrowIcon.setPosition(this.itemIcons[this.selectedItem].getX() + 4, this.itemIcons[this.selectedItem]
              .getY() - this.arrowIcon.getHeight());
          this.arrowIcon.paint(this.graphics);
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
              .getY() + this.itemIcons[this.selectedItem].getHeight());
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          this.lvUpMoney.paint(this.graphics);
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsB[this.upgradeLevels[this.selectedItem] + 1][0], this.sayBubbles[this.selectedItem].getX() + 80, this.sayBubbles[this.selectedItem].getY() + 17, this.valueDigits.getWidth());
          drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsB[this.upgradeLevels[this.selectedItem] + 1][1], this.lvUpMoney.getX() + this.lvUpMoney.getWidth() - 14, this.lvUpMoney.getY() + 4, this.moneyDigits.getWidth());
        } 
        if (this.upgradeLevels[this.selectedItem] < 2 && this.coins < LevelTables.unitStatsB[this.upgradeLevels[this.selectedItem] + 1][1]) {
          this.noMoney.setPosition(this.menuBack.getX(), this.menuBack.getY() + this.menuBack.getHeight() - this.noMoney
              .getHeight() - 20);
          this.noMoney.paint(this.graphics);
        } 
      } else if (this.selectedItem == 2) {
        this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 20 + yAdjust);
        this.sayBubbles[this.selectedItem].paint(this.graphics);
        this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY());
        this.itemIcons[this.selectedItem].setFrame(0);
        this.itemIcons[this.selectedItem].paint(this.graphics);
        this.levelBadges[this.upgradeLevels[this.selectedItem]].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
            .getY() + this.itemIcons[this.selectedItem].getHeight());
        this.levelBadges[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        // Items 2 and 3 place their status sprite 45 pixels into the bubble rather than 58, and
        // their number lower, near the bubble's bottom.
        this.statusSprites[this.upgradeLevels[this.selectedItem]].setPosition(this.sayBubbles[this.selectedItem].getX() + 45, this.sayBubbles[this.selectedItem].getY());
        this.statusSprites[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsC[this.upgradeLevels[this.selectedItem]][1], this.sayBubbles[this.selectedItem].getX() + 84, this.sayBubbles[this.selectedItem].getY() + 33, this.valueDigits.getWidth());
        if (this.upgradeLevels[this.selectedItem] + 2 <= 3) {
          this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 70 + yAdjust);
          this.sayBubbles[this.selectedItem].paint(this.graphics);
          this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY() + 2);
          this.itemIcons[this.selectedItem].setFrame(1);
          this.itemIcons[this.selectedItem].paint(this.graphics);
          this.arrowIcon.setPosition(this.itemIcons[this.selectedItem].getX() + 4, this.itemIcons[this.selectedItem]
              .getY() - this.arrowIcon.getHeight());
          this.arrowIcon.paint(this.graphics);
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
              .getY() + this.itemIcons[this.selectedItem].getHeight());
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          this.lvUpMoney.paint(this.graphics);
          this.statusSprites[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.sayBubbles[this.selectedItem].getX() + 45, this.sayBubbles[this.selectedItem].getY());
          this.statusSprites[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsC[this.upgradeLevels[this.selectedItem] + 1][1], this.sayBubbles[this.selectedItem].getX() + 84, this.sayBubbles[this.selectedItem].getY() + 33, this.valueDigits.getWidth());
          drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsC[this.upgradeLevels[this.selectedItem] + 1][2], this.lvUpMoney.getX() + this.lvUpMoney.getWidth() - 14, this.lvUpMoney.getY() + 4, this.moneyDigits.getWidth());
        } 
        if (this.upgradeLevels[this.selectedItem] < 2 && this.coins < LevelTables.unitStatsC[this.upgradeLevels[this.selectedItem] + 1][2]) {
          this.noMoney.setPosition(this.menuBack.getX(), this.menuBack.getY() + this.menuBack.getHeight() - this.noMoney
              .getHeight() - 20);
          this.noMoney.paint(this.graphics);
        } 
      } else if (this.selectedItem == 3) {
        this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 20 + yAdjust);
        this.sayBubbles[this.selectedItem].paint(this.graphics);
        this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY());
        this.itemIcons[this.selectedItem].setFrame(0);
        this.itemIcons[this.selectedItem].paint(this.graphics);
        this.levelBadges[this.upgradeLevels[this.selectedItem]].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
            .getY() + this.itemIcons[this.selectedItem].getHeight());
        this.levelBadges[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        this.statusSprites[this.upgradeLevels[this.selectedItem]].setPosition(this.sayBubbles[this.selectedItem].getX() + 45, this.sayBubbles[this.selectedItem].getY());
        this.statusSprites[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsD[this.upgradeLevels[this.selectedItem]][1], this.sayBubbles[this.selectedItem].getX() + 86, this.sayBubbles[this.selectedItem].getY() + 32, this.valueDigits.getWidth());
        if (this.upgradeLevels[this.selectedItem] + 2 <= 3) {
          this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 70 + yAdjust);
          this.sayBubbles[this.selectedItem].paint(this.graphics);
          this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY() + 2);
          this.itemIcons[this.selectedItem].setFrame(1);
          this.itemIcons[this.selectedItem].paint(this.graphics);
          this.arrowIcon.setPosition(this.itemIcons[this.selectedItem].getX() + 4, this.itemIcons[this.selectedItem]
              .getY() - this.arrowIcon.getHeight());
          this.arrowIcon.paint(this.graphics);
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
              .getY() + this.itemIcons[this.selectedItem].getHeight());
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          this.lvUpMoney.paint(this.graphics);
          this.statusSprites[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.sayBubbles[this.selectedItem].getX() + 45, this.sayBubbles[this.selectedItem].getY());
          this.statusSprites[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsD[this.upgradeLevels[this.selectedItem] + 1][1], this.sayBubbles[this.selectedItem].getX() + 86, this.sayBubbles[this.selectedItem].getY() + 32, this.valueDigits.getWidth());
          drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsD[this.upgradeLevels[this.selectedItem] + 1][2], this.lvUpMoney.getX() + this.lvUpMoney.getWidth() - 14, this.lvUpMoney.getY() + 4, this.moneyDigits.getWidth());
        } 
        if (this.upgradeLevels[this.selectedItem] < 2 && this.coins < LevelTables.unitStatsD[this.upgradeLevels[this.selectedItem] + 1][2]) {
          this.noMoney.setPosition(this.menuBack.getX(), this.menuBack.getY() + this.menuBack.getHeight() - this.noMoney
              .getHeight() - 20);
          this.noMoney.paint(this.graphics);
        } 
      } else if (this.selectedItem == 4) {
        this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 20 + yAdjust);
        this.sayBubbles[this.selectedItem].paint(this.graphics);
        this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY());
        this.itemIcons[this.selectedItem].setFrame(0);
        this.itemIcons[this.selectedItem].paint(this.graphics);
        this.levelBadges[this.upgradeLevels[this.selectedItem]].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
            .getY() + this.itemIcons[this.selectedItem].getHeight());
        this.levelBadges[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        // Items 4 and 5 show two stats, column 1 above and column 0 below, and have no status
        // sprite.
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem]][1], this.sayBubbles[this.selectedItem].getX() + 85, this.sayBubbles[this.selectedItem].getY() + 15, this.valueDigits.getWidth());
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem]][0], this.sayBubbles[this.selectedItem].getX() + 85, this.sayBubbles[this.selectedItem].getY() + 32, this.valueDigits.getWidth());
        if (this.upgradeLevels[this.selectedItem] + 2 <= 3) {
          this.sayBubbles[this.selectedItem].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 70 + yAdjust);
          this.sayBubbles[this.selectedItem].paint(this.graphics);
          this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[this.selectedItem].getY() + 2);
          this.itemIcons[this.selectedItem].setFrame(1);
          this.itemIcons[this.selectedItem].paint(this.graphics);
          this.arrowIcon.setPosition(this.itemIcons[this.selectedItem].getX() + 4, this.itemIcons[this.selectedItem]
              .getY() - this.arrowIcon.getHeight());
          this.arrowIcon.paint(this.graphics);
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
              .getY() + this.itemIcons[this.selectedItem].getHeight());
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          this.lvUpMoney.paint(this.graphics);
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem] + 1][1], this.sayBubbles[this.selectedItem].getX() + 85, this.sayBubbles[this.selectedItem].getY() + 15, this.valueDigits.getWidth());
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem] + 1][0], this.sayBubbles[this.selectedItem].getX() + 85, this.sayBubbles[this.selectedItem].getY() + 32, this.valueDigits.getWidth());
          drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem] + 1][2], this.lvUpMoney.getX() + this.lvUpMoney.getWidth() - 14, this.lvUpMoney.getY() + 4, this.moneyDigits.getWidth());
        } 
        if (this.upgradeLevels[this.selectedItem] < 2 && this.coins < LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem] + 1][2]) {
          this.noMoney.setPosition(this.menuBack.getX(), this.menuBack.getY() + this.menuBack.getHeight() - this.noMoney
              .getHeight() - 20);
          this.noMoney.paint(this.graphics);
        } 
      } else if (this.selectedItem == 5) {
        // Item 5 has no bubble of its own and borrows bubble 4, so every position in this branch
        // is taken from sayBubbles[4].
        this.sayBubbles[4].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 20 + yAdjust);
        this.sayBubbles[4].paint(this.graphics);
        this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[4].getY());
        this.itemIcons[this.selectedItem].setFrame(0);
        this.itemIcons[this.selectedItem].paint(this.graphics);
        this.levelBadges[this.upgradeLevels[this.selectedItem]].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
            .getY() + this.itemIcons[this.selectedItem].getHeight());
        this.levelBadges[this.upgradeLevels[this.selectedItem]].paint(this.graphics);
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem]][1], this.sayBubbles[4].getX() + 85, this.sayBubbles[4].getY() + 15, this.valueDigits.getWidth());
        drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem]][0], this.sayBubbles[4].getX() + 85, this.sayBubbles[4].getY() + 32, this.valueDigits.getWidth());
        if (this.upgradeLevels[this.selectedItem] + 2 <= 3) {
          this.sayBubbles[4].setPosition(this.menuBack.getX() + 40, this.menuBack.getY() + 70 + yAdjust);
          this.sayBubbles[4].paint(this.graphics);
          this.itemIcons[this.selectedItem].setPosition(this.menuBack.getX() + 8, this.sayBubbles[4].getY() + 2);
          this.itemIcons[this.selectedItem].setFrame(1);
          this.itemIcons[this.selectedItem].paint(this.graphics);
          this.arrowIcon.setPosition(this.itemIcons[this.selectedItem].getX() + 4, this.itemIcons[this.selectedItem]
              .getY() - this.arrowIcon.getHeight());
          this.arrowIcon.paint(this.graphics);
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].setPosition(this.itemIcons[this.selectedItem].getX() + 5, this.itemIcons[this.selectedItem]
              .getY() + this.itemIcons[this.selectedItem].getHeight());
          this.levelBadges[this.upgradeLevels[this.selectedItem] + 1].paint(this.graphics);
          this.lvUpMoney.paint(this.graphics);
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem] + 1][1], this.sayBubbles[4].getX() + 85, this.sayBubbles[4].getY() + 15, this.valueDigits.getWidth());
          drawNumber(this.graphics, this.valueDigits, LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem] + 1][0], this.sayBubbles[4].getX() + 85, this.sayBubbles[4].getY() + 32, this.valueDigits.getWidth());
          drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem] + 1][2], this.lvUpMoney.getX() + this.lvUpMoney.getWidth() - 14, this.lvUpMoney.getY() + 4, this.moneyDigits.getWidth());
        } 
        if (this.upgradeLevels[this.selectedItem] < 2 && this.coins < LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem] + 1][2]) {
          this.noMoney.setPosition(this.menuBack.getX(), this.menuBack.getY() + this.menuBack.getHeight() - this.noMoney
              .getHeight() - 20);
          this.noMoney.paint(this.graphics);
        } 
      } 
      // A maxed item, at level 2, gets the max banner near the panel bottom in place of the
      // next-level row.
      if (this.upgradeLevels[this.selectedItem] == 2) {
        this.kingMax.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.kingMax.getWidth()) / 2, this.menuBack.getY() + this.menuBack.getHeight() - this.kingMax.getHeight() - 7);
        this.kingMax.paint(this.graphics);
      } 
      this.nowMoney.paint(this.graphics);
      // The player's coins are drawn 24 pixels below the price label's top, with the same right
      // edge as the price.
      drawNumber(this.graphics, this.moneyDigits, this.coins, this.lvUpMoney.getX() + this.lvUpMoney.getWidth() - 14, this.lvUpMoney
          .getY() + 24, this.moneyDigits.getWidth());
      // Slots in the item bar are 29 pixels apart. Item 2's highlight therefore sits 9 + 58 = 67
      // pixels from the bar's left edge.
      this.selectSprites[this.selectedItem].setPosition(this.menu.getX() + 9 + this.selectedItem * 29, this.menu.getY());
      this.selectSprites[this.selectedItem].paint(this.graphics);
      // The "new" badge appears only while progress sits exactly on an unlock threshold (2, 3 or
      // 6). These match the values that raise maxItemIndex to 3, 4 and 5, so the badge marks the
      // slot just unlocked.
      if (this.maxItemIndex >= 3 && (this.progress == 2 || this.progress == 3 || this.progress == 6)) {
        this.newBadge.setPosition(this.menu.getX() + 13 + this.maxItemIndex * 29, this.menu.getY() + 5);
        this.newBadge.paint(this.graphics);
      } 
      // Draws one lock per slot above maxItemIndex. With maxItemIndex 2 that is three locks, on
      // slots 3, 4 and 5; with 5 none are drawn.
      for (int k = 0; k < 5 - this.maxItemIndex; k++) {
        this.lockIcon.setPosition(this.menu.getX() + 18 + (k + this.maxItemIndex + 1) * 29, this.menu.getY() + 5);
        this.lockIcon.paint(this.graphics);
      } 
      // Every item's level label is drawn, locked ones included, bottom-aligned in its slot.
      for (int j = 0; j < 6; j++) {
        this.levelSprites[j].setPosition(this.menu.getX() + 16 + j * 29, this.menu.getY() + this.menu.getHeight() - this.levelSprites[j]
            .getHeight());
        this.levelSprites[j].paint(this.graphics);
      } 
      this.backBar.paint(this.graphics);
    } else if (this.state == this.stateBuy) {
      // The 176 layout centres the panel for the prompt and sets the title and question positions
      // again, because the item list moved them.
      if (this.canvas.screenWidth == 176) {
        this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.menuBack.getHeight()) / 2);
        this.listName.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.listName.getWidth()) / 2, this.menuBack.getY() - this.listName.getHeight() / 2);
        this.itemQuestions[this.selectedItem].setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.itemQuestions[this.selectedItem].getWidth()) / 2, this.menuBack.getY() + (this.menuBack.getHeight() - this.itemQuestions[this.selectedItem].getHeight()) / 2 - 10);
      } 
      this.menuBack.paint(this.graphics);
      this.itemQuestions[this.selectedItem].paint(this.graphics);
      this.listName.setFrame(this.selectedItem);
      this.listName.paint(this.graphics);
      // Shows the price of the next level in the question. This state is entered only while the
      // item is below level 2, so level plus one stays a valid row.
      if (this.selectedItem == 0) {
        drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsA[this.upgradeLevels[this.selectedItem] + 1][2], this.itemQuestions[this.selectedItem].getX() + this.itemQuestions[this.selectedItem].getWidth() - 38, this.itemQuestions[this.selectedItem].getY() + 16, this.moneyDigits.getWidth());
      } else if (this.selectedItem == 1) {
        drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsB[this.upgradeLevels[this.selectedItem] + 1][1], this.itemQuestions[this.selectedItem].getX() + this.itemQuestions[this.selectedItem].getWidth() - 38, this.itemQuestions[this.selectedItem].getY() + 16, this.moneyDigits.getWidth());
      } else if (this.selectedItem == 2) {
        drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsC[this.upgradeLevels[this.selectedItem] + 1][2], this.itemQuestions[this.selectedItem].getX() + this.itemQuestions[this.selectedItem].getWidth() - 38, this.itemQuestions[this.selectedItem].getY() + 16, this.moneyDigits.getWidth());
      } else if (this.selectedItem == 3) {
        drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsD[this.upgradeLevels[this.selectedItem] + 1][2], this.itemQuestions[this.selectedItem].getX() + this.itemQuestions[this.selectedItem].getWidth() - 38, this.itemQuestions[this.selectedItem].getY() + 16, this.moneyDigits.getWidth());
      } else if (this.selectedItem == 4) {
        drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsE[this.upgradeLevels[this.selectedItem] + 1][2], this.itemQuestions[this.selectedItem].getX() + this.itemQuestions[this.selectedItem].getWidth() - 38, this.itemQuestions[this.selectedItem].getY() + 16, this.moneyDigits.getWidth());
      } else if (this.selectedItem == 5) {
        drawNumber(this.graphics, this.moneyDigits, LevelTables.unitStatsF[this.upgradeLevels[this.selectedItem] + 1][2], this.itemQuestions[this.selectedItem].getX() + this.itemQuestions[this.selectedItem].getWidth() - 38, this.itemQuestions[this.selectedItem].getY() + 16, this.moneyDigits.getWidth());
      } 
      // The selected button uses frame 1 and the other frame 0. Yes sits at the panel's
      // bottom-left and No at its bottom-right, each 10 pixels in.
      if (this.selectedOption == 0) {
        this.buttonSprites[0].setFrame(1);
        this.buttonSprites[0].setPosition(this.menuBack.getX() + 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[0].getHeight() - 10);
        this.buttonSprites[0].paint(this.graphics);
        this.buttonSprites[1].setFrame(0);
        this.buttonSprites[1].setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.buttonSprites[1].getWidth() - 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[1].getHeight() - 10);
        this.buttonSprites[1].paint(this.graphics);
      } else {
        this.buttonSprites[0].setFrame(0);
        this.buttonSprites[0].setPosition(this.menuBack.getX() + 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[0].getHeight() - 10);
        this.buttonSprites[0].paint(this.graphics);
        this.buttonSprites[1].setFrame(1);
        this.buttonSprites[1].setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.buttonSprites[1].getWidth() - 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[1].getHeight() - 10);
        this.buttonSprites[1].paint(this.graphics);
      } 
    } else if (this.state == this.stateWaiter) {
      if (this.canvas.screenWidth == 176) {
        this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.menuBack.getHeight()) / 2);
        this.listName.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.listName.getWidth()) / 2, this.menuBack.getY() - this.listName.getHeight() / 2);
        this.upArrow.setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.upArrow.getWidth() - 10, this.menuBack.getY() + (this.menuBack.getHeight() - this.upArrow.getHeight()) / 2 - 5);
      } 
      this.menuBack.paint(this.graphics);
      this.listName.setFrame(this.selectedItem);
      this.listName.paint(this.graphics);
      this.upArrow.paint(this.graphics);
      // (h / 3) << 1 is two thirds of the sprite height, rounded down through the division. A
      // 90-pixel waiter therefore starts 60 pixels above the panel's bottom edge, and its lower
      // third hangs below the panel.
      this.waiterSprite.setPosition(this.menuBack.getX() - 10, this.menuBack.getY() + this.menuBack.getHeight() - (this.waiterSprite
          .getHeight() / 3 << 1));
      this.waiterSprite.paint(this.graphics);
      // Counts frames rather than time. At the 33 ms frame target, 30 frames is roughly one second
      // before the item list returns.
      this.animTimer++;
      if (this.animTimer >= 30) {
        this.state = this.stateSelect;
        this.animTimer = 0;
      } 
    } else if (this.state == this.stateExit) {
      if (this.canvas.screenWidth == 176) {
        this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.menuBack.getHeight()) / 2);
        this.exitButton.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.exitButton.getWidth()) / 2, this.menuBack.getY() + (this.menuBack.getHeight() - this.exitButton.getHeight()) / 2 - 5);
      } 
      this.menuBack.paint(this.graphics);
      this.exitButton.paint(this.graphics);
      // Uses the same two-button highlight layout as the purchase prompt. Here button 0 leaves the
      // shop and button 1 stays.
      if (this.selectedButton == 0) {
        this.buttonSprites[0].setFrame(1);
        this.buttonSprites[0].setPosition(this.menuBack.getX() + 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[0].getHeight() - 10);
        this.buttonSprites[0].paint(this.graphics);
        this.buttonSprites[1].setFrame(0);
        this.buttonSprites[1].setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.buttonSprites[1].getWidth() - 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[1].getHeight() - 10);
        this.buttonSprites[1].paint(this.graphics);
      } else {
        this.buttonSprites[0].setFrame(0);
        this.buttonSprites[0].setPosition(this.menuBack.getX() + 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[0].getHeight() - 10);
        this.buttonSprites[0].paint(this.graphics);
        this.buttonSprites[1].setFrame(1);
        this.buttonSprites[1].setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.buttonSprites[1].getWidth() - 10, this.menuBack.getY() + this.menuBack.getHeight() - this.buttonSprites[1].getHeight() - 10);
        this.buttonSprites[1].paint(this.graphics);
      } 
    } 
    // runLoop's confirm debounce depends on this count. It grows by one per painted frame in every
    // state.
    this.paintCount++;
  }

  // Draws the value digit by digit from right to left, starting at x.
  private static void drawNumber(Graphics g, Sprite numberSprite, int value, int x, int y, int digitWidth) {
    // Zero is drawn as a single "0" digit. Otherwise the loop below would draw nothing. Negative
    // values fall through both and draw nothing.
    if (value == 0) {
      numberSprite.setFrame(0);
      numberSprite.setPosition(x, y);
      numberSprite.paint(g);
    } 
    // i counts digits already drawn. Each next, more significant digit is placed digitWidth
    // further to the left, so the number is right-aligned at x.
    int i = 0;
    while (value > 0) {
      int digit = value % 10;
      numberSprite.setFrame(digit);
      numberSprite.setPosition(x - digitWidth * i, y);
      numberSprite.paint(g);
      // Drops the digit just drawn. For 305 the loop draws 5 at x, then 0 at x - w, then 3 at x -
      // 2w, and stops when value reaches 0.
      value = (value -= digit) / 10;
      i++;
    } 
  }

  /**
   * Replaces the whole save store with one record built from the current fields. It is called only
   * when leaving the shop through the exit prompt.
   */
  private void saveToRms() {
    if (this.saveEnabled) {
      try {
        // Deleting first means the new store holds just one record, which receives ID 1. A missing
        // store throws here, and that is ignored.
        RecordStore.deleteRecordStore("RMS");
      } catch (Exception exception) {}
      RecordStore recordStore = null;
      System.gc();
      try {
        // Opens with create set to true, so a new store is made after the delete above.
        recordStore = RecordStore.openRecordStore("RMS", true);
      } catch (Exception exception) {
        System.err.println("Failed creating writeRMS record store!");
      } 
      try {
        // Record layout and order must match loadSaveData exactly. Any field added here must also
        // be read there in the same position.
        recordStore.addRecord(buildSaveData(), 0, (buildSaveData()).length);
        recordStore.closeRecordStore();
      } catch (Exception exception) {
        System.err.println("Failed closing record store!");
        try {
          recordStore.closeRecordStore();
        } catch (Exception closeException) {}
      } 
      try {
        Thread.sleep(10L);
      } catch (InterruptedException interruptedException) {}
      System.gc();
    } 
  }

  /**
   * Serialises the save as 12 bytes with DataOutputStream: progress (1 byte), coins (4-byte
   * big-endian int), six level bytes, then the flag (1 byte). On an IOException it prints the
   * trace and returns whatever data holds at that point.
   */
  private byte[] buildSaveData() {
    byte[] data = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.writeByte(this.progress);
      dos.writeInt(this.coins);
      // Writes levels in item order 0 to 5. loadSaveData reads them back into the same indexes.
      for (int i = 0; i < 6; i++)
        dos.writeByte(this.upgradeLevels[i]); 
      dos.writeBoolean(this.soundEnabled);
      // The bytes are taken before the streams are closed; closing a ByteArrayOutputStream does
      // not discard its contents.
      data = baos.toByteArray();
      baos.close();
      dos.close();
    } catch (IOException e) {
      e.printStackTrace();
    } 
    try {
      Thread.sleep(10L);
    } catch (InterruptedException interruptedException) {}
    System.gc();
    return data;
  }

  /**
   * Reads fields in the same order and widths as buildSaveData. Values are assigned as they are
   * read, so a short record leaves the later fields at their earlier values and the shortfall is
   * reported only as a printed stack trace.
   */
  private void loadSaveData(byte[] data) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      // Called by loadSprites before maxItemIndex and the coin cap are applied in the constructor,
      // so both act on the loaded values.
      this.progress = dis.readByte();
      this.coins = dis.readInt();
      for (int i = 0; i < 6; i++)
        this.upgradeLevels[i] = dis.readByte(); 
      this.soundEnabled = dis.readBoolean();
      bais.close();
      dis.close();
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }
}
