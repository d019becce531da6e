/*
 * Runs the title menu. runLoop polls the key state every 33 ms and passes keys to small handlers
 * that move the MenuPanel selection or act on it. It then repaints the title, the menu and its
 * side arrows, or the info animation when state is INFO_DISPLAY. The loop continues while running
 * is false. A choice either sets transitionPending, which the draw code turns into
 * ScreenRunner.state 4 to stop the loop, or runs another screen's loop inline, or releases
 * everything through GameMidlet.showEndAd. Title music loops from construction until released.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import unnamed.Cell;
import unnamed.Effect;
import unnamed.SoundPlayer;
import unnamed.GameSprite;

public final class TitleScreen {
  /*Game Objects*/
  String currentStage;
  /**Game Loop*/
  private boolean running;
  private long frameDelay;

  private TitleCanvas canvas;
  private Graphics graphics;

  /**Game Timer*/
//------------------------------------------------------------------------------
  private long currentTime = 0;
  private long lastGcTime =0;

  private Sprite titleSprite;
  private byte selection;

  private unnamed.SoundPlayer titleMusic;
  private unnamed.SoundPlayer gunSound;

//------------------------------------------------------------------------------
//----------------------------Menu Related Variables----------------------------
  /**Menu related variables*/
  public MenuPanel menu;

  private int titleX;
  private int titleY;
  private int labelX;
  private int labelY;
  private int menuX;
  private int menuY;
  private int animFrame;
  private Sprite arrowSprite;
  private int arrowDirection;
  private unnamed.GameSprite infoSprite;
  private short state = CELL_MENU;//the start state

  /**Screen side variables*/
//------------------------------------------------------------------------------
  public static final short CELL_MENU = 0;
  public static final short INFO_DISPLAY = 4;


  private boolean transitionPending;
//------------------------------------------------------------------------------
  public TitleScreen(TitleCanvas canvas, Graphics g) {
    this.canvas = canvas;
    this.graphics = g;
    canvas.setFullScreenMode(true);
    g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
//------------------------------------------------------------------------------
    frameDelay = 33;
    // Layout positions exist only for 240- and 176-pixel widths. Any other width leaves every
    // position at its default of 0.
    if(TitleCanvas.screenWidth ==240)
    {
      titleX = TitleCanvas.offsetX;
      titleY = TitleCanvas.offsetY;
      labelX = titleX + 32;
      labelY = titleY + 40;
      menuX = titleX + 85;
      menuY = titleY + 210;
    }
    else if(TitleCanvas.screenWidth ==176)
    {
      titleX = TitleCanvas.offsetX;
      titleY = TitleCanvas.offsetY;
      menuX = titleX + 50;
      menuY = titleY + 150;
      labelX = titleX + 50;
      labelY = titleY + 150;
    }


    try
      {
        titleSprite = new Sprite(Image.createImage("/images/240title.png"));
        menu=new MenuPanel();
        menu.setup(menuX,menuY,"/images/titlemenu.png",1,7);
        byte[] op =new byte[6];
        op[0]=0;
        op[1]=1;
        op[2]=2;
        op[3]=3;
        op[4]=4;
        op[5]=6;
        menu.setOptions(op);
        menu.setEnabled(true);
        menu.setOffset(71,12);
        System.gc();
      }
      catch(IOException e)
      {
        System.err.println("Failed loading images(titlebackground.png)!");
      }
    infoSprite = GameSprite.load("b018","/newsprite/");
    infoSprite.setPosition(labelX,labelY);
    loadArrowSprite();

//------------------------------------------------------------------------------
    transitionPending = false;

    canvas.getHeight();
//------------------------------------------------------------------------------
    selection = 0;
    animFrame = 0;
//------------------------------------------------------------------------------
    titleSprite.setPosition(titleX, titleY);
//------------------------------------------------------------------------------
    titleMusic = new SoundPlayer("/sounds/title.mid", "audio/midi");

    // Looping keeps the title tune going while the screen runs; releaseMusic or releaseResources
    // stops it.
    titleMusic.setLooping(true);
    titleMusic.setVolume(TitleCanvas.getVolume());
    titleMusic.play(1);

    state = CELL_MENU;
  }
  private void loadArrowSprite(){
    try{
        Image img0 = Image.createImage("/images/leftselect.png");
        arrowSprite = new Sprite(img0,img0.getWidth()/2,img0.getHeight());
      }
      catch(IOException e)
      {
        System.err.println("Failed loading images!");
      }
  }
  public final void runLoop() {
    while (running == false)
    {
      currentTime = System.currentTimeMillis();
      if(state!=INFO_DISPLAY){

      // At most once per 200 ms of wall time, and only in the menu, the arrow choice is refreshed
      // and a collection is run. arrowDirection becomes 1 or 2 only while the menu is unfocused
      // and selection holds the matching value. Otherwise it is 0, which draws both arrows.
      if(state == CELL_MENU && currentTime - lastGcTime > 200)
      {
        if(menu.isFocused() ==false && selection ==2)
        arrowDirection =2;
        else if(menu.isFocused() ==false && selection ==1)
        arrowDirection =1;
        else arrowDirection = 0;
        System.gc();
        lastGcTime = System.currentTimeMillis();
      }
     }

      // Key handling runs before drawing. So a press that sets transitionPending is acted on by
      // the draw code later in the same pass, which also clears the flag.
      if (!transitionPending) {
  // negative values are device key codes of the soft keys and the direction pad
  switch (canvas.getKeyStates())
  {
    // Keys with no menu role only advance the info animation, which does nothing unless state is
    // INFO_DISPLAY.
    case -7:
      advanceAnimation();
      break;
    case -6:
      advanceAnimation();
      break;
    case -5:
      keyFirePressed();
      break;
    case -4:
      keyRightPressed();
      break;
    case -3:
      keyLeftPressed();
      break;
    case -2:
      advanceAnimation();
      break;
    case -1:
      advanceAnimation();
      break;
    case Canvas.KEY_STAR:
      keyStarPressed();

      break;
    case Canvas.KEY_POUND:
      keyPoundPressed();

      break;
    case Canvas.KEY_NUM0:
      advanceAnimation();
      break;
    case Canvas.KEY_NUM1:
      keyNum1Pressed();

      break;
    case Canvas.KEY_NUM2:
      keyNum2Pressed();

      break;
    case Canvas.KEY_NUM3:
      keyNum3Pressed();

      break;
    case Canvas.KEY_NUM4:
      keyNum4Pressed();

      break;
    case Canvas.KEY_NUM5:
      keyNum5Pressed();

      break;
    case Canvas.KEY_NUM6:
      keyNum6Pressed();

      break;
    case Canvas.KEY_NUM7:
      keyNum7Pressed();
      break;
    case Canvas.KEY_NUM8:
      keyNum8Pressed();
      break;
    case Canvas.KEY_NUM9:
      keyNum9Pressed();
      break;
    default:
      break;
  }
      }
    graphics.setColor( 0, 0, 0 );
    graphics.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

//Game draw start..............................................................
        if(state == CELL_MENU){
    titleSprite.paint(graphics);
    menu.paint(graphics);

    /**to paint arrow related to the menu*/
    if(arrowDirection ==1){
      arrowSprite.setFrame(0);
      arrowSprite.setPosition(menu.getX()-(arrowSprite.getWidth()<<1),menu.getY()+2);
      arrowSprite.paint(graphics);
    }
    else if(arrowDirection ==2){
      arrowSprite.setFrame(1);
      arrowSprite.setPosition(menu.getX()+menu.getWidth()+(arrowSprite.getWidth()),menu.getY()+2);
      arrowSprite.paint(graphics);
    }
    else if(arrowDirection == 0){
      arrowSprite.setFrame(0);
      arrowSprite.setPosition(menu.getX()-(arrowSprite.getWidth()<<1),menu.getY()+2);
      arrowSprite.paint(graphics);
      arrowSprite.setFrame(1);
      arrowSprite.setPosition(menu.getX()+menu.getWidth()+(arrowSprite.getWidth()),menu.getY()+2);
      arrowSprite.paint(graphics);
    }


    // Reached after activateSelection chose option 0 or 1. Both branches stop the title music, end
    // the loop and hand ScreenRunner state 4, and the flag is cleared whatever the selection.
    if(transitionPending ==true){

      graphics.setColor( 0, 0, 0 );
      graphics.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
      canvas.clearKey();
      if(state == CELL_MENU && menu.getSelected() ==0)
      {
        running = true;
        releaseMusic();
        System.gc();  // calling garbage collector
        ScreenRunner.state=4;



      }
      else if(state == CELL_MENU && menu.getSelected() ==1){
        running = true;
        releaseMusic();
        System.gc();  // calling garbage collector
        ScreenRunner.state=4;



      }
      transitionPending = false;
    }
}
 else if(state == INFO_DISPLAY){
   titleSprite.paint(graphics);
   infoSprite.animate(33);
   infoSprite.paint(graphics);
    }
    canvas.flushGraphics();

//Game draw and sleep.........................................................

 try
  { Thread.sleep( frameDelay );
        }
   catch( InterruptedException ie ) {}
    }/* while loop*/
  }

//Key handling methods.........................................................
private void keyLeftPressed(){
  selectLeft();
  advanceAnimation();
}
/**
 * Every key path calls this, and a key held across passes steps it once per pass. In INFO_DISPLAY,
 * presses set sequences 0 through 6. The eighth press finds animFrame at 7, resets it and returns
 * to the menu without setting a sequence.
 */
private void advanceAnimation(){
  if(state==INFO_DISPLAY){
    if(animFrame >6){
      animFrame=0;
      state=CELL_MENU;
      return;
    }
    infoSprite.setSequence(animFrame);
    animFrame++;
  }
}
private void keyRightPressed(){
  selectRight();
  advanceAnimation();
}
/**
 * Fire acts before the animation step. Choosing option 3 switches to INFO_DISPLAY, and this same
 * press then sets sequence 0.
 */
private void keyFirePressed(){
  activateSelection();
  advanceAnimation();
}
private void keyStarPressed(){
  advanceAnimation();
}
private void keyPoundPressed(){
  advanceAnimation();
}

private void keyNum1Pressed(){
  advanceAnimation();
}

private void keyNum2Pressed(){
  advanceAnimation();
}

private void keyNum3Pressed(){
  advanceAnimation();
}

private void keyNum4Pressed(){
  selectLeft();
  advanceAnimation();
}

private void keyNum5Pressed(){
  activateSelection();
  advanceAnimation();
}

private void keyNum6Pressed(){
  selectRight();
  advanceAnimation();
}

private void keyNum7Pressed(){
  advanceAnimation();
}

private void keyNum8Pressed(){
  advanceAnimation();
}

private void keyNum9Pressed(){
  advanceAnimation();
}
//................................................................................
private void selectLeft(){
  if(state == CELL_MENU){
    if(menu.isFocused()){selection =2;menu.moveLeft();}
    else selection =0;
  }
}
private void selectRight(){

  if(state == CELL_MENU){
    if(menu.isFocused()){selection =1;menu.moveRight();}
    else selection =0;
  }
}
/**
 * Acts only while the menu is focused in CELL_MENU. Options 0 and 1 may play the gun sound, then
 * fade before setting transitionPending. Options 2 and 4 run their screen's loop inline, 3
 * switches to the info display, and 5 and 6 end through releaseResources.
 */
private void activateSelection(){
  if(state == CELL_MENU && menu.isFocused()){

    if(menu.getSelected() == 0){
      if (ScreenRunner.soundOn)
      {
        // Releasing first means loadGunSound, which builds a player only when gunSound is null,
        // creates and starts a fresh one on each choice.
        releaseGunSound();
        loadGunSound(2);
      }
      // Cell.fade is given a scratch int array one screen width long.
      int pixels[] = new int[TitleCanvas.screenWidth];
      Cell.fade(canvas, graphics, pixels, 30);
      transitionPending = true;
    }
    else if(menu.getSelected() == 1){
      if (ScreenRunner.soundOn )
      {
        releaseGunSound();
        loadGunSound(2);
      }

     String nameStr="bb";
   // Option 1 moves on only when a record store named bb exists and its string is not stage01.
   // Otherwise only the gun sound happens and the menu stays.
   String[] recStores = RecordStore.listRecordStores();
   boolean flag = false;
   // listRecordStores returns null when this MIDlet owns no record stores, so the scan is skipped
   // and flag stays false.
   if(recStores != null)
    for (int l = 0; l < recStores.length; l++)
       if (recStores[l].equals(nameStr))
         { flag = true;
           break;
         }



       if (flag) {

      currentStage=Effect.readRecordString("bb");//open record store and get record

     if (!currentStage.equals("stage01")){
      int pixels[] = new int[TitleCanvas.screenWidth];
      Cell.fade(canvas, graphics, pixels, 30);
      transitionPending = true;
     }

    }
    }
    else if(menu.getSelected() == 2){
      // The volume screen runs its own loop inside this call. running is false again afterwards, so
      // the title loop resumes when it returns.
      VolumeScreen volumeScreen = new VolumeScreen(canvas, graphics, titleMusic);
      running = true;
      volumeScreen.runLoop();
      running = false;
    }
    else if(menu.getSelected() == 3){
      state = INFO_DISPLAY;
    }
    else if(menu.getSelected() == 4){
      CreditsScreen creditsScreen = new CreditsScreen(canvas, graphics);
      running = true;
      creditsScreen.runLoop();
      running = false;
    }
   else if(menu.getSelected()==5){
    // If platformRequest throws, the exception is printed and releaseResources is skipped, so the
    // menu keeps running.
    try{
      GameMidlet.instance.platformRequest("http://games.example/");
      releaseResources();
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
    }
    else if(menu.getSelected() == 6){
      // Fades, then releaseResources stops the sound, calls showEndAd and ends the loop.
      int pixels[] = new int[TitleCanvas.screenWidth];
      Cell.fade(canvas, graphics, pixels, 30);
      releaseResources();
    }

  }

}
/**
 * Stops and drops both players, clears the screen and calls showEndAd on the shared MIDlet
 * instance. It then sets running so runLoop exits after the current pass.
 */
private void releaseResources(){
  // clearing the screen
  graphics.setColor( 0, 0, 0 );
  graphics.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
  // releasing the music before exiting
  if (titleMusic != null)
    {titleMusic.stop(); titleMusic = null; }
  if (gunSound != null)
    { gunSound.stop(); gunSound = null; }
  GameMidlet.instance.showEndAd();
  running = true;
  System.gc();

}
/**
 * Stops only the title tune and leaves gunSound as it is.
 */
private void releaseMusic(){
    titleMusic.stop();
    titleMusic = null;
    System.gc();
  }
/**
 * Builds, configures and starts a one-shot WAV player only when none exists. A second call without
 * releaseGunSound starts nothing new.
 */
private void loadGunSound(int soundIndex) {
    if (gunSound == null) {
      gunSound = new SoundPlayer("/sounds/gun1.wav", "audio/x-wav");
      gunSound.setLooping(false);
      gunSound.setVolume(TitleCanvas.getVolume());
      gunSound.play(1);
    }
  }
  private void releaseGunSound() {
    if (gunSound != null) {
      gunSound.stop();
      gunSound = null;
      System.gc();
    }
  }
}
