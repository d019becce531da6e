/*
 * Sets up the shared state for one teaching session and runs the menu that opens it. The
 * constructor first reads the saved level, which then picks the energy, the star count, the extra
 * sprites and the customer table. loadMap fills the public lists of seats, stoves, sinks, waiters
 * and trash objects from the frames initSprites loaded, and createCustomers adds the guests.
 * runLoop shows a two-button panel, then a second panel, and on a level with a teaching screen
 * hands this object to that screen and runs it inside the loop. The public paint and update
 * methods work on those lists through the shared Graphics.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.AppState;
import com.fenvinix.title.MainCanvas;

public final class TutorialScene {
   /**
    * Milliseconds the last frame took, starting at 33; runLoop sleeps for whatever is left of a 33
    * ms frame.
    */
   private long frameElapsed;
   /**
    * Time at the start of the current frame, compared with the time once the frame has been
    * flushed.
    */
   private long frameStartMillis;
   /**
    * Set on any exit from the menu; runLoop stops before its next frame.
    */
   private boolean finished;
   private MainCanvas canvas;
   private Graphics graphics;
   private MidiPlayer midiPlayer;
   /**
    * Holds MainCanvas.hasRecordStore(), not a sound choice; its only use here is deciding whether
    * the save record is read.
    */
   private boolean musicOn = false;
   private Random random;
   /**
    * 0 skips the save read and sends the exit button to screen state 6; any other value reads the
    * save.
    */
   private int mode;
   /**
    * Day read from the save record, 0 when there is none. It picks energy, starCount, the extra
    * smoke, steam and water sprites, the customer_<level> table, the close marks, the day frame
    * and which teaching screen runs.
    */
   public byte level = 0;
   /**
    * 2 to 5, set from level in the constructor; paintFunctionBar draws a lock on each of the 5 -
    * starCount slots after the stars.
    */
   private byte starCount;
   /**
    * Overwritten in the constructor with 20 on level 0 and 60 otherwise; paintFunctionBar draws 2
    * * energy - 24 bar columns.
    */
   public short energy = 60;
   /**
    * Six bytes read from the save record after the level byte and one int.
    */
   private byte[] savedStats;
   /**
    * Indexed [column][cell]. Columns 0 and 1 give a cell's position, column 2 a seat or stove
    * code, column 3 a waiter code and column 4 a trash code; cell 0 is never filled.
    */
   private short[][] mapData;
   /**
    * Same layout read from /data/customer_<level>: columns 0 and 1 give the position, column 2 the
    * sink code.
    */
   private short[][] customerData;
   /**
    * Number of cells in both tables; loadMap walks cells 1 to 169 and paintSprites walks positions
    * 0 to 168.
    */
   private short mapWidth = 170;
   /**
    * Reference point set by paintBackground to the background's top-left plus (122, 46); the close
    * marks are placed from it.
    */
   public int anchorX;
   public int anchorY;
   public Sprite background;
   private Actor jumpFrames;
   public Sprite functionBar;
   private Sprite barSprite;
   private Sprite lockSprite;
   private Sprite closeSprite;
   private Sprite dayBar;
   private Sprite moneySprite;
   private Sprite peopleNumSprite;
   public Sprite menuBack, panel;
   public Sprite teachSprite;
   public Sprite[] menuButtons;
   public Actor[] frames;
   public Actor arrowSprite, arrow;
   public Sprite[] selectSprites;
   /**
    * Main-panel button under the cursor, 0 or 1; left and right wrap between the two.
    */
   private int menuIndex;
   public Vector seats = new Vector();
   public Vector sinks = new Vector();
   public Vector cabinets = new Vector();
   public Vector stoves = new Vector();
   public Vector cabinetWaiters = new Vector();
   public Vector stoveWaiters = new Vector();
   public Vector gaugeWaiters = new Vector();
   public Vector patienceWaiters = new Vector();
   public Vector newspaperWaiters = new Vector();
   public Vector trashCleaners = new Vector();
   private Sprite trashSprite;
   private Actor trashFrames;
   public Vector trashBins = new Vector();
   public Vector trashBags = new Vector();
   public Vector guests = new Vector();
   private Actor[] showerFrames;
   private Actor[] waitFrames;
   private Actor[] faceFrames;
   private Actor garbageFrames;
   private Actor flowerFrames;
   private Actor feelFrames1;
   private Actor feelFrames0;
   private Sprite newspaperSprite;
   private Sprite hp1Sprite;
   private Sprite hp2Sprite;
   public Sprite steamSprite;
   public Actor waterSprite;
   public Sprite waterLayer;
   public Sprite titleSprite;
   /**
    * Frames painted since the last accepted fire press. A press counts only once this exceeds 5,
    * so a key held down is acted on at most about once every six frames.
    */
   private int tickCount;
   private Actor[] waiterFrames;
   private Actor smokeFrames;
   public Actor hardSmokeSprite;
   public Actor smokeRoomSprite;
   public Actor sapSprite;
   public Actor roomSmokeSprite;
   public ScreenFade screenFader;
   public boolean paused;
   /**
    * 0 is the main panel, menuStateTeach the second panel, and menuStateDone stops all painting in
    * runLoop.
    */
   public short menuState = 0;
   private short menuStateMain = 0;
   private short menuStateTeach = 1;
   public short menuStateDone = 2;

   public TutorialScene(MainCanvas canvas, Graphics graphics, int mode) {
      this.canvas = canvas;
      this.graphics = graphics;
      this.mode = mode;
      canvas.setFullScreenMode(true);
      // Start value only; runLoop replaces it with the measured time of each frame.
      this.frameElapsed = 33L;
      this.musicOn = MainCanvas.hasRecordStore();
      this.initSprites();
      // The save record is read only when mode is not 0 and the settings store exists, which
      // MainCanvas creates at start whatever the sound choice. Otherwise level keeps its field
      // default of 0 and this screen behaves as the first day.
      if(mode != 0 && this.musicOn) {
         RecordStore store = null;
         // Frees memory before the record store is opened.
         System.gc();

         try {
            // With createIfNecessary false this throws when the store is absent; the exception is
            // dropped and store stays null, so level keeps 0.
            store = RecordStore.openRecordStore("RMS", false);
         } catch (Exception e) {
            ;
         }

         if(store != null) {
            try {
               // Record id 1 holds the save; a failed read or parse is reported and the store is
               // still closed.
               byte[] record = store.getRecord(1);
               this.readSaveData(record);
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

      // Runs after the save read because it depends on level; level 0 gives 16 bar columns and any
      // other level gives 96.
      if(this.level == 0) {
         this.energy = 20;
      } else {
         this.energy = 60;
      }

      // Example: level 0 or 1 keeps 2 stars, level 2 gives 3, levels 3 to 5 give 4, and level 6 or
      // more gives 5.
      this.starCount = 2;
      if(this.level >= 2 && this.level < 3) {
         this.starCount = 3;
      } else if(this.level >= 3 && this.level < 6) {
         this.starCount = 4;
      } else if(this.level >= 6) {
         this.starCount = 5;
      }

      // These sprites load only from level 3 and from level 6 on; at lower levels the fields stay
      // null.
      if(this.level >= 3) {
         this.roomSmokeSprite = Actor.loadSprite("room_smoke_0", "/file/newsprite/");
         this.steamSprite = SpriteLoader.loadSprite("/images/game/steamopen.png");
      }

      if(this.level >= 6) {
         this.waterSprite = Actor.loadSprite("water_0", "/file/newsprite/");
         this.waterLayer = SpriteLoader.loadSprite("/images/game/water.png");
      }

      // Must follow the save read, because loadMap loads /data/customer_<level>; it also needs the
      // waiter and trash frames from initSprites.
      this.loadMap();
      this.createCustomers();
      this.menuState = 0;
      this.screenFader = new ScreenFade(canvas.getWidth(), canvas.getHeight(), 20);
      // The store music loops until stopMusic, which every path that ends runLoop calls.
      this.midiPlayer = new MidiPlayer("/sounds/store.mid", "audio/midi");
      this.midiPlayer.setVolume(MainCanvas.getVolume());
      this.midiPlayer.setLooping(true);
      this.midiPlayer.play(1);
      System.gc();
   }

   private void initSprites() {
      this.random = new Random();
      // Allocated here, before readSaveData and loadMap write into these arrays.
      this.savedStats = new byte[6];
      this.menuButtons = new Sprite[3];
      this.frames = new Actor[4];
      this.selectSprites = new Sprite[6];
      // Five columns of 170 cells each, so the map resource can hold at most five columns and 170
      // rows.
      this.mapData = new short[5][this.mapWidth];
      this.customerData = new short[3][this.mapWidth];
      this.showerFrames = new Actor[2];
      this.waitFrames = new Actor[2];
      this.faceFrames = new Actor[11];
      this.waiterFrames = new Actor[6];
      System.gc();
      // arrowSprite and arrow name the same Actor.
      this.arrowSprite = this.arrow = Actor.loadSprite("arrow0", "/file/newsprite/");
      this.background = SpriteLoader.loadSprite("/images/game/background.png");
      this.functionBar = SpriteLoader.loadSprite("/images/game/function_back.png");
      // Centred horizontally on the bottom edge of the canvas.
      this.functionBar.setPosition((this.canvas.getWidth() - this.functionBar.getWidth()) / 2, this.canvas.getHeight() - this.functionBar.getHeight());
      this.barSprite = SpriteLoader.loadSpriteSheet("/images/game/scalebar.png", 96, 1);
      this.lockSprite = SpriteLoader.loadSprite("/images/game/lock.png");
      // menuBack and panel name the same Sprite.
      this.menuBack = this.panel = SpriteLoader.loadSprite("/images/store/menuback.png");
      this.dayBar = SpriteLoader.loadSpriteSheet("/images/game/day.png", 1, 10);
      this.dayBar.setPosition(0, 0);
      this.closeSprite = SpriteLoader.loadSprite("/images/game/close.png");
      this.feelFrames0 = Actor.loadSprite("feel_0", "/file/newsprite/");
      this.feelFrames1 = Actor.loadSprite("feel_1", "/file/newsprite/");
      this.hp1Sprite = SpriteLoader.loadSprite("/images/game/hp1.png");
      this.hp2Sprite = SpriteLoader.loadSpriteSheet("/images/game/hp2.png", 10, 1);
      this.smokeFrames = Actor.loadSprite("smoke0", "/file/newsprite/");
      this.trashSprite = SpriteLoader.loadSprite("/images/game/trash0.png");
      this.trashFrames = Actor.loadSprite("trash_0", "/file/newsprite/");
      this.newspaperSprite = SpriteLoader.loadSprite("/images/game/newspaper0.png");
      this.hardSmokeSprite = Actor.loadSprite("hard_smoke_0", "/file/newsprite/");
      this.newspaperSprite = SpriteLoader.loadSprite("/images/game/newspaper0.png");
      this.smokeRoomSprite = Actor.loadSprite("smoke_room_0", "/file/newsprite/");
      this.sapSprite = Actor.loadSprite("sap_0", "/file/newsprite/");
      this.garbageFrames = Actor.loadSprite("garbage", "/file/newsprite/");
      this.flowerFrames = Actor.loadSprite("flower", "/file/newsprite/");
      this.moneySprite = SpriteLoader.loadSpriteSheet("/images/game/showmoney.png", 11, 1);
      this.peopleNumSprite = SpriteLoader.loadSpriteSheet("/images/game/pepolenum.png", 10, 1);
      this.jumpFrames = Actor.loadSprite("jump", "/file/newsprite/");
      this.titleSprite = SpriteLoader.loadSprite("/images/teach/title.png");

      // One pass loads six waiter frame sets and six select images, plus the first three button
      // sheets and the first four frame sets.
      for(int index = 0; index < 6; ++index) {
         this.waiterFrames[index] = Actor.loadSprite((new StringBuffer()).append("waiter_").append(index).toString(), "/file/newsprite/");
         this.selectSprites[index] = SpriteLoader.loadSprite((new StringBuffer()).append("/images/game/select").append(index).append(".png").toString());
         if(index < 3) {
            this.menuButtons[index] = SpriteLoader.loadSpriteSheet((new StringBuffer()).append("/images/store/button").append(index).append(".png").toString(), 3, 1);
         }

         if(index < 4) {
            this.frames[index] = Actor.loadSprite((new StringBuffer()).append("frame_").append(index).toString(), "/file/newsprite/");
         }
      }

      // Teach image 1 is shown on the main panel; runLoop swaps in image 2 for the second panel.
      this.loadTeachImage(1);
      System.gc();
   }

   private void loadTeachImage(int number) {
      // The reference is dropped before loading so the old image can be collected, which makes the
      // second test always true; number 2 loads /images/teach/teach2.png.
      if(this.teachSprite != null) {
         this.teachSprite = null;
      }

      if(this.teachSprite == null) {
         this.teachSprite = SpriteLoader.loadSprite((new StringBuffer()).append("/images/teach/teach").append(number).append(".png").toString());
      }

      System.gc();
   }

   public final int randomIndex(int bound) {
      // The remainder of nextInt() takes the value's sign, so a negative one is flipped: -7 % 3 =
      // -1 becomes 1. The result lies in 0 to bound - 1, and a bound of 0 throws
      // ArithmeticException.
      int value = this.random.nextInt();
      if((value %= bound) < 0) {
         value *= -1;
      }

      return value;
   }

   /**
    * Creates 21 tutorial guests, each with a face chosen at random from 0 to 10. Face 1 uses the
    * variant-1 shower and wait frames; every other face shares variant 0. Each frame set is loaded
    * the first time a face needs it.
    */
   private void createCustomers() {
      // Every guest gets new Actor wrappers around the shared jump, feel, garbage and flower
      // frames, while the newspaper and hp sprites are passed as the same objects to all 21.
      for(int count = 0; count < 21; ++count) {
         int face;
         // Each frame set is loaded only while it is still null, so a face drawn again reuses the
         // set already loaded.
         if((face = this.randomIndex(11)) != 1) {
            if(this.showerFrames[0] == null) {
               this.showerFrames[0] = Actor.loadSprite("g_shower0", "/file/newsprite/");
            }

            if(this.waitFrames[0] == null) {
               this.waitFrames[0] = Actor.loadSprite("g_wait0", "/file/newsprite/");
            }

            if(this.faceFrames[face] == null) {
               this.faceFrames[face] = Actor.loadSprite((new StringBuffer()).append("g_face").append(face).toString(), "/file/newsprite/");
            }

            this.guests.addElement(new TutorialGuest(this.canvas, this, new Actor(this.jumpFrames), new Actor(this.showerFrames[0]), new Actor(this.waitFrames[0]), new Actor(this.faceFrames[face]), this.newspaperSprite, this.hp1Sprite, this.hp2Sprite, new Actor(this.feelFrames0), new Actor(this.feelFrames1), new Actor(this.garbageFrames), new Actor(this.flowerFrames)));
         } else if(face == 1) {
            if(this.showerFrames[1] == null) {
               this.showerFrames[1] = Actor.loadSprite("g_shower1", "/file/newsprite/");
            }

            if(this.waitFrames[1] == null) {
               this.waitFrames[1] = Actor.loadSprite("g_wait1", "/file/newsprite/");
            }

            if(this.faceFrames[1] == null) {
               this.faceFrames[1] = Actor.loadSprite("g_face1", "/file/newsprite/");
            }

            this.guests.addElement(new TutorialGuest(this.canvas, this, new Actor(this.jumpFrames), new Actor(this.showerFrames[face]), new Actor(this.waitFrames[face]), new Actor(this.faceFrames[face]), this.newspaperSprite, this.hp1Sprite, this.hp2Sprite, new Actor(this.feelFrames0), new Actor(this.feelFrames1), new Actor(this.garbageFrames), new Actor(this.flowerFrames)));
         }
      }

      // After this the arrays are no longer reachable from this screen. Only the Actors handed to
      // the guests refer to those frames.
      this.showerFrames = null;
      this.waitFrames = null;
      this.faceFrames = null;

      // Pauses 10 ms and then asks for a collection; an interrupt only cuts the pause short.
      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         ;
      }

      System.gc();
   }

   private void loadMap() {
      // The resource holds two ints, columns and then rows, followed by one UTF string per value,
      // each parsed as a byte, so values lie in -128 to 127.
      InputStream resource = this.getClass().getResourceAsStream("/data/map");
      DataInputStream stream = new DataInputStream(resource);

      try {
         int columns = stream.readInt();
         int rows = stream.readInt();

         // Rows start at 1, so rows - 1 cells are filled and cell 0 keeps 0; rows 40 fills cells 1
         // to 39. Any exception, such as a missing resource or a value that is not a byte, is
         // printed, and the cells read so far stay.
         for(short row = 1; row < rows; ++row) {
            for(short column = 0; column < columns; ++column) {
               this.mapData[column][row] = (short)Byte.parseByte(stream.readUTF());
            }
         }

         stream.close();
         resource.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         ;
      }

      System.gc();
      // Runs here, with level already read, so customerData is filled before the cells are scanned
      // for sinks.
      this.loadCustomerData(this.level);

      // Cell c becomes index c - 1, the draw position that paintSprites matches on. Cells past the
      // rows read hold 0 in every column, so they meet each code-0 test below.
      for(int cell = 1; cell < this.mapWidth; ++cell) {
         if(this.mapData[2][cell] == 0) {
            this.seats.addElement(new TutorialSeat(this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         if(this.mapData[2][cell] == 1) {
            this.stoves.addElement(new TutorialStove(this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         if(this.customerData[2][cell] == 0) {
            this.sinks.addElement(new TutorialSink(this.customerData[0][cell], this.customerData[1][cell], cell - 1));
         }

         // Waiter codes 0 to 5 pick the waiterFrames entry of the same index; all waiters of one
         // kind share those frames, while each gets its own smoke Actor.
         if(this.mapData[3][cell] == 0) {
            this.gaugeWaiters.addElement(new TutorialGaugeWaiter(this.canvas, this, this.waiterFrames[0], new Actor(this.smokeFrames), this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         if(this.mapData[3][cell] == 1) {
            this.trashCleaners.addElement(new TutorialTrashCleaner(this.canvas, this, this.waiterFrames[1], new Actor(this.smokeFrames), this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         if(this.mapData[3][cell] == 2) {
            this.newspaperWaiters.addElement(new TutorialNewspaperWaiter(this.canvas, this, this.waiterFrames[2], new Actor(this.smokeFrames), this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         if(this.mapData[3][cell] == 3) {
            this.patienceWaiters.addElement(new TutorialPatienceWaiter(this.canvas, this, this.waiterFrames[3], new Actor(this.smokeFrames), this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         // Code 4 adds two objects for the same cell: a TutorialCabinet and a TutorialCabinetWaiter.
         if(this.mapData[3][cell] == 4) {
            this.cabinets.addElement(new TutorialCabinet(this.mapData[0][cell], this.mapData[1][cell], cell - 1));
            this.cabinetWaiters.addElement(new TutorialCabinetWaiter(this.canvas, this, this.waiterFrames[4], new Actor(this.smokeFrames), this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         if(this.mapData[3][cell] == 5) {
            this.stoveWaiters.addElement(new TutorialStoveWaiter(this.canvas, this, this.waiterFrames[5], new Actor(this.smokeFrames), this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         // Trash code 0 places a bin that shares the single trash image; code 1 places a bag with
         // its own Actor.
         if(this.mapData[4][cell] == 0) {
            this.trashBins.addElement(new TutorialTrashBin(this.canvas, this, this.trashSprite, this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }

         if(this.mapData[4][cell] == 1) {
            this.trashBags.addElement(new TutorialTrashBag(this.canvas, this, new Actor(this.trashFrames), this.mapData[0][cell], this.mapData[1][cell], cell - 1));
         }
      }

      System.gc();
   }

   public final void runLoop() {
      while(!this.finished) {
         this.frameStartMillis = System.currentTimeMillis();
         // Right (-4 or '6') and left (-3 or '4') move menuIndex only on the main panel; fire (-5
         // or '5') acts on either panel.
         switch(this.canvas.getKeyStates()) {
         case -4:
         case '6':
            if(this.menuState == 0) {
               ++this.menuIndex;
               if(this.menuIndex > 1) {
                  this.menuIndex = 0;
               }
            }
            break;
         case -3:
         case '4':
            if(this.menuState == 0) {
               --this.menuIndex;
               if(this.menuIndex < 0) {
                  this.menuIndex = 1;
               }
            }
            break;
         case -5:
         case '5':
            // Fire is ignored until more than five frames have been painted since the last
            // accepted press; tickCount is reset only when a press is accepted.
            if(this.tickCount > 5) {
               if(this.menuState == 0) {
                  // Index 0 moves to the second panel with teach image 2; index 1 leaves without
                  // teaching.
                  if(this.menuIndex == 0) {
                     this.loadTeachImage(2);
                     this.menuState = this.menuStateTeach;
                  } else {
                     this.stopMusic();
                     this.finished = true;
                     AppState.pending = false;
                     // Exit target: mode 0 or level 0 gives screen state 6 and any other saved
                     // level gives 7, with AppState.pending cleared.
                     if(this.mode == 0) {
                        AppState.screenState = 6;
                     } else if(this.level == 0) {
                        AppState.screenState = 6;
                     } else {
                        AppState.screenState = 7;
                     }

                     System.gc();
                  }
               } else if (this.menuState == this.menuStateTeach){
                     // Only levels 0, 2, 3 and 6 have a teaching screen. It runs to its end inside
                     // this frame, then the music stops and AppState.pending is set, with screen
                     // state 6 for level 0 and 7 for the others. On any other level fire here only
                     // resets tickCount.
                     if(this.level == 0) {
                       TeachScreen teachScreen = new TeachScreen(this.canvas, this.graphics, this);
                       teachScreen.runLoop();
                       this.stopMusic();
                       AppState.pending = true;
                       AppState.screenState = 6;
                       this.finished = true;
                    } else if(this.level == 2) {
                       TeachPatienceScreen teachScreen = new TeachPatienceScreen(this.canvas, this.graphics, this);
                       teachScreen.loop();
                       this.stopMusic();
                       AppState.pending = true;
                       AppState.screenState = 7;
                       this.finished = true;
                    } else if(this.level == 3) {
                       TeachCabinetScreen teachScreen = new TeachCabinetScreen(this.canvas, this.graphics, this);
                       teachScreen.runLoop();
                       this.stopMusic();
                       AppState.pending = true;
                       AppState.screenState = 7;
                       this.finished = true;
                    } else if(this.level == 6) {
                       TeachStoveScreen teachScreen = new TeachStoveScreen(this.canvas, this.graphics, this);
                       teachScreen.runLoop();
                       this.stopMusic();
                       AppState.pending = true;
                       AppState.screenState = 7;
                       this.finished = true;
                    }
                  }

               this.tickCount = 0;
            }
         }
         // The screen is cleared to black every frame, so in menuStateDone only black is flushed.
         this.graphics.setColor(0, 0, 0);
         this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         // tickCount advances only on frames that paint.
         if(this.menuState != this.menuStateDone) {
            this.paintBackground();
            if(this.menuState == 0) {
               // The panel is centred and raised 10 pixels. The button under menuIndex gets frame
               // 1 and the other gets frame 0, with button 0 at the bottom left and button 1 at
               // the bottom right, each 10 pixels in.
               this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.menuBack.getHeight()) / 2 - 10);
               this.menuBack.paint(this.graphics);
               if(this.menuIndex == 0) {
                  this.menuButtons[0].setFrame(1);
                  this.menuButtons[0].setPosition(this.menuBack.getX() + 10, this.menuBack.getY() + this.menuBack.getHeight() - this.menuButtons[0].getHeight() - 10);
                  this.menuButtons[0].paint(this.graphics);
                  this.menuButtons[1].setFrame(0);
                  this.menuButtons[1].setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.menuButtons[1].getWidth() - 10, this.menuBack.getY() + this.menuBack.getHeight() - this.menuButtons[1].getHeight() - 10);
                  this.menuButtons[1].paint(this.graphics);
               } else {
                  this.menuButtons[0].setFrame(0);
                  this.menuButtons[0].setPosition(this.menuBack.getX() + 10, this.menuBack.getY() + this.menuBack.getHeight() - this.menuButtons[0].getHeight() - 10);
                  this.menuButtons[0].paint(this.graphics);
                  this.menuButtons[1].setFrame(1);
                  this.menuButtons[1].setPosition(this.menuBack.getX() + this.menuBack.getWidth() - this.menuButtons[1].getWidth() - 10, this.menuBack.getY() + this.menuBack.getHeight() - this.menuButtons[1].getHeight() - 10);
                  this.menuButtons[1].paint(this.graphics);
               }

               // The teach image is centred in the gap between the panel top and the button top:
               // panel y 50, button y 150 and image height 60 give y = 50 + (100 - 60) / 2 = 70.
               this.teachSprite.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.teachSprite.getWidth()) / 2, this.menuBack.getY() + (this.menuButtons[0].getY() - this.menuBack.getY() - this.teachSprite.getHeight()) / 2);
               this.teachSprite.paint(this.graphics);
            } else if(this.menuState == this.menuStateTeach) {
               this.menuBack.setPosition((this.canvas.getWidth() - this.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.menuBack.getHeight()) / 2 - 10);
               this.menuBack.paint(this.graphics);
               // The second panel has one centred button, always drawn with frame 1.
               this.menuButtons[2].setFrame(1);
               this.menuButtons[2].setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.menuButtons[2].getWidth()) / 2, this.menuBack.getY() + this.menuBack.getHeight() - this.menuButtons[2].getHeight() - 10);
               this.menuButtons[2].paint(this.graphics);
               this.teachSprite.setPosition(this.menuBack.getX() + (this.menuBack.getWidth() - this.teachSprite.getWidth()) / 2, this.menuBack.getY() + (this.menuButtons[2].getY() - this.menuBack.getY() - this.teachSprite.getHeight()) / 2);
               this.teachSprite.paint(this.graphics);
            }

            ++this.tickCount;
         }

         this.canvas.flushGraphics();
         // Holds about 33 ms per frame: 20 ms of work gives a 13 ms sleep, and a frame longer than
         // 33 ms does not sleep.
         this.frameElapsed = (int)(System.currentTimeMillis() - this.frameStartMillis);
         if(this.frameElapsed <= 33L) {
            try {
               Thread.sleep(33L - this.frameElapsed);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

   }

   public final void paintFunctionBar() {
      this.functionBar.paint(this.graphics);
      // Money draws two runs of six frame-0 digits, right to left from 25 and 67 pixels before the
      // bar's right edge. The people count draws two runs of two on the row below, also stepped by
      // the money sprite's width.
      paintRepeated(this.graphics, this.moneySprite, 6, this.functionBar.getX() + this.functionBar.getWidth() - 25, this.functionBar.getY() + 6, this.moneySprite.getWidth());
      paintRepeated(this.graphics, this.moneySprite, 6, this.functionBar.getX() + this.functionBar.getWidth() - 67, this.functionBar.getY() + 6, this.moneySprite.getWidth());
      paintRepeated(this.graphics, this.peopleNumSprite, 2, this.functionBar.getX() + this.functionBar.getWidth() - 25, this.functionBar.getY() + 18, this.moneySprite.getWidth());
      paintRepeated(this.graphics, this.peopleNumSprite, 2, this.functionBar.getX() + this.functionBar.getWidth() - 44, this.functionBar.getY() + 18, this.moneySprite.getWidth());

      // One column per pixel, with column i using frame i: energy 20 gives 16 columns and energy
      // 60 gives 96, frames 0 to 95.
      for(int step = 0; step < 2 * this.energy - 24; ++step) {
         this.barSprite.setFrame(step);
         this.barSprite.setPosition(this.functionBar.getX() + 36 + step, this.functionBar.getY() + 17);
         this.barSprite.paint(this.graphics);
      }

      // Locks fill the slots after the stars, 29 pixels apart: starCount 3 draws two, at x + 20 +
      // 4 * 29 and x + 20 + 5 * 29, and starCount 5 draws none.
      for(int lock = 0; lock < 5 - this.starCount; ++lock) {
         this.lockSprite.setPosition(this.functionBar.getX() + 20 + (lock + this.starCount + 1) * 29, this.functionBar.getY() + 32);
         this.lockSprite.paint(this.graphics);
      }

   }

   public final void paintBackground() {
      this.background.setPosition(0, 0);
      this.background.paint(this.graphics);
      // anchorX and anchorY are refreshed on every paint, so a caller reads them after this call.
      this.anchorX = this.background.getX() + 122;
      this.anchorY = this.background.getY() + 46;
      // Level 0 or 1 draws three close marks, level 2 the last two, levels 3 to 5 only the last
      // one and level 6 or more none; the first mark lands at anchorX - 15, anchorY + 3.
      if(this.level <= 1) {
         this.closeSprite.setPosition(this.anchorX - 42 + 21 + 6, this.anchorY + 20 - 17);
         this.closeSprite.paint(this.graphics);
         this.closeSprite.setPosition(this.anchorX - 21 + 42 + 10, this.anchorY + 20 - 5);
         this.closeSprite.paint(this.graphics);
         this.closeSprite.setPosition(this.anchorX - 63 + 84 - 12, this.anchorY + 60 - 10);
         this.closeSprite.paint(this.graphics);
      } else if(this.level > 1 && this.level < 3) {
         this.closeSprite.setPosition(this.anchorX - 21 + 42 + 10, this.anchorY + 20 - 5);
         this.closeSprite.paint(this.graphics);
         this.closeSprite.setPosition(this.anchorX - 63 + 84 - 12, this.anchorY + 60 - 10);
         this.closeSprite.paint(this.graphics);
      } else if(this.level >= 3 && this.level < 6) {
         this.closeSprite.setPosition(this.anchorX - 63 + 84 - 12, this.anchorY + 60 - 10);
         this.closeSprite.paint(this.graphics);
      }

      // The day frame is the level; Sprite.setFrame throws IndexOutOfBoundsException when level
      // passes the sheet's last frame.
      this.dayBar.setFrame(this.level);
      this.dayBar.paint(this.graphics);
   }

   public final void paintSprites() {
      // Objects are painted pass by pass in order of their index, so one with a lower index is
      // drawn first and ends up under one with a higher index. Each pass scans every list, so a
      // frame costs 169 times the number of objects.
      for(int position = 0; position < this.mapWidth - 1; ++position) {
         for(int index = 0; index < this.trashBins.size(); ++index) {
            TutorialTrashBin trashSpot;
            if((trashSpot = (TutorialTrashBin)this.trashBins.elementAt(index)).getValue() == position) {
               trashSpot.paint(this.graphics);
            }
         }

         for(int index = 0; index < this.trashBags.size(); ++index) {
            TutorialTrashBag trashPile;
            if((trashPile = (TutorialTrashBag)this.trashBags.elementAt(index)).getValue() == position) {
               trashPile.paint(this.graphics);
            }
         }

         for(int index = 0; index < this.guests.size(); ++index) {
            TutorialGuest guest;
            if((guest = (TutorialGuest)this.guests.elementAt(index)).getKind() == position) {
               guest.paint(this.graphics);
            }
         }

         // gaugeWaiters, newspaperWaiters, patienceWaiters, cabinetWaiters and stoveWaiters are each read
         // only at index 0. Each needs at least one entry from the map, or elementAt throws.
         TutorialGaugeWaiter gaugeWaiter;
         if((gaugeWaiter = (TutorialGaugeWaiter)this.gaugeWaiters.elementAt(0)).getIndex() == position) {
            gaugeWaiter.draw(this.graphics);
         }

         for(int index = 0; index < this.trashCleaners.size(); ++index) {
            TutorialTrashCleaner trashCleaner;
            if((trashCleaner = (TutorialTrashCleaner)this.trashCleaners.elementAt(index)).getCellIndex() == position) {
               trashCleaner.paint(this.graphics);
            }
         }

         TutorialNewspaperWaiter newspaperWaiter;
         if((newspaperWaiter = (TutorialNewspaperWaiter)this.newspaperWaiters.elementAt(0)).getIndex() == position) {
            newspaperWaiter.draw(this.graphics);
         }

         TutorialPatienceWaiter patienceWaiter;
         if((patienceWaiter = (TutorialPatienceWaiter)this.patienceWaiters.elementAt(0)).getPosition() == position) {
            patienceWaiter.paint(this.graphics);
         }

         TutorialCabinetWaiter cabinetWaiter;
         if((cabinetWaiter = (TutorialCabinetWaiter)this.cabinetWaiters.elementAt(0)).getValue() == position) {
            cabinetWaiter.paint(this.graphics);
         }

         TutorialStoveWaiter stoveWaiter;
         if((stoveWaiter = (TutorialStoveWaiter)this.stoveWaiters.elementAt(0)).getCellIndex() == position) {
            stoveWaiter.paint(this.graphics);
         }
      }

   }

   /**
    * Picks one guest to start per call. If any stand is not ready, it picks a guest for
    * activateNextSlot. Otherwise level 3 and level 6 each try their extra placement first, then a
    * normal placement.
    */
   public final void updateCustomers() {
      int tableIndex = 0;
      int tableNotReady = 0;

      // tableNotReady ends at 1 when some sink is not occupied, and at 0 when all are occupied or
      // there are no sinks.
      while(tableIndex < this.sinks.size()) {
         TutorialSink stand = (TutorialSink)this.sinks.elementAt(tableIndex);
         ++tableIndex;
         if(!stand.isOccupied()) {
            tableNotReady = 1;
            break;
         }

         tableNotReady = 0;
      }

      int roomIndex = 0;

      while(roomIndex < this.seats.size()) {
         TutorialSeat seat = (TutorialSeat)this.seats.elementAt(roomIndex);
         ++roomIndex;
         if(!seat.isFree()) {
            break;
         }
      }

      if(tableNotReady != 0) {
         // Tries guests.size() random picks, so an idle guest can still be missed on a given call.
         for(int attempt = 0; attempt < this.guests.size(); ++attempt) {
            int pick = this.randomIndex(this.guests.size());
            TutorialGuest guest;
            // Only a guest that is not active, placing, special or moving can be started.
            if(!(guest = (TutorialGuest)this.guests.elementAt(pick)).isActive() && !guest.isPlacing() && !guest.isSpecial() && !guest.isMoving()) {
               guest.activateNextSlot();
               break;
            }
         }

      } else if(tableNotReady == 0) {
         if(this.level == 3) {
            for(int attempt = 0; attempt < this.guests.size(); ++attempt) {
               int pick = this.randomIndex(this.guests.size());
               TutorialGuest guest;
               if(!(guest = (TutorialGuest)this.guests.elementAt(pick)).isActive() && !guest.isPlacing() && !guest.isSpecial() && !guest.isMoving()) {
                  guest.startSpecialPlacement();
                  break;
               }
            }
         }

         if(this.level == 6) {
            for(int attempt = 0; attempt < this.guests.size(); ++attempt) {
               int pick = this.randomIndex(this.guests.size());
               TutorialGuest guest;
               if(!(guest = (TutorialGuest)this.guests.elementAt(pick)).isActive() && !guest.isPlacing() && !guest.isSpecial() && !guest.isMoving()) {
                  guest.startMovingPlacement();
                  break;
               }
            }
         }

         // This normal search runs even when the level 3 or level 6 search above has already
         // started a guest.
         for(int attempt = 0; attempt < this.guests.size(); ++attempt) {
            int pick = this.randomIndex(this.guests.size());
            TutorialGuest guest;
            if(!(guest = (TutorialGuest)this.guests.elementAt(pick)).isActive() && !guest.isPlacing() && !guest.isSpecial() && !guest.isMoving()) {
               guest.startPlacement();
               break;
            }
         }

      }
   }

   /**
    * Needs at least two TutorialTrashCleaner entries. A trash event happens only while both are idle.
    */
   public final void triggerRandomEvent() {
      // Indexes 0 and 1 are the first two cleaners in map order; no other cleaner is checked.
      TutorialTrashCleaner first = (TutorialTrashCleaner)this.trashCleaners.elementAt(0);
      TutorialTrashCleaner second = (TutorialTrashCleaner)this.trashCleaners.elementAt(1);
      if(!first.isActive() && !second.isActive()) {
         // A first draw of 0 tries a bin and returns whether or not one was shown.
         if(this.randomIndex(2) == 0) {
            for(int attempt = 0; attempt < this.trashBins.size(); ++attempt) {
               int pick = this.randomIndex(this.trashBins.size());
               TutorialTrashBin trashSpot;
               if(!(trashSpot = (TutorialTrashBin)this.trashBins.elementAt(pick)).isVisible()) {
                  trashSpot.setVisible(true);
                  return;
               }
            }
            return;
         }

         // A fresh draw decides the bag case, so when the first draw is 1 a bag is tried half the
         // time: a bin is tried on one half of calls, a bag on one quarter, and nothing happens on
         // one quarter.
         if(this.randomIndex(2) == 1) {
            for(int attempt = 0; attempt < this.trashBags.size(); ++attempt) {
               int pick = this.randomIndex(this.trashBags.size());
               TutorialTrashBag trashPile;
               if(!(trashPile = (TutorialTrashBag)this.trashBags.elementAt(pick)).isVisible()) {
                  trashPile.setVisible(true);
                  return;
               }
            }
         }
      }

   }

   private void stopMusic() {
      // The player is dropped after it stops, so later calls do nothing.
      if(this.midiPlayer != null) {
         this.midiPlayer.stop();
         this.midiPlayer = null;
         System.gc();
      }

   }

   // Save record layout: level byte, an int, six stat bytes, a boolean.
   private void readSaveData(byte[] data) {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream dataStream = new DataInputStream(byteStream);

      try {
         // A record shorter than this layout ends in an EOFException, which is printed here;
         // fields read before it keep their new values.
         this.level = dataStream.readByte();
         // The int is read only to reach the stat bytes.
         dataStream.readInt();

         for(int i = 0; i < 6; ++i) {
            this.savedStats[i] = dataStream.readByte();
         }

         dataStream.readBoolean();
         byteStream.close();
         dataStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   private void loadCustomerData(byte eventType) {
      // The type passed in is the level, so level 3 reads /data/customer_3. The format matches
      // /data/map, but at most three columns fit customerData.
      InputStream resource = this.getClass().getResourceAsStream((new StringBuffer()).append("/data/customer_").append(eventType).toString());
      DataInputStream stream = new DataInputStream(resource);

      try {
         int columns = stream.readInt();
         int rows = stream.readInt();

         for(short row = 1; row < rows; ++row) {
            for(short column = 0; column < columns; ++column) {
               this.customerData[column][row] = (short)Byte.parseByte(stream.readUTF());
            }
         }

         stream.close();
         resource.close();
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

   // Paints frame 0 of the sprite count times, stepping left by step pixels.
   private static void paintRepeated(Graphics graphics, Sprite sprite, int count, int x, int y, int step) {
      for(int index = 0; index < count; ++index) {
         sprite.setFrame(0);
         sprite.setPosition(x - step * index, y);
         sprite.paint(graphics);
      }

   }
}
