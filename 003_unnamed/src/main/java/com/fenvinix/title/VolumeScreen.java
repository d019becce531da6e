/*
 * Shows a volume control: a speaker image and a row of bar frames whose count follows a level from
 * 0 to 5, redrawn about every 33 ms. Codes -4 and -3 from the canvas raise and lower the level,
 * store level times 20 as the shared volume and pass it to the SoundPlayer when one was given.
 * Codes -5 and -7 end runLoop and return control to the caller.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

public final class VolumeScreen {
                     
    private TitleCanvas c;
    private Graphics gr;
    private Sprite speaker;
    private Sprite volume;
    
    private short currentVolume;
    private long delay;
    private boolean flag;
    private SoundPlayer volumeLinstener;


    public VolumeScreen(TitleCanvas d, Graphics gc, SoundPlayer s) {
        c = d;
        gr = gc;
        volumeLinstener = s;
        c.setFullScreenMode(true);
            
        delay = 33;
        
        try {
            speaker = new Sprite(Image.createImage("/images/volume.png"));
            Image imageVolume = Image.createImage( "/images/volume_bar.png");
            volume = new Sprite(imageVolume, imageVolume.getWidth()/6,imageVolume.getHeight());
           
            System.gc();
        } catch (IOException ioexception) {
            System.err.println("Failed loading images!");
        }

        // The stored volume becomes steps of 20 by integer division, so 60 gives 3, 2 gives 0 and
        // 100 gives 5.
        currentVolume = (short)(TitleCanvas.getVolume()/20);
        if (currentVolume > 5 || currentVolume < 0) {
            currentVolume = 5;
        }
        // The speaker is centred horizontally and sits 60 pixels below the vertical centre.
        speaker.setPosition(
        (c.getWidth()-speaker.getWidth())/2, (c.getHeight()-speaker.getHeight())/2+60);
    }

    public final void runLoop() {
        
        // A closing key still lets the current pass draw one last frame before the loop condition
        // is checked.
        while (!flag) {
            int keyIn = c.getKeyStates();
            switch(keyIn) {
            case -5:
				 {
					 flag = true;
					 break;
				 }
           case -4:
                   // The level is clamped at 5, so pressing at the top keeps volume at 100 and
                   // still resends it to the player.
                   currentVolume ++;
                   if (currentVolume > 5) {
                       currentVolume = 5;
                   }
                   TitleCanvas.setVolume(currentVolume * 20);
                   if(volumeLinstener != null){
                       volumeLinstener.setVolume(TitleCanvas.getVolume());
                   }
                   break;

           case -3:
                   currentVolume--;
                   if (currentVolume < 0) {
                       currentVolume = 0;
                   }
                   TitleCanvas.setVolume(currentVolume * 20);
                   if(volumeLinstener != null){
                       volumeLinstener.setVolume(TitleCanvas.getVolume());
                   }
                   break;
					case -7:
							 {
								flag = true;
							    break;
							 }
                }

            Graphics gc =gr;
            // cleared each frame, so a lowered level drops its bars
            gc.setColor(0, 0, 0);
            gc.fillRect(0, 0, c.getWidth(), c.getHeight());
            speaker.paint(gc);
            /*
             * Draw one bar frame per volume step.
             */
            for (int index = 0; index <= currentVolume; index++){
            		volume.setFrame(index);
            		volume.setPosition(speaker.getX()+40+index*volume.getWidth(), speaker.getY()+2);
            		volume.paint(gc);
            }
            c.flushGraphics();

            try {
                Thread.sleep(delay);
            } catch (InterruptedException ie) {}
        }

    }

}
