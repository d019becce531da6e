/*
 * Runs one playable day: the constructor loads sprites, restores saved progress or overwrites it
 * with fresh defaults, builds the level's stations, waiters, trash spots and 21 guests from data
 * tables, then starts looping music and runs the intro and menu screens. runLoop repeats a frame
 * of about 33 ms that draws the background, row-ordered actors, decor and HUD, hands tasks to idle
 * guests, spawns trash and checks whether the day is over. Public fields such as money,
 * servedCount, gauge, state and the object vectors are shared with the guests, waiters and screens
 * that receive this instance. Progress is kept as one record in the record store named RMS.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.AppState;
import com.fenvinix.title.MainCanvas;

public final class GameScene {
   /**
    * Measured length of the last frame in milliseconds; runLoop sleeps for whatever remains of 33
    * ms.
    */
   private long frameTime;
   /**
    * Wall-clock time taken at the top of each runLoop pass; frameTime is measured from it.
    */
   public long frameStart;
   private boolean finished;
   private MainCanvas canvas;
   private Graphics graphics;
   /**
    * Time step passed to advanceTime for the room smoke and water animations each frame.
    */
   private long frameDelay = 33L;
   private MidiPlayer music;
   /**
    * Row index into the LevelTables arrays, suffix of the customer_ data file and frame of
    * dayIndicator; it is saved and restored with the progress record.
    */
   public byte level = 0;
   /**
    * Drops by 2 every 99 frames once a guest has been served, clamped at 0; drawHud draws 2 *
    * gauge - 24 scale-bar columns, so 50 gives 76 columns and 12 or less gives none.
    */
   public short gauge = 50;
   private Sprite scaleBar;
   /**
    * Row capacity of mapData and customerData; the data files may fill rows 1 to 169, and
    * drawActors walks slot ids 0 to 168, which are those rows minus one.
    */
   private short mapLength = 170;
   public boolean rmsEnabled = false;
   public int moneyTarget;
   public int targetCount;
   public int money;
   public int servedCount;
   public int score;
   private Sprite numberSprite;
   private Random random;
   private int frameCount;
   public Sprite background;
   private Actor doorAnim;
   private short[][] mapData;
   private short[][] customerData;
   public int originX;
   public int originY;
   public Vector guests = new Vector();
   private Actor[] showerAnims;
   private Actor[] waitAnims;
   private Actor[] faceAnims;
   private Actor jumpAnim;
   private Actor angryAnim;
   private Actor coolAnim;
   private Actor garbageAnim;
   private Actor flowerAnim;
   private Actor feel1Anim;
   private Actor feel0Anim;
   private Sprite newspaper;
   public Actor hardSmokeAnim;
   public Actor smokeRoomAnim;
   public Actor sapAnim;
   public Actor paperAnim;
   private Actor roomSmokeAnim;
   private Sprite steam;
   private Actor waterAnim;
   private Sprite water;
   public Vector seats = new Vector();
   public Vector sinks = new Vector();
   public Vector cabinets = new Vector();
   public Vector stoves = new Vector();
   public Vector orderItems = new Vector();
   public short queueCount;
   /**
    * Order slot id of the first queued OrderItem, or -1 when no item is being matched;
    * assignGuests resets it to -1 after a guest takes the item.
    */
   private short selectedItem = -1;
   public Sprite panel;
   public byte selectedSlot;
   public byte levelTier;
   public Sprite runBar;
   private Actor[] waiterAnims;
   private Actor smokeAnim;
   public Vector cabinetWaiters = new Vector();
   public Vector stoveWaiters = new Vector();
   public Vector gaugeWaiters = new Vector();
   public Vector patienceWaiters = new Vector();
   public Vector newspaperWaiters = new Vector();
   public Vector trashCleaners = new Vector();
   /**
    * One upgrade step per HUD slot 0..5; it picks the LV image, the per-slot animation names and
    * the row of the unit stats table that sets each timer length, and it is written to and read
    * from the save record.
    */
   public byte[] upgradeLevels;
   private Sprite trashSprite;
   private Actor trashAnim;
   public Vector trashBins = new Vector();
   public Vector trashBags = new Vector();
   /**
    * Must reach 5 before the first trash branch of spawnTrash can fire; that method resets it to 0
    * whenever trash appears.
    */
   public short spawnCounter;
   private short spawnTick;
   private Sprite heartFull;
   private Sprite heartHalf;
   public ScreenFade fade;
   public Sprite storeBack;
   public Sprite valueSprite;
   public Sprite listName;
   private boolean fadeStarted;
   public Sprite dayIndicator;
   public Sprite menuBar;
   private Sprite closeButton;
   public Actor[] goldAnims;
   public Sprite workEnd;
   private byte endTimer;
   public boolean tutorialDone = true;
   public int maxSlots = 7;
   public int popupAmount;
   private Sprite moneyDigits;
   private int popupTimer;
   public Sprite storeButton;
   private byte doorState;
   public boolean doorOpening;
   public int comboCount;
   private Sprite[] levelSprites;
   private Sprite lockSprite;
   private Sprite[] selectSprites;
   /**
    * HUD slot whose timer bar drawHud skips; -1 draws every bar.
    */
   public byte ignoreSlot = -1;
   private Sprite[] timeBars;
   public boolean paused;
   /**
    * Current end-of-day state, compared against the six state fields below; ResultScreen and other
    * holders of this instance may set it, and checkGameEnd reads it after the result screen
    * returns.
    */
   public short state = 0;
   public short stateNone = 0;
   public short stateWin = 1;
   public short stateFail = 2;
   public short stateEnd = 3;
   /**
    * Set only when the end banner is first loaded; while state equals it, runLoop opens neither
    * the menu nor the pause screen.
    */
   private short statePlaying = 4;
   public short stateLeaving = 5;

   public GameScene(MainCanvas canvas, Graphics graphics, int mode) {
      this.canvas = canvas;
      this.graphics = graphics;
      this.canvas.setFullScreenMode(true);
      this.frameTime = 33L;
      this.random = new Random();
      // Every record-store read and write below is skipped when this is false.
      this.rmsEnabled = MainCanvas.hasRecordStore();
      // Must run first: it allocates upgradeLevels, which loadSaveData fills, and the sprite
      // arrays that loadLevelSprites writes into.
      this.loadSprites();
      // A nonzero mode restores the saved record; mode 0 instead saves at once, and because
      // loadSprites has just zeroed the upgrades and level and score are still 0, the saved
      // progress is replaced by a fresh start with tutorialDone true.
      if (mode != 0) {
         if (this.rmsEnabled) {
            RecordStore store = null;
            System.gc();

            try {
               // Opening with createIfNecessary false throws when the store does not exist; store
               // then stays null and the defaults are kept.
               store = RecordStore.openRecordStore("RMS", false);
            } catch (Exception e) {
               ;
            }

            if (store != null) {
               try {
                  // saveGame deletes and recreates the store before adding one record, so the
                  // progress always sits in record 1.
                  this.loadSaveData(store.getRecord(1));
                  store.closeRecordStore();
                  System.gc();
               } catch (Exception e) {
                  System.err.println("Failed reading record!");
                  try {
                     store.closeRecordStore();
                  } catch (Exception closeError) {
                     ;
                  }
               }
            }
         }
      } else if (this.rmsEnabled) {
         this.saveGame();
      }

      // Each construction while this flag is set adds 500 to money; nothing here clears the flag.
      if (AppState.pending) {
         this.money += 500;
      }

      // Targets come from the restored level, so this must follow loadSaveData; column 0 is the
      // number of guests to serve and column 1 the money goal shown on the HUD.
      this.targetCount = LevelTables.levelThresholds[this.level][0];
      this.moneyTarget = LevelTables.levelThresholds[this.level][1];
      // Tier by level: 0 and 1 give 2, 2 gives 3, 3 to 5 give 4, 6 and above give 5; drawHud draws
      // 5 - levelTier lock icons, so tier 2 locks slots 3, 4 and 5.
      this.levelTier = 2;
      if (this.level >= 2 && this.level < 3) {
         this.levelTier = 3;
      } else if (this.level >= 3 && this.level < 6) {
         this.levelTier = 4;
      } else if (this.level >= 6) {
         this.levelTier = 5;
      }

      // Level sprites depend on the restored upgradeLevels and level, and loadMap needs the waiter
      // and smoke actors, so both follow the save load.
      this.loadLevelSprites();
      this.loadMap();
      // spawnGuests runs after loadSprites because every guest copies jumpAnim, feel, angry and
      // other shared actors, and receives the newspaper sprite set in loadLevelSprites.
      this.spawnGuests();
      String musicFile = "game.mid";
      this.music = new MidiPlayer(new StringBuffer().append("/sounds/").append(musicFile).toString(), "audio/midi");
      this.music.setVolume(MainCanvas.getVolume());
      this.music.setLooping(true);
      this.music.play(1);
      this.fade = new ScreenFade(canvas.getWidth(), canvas.getHeight(), 20);
      IntroScreen intro;
      (intro = new IntroScreen(canvas, graphics, this)).run();
      MenuScreen menu;
      (menu = new MenuScreen(canvas, graphics, this, this.music)).runLoop();
   }

   /**
    * Loads the sprites used on every level and allocates the fixed-size arrays: 11 face kinds to
    * match randomInt(11) in spawnGuests, six slots for waiters, upgrades, level and select images,
    * three gold animations and two timer bar sheets.
    */
   private void loadSprites() {
      this.showerAnims = new Actor[2];
      this.waitAnims = new Actor[2];
      this.faceAnims = new Actor[11];
      this.waiterAnims = new Actor[6];
      this.upgradeLevels = new byte[6];
      this.mapData = new short[5][this.mapLength];
      this.customerData = new short[3][this.mapLength];
      this.goldAnims = new Actor[3];
      this.levelSprites = new Sprite[6];
      this.selectSprites = new Sprite[6];
      this.timeBars = new Sprite[2];
      this.background = SpriteLoader.loadSprite("/images/game/background.png");
      this.doorAnim = Actor.loadSprite("open_door", "/file/newsprite/");
      this.panel = SpriteLoader.loadSprite("/images/game/function_back.png");
      System.gc();
      this.trashSprite = SpriteLoader.loadSprite("/images/game/trash0.png");
      this.trashAnim = Actor.loadSprite("trash_0", "/file/newsprite/");
      this.heartFull = SpriteLoader.loadSprite("/images/game/hp1.png");
      this.heartHalf = SpriteLoader.loadSpriteSheet("/images/game/hp2.png", 10, 1);
      this.scaleBar = SpriteLoader.loadSpriteSheet("/images/game/scalebar.png", 96, 1);
      this.numberSprite = SpriteLoader.loadSpriteSheet("/images/game/pepolenum.png", 10, 1);
      this.dayIndicator = SpriteLoader.loadSpriteSheet("/images/game/day.png", 1, 10);
      this.dayIndicator.setPosition(0, 0);
      this.menuBar = SpriteLoader.loadSprite("/images/game/menubar.png");
      // Pins the menu bar to the bottom edge: y is the canvas height minus the bar height.
      this.menuBar.setPosition(0, this.canvas.getHeight() - this.menuBar.getHeight());
      this.feel0Anim = Actor.loadSprite("feel_0", "/file/newsprite/");
      this.feel1Anim = Actor.loadSprite("feel_1", "/file/newsprite/");
      this.closeButton = SpriteLoader.loadSprite("/images/game/close.png");
      this.storeBack = SpriteLoader.loadSprite("/images/store/menuback.png");
      this.valueSprite = SpriteLoader.loadSpriteSheet("/images/store/value.png", 11, 1);
      this.listName = SpriteLoader.loadSpriteSheet("/images/store/listname.png", 1, 8);
      this.angryAnim = Actor.loadSprite("angry_0", "/file/newsprite/");
      this.coolAnim = Actor.loadSprite("cool", "/file/newsprite/");
      this.garbageAnim = Actor.loadSprite("garbage", "/file/newsprite/");
      this.flowerAnim = Actor.loadSprite("flower", "/file/newsprite/");
      this.moneyDigits = SpriteLoader.loadSpriteSheet("/images/game/showmoney.png", 11, 1);
      this.storeButton = SpriteLoader.loadSpriteSheet("/images/store/button2.png", 3, 1);
      this.jumpAnim = Actor.loadSprite("jump", "/file/newsprite/");
      this.lockSprite = SpriteLoader.loadSprite("/images/game/lock.png");
      this.runBar = SpriteLoader.loadSprite("/images/game/run_bar.png");

      // Waiter animation i belongs to map kind i in loadMap; the upgrade reset here is what a new
      // game saves, and loadSaveData overwrites it when a record is restored.
      for(int i = 0; i < 6; ++i) {
         this.waiterAnims[i] = Actor.loadSprite(new StringBuffer().append("waiter_").append(i).toString(), "/file/newsprite/");
         this.upgradeLevels[i] = 0;
         if (i < 3) {
            this.goldAnims[i] = Actor.loadSprite(new StringBuffer().append("gold_").append(i).toString(), "/file/newsprite/");
         }
      }

      this.smokeAnim = Actor.loadSprite("smoke0", "/file/newsprite/");
      System.gc();
   }

   /**
    * Picks sprites by the current upgradeLevels and level, so it must run after those are final;
    * for example upgradeLevels[1] = 2 loads /images/game/LV2.png for slot 1.
    */
   private void loadLevelSprites() {
      for(int i = 0; i < 6; ++i) {
         this.levelSprites[i] = SpriteLoader.loadSprite(new StringBuffer().append("/images/game/LV").append(this.upgradeLevels[i]).append(".png").toString());
         this.selectSprites[i] = SpriteLoader.loadSprite(new StringBuffer().append("/images/game/select").append(i).append(".png").toString());
         if (i < 2) {
            this.timeBars[i] = SpriteLoader.loadSpriteSheet(new StringBuffer().append("/images/game/time").append(i).append(".png").toString(), 13, 1);
         }
      }

      // Slot 0 upgrade selects hard_smoke_n, slot 2 the newspaper image, slot 4 smoke_room_n and
      // slot 5 sap_n, one file per upgrade step.
      this.hardSmokeAnim = Actor.loadSprite(new StringBuffer().append("hard_smoke_").append(this.upgradeLevels[0]).toString(), "/file/newsprite/");
      this.newspaper = SpriteLoader.loadSprite(new StringBuffer().append("/images/game/newspaper").append(this.upgradeLevels[2]).append(".png").toString());
      if (this.upgradeLevels[3] > 0) {
         // Paper animation names are one below the upgrade step, so step 1 loads paper_0; at step
         // 0 paperAnim stays unset.
         this.paperAnim = Actor.loadSprite(new StringBuffer().append("paper_").append(this.upgradeLevels[3] - 1).toString(), "/file/newsprite/");
      }

      this.smokeRoomAnim = Actor.loadSprite(new StringBuffer().append("smoke_room_").append(this.upgradeLevels[4]).toString(), "/file/newsprite/");
      this.sapAnim = Actor.loadSprite(new StringBuffer().append("sap_").append(this.upgradeLevels[5]).toString(), "/file/newsprite/");
      // These are created only from level 3 on, and drawBackground touches them only under the
      // same level checks.
      if (this.level >= 3) {
         this.roomSmokeAnim = Actor.loadSprite("room_smoke_0", "/file/newsprite/");
         this.steam = SpriteLoader.loadSprite("/images/game/steamopen.png");
      }

      if (this.level >= 6) {
         this.waterAnim = Actor.loadSprite("water_0", "/file/newsprite/");
         this.water = SpriteLoader.loadSprite("/images/game/water.png");
      }

      System.gc();
   }

   /**
    * Yields 0 to bound - 1: for example nextInt returning -17 with bound 5 gives -17 % 5 = -2,
    * then 2. A bound of 0 throws ArithmeticException, so callers must not pass the size of an
    * empty vector.
    */
   public final int randomInt(int bound) {
      return Math.abs(this.random.nextInt() % bound);
   }

   /**
    * Creates 21 guests. Kind 1 uses its own shower and wait animations; every other kind shares
    * set 0. Face animations are loaded once per kind and copied per guest.
    */
   private void spawnGuests() {
      for(int i = 0; i < 21; ++i) {
         int kind = 0;
         // kind is 0..10, one face per kind; only kind 1 takes this branch's opposite, so this
         // branch covers ten kinds.
         if ((kind = this.randomInt(11)) != 1) {
            if (this.showerAnims[0] == null) {
               this.showerAnims[0] = Actor.loadSprite("g_shower0", "/file/newsprite/");
            }

            if (this.waitAnims[0] == null) {
               this.waitAnims[0] = Actor.loadSprite("g_wait0", "/file/newsprite/");
            }

            if (this.faceAnims[kind] == null) {
               this.faceAnims[kind] = Actor.loadSprite(new StringBuffer().append("g_face").append(kind).toString(), "/file/newsprite/");
            }

            // Each guest gets its own Actor copies so their animation frames advance
            // independently, while the newspaper and heart sprites are passed as the same
            // instances to every guest; slotSizes[kind] supplies the kind's two size values.
            this.guests.addElement(new Guest(this.canvas, this, new Actor(this.jumpAnim), new Actor(this.showerAnims[0]), new Actor(this.waitAnims[0]), new Actor(this.faceAnims[kind]), this.newspaper, this.heartFull, this.heartHalf, new Actor(this.feel0Anim), new Actor(this.feel1Anim), new Actor(this.angryAnim), new Actor(this.coolAnim), new Actor(this.garbageAnim), new Actor(this.flowerAnim), LevelTables.slotSizes[kind][0], LevelTables.slotSizes[kind][1]));
         } else if (kind == 1) {
            if (this.showerAnims[1] == null) {
               this.showerAnims[1] = Actor.loadSprite("g_shower1", "/file/newsprite/");
            }

            if (this.waitAnims[1] == null) {
               this.waitAnims[1] = Actor.loadSprite("g_wait1", "/file/newsprite/");
            }

            if (this.faceAnims[1] == null) {
               this.faceAnims[1] = Actor.loadSprite("g_face1", "/file/newsprite/");
            }

            this.guests.addElement(new Guest(this.canvas, this, new Actor(this.jumpAnim), new Actor(this.showerAnims[kind]), new Actor(this.waitAnims[kind]), new Actor(this.faceAnims[kind]), this.newspaper, this.heartFull, this.heartHalf, new Actor(this.feel0Anim), new Actor(this.feel1Anim), new Actor(this.angryAnim), new Actor(this.coolAnim), new Actor(this.garbageAnim), new Actor(this.flowerAnim), LevelTables.slotSizes[kind][0], LevelTables.slotSizes[kind][1]));
         }
      }

      // The template arrays are released after the loop; each guest holds its own Actor copies,
      // so later calls must not use these arrays.
      this.showerAnims = null;
      this.waitAnims = null;
      this.faceAnims = null;

      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         ;
      }

      System.gc();
   }

   /**
    * Reads the shared map table into mapData, then the level's customer table, then builds every
    * seat, stove, cabinet, sink, waiter and trash object from the rows.
    */
   private void loadMap() {
      // The resource holds two ints, columns then rows, followed by (rows - 1) * columns UTF
      // strings read row by row from row 1; each string is parsed as a byte, so "-1" becomes -1,
      // which matches none of the kinds tested below. More than 5 columns or 170 rows throws out
      // of the array, and the catch only prints, leaving later cells 0.
      InputStream input = this.getClass().getResourceAsStream("/data/map");
      DataInputStream data = new DataInputStream(input);

      try {
         int columns = data.readInt();
         int rows = data.readInt();

         for(short row = 1; row < rows; ++row) {
            for(short column = 0; column < columns; ++column) {
               this.mapData[column][row] = (short)Byte.parseByte(data.readUTF());
            }
         }

         data.close();
         input.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         ;
      }

      System.gc();
      // The customer table must be filled before the loop because sinks are built from its
      // columns.
      this.loadCustomerData(this.level);

      // Column 0 and 1 hold x and y; column 2 picks seat or stove, column 3 the waiter or
      // station kind, column 4 the trash kind. Sinks come from customerData instead.
      for(int row = 1; row < this.mapLength; ++row) {
         if (this.mapData[2][row] == 0) {
            this.seats.addElement(new Seat(this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.mapData[2][row] == 1) {
            this.stoves.addElement(new Stove(this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.customerData[2][row] == 0) {
            this.sinks.addElement(new Sink(this.customerData[0][row], this.customerData[1][row], row - 1));
         }

         if (this.mapData[3][row] == 0) {
            // All waiters of one kind share the single waiterAnims actor, but each gets its own
            // copy of the smoke actor.
            this.gaugeWaiters.addElement(new GaugeWaiter(this.canvas, this, this.waiterAnims[0], new Actor(this.smokeAnim), this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.mapData[3][row] == 1) {
            this.trashCleaners.addElement(new TrashCleaner(this.canvas, this, this.waiterAnims[1], new Actor(this.smokeAnim), this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.mapData[3][row] == 2) {
            this.newspaperWaiters.addElement(new NewspaperWaiter(this.canvas, this, this.waiterAnims[2], new Actor(this.smokeAnim), this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.mapData[3][row] == 3) {
            this.patienceWaiters.addElement(new PatienceWaiter(this.canvas, this, this.waiterAnims[3], new Actor(this.smokeAnim), this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         // Kind 4 creates both a cabinet and a cabinet waiter at the same position.
         if (this.mapData[3][row] == 4) {
            this.cabinets.addElement(new Cabinet(this.mapData[0][row], this.mapData[1][row], row - 1));
            this.cabinetWaiters.addElement(new CabinetWaiter(this.canvas, this, this.waiterAnims[4], new Actor(this.smokeAnim), this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.mapData[3][row] == 5) {
            this.stoveWaiters.addElement(new StoveWaiter(this.canvas, this, this.waiterAnims[5], new Actor(this.smokeAnim), this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.mapData[4][row] == 0) {
            // Trash bins share one trashSprite instance; each trash bag gets its own animation
            // copy.
            this.trashBins.addElement(new TrashBin(this.canvas, this, this.trashSprite, this.mapData[0][row], this.mapData[1][row], row - 1));
         }

         if (this.mapData[4][row] == 1) {
            this.trashBags.addElement(new TrashBag(this.canvas, this, new Actor(this.trashAnim), this.mapData[0][row], this.mapData[1][row], row - 1));
         }
      }

      System.gc();
   }

   /**
    * Runs until finished becomes true, which only checkGameEnd sets; each pass reads keys, draws,
    * updates, flushes and then sleeps to hold about 33 ms per frame.
    */
   public final void runLoop() {
      while(!this.finished) {
         this.frameStart = System.currentTimeMillis();
         // The whole key-state value is compared, so a -7 or -6 case fires only when that exact
         // value is returned.
         switch(this.canvas.getKeyStates()) {
         case -7:
            if (this.state != this.statePlaying) {
               MenuScreen menu;
               (menu = new MenuScreen(this.canvas, this.graphics, this, this.music)).runLoop();
            }
            break;
         case -6:
            if (this.state != this.statePlaying) {
               // finished is true only while the pause screen loop runs and is cleared afterwards,
               // so the game loop carries on once the pause screen returns.
               this.finished = true;
               PauseScreen pause;
               (pause = new PauseScreen(this.canvas, this.graphics, this, this.music)).runLoop();
               this.finished = false;
            }
         }

         Graphics g;
         (g = this.graphics).setColor(0, 0, 0);
         g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         this.drawBackground();
         this.drawActors();
         this.drawDecor();
         this.drawHud();
         this.drawMoneyPopup(0);
         this.menuBar.paint(g);
         // The game-logic steps run after the HUD and menu bar are drawn because checkGameEnd
         // paints the end banner and fade on top of them before the flush.
         this.assignGuests();
         this.spawnTrash();
         this.checkGameEnd();
         this.canvas.flushGraphics();
         // Example: a 20 ms frame sleeps 13 ms; a 40 ms frame skips the sleep and the next frame
         // starts at once.
         this.frameTime = (int)(System.currentTimeMillis() - this.frameStart);
         if (this.frameTime <= 33L) {
            try {
               Thread.sleep(33L - this.frameTime);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

   }

   public final void drawBackground() {
      this.background.setPosition(0, 0);
      this.background.paint(this.graphics);
      // doorOpening is set from outside; this block plays the door animation in place until
      // doorState reaches 4, then rewinds it and clears the flag.
      if (this.doorOpening) {
         if (this.doorState <= 3) {
            this.doorAnim.setPosition(this.background.getX() + 206, this.background.getY() + 64);
            this.doorAnim.paint(this.graphics, 0, 0);
            this.doorAnim.advanceTime(20L);
            // doorState grows by one in each frame whose frameIndex equals a quarter of the
            // sequence length minus one; after four such frames the door resets.
            if (this.doorAnim.frameIndex == this.doorAnim.currentSequence.length / 4 - 1) {
               ++this.doorState;
            }
         }

         if (this.doorState >= 4) {
            this.doorAnim.frameIndex = 0;
            this.doorState = 0;
            this.doorOpening = false;
         }
      }

      // The background is always placed at (0, 0), so the origin is (122, 46); drawDecor positions
      // its buttons from these values and must run after this method.
      this.originX = this.background.getX() + 122;
      this.originY = this.background.getY() + 46;
      if (this.level >= 3) {
         // Room smoke and steam exist only from level 3, matching loadLevelSprites.
         this.roomSmokeAnim.setPosition(this.background.getX() + 173, this.background.getY());
         this.roomSmokeAnim.paint(this.graphics, 0, 0);
         this.roomSmokeAnim.advanceTime(this.frameDelay);
         CabinetWaiter cabinetWaiter;
         // Steam is drawn only while the cabinet waiter holds something that is not yet ready.
         if (!(cabinetWaiter = (CabinetWaiter)this.cabinetWaiters.elementAt(0)).isAnimating() && !cabinetWaiter.isActive()) {
            this.steam.setPosition(this.background.getX() + 170, this.background.getY() + 33);
            this.steam.paint(this.graphics);
         }
      }

      // Water sprites exist only from level 6, matching loadLevelSprites.
      if (this.level >= 6) {
         this.water.setPosition(this.background.getX() + 102, this.background.getY() + 121);
         this.water.paint(this.graphics);
         this.waterAnim.setPosition(this.background.getX() + 103, this.background.getY() + 123);
         this.waterAnim.paint(this.graphics, 0, 0);
         this.waterAnim.advanceTime(this.frameDelay);
      }

   }

   public final void drawActors() {
      // Paint row by row so that lower rows overlap upper ones
      for(int row = 0; row < this.mapLength - 1; ++row) {
         int i;
         for(i = 0; i < this.trashBins.size(); ++i) {
            TrashBin trashBin;
            if ((trashBin = (TrashBin)this.trashBins.elementAt(i)).getSlot() == row) {
               trashBin.paint(this.graphics);
            }
         }

         for(i = 0; i < this.trashBags.size(); ++i) {
            TrashBag trashBag;
            if ((trashBag = (TrashBag)this.trashBags.elementAt(i)).getCellIndex() == row) {
               trashBag.paint(this.graphics);
            }
         }

         Guest guest;
         for(i = 0; i < this.guests.size(); ++i) {
            if ((guest = (Guest)this.guests.elementAt(i)).getTargetId() == row) {
               guest.paint(this.graphics);
            }
         }

         GaugeWaiter gaugeWaiter;
         // Only element 0 of the gauge, newspaper, patience, cabinet and stove waiter vectors is
         // drawn, and elementAt throws if the map created none, so the map must supply at least
         // one of each.
         if ((gaugeWaiter = (GaugeWaiter)this.gaugeWaiters.elementAt(0)).getCellIndex() == row) {
            gaugeWaiter.paint(this.graphics);
         }

         TrashCleaner cleaner;
         for(i = 0; i < this.trashCleaners.size(); ++i) {
            if ((cleaner = (TrashCleaner)this.trashCleaners.elementAt(i)).getRow() == row) {
               cleaner.paint(this.graphics);
            }
         }

         NewspaperWaiter newspaperWaiter;
         if ((newspaperWaiter = (NewspaperWaiter)this.newspaperWaiters.elementAt(0)).getRow() == row) {
            newspaperWaiter.paint(this.graphics);
         }

         PatienceWaiter patienceWaiter;
         if ((patienceWaiter = (PatienceWaiter)this.patienceWaiters.elementAt(0)).getSlot() == row) {
            patienceWaiter.paint(this.graphics);
         }

         CabinetWaiter cabinetWaiter;
         if ((cabinetWaiter = (CabinetWaiter)this.cabinetWaiters.elementAt(0)).getLevel() == row) {
            cabinetWaiter.draw(this.graphics);
         }

         StoveWaiter stoveWaiter;
         if ((stoveWaiter = (StoveWaiter)this.stoveWaiters.elementAt(0)).getId() == row) {
            stoveWaiter.paint(this.graphics);
         }
      }

   }

   /**
    * Draws three closed markers up to level 1, two at level 2, one for levels 3 to 5 and none from
    * level 6. With the origin at (122, 46) the three positions are (107, 49), (153, 61) and (131,
    * 96).
    */
   public final void drawDecor() {
      if (this.level <= 1) {
         this.closeButton.setPosition(this.originX - 42 + 21 + 6, this.originY + 20 - 17);
         this.closeButton.paint(this.graphics);
         this.closeButton.setPosition(this.originX - 21 + 42 + 10, this.originY + 20 - 5);
         this.closeButton.paint(this.graphics);
         this.closeButton.setPosition(this.originX - 63 + 84 - 12, this.originY + 60 - 10);
         this.closeButton.paint(this.graphics);
      } else if (this.level > 1 && this.level < 3) {
         this.closeButton.setPosition(this.originX - 21 + 42 + 10, this.originY + 20 - 5);
         this.closeButton.paint(this.graphics);
         this.closeButton.setPosition(this.originX - 63 + 84 - 12, this.originY + 60 - 10);
         this.closeButton.paint(this.graphics);
      } else if (this.level >= 3 && this.level < 6) {
         this.closeButton.setPosition(this.originX - 63 + 84 - 12, this.originY + 60 - 10);
         this.closeButton.paint(this.graphics);
      }

      // The day indicator shows the frame whose index equals the level.
      this.dayIndicator.setFrame(this.level);
      this.dayIndicator.paint(this.graphics);
   }

   /**
    * Draws the panel, per-slot timers and counters. Timer frames use timer / (33 * limit / 13),
    * splitting the limit into 13 bar frames 0..12; reaching frame 12 expires the waiter.
    * Example: limit 13 gives a divisor of 33, so timer 396 shows frame 12.
    */
   public final void drawHud() {
      this.panel.paint(this.graphics);
      // Selection highlight steps 29 px per slot; slot 2 sits at panel x + 71.
      this.selectSprites[this.selectedSlot].setPosition(this.panel.getX() + 13 + this.selectedSlot * 29, this.panel.getY() + 28);
      this.selectSprites[this.selectedSlot].paint(this.graphics);

      for(int i = 0; i < 6; ++i) {
         // Upgrade-level images are bottom-aligned with the panel, one per slot at the same 29 px
         // step.
         this.levelSprites[i].setPosition(this.panel.getX() + 16 + i * 29, this.panel.getY() + this.panel.getHeight() - this.levelSprites[i].getHeight());
         this.levelSprites[i].paint(this.graphics);
      }

      int i;
      // Locks start at slot levelTier + 1; tier 4 draws one lock over slot 5 and tier 5 draws
      // none.
      for(i = 0; i < 5 - this.levelTier; ++i) {
         this.lockSprite.setPosition(this.panel.getX() + 20 + (i + this.levelTier + 1) * 29, this.panel.getY() + 32);
         this.lockSprite.paint(this.graphics);
      }

      GaugeWaiter gaugeWaiter;
      // The gauge waiter's bar is drawn only while it is finished and not active, and not when
      // ignoreSlot is 0.
      if (this.ignoreSlot != 0 && !(gaugeWaiter = (GaugeWaiter)this.gaugeWaiters.elementAt(0)).isActive() && gaugeWaiter.isFinished()) {
         // Integer division truncates toward zero, so a phase of -20 with divisor 33 gives 0 and
         // is drawn here as frame 0; only phases at or below minus the divisor reach the else
         // branch. The divisor is 0 for a table value of 0, so the limits in these tables must be
         // at least 1.
         if (gaugeWaiter.getPhase() / (33 * LevelTables.unitStatsA[this.upgradeLevels[0]][1] / 13) >= 0) {
            if (gaugeWaiter.getPhase() / (33 * LevelTables.unitStatsA[this.upgradeLevels[0]][1] / 13) > 12) {
               this.timeBars[0].setFrame(12);
            } else {
               this.timeBars[0].setFrame(gaugeWaiter.getPhase() / (33 * LevelTables.unitStatsA[this.upgradeLevels[0]][1] / 13));
            }

            this.timeBars[0].setPosition(this.panel.getX() + 17, this.panel.getY() + 29);
            this.timeBars[0].paint(this.graphics);
            // The bar is painted full on the frame that expires the waiter, and reset is called in
            // that same frame.
            if (this.timeBars[0].getFrame() == 12) {
               gaugeWaiter.reset();
            }
         } else if (gaugeWaiter.getPhase() / (33 * LevelTables.unitStatsA[this.upgradeLevels[0]][1] / 13) < 0) {
            this.timeBars[0].setFrame(0);
            this.timeBars[0].setPosition(this.panel.getX() + 17, this.panel.getY() + 29);
            this.timeBars[0].paint(this.graphics);
         }
      }

      // The two trash cleaners share one bar; either one reaching frame 12 expires both.
      TrashCleaner secondCleaner;
      // Both cleaners share the bar at panel x + 47; when both timers are -1 an empty bar is
      // drawn, and either timer can fill it, with the second drawn over the first.
      if (this.ignoreSlot != 1) {
         TrashCleaner firstCleaner = (TrashCleaner)this.trashCleaners.elementAt(0);
         secondCleaner = (TrashCleaner)this.trashCleaners.elementAt(1);
         if (firstCleaner.isFinished() && !firstCleaner.isActive() && !secondCleaner.isActive()) {
            if (firstCleaner.getTimer() == -1 && secondCleaner.getTimer() == -1) {
               this.timeBars[0].setFrame(0);
               this.timeBars[0].setPosition(this.panel.getX() + 17 + 30, this.panel.getY() + 29);
               this.timeBars[0].paint(this.graphics);
            }

            if (firstCleaner.getTimer() != -1) {
               if (firstCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13) >= 0) {
                  if (firstCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13) > 12) {
                     this.timeBars[0].setFrame(12);
                  } else {
                     this.timeBars[0].setFrame(firstCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13));
                  }

                  this.timeBars[0].setPosition(this.panel.getX() + 17 + 30, this.panel.getY() + 29);
                  this.timeBars[0].paint(this.graphics);
                  if (this.timeBars[0].getFrame() == 12) {
                     firstCleaner.reset();
                     secondCleaner.reset();
                  }
               } else if (firstCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13) < 0) {
                  this.timeBars[0].setFrame(0);
                  this.timeBars[0].setPosition(this.panel.getX() + 17 + 30, this.panel.getY() + 29);
                  this.timeBars[0].paint(this.graphics);
               }
            }

            if (secondCleaner.getTimer() != -1) {
               if (secondCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13) >= 0) {
                  if (secondCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13) > 12) {
                     this.timeBars[0].setFrame(12);
                  } else {
                     this.timeBars[0].setFrame(secondCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13));
                  }

                  this.timeBars[0].setPosition(this.panel.getX() + 17 + 30, this.panel.getY() + 29);
                  this.timeBars[0].paint(this.graphics);
                  if (this.timeBars[0].getFrame() == 12) {
                     firstCleaner.reset();
                     secondCleaner.reset();
                  }
               } else if (secondCleaner.getTimer() / (33 * LevelTables.unitStatsB[this.upgradeLevels[1]][0] / 13) < 0) {
                  this.timeBars[0].setFrame(0);
                  this.timeBars[0].setPosition(this.panel.getX() + 17 + 30, this.panel.getY() + 29);
                  this.timeBars[0].paint(this.graphics);
               }
            }
         }
      }

      NewspaperWaiter newspaperWaiter;
      // The newspaper waiter's bar sits 60 px right of the first bar and uses the unitStatsC limit
      // for its upgrade step.
      if (this.ignoreSlot != 2 && !(newspaperWaiter = (NewspaperWaiter)this.newspaperWaiters.elementAt(0)).isActive() && newspaperWaiter.isFinished()) {
         if (newspaperWaiter.getTimer() / (33 * LevelTables.unitStatsC[this.upgradeLevels[2]][1] / 13) >= 0) {
            if (newspaperWaiter.getTimer() / (33 * LevelTables.unitStatsC[this.upgradeLevels[2]][1] / 13) > 12) {
               this.timeBars[0].setFrame(12);
            } else {
               this.timeBars[0].setFrame(newspaperWaiter.getTimer() / (33 * LevelTables.unitStatsC[this.upgradeLevels[2]][1] / 13));
            }

            this.timeBars[0].setPosition(this.panel.getX() + 17 + 60, this.panel.getY() + 29);
            this.timeBars[0].paint(this.graphics);
            if (this.timeBars[0].getFrame() == 12) {
               newspaperWaiter.reset();
               newspaperWaiter.reset();
            }
         } else if (newspaperWaiter.getTimer() / (33 * LevelTables.unitStatsC[this.upgradeLevels[2]][1] / 13) < 0) {
            this.timeBars[0].setFrame(0);
            this.timeBars[0].setPosition(this.panel.getX() + 17 + 60, this.panel.getY() + 29);
            this.timeBars[0].paint(this.graphics);
         }
      }

      PatienceWaiter patienceWaiter;
      // The patience waiter's bar sits 90 px right of the first bar and counts its countdown
      // against the unitStatsD limit.
      if (this.ignoreSlot != 3 && !(patienceWaiter = (PatienceWaiter)this.patienceWaiters.elementAt(0)).isActive() && patienceWaiter.isFinished()) {
         if (patienceWaiter.getCountdown() / (33 * LevelTables.unitStatsD[this.upgradeLevels[3]][1] / 13) >= 0) {
            if (patienceWaiter.getCountdown() / (33 * LevelTables.unitStatsD[this.upgradeLevels[3]][1] / 13) > 12) {
               this.timeBars[0].setFrame(12);
            } else {
               this.timeBars[0].setFrame(patienceWaiter.getCountdown() / (33 * LevelTables.unitStatsD[this.upgradeLevels[3]][1] / 13));
            }

            this.timeBars[0].setPosition(this.panel.getX() + 17 + 90, this.panel.getY() + 29);
            this.timeBars[0].paint(this.graphics);
            if (this.timeBars[0].getFrame() == 12) {
               patienceWaiter.reset();
               patienceWaiter.reset();
            }
         } else if (patienceWaiter.getCountdown() / (33 * LevelTables.unitStatsD[this.upgradeLevels[3]][1] / 13) < 0) {
            this.timeBars[0].setFrame(0);
            this.timeBars[0].setPosition(this.panel.getX() + 17 + 90, this.panel.getY() + 29);
            this.timeBars[0].paint(this.graphics);
         }
      }

      CabinetWaiter cabinetWaiter;
      // The cabinet and stove bars use the second timer sheet; a completed cabinet shows a full
      // bar but, unlike the other slots, is not reset from here.
      if (this.ignoreSlot != 4 && ((cabinetWaiter = (CabinetWaiter)this.cabinetWaiters.elementAt(0)).isAnimating() || cabinetWaiter.isComplete())) {
         if (cabinetWaiter.isAnimating()) {
            // The cabinet waiter bar uses limit + 1, so a zero table value still gives a divisor of 2 rather
            // than 0.
            if (cabinetWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsE[this.upgradeLevels[4]][0] + 1) / 13) >= 0) {
               if (cabinetWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsE[this.upgradeLevels[4]][0] + 1) / 13) > 12) {
                  this.timeBars[1].setFrame(12);
               } else {
                  this.timeBars[1].setFrame(cabinetWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsE[this.upgradeLevels[4]][0] + 1) / 13));
               }

               this.timeBars[1].setPosition(this.panel.getX() + 15 + 120, this.panel.getY() + 29);
               this.timeBars[1].paint(this.graphics);
            } else if (cabinetWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsE[this.upgradeLevels[4]][0] + 1) / 13) < 0) {
               this.timeBars[1].setFrame(0);
               this.timeBars[1].setPosition(this.panel.getX() + 15 + 120, this.panel.getY() + 29);
               this.timeBars[1].paint(this.graphics);
            }
         } else if (cabinetWaiter.isComplete()) {
            this.timeBars[1].setFrame(12);
            this.timeBars[1].setPosition(this.panel.getX() + 15 + 120, this.panel.getY() + 29);
            this.timeBars[1].paint(this.graphics);
         }
      }

      StoveWaiter stoveWaiter;
      // The stove bar advances from the stove waiter's frame index over limit + 1 and is drawn
      // only while it is finished.
      if (this.ignoreSlot != 5 && (stoveWaiter = (StoveWaiter)this.stoveWaiters.elementAt(0)).isFinished()) {
         if (stoveWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsF[this.upgradeLevels[5]][0] + 1) / 13) >= 0) {
            if (stoveWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsF[this.upgradeLevels[5]][0] + 1) / 13) > 12) {
               this.timeBars[1].setFrame(12);
            } else {
               this.timeBars[1].setFrame(stoveWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsF[this.upgradeLevels[5]][0] + 1) / 13));
            }

            this.timeBars[1].setPosition(this.panel.getX() + 13 + 150, this.panel.getY() + 29);
            this.timeBars[1].paint(this.graphics);
         } else if (stoveWaiter.getFrameIndex() / (33 * (LevelTables.unitStatsF[this.upgradeLevels[5]][0] + 1) / 13) < 0) {
            this.timeBars[1].setFrame(0);
            this.timeBars[1].setPosition(this.panel.getX() + 13 + 150, this.panel.getY() + 29);
            this.timeBars[1].paint(this.graphics);
         }
      }

      // frameCount % 49.5 is zero only when frameCount is a multiple of 99, so after the first
      // service the gauge loses 2 every 99 frames; for example 50 drops to 48 at frame 99.
      if (this.servedCount > 0 && (double)this.frameCount % 49.5D == 0.0D) {
         if (this.gauge > 0) {
            this.gauge = (short)(this.gauge - 2);
         }

         if (this.gauge < 0) {
            this.gauge = 0;
         }
      }

      // Each column is one frame of the scale bar, placed 1 px apart, so the bar grows 2 px per
      // gauge point above 12.
      for(i = 0; i < 2 * this.gauge - 24; ++i) {
         this.scaleBar.setFrame(i);
         this.scaleBar.setPosition(this.panel.getX() + 36 + i, this.panel.getY() + 17);
         this.scaleBar.paint(this.graphics);
      }

      // The money goal and current money are right-aligned 25 px and 67 px from the panel's right
      // edge; counts use the guest-number sheet but take their digit spacing from the money sheet.
      drawNumber(this.graphics, this.moneyDigits, this.moneyTarget, this.panel.getX() + this.panel.getWidth() - 25, this.panel.getY() + 6, this.moneyDigits.getWidth());
      // Money is capped at 999999 so it never needs more than six digits.
      if (this.money >= 999999) {
         this.money = 999999;
      }

      drawNumber(this.graphics, this.moneyDigits, this.money, this.panel.getX() + this.panel.getWidth() - 67, this.panel.getY() + 6, this.moneyDigits.getWidth());
      drawNumber(this.graphics, this.numberSprite, this.targetCount, this.panel.getX() + this.panel.getWidth() - 20, this.panel.getY() + 18, this.moneyDigits.getWidth());
      // Served count is held at the target so the HUD never shows more served than required.
      if (this.servedCount >= this.targetCount) {
         this.servedCount = this.targetCount;
      }

      drawNumber(this.graphics, this.numberSprite, this.servedCount, this.panel.getX() + this.panel.getWidth() - 44, this.panel.getY() + 18, this.moneyDigits.getWidth());
      // frameCount is advanced only here, once per drawn HUD; the gauge drain and assignGuests
      // read it.
      ++this.frameCount;
   }

   /**
    * Shows the last earned amount above the panel for 11 calls, then clears it; offsetMode 0
    * places it just above the panel and any other value 19 px higher.
    */
   public final void drawMoneyPopup(int offsetMode) {
      if (this.popupAmount != 0) {
         if (offsetMode == 0) {
            drawNumber(this.graphics, this.moneyDigits, this.popupAmount, this.panel.getX() + this.panel.getWidth() - 67, this.panel.getY() - this.moneyDigits.getHeight(), this.moneyDigits.getWidth());
            // The extra symbol, frame 10 of the money sheet, is placed four digit widths left of
            // the amount's rightmost digit.
            this.moneyDigits.setPosition(this.panel.getX() + this.panel.getWidth() - 4 * this.moneyDigits.getWidth() - 67, this.panel.getY() - this.moneyDigits.getHeight());
         } else {
            drawNumber(this.graphics, this.moneyDigits, this.popupAmount, this.panel.getX() + this.panel.getWidth() - 67, this.panel.getY() - 19 - this.moneyDigits.getHeight(), this.moneyDigits.getWidth());
            this.moneyDigits.setPosition(this.panel.getX() + this.panel.getWidth() - 4 * this.moneyDigits.getWidth() - 67, this.panel.getY() - 19 - this.moneyDigits.getHeight());
         }

         this.moneyDigits.setFrame(10);
         this.moneyDigits.paint(this.graphics);
         ++this.popupTimer;
         // popupTimer reaches 11 on the eleventh call with an amount showing, which clears both
         // values.
         if (this.popupTimer > 10) {
            this.popupAmount = 0;
            this.popupTimer = 0;
         }
      }
   }

   /**
    * Every 10-50 frames, picks guests at random and hands out one task. A dirty sink switches to
    * serving; otherwise the level chooses between calling, pickup and washing.
    */
   public final void assignGuests() {
      // readySeat becomes 1 when any seat is both selected and highlighted; sinkDirty becomes true
      // when the first sink that is not unlocked is found, and stays false when there are no
      // sinks.
      byte readySeat = 0;
      boolean sinkDirty = false;

      int index;
      for(index = 0; index < this.sinks.size(); ++index) {
         if (!((Sink)this.sinks.elementAt(index)).isUnlocked()) {
            sinkDirty = true;
            break;
         }

         sinkDirty = false;
      }

      for(index = 0; index < this.seats.size() && ((Seat)this.seats.elementAt(index)).isSelected(); ++index) {
      }

      for(index = 0; index < this.seats.size(); ++index) {
         Seat seat;
         if ((seat = (Seat)this.seats.elementAt(index)).isSelected() && seat.isHighlighted()) {
            readySeat = 1;
         }
      }

      // The divisor is redrawn each frame from 10, 20, 30, 40 or 50, so a task is handed out only
      // on frames divisible by that draw.
      if (this.frameCount % ((this.randomInt(5) + 1) * 10) == 0) {
         if (sinkDirty) {
            // Up to guests.size() random picks are tried and the same guest may be picked twice,
            // so a round can end without any task handed out.
            for(index = 0; index < this.guests.size(); ++index) {
               int pick = this.randomInt(this.guests.size());
               Guest guest = (Guest)this.guests.elementAt(pick);
               // With a ready seat, only a serving guest whose slot id equals the first order
               // item's index can be sent on to its next target.
               if (readySeat == 1) {
                  if (0 < this.orderItems.size()) {
                     this.selectedItem = ((OrderItem)this.orderItems.elementAt(0)).getIndex();
                  }

                  // A guest is chosen only when it is serving, idle in every other activity, and
                  // its order kind matches the first queued item; selectedItem resets after a
                  // match.
                  if (this.selectedItem != -1 && guest.isAttaching() && !guest.isActive() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding() && guest.getSlotId() == this.selectedItem) {
                     guest.activateNextTarget();
                     this.selectedItem = -1;
                     break;
                  }
               } else if (readySeat == 0) {
                  if (!guest.isActive() && !guest.isAttaching() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding()) {
                     // No new service starts once the target count is met, which lets checkGameEnd
                     // see every guest go idle.
                     if (this.servedCount >= this.targetCount) {
                        break;
                     }

                     guest.activateNextTarget();
                     break;
                  }
               }
            }
         } else if (!sinkDirty && this.servedCount < this.targetCount) {
            // With every sink unlocked and guests still to serve, levels below 3 only start
            // attacks.
            if (this.level < 3) {
               for(index = 0; index < this.guests.size(); ++index) {
                  int pick = this.randomInt(this.guests.size());
                  Guest guest;
                  if (!(guest = (Guest)this.guests.elementAt(pick)).isActive() && !guest.isAttaching() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding()) {
                     guest.startAttack();
                     break;
                  }
               }
            } else if (this.level >= 3 && this.level < 6) {
               // Levels 3 to 5 roll twice on their own: a 1 in 3 chance of an anchor action and a
               // 2 in 3 chance of an attack, so both may start in one frame.
               if (this.randomInt(3) == 2) {
                  for(index = 0; index < this.guests.size(); ++index) {
                     int pick = this.randomInt(this.guests.size());
                     Guest guest;
                     if (!(guest = (Guest)this.guests.elementAt(pick)).isActive() && !guest.isAttaching() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding()) {
                        guest.startAnchorAction();
                        break;
                     }
                  }
               }

               if (this.randomInt(3) <= 1) {
                  for(index = 0; index < this.guests.size(); ++index) {
                     int pick = this.randomInt(this.guests.size());
                     Guest guest;
                     if (!(guest = (Guest)this.guests.elementAt(pick)).isActive() && !guest.isAttaching() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding()) {
                        guest.startAttack();
                        break;
                     }
                  }
               }
            } else if (this.level >= 6) {
               // From level 6 each action joins two rolls of 1 in 6 with or, giving 1 - (5/6)^2 =
               // 11/36 per action, and all three may start in the same frame.
               if (this.randomInt(6) == 0 || this.randomInt(6) == 1) {
                  for(index = 0; index < this.guests.size(); ++index) {
                     int pick = this.randomInt(this.guests.size());
                     Guest guest;
                     if (!(guest = (Guest)this.guests.elementAt(pick)).isActive() && !guest.isAttaching() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding()) {
                        guest.startAnchorAction();
                        break;
                     }
                  }
               }

               if (this.randomInt(6) == 2 || this.randomInt(6) == 3) {
                  for(index = 0; index < this.guests.size(); ++index) {
                     int pick = this.randomInt(this.guests.size());
                     Guest guest;
                     if (!(guest = (Guest)this.guests.elementAt(pick)).isActive() && !guest.isAttaching() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding()) {
                        guest.startSwipeAction();
                        break;
                     }
                  }
               }

               if (this.randomInt(6) == 4 || this.randomInt(6) == 5) {
                  for(index = 0; index < this.guests.size(); ++index) {
                     int pick = this.randomInt(this.guests.size());
                     Guest guest;
                     if (!(guest = (Guest)this.guests.elementAt(pick)).isActive() && !guest.isAttaching() && !guest.isRushing() && !guest.isSwiping() && !guest.isRetreating() && !guest.isHitResponding()) {
                        guest.startAttack();
                        break;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Trash appears only while neither trash cleaner is done, at most once per 165 ticks per
    * branch. The first branch also needs spawnCounter at 5 or more and a 70% roll; the second uses
    * the level's trash chance after the first service.
    */
   public final void spawnTrash() {
      // elementAt(1) throws unless the map created at least two trash cleaners.
      TrashCleaner firstCleaner = (TrashCleaner)this.trashCleaners.elementAt(0);
      TrashCleaner secondCleaner = (TrashCleaner)this.trashCleaners.elementAt(1);
      if (!firstCleaner.isActive() && !secondCleaner.isActive()) {
         // spawnTick is a short, so after 32767 increments it wraps negative; % 165 still gives 0
         // at negative multiples, but the spacing at the wrap is uneven.
         ++this.spawnTick;
         int i;
         // A 70% roll: randomInt(100) returns 30 to 99 in 70 of its 100 values.
         if (this.spawnTick % 165 == 0 && this.spawnCounter >= 5 && this.randomInt(100) >= 30) {
            if (this.randomInt(2) == 0) {
               for(i = 0; i < this.trashBins.size(); ++i) {
                  TrashBin trashBin;
                  // Bin or bag is chosen 50/50, then up to size random picks look for a hidden
                  // one; if every pick lands on a visible one, nothing spawns this time.
                  if (!(trashBin = (TrashBin)this.trashBins.elementAt(this.randomInt(this.trashBins.size()))).isVisible()) {
                     trashBin.setVisible(true);
                     this.spawnCounter = 0;
                     break;
                  }
               }
            } else {
               for(i = 0; i < this.trashBags.size(); ++i) {
                  TrashBag trashBag;
                  if (!(trashBag = (TrashBag)this.trashBags.elementAt(this.randomInt(this.trashBags.size()))).isActive()) {
                     trashBag.setActive(true);
                     this.spawnCounter = 0;
                     break;
                  }
               }
            }
         }

         // The chance is 100 minus the level's waveDelays value in percent, for example 60% for a
         // value of 40; both branches may fire on the same tick.
         if (this.servedCount > 0 && this.spawnTick % 165 == 0 && this.randomInt(100) >= LevelTables.waveDelays[this.level]) {
            if (this.randomInt(2) == 0) {
               for(i = 0; i < this.trashBins.size(); ++i) {
                  TrashBin trashBin;
                  if (!(trashBin = (TrashBin)this.trashBins.elementAt(this.randomInt(this.trashBins.size()))).isVisible()) {
                     trashBin.setVisible(true);
                     this.spawnCounter = 0;
                     break;
                  }
               }
            } else {
               for(i = 0; i < this.trashBags.size(); ++i) {
                  TrashBag trashBag;
                  if (!(trashBag = (TrashBag)this.trashBags.elementAt(this.randomInt(this.trashBags.size()))).isActive()) {
                     trashBag.setActive(true);
                     this.spawnCounter = 0;
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * The day ends once the target is met and no guest is busy: the end banner slides in 8 px per
    * frame, waits 34 more frames, then fades out and opens the result screen.
    */
   public final void checkGameEnd() {
      // The day can end only after the target count is met; until then only the stateEnd branch
      // below can finish the loop.
      if (this.servedCount >= this.targetCount) {
         boolean busy = false;

         // A guest in any of eight activities keeps the day open, and the scan stops at the first
         // such guest.
         for(int i = 0; i < this.guests.size(); ++i) {
            Guest guest;
            if ((guest = (Guest)this.guests.elementAt(i)).isAttaching() || guest.isRushing() || guest.isActive() || guest.isSwiping() || guest.isRetreating() || guest.isHitResponding() || guest.isFinishing() || guest.isWaiting()) {
               busy = true;
               break;
            }

            busy = false;
         }

         if (!busy) {
            // The banner is loaded once, placed fully off the left edge and vertically centred;
            // this is also where state becomes statePlaying.
            if (this.workEnd == null) {
               this.workEnd = SpriteLoader.loadSprite("/images/game/workend.png");
               this.workEnd.setPosition(-this.workEnd.getWidth(), (this.canvas.getHeight() - this.workEnd.getHeight()) / 2);
               System.gc();
               this.state = this.statePlaying;
            }

            if (this.state == this.statePlaying) {
               // The banner slides 8 px per frame until its x reaches the centred position, then
               // endTimer counts the frames it rests there.
               if (this.workEnd.getX() < (this.canvas.getWidth() - this.workEnd.getWidth()) / 2) {
                  this.workEnd.move(8, 0);
               } else {
                  // When endTimer exceeds 33 the fade starts and state becomes stateLeaving, which
                  // stops this block from painting the banner.
                  if (this.endTimer > 33 && !this.fadeStarted) {
                     this.fadeStarted = true;
                     this.fade.start(false);
                     this.state = this.stateLeaving;
                     this.endTimer = 0;
                  }

                  ++this.endTimer;
               }

               this.workEnd.paint(this.graphics);
            }

            // Once the banner is centred and the fade started, the result screen opens when
            // fade.paint returns true.
            if (this.workEnd != null && this.workEnd.getX() >= (this.canvas.getWidth() - this.workEnd.getWidth()) / 2 && this.fadeStarted && this.fade.paint(this.graphics)) {
               ResultScreen result;
               (result = new ResultScreen(this.canvas, this.graphics, this, this.music)).runLoop();
               // The state left by ResultScreen picks the next screen: stateWin gives 3, stateFail
               // gives 10 and 0 gives 5. Any other state leaves finished false and the loop
               // running.
               if (this.state == this.stateWin) {
                  AppState.screenState = 3;
                  this.finished = true;
                  System.gc();
               } else if (this.state == this.stateFail) {
                  AppState.screenState = 10;
                  this.finished = true;
                  System.gc();
               } else if (this.state == 0) {
                  this.finished = true;
                  AppState.screenState = 5;
                  System.gc();
               }
            }
         }
      }

      // This branch does not depend on the served count: when state equals stateEnd it fades out,
      // stops and drops the music, and sets screen state 3.
      if (this.state == this.stateEnd) {
         if (!this.fadeStarted) {
            this.fadeStarted = true;
            this.fade.start(false);
         }

         if (this.fade.paint(this.graphics)) {
            if (this.music != null) {
               this.music.stop();
               this.music = null;
               System.gc();
            }

            AppState.screenState = 3;
            this.finished = true;
            System.gc();
         }
      }

   }

   // Draws the digits of value from right to left, starting at x
   public static void drawNumber(Graphics graphics, Sprite digits, int value, int x, int y, int spacing) {
      // Zero is drawn as a single 0; negative values draw nothing because the loop needs value >
      // 0. Example: 305 draws 5 at x, 0 at x - spacing and 3 at x - 2 * spacing.
      if (value == 0) {
         digits.setFrame(0);
         digits.setPosition(x, y);
         digits.paint(graphics);
      }

      for(int position = 0; value > 0; ++position) {
         int digit = value % 10;
         digits.setFrame(digit);
         digits.setPosition(x - spacing * position, y);
         digits.paint(graphics);
         value -= digit;
         value /= 10;
      }

   }

   /**
    * Uses the same format as /data/map, read from /data/customer_ followed by the level number;
    * the table holds at most 3 columns and 170 rows. A missing or bad file is only printed,
    * leaving unread cells 0.
    */
   private void loadCustomerData(byte level) {
      InputStream input = this.getClass().getResourceAsStream(new StringBuffer().append("/data/customer_").append(level).toString());
      DataInputStream data = new DataInputStream(input);

      try {
         int columns = data.readInt();
         int rows = data.readInt();

         for(short row = 1; row < rows; ++row) {
            for(short column = 0; column < columns; ++column) {
               this.customerData[column][row] = (short)Byte.parseByte(data.readUTF());
            }
         }

         data.close();
         input.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         ;
      }

      System.gc();
   }

   /**
    * Deleting the store first means the new record is the first in a fresh store and gets record
    * id 1, which the constructor reads back. If creation fails, store stays null and the write and
    * close failures are caught, so nothing is thrown to the caller.
    */
   public final void saveGame() {
      if (this.rmsEnabled) {
         try {
            RecordStore.deleteRecordStore("RMS");
         } catch (Exception e) {
            ;
         }

         RecordStore store = null;
         System.gc();

         try {
            store = RecordStore.openRecordStore("RMS", true);
         } catch (Exception e) {
            System.err.println("Failed creating writeRMS record store!");
         }

         try {
            store.addRecord(this.buildSaveData(), 0, this.buildSaveData().length);
            store.closeRecordStore();
         } catch (Exception e) {
            System.err.println("Failed closing record store!");
            try {
               store.closeRecordStore();
            } catch (Exception closeError) {
               ;
            }
         }

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            ;
         }

         System.gc();
      }
   }

   /**
    * Layout is 12 bytes: level as 1 byte, score as a 4-byte int, six upgrade bytes, then
    * tutorialDone as 1 byte. loadSaveData reads the same order, so a change here must be made in
    * both places. It returns null only if writing throws.
    */
   private byte[] buildSaveData() {
      byte[] bytes = null;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);

      try {
         output.writeByte(this.level);
         output.writeInt(this.score);

         for(int i = 0; i < 6; ++i) {
            output.writeByte(this.upgradeLevels[i]);
         }

         output.writeBoolean(this.tutorialDone);
         bytes = buffer.toByteArray();
         buffer.close();
         output.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         ;
      }

      System.gc();
      return bytes;
   }

   /**
    * Reads fields in the order buildSaveData wrote them; data that ends early throws EOFException,
    * which is printed, and fields already read keep their new values while the rest keep their old
    * ones.
    */
   private void loadSaveData(byte[] bytes) {
      ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
      DataInputStream input = new DataInputStream(buffer);

      try {
         this.level = input.readByte();
         this.score = input.readInt();

         for(int i = 0; i < 6; ++i) {
            this.upgradeLevels[i] = input.readByte();
         }

         this.tutorialDone = input.readBoolean();
         buffer.close();
         input.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
