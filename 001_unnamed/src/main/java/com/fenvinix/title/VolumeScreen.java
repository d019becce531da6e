/*
 * Shows a volume icon and a row of bar segments, and lets the player step the volume through six
 * levels, 0 to 5, with frames paced at 33 ms. The constructor loads the sprites and derives the
 * starting level from the stored volume. Each left or right press saves level times 20 through
 * MainCanvas.setVolume and passes the stored value to the MidiPlayer. Key 5 or code -5 ends the
 * loop.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MidiPlayer;

public final class VolumeScreen
{
    private Sprite volumeIcon;
    private Sprite volumeBar;
    private short volumeLevel;
    
    private MainCanvas canvas;
    private Graphics graphics;
    private MidiPlayer owner;
    
    //screen animation timing
    private long frameTime;
    private long frameStart;
    
    //screen control variable
    private boolean finished;

    public VolumeScreen(MainCanvas canvas, Graphics graphics, MidiPlayer midiPlayer)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        this.owner = midiPlayer;
        
        this.canvas.setFullScreenMode(true);
        
        //set time for one frame of the screen
        frameTime = 33;
        
        // load the volume sprites
        try
        {
            volumeIcon = new Sprite(Image.createImage("/images/volume.png"));
            Image image = Image.createImage("/images/volume_bar.png");
            // Slices the bar image into six equal-width frames, one per level segment.
            volumeBar = new Sprite(image, image.getWidth()/6, image.getHeight());
            System.gc();
        }
        catch (IOException ioe)
        {
            System.err.println("Failed loading images!");
        }

        // The stored volume moves in steps of 20, so 60 gives level 3, and 50 gives 2 by integer
        // division. Results outside 0 to 5 fall back to 2.
        volumeLevel = (short) (MainCanvas.getVolume() / 20);
        
        if (volumeLevel > 5 || volumeLevel < 0)
            volumeLevel = 2;
       
        // center the volume icon on the screen
        volumeIcon.setPosition(
                (canvas.getWidth() - volumeIcon.getWidth())/2,
                (canvas.getHeight() - volumeIcon.getHeight())/2);
        
    }
    
    /**
     * The animation loop for the Volume screen.
     */
    public final void animate()
    {
        while (!finished)
        {
            frameStart = System.currentTimeMillis();
            
            // check the keys
            switch (canvas.getKeyStates())
            {
                // Code -3 or key 4 lowers the level by one, clamped at 0.
                case -3:
                case Canvas.KEY_NUM4:
                    volumeLevel--;
                    
                    if (volumeLevel < 0)
                        volumeLevel = 0;
                    
                    // Saving level times 20 keeps the stored value on a multiple of 20, so a later
                    // VolumeScreen recovers the same level. The player is given the value read
                    // back, not the local level.
                    MainCanvas.setVolume(volumeLevel * 20);
                    owner.setVolume(MainCanvas.getVolume());
                    
                    break;
                    
                case -4:
                case Canvas.KEY_NUM6:
                    volumeLevel++;
                    
                    if (volumeLevel > 5)
                        volumeLevel = 5;
                    
                    MainCanvas.setVolume(volumeLevel * 20);
                    owner.setVolume(MainCanvas.getVolume());
                    break;

                // This case has no body and falls through, so -5 ends the screen just as key 5
                // does.
                case -5:                

                case Canvas.KEY_NUM5:
                    finished = true;
                    break;
            }
            
            volumeIcon.paint(graphics);
            
            // draw volume level
            for (int i = 0; i <= volumeLevel; i++)
            {
                volumeBar.setFrame(i);
                volumeBar.setPosition(volumeIcon.getX() + 40 + i*volumeBar.getWidth(),
                        volumeIcon.getY()+2);
                volumeBar.paint(graphics);
            }
            canvas.flushGraphics();
            
            // calculates the time needed to sleep, for animation framerate
            frameTime = (int) (System.currentTimeMillis() - frameStart);
            
            // A frame slower than 33 ms skips the sleep. Otherwise the remainder is slept, so 10
            // ms of work sleeps 23 ms.
            if(frameTime <= 33)
            {
                 try
                 {
                     Thread.sleep(33-frameTime);
                 }
                 catch (InterruptedException i) {}
            }  
        }
    }
    
}
