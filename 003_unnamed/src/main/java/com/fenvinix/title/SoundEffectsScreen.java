/*
 * Asks whether to turn on WAV sound effects, with no selected at the start. runLoop redraws a
 * centred info image and two yes/no sprites every 100 ms and polls the key state. On confirm it
 * stores the choice in ScreenRunner.soundOn and sets ScreenRunner.state to 3. The constructor
 * positions the sprites and then turns centerX and centerY into the image's top-left corner, so it
 * must finish before runLoop.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Yes/no prompt for the WAV sound effects. Left (-3 or 4) picks yes, right (-4 or 6) picks no,
 * and fire or 5 confirms.
 */
public final class SoundEffectsScreen {

  private TitleCanvas canvas;
  private Graphics graphics;
  private long frameDelay;

  private boolean finished = false;


  private Image infoImage;
  private Sprite[] yesNoSprites;
  private short centerX,centerY;

  private boolean yesSelected = false;

  public SoundEffectsScreen (TitleCanvas canvas, Graphics graphics){
    yesNoSprites = new Sprite[2];


    this.canvas = canvas;
    this.graphics = graphics;
    this.canvas.setFullScreenMode(true);
    this.centerX = (short)(canvas.getWidth()/2);
    this.centerY = (short)(canvas.getHeight()/2);
    graphics.setClip(0,0,canvas.getWidth(),canvas.getHeight());
//------------------------------------------------------------------------------

    frameDelay = 100;

    try{
    infoImage  = Image.createImage("/images/wav_info.png");

    // Both sprites cut the same sheet into 20 by 10 frames. The sequences set below give sprite 0
    // sheet frames 0 and 1, and sprite 1 sheet frames 2 and 3.
    yesNoSprites[0] = new Sprite(Image.createImage("/images/yesno_1.png"),20,10);
    yesNoSprites[1] = new Sprite(Image.createImage("/images/yesno_1.png"),20,10);
    }
    catch(Exception e){System.out.println(e);}

    yesNoSprites[0].setFrameSequence(new int[]{0,1});
    yesNoSprites[1].setFrameSequence(new int[]{2,3});

    // These positions are set while centerX and centerY still hold the screen centre. On a
    // 240-wide screen with 20-wide frames, centerX is 120, so yes sits at x 140 and no at x 160,
    // both a quarter image height above the centre.
    yesNoSprites[0].setPosition(centerX+yesNoSprites[0].getWidth(),centerY-infoImage.getHeight()/4);
    yesNoSprites[1].setPosition(centerX+(yesNoSprites[0].getWidth()<<1),centerY-infoImage.getHeight()/4);

  centerX -= infoImage.getWidth()/2;
  centerY -= infoImage.getHeight()/2;
  }
  public final void runLoop(){
    while(!finished){

    graphics.setColor(0,0,0);
    graphics.fillRect(0,0,canvas.getWidth(),canvas.getHeight());


    // Anchored TOP|LEFT, the shifted centre is the image's top-left corner and the image appears
    // centred.
    graphics.drawImage(infoImage,centerX,centerY,Graphics.TOP | Graphics.LEFT);
    // The two sprites always show opposite frames of their own sequences, which marks which answer
    // is current.
    if(yesSelected){
      yesNoSprites[0].setFrame(1);
      yesNoSprites[1].setFrame(0);
    }
    else{
    yesNoSprites[0].setFrame(0);
    yesNoSprites[1].setFrame(1);
    }
    yesNoSprites[0].paint(graphics);
    yesNoSprites[1].paint(graphics);


    canvas.flushGraphics();

  // negative values are device key codes of the direction pad
  switch(canvas.getKeyStates()){
    case -3 :
          yesSelected = true;
          break;
    case -4 :
          yesSelected = false;
          break;
    case -5 :
          // finish only sets the loop flag, so this pass still sleeps once before the while test
          // ends the loop.
          finish();
          // Screen 3 comes next, and ScreenRunner.soundOn carries the answer. TitleScreen checks it
          // to play the gun sound.
          ScreenRunner.state =3;
          if(yesSelected){
          ScreenRunner.soundOn = true;
          }
          else ScreenRunner.soundOn = false;
          break;
    case Canvas.KEY_NUM4 :
          yesSelected = true;
          break;
       case Canvas.KEY_NUM5 :
          finish();
          ScreenRunner.state =3;
          if(yesSelected){
          ScreenRunner.soundOn = true;
          }
          else ScreenRunner.soundOn = false;
          break;
        case Canvas.KEY_NUM6 :
          yesSelected = false;
          break;
          }
          try{
              Thread.sleep(frameDelay);
              }
              catch(InterruptedException ie){}

    }
  }
  /**
   * Ends the loop and drops the image and sprite references so they can be collected. Painting for
   * this pass is already done, and the loop exits before reading them again.
   */
  private void finish(){

    this.finished = true;
    this.infoImage = null;
    this.yesNoSprites = null;


    System.gc();
  }
}
