package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling credits: creditsLines, a version line, then creditsEndLines move up one pixel per frame
 * over a gradient background. The screen ends when the last row passes the top or when a listed
 * key is pressed.
 */
public final class CreditsScreen
{
    private short scrollOffset;
    private MainCanvas canvas;
    private Graphics graphics;
    private Image background;
    
    //screen animation timing
    private long frameTime;
    private long frameStart;
    
    //screen control variable
    private boolean finished;

    public CreditsScreen(MainCanvas canvas, Graphics graphics)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        this.canvas.setFullScreenMode(true);

        //set time for one frame of the screen
        frameTime = 33;       
        createBackground();
        
        // Rows are drawn at getHeight() + row * font height - scrollOffset. Starting at half the
        // height puts the first row halfway down the screen on the first frame.
        this.scrollOffset = (short) (canvas.getHeight()/2);
    }

    /**
     * Creates background image for animation frames
     */
    private void createBackground()
    {
        background = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics backgroundGraphics = background.getGraphics();
        
        // Fills 10-pixel bands, moving each colour channel linearly from the first canvas value to
        // the second over getHeight()/10 steps. A 200-pixel screen gives 20 steps and bands 0
        // through 20.
        for (int i = 0; i <= canvas.getHeight()/10; i++)
        {
            backgroundGraphics.setColor(
                    canvas.creditsTopRed - i * (canvas.creditsTopRed - canvas.creditsBottomRed)/(canvas.getHeight()/10),
                    canvas.creditsTopGreen- i * (canvas.creditsTopGreen - canvas.creditsBottomGreen)/(canvas.getHeight()/10),
                    canvas.creditsTopBlue - i * (canvas.creditsTopBlue - canvas.creditsBottomBlue)/(canvas.getHeight()/10));
            backgroundGraphics.fillRect(0, i*10, canvas.getWidth(), 10);
        }
    }
    
    /**
     * The animation loop for the Credits screen.
     */
    public final void animate()
    {
        while(!finished)
        {
            // The exit check measures the bottom of the whole list: the hints are drawn from row
            // labels + 3, so it sits (labels + hints + 3) rows below the screen height. Once that
            // bottom reaches the top, this frame is still drawn and the loop stops after it.
            frameStart = System.currentTimeMillis();
            
            //exit credits when it has reached the end of the screen
            if ((canvas.getHeight() + (canvas.creditsLines.length + canvas.creditsEndLines.length + 3) * graphics.getFont().getHeight())
                    - scrollOffset <= 0)
                finished = true;
            
            // Any of the listed keys ends the credits at once. Other key states are ignored.
            switch (canvas.getKeyStates())
            {
                case -7:
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                case Canvas.KEY_NUM0:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:
                case Canvas.KEY_POUND:
                case Canvas.KEY_STAR:
                    finished = true;
                    break;
            }

         // Clears the screen, before drawing a new image
                //Drawing goes to the off-screen buffer; it is shown when flushGraphics() is called
                graphics.setColor(0,0,0);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
             graphics.drawImage(background, 0, 0,  Graphics.LEFT | Graphics.TOP);
             graphics.setColor(255,255,255);

                // Code to scroll credits
                for(int i=0;i<2 && i<canvas.creditsLines.length;i++)
                {
                    // A row is drawn only while its top is between 10 pixels above the screen and
                    // the bottom edge.
                    if(canvas.getHeight()+ i * graphics.getFont().getHeight() - scrollOffset >-10 && canvas.getHeight() + i *graphics.getFont().getHeight() -  scrollOffset <canvas.getHeight())
                        graphics.drawString(canvas.creditsLines[i], canvas.getWidth()/2, canvas.getHeight() + i *graphics.getFont().getHeight() - scrollOffset, Graphics.HCENTER | Graphics.TOP);
                    
                }
                //Draw the version line
                if(canvas.getHeight() + 2 * graphics.getFont().getHeight() - scrollOffset >-10 && canvas.getHeight() + 2*graphics.getFont().getHeight() - scrollOffset <canvas.getHeight())
                    graphics.drawString("版本：" + GameMidlet.instance.getAppProperty("MIDlet-Version"), canvas.getWidth()/2, canvas.getHeight() + 2 *graphics.getFont().getHeight() -  scrollOffset, Graphics.HCENTER | Graphics.TOP);

                // Labels from index 3 onward are drawn one row lower, leaving row 2 for the
                // version line.
                for(int i = 3;i<canvas.creditsLines.length;i++)
                {   if(canvas.getHeight()+ (i+1) * graphics.getFont().getHeight() - scrollOffset >-10 &&  canvas.getHeight()+ (i+1) *graphics.getFont().getHeight() -  scrollOffset <canvas.getHeight()){
                    graphics.drawString(canvas.creditsLines[i], canvas.getWidth()/2, canvas.getHeight()+ (i+1) * graphics.getFont().getHeight() -  scrollOffset, Graphics.HCENTER | Graphics.TOP);
                    }
                }

                
                for(int i = 0;i<canvas.creditsEndLines.length;i++)
                    
                {if(canvas.getHeight()+ (canvas.creditsLines.length + i + 3) * graphics.getFont().getHeight() -  scrollOffset >-10 && canvas.getHeight()+ (canvas.creditsLines.length + i + 3) * graphics.getFont().getHeight() -  scrollOffset <canvas.getHeight())
                    graphics.drawString(canvas.creditsEndLines[i], canvas.getWidth()/2, canvas.getHeight()+ (canvas.creditsLines.length + i + 3) * graphics.getFont().getHeight() -  scrollOffset, Graphics.HCENTER | Graphics.TOP);
                }
                
                // One pixel per frame at 33 ms per frame gives about 30 pixels a second.
                scrollOffset++;
            
            
            canvas.flushGraphics();
            
            // calculates the time needed to sleep, for animation framerate
            frameTime = (int) (System.currentTimeMillis() - frameStart);
            
            // Sleeps out the rest of a 33 ms frame. A frame that runs longer starts the next one
            // straight away.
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
