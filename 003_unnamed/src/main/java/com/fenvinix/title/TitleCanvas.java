/*
 * Sets up a full-screen game canvas that loads the sound option, key layout, menu strings and
 * gradient colours from the "/set" resource. It restores the volume from record 1 of a record
 * store, computes centring offsets, and then starts a ScreenRunner thread that drives every screen
 * through this canvas. Screens poll getKeyStates, which takes the last code stored by keyPressed
 * or keyRepeated under the canvas lock and, depending on keyLayout, translates device codes into
 * the codes the screens test.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that owns the display, loads layout and key-mapping settings from the "/set"
 * resource, restores the saved volume, then hands control to a ScreenRunner thread.
 */
public final class TitleCanvas extends GameCanvas {

	public static Display display;
	private int keyTemp;
	static int volume=100;
	private static String recordStoreName = "sh_RMS";
	public boolean opSound=false;
	private int keyLayout=0;
	public static int screenWidth=240;
	public static int screenHeight=320;
	
	public String[] stmenu={"DEFAULT"};
	public String[] stop={"DEFAULT"};
	public int startRed=162;
	public int startGreen=71;
	public int startBlue=16;
	public int endRed=29;
	public int endGreen=14;
	public int endBlue=6;
	private static int x1 = 0 ;
	private static int y1 = 0 ;
	public static int offsetX = 0;
	public static int offsetY = 0;
	
	/**
	 * 构造函数
	 * @param d
	 */
	public TitleCanvas(Display d) {
		super(false);
		display = d;
		loadset();
		display.setCurrent(this);
		setFullScreenMode(true);
		gr = getGraphics();
		RecordStore rs = null;
		try {
			/*
			 * For the volume
			 */
			
			rs = openStore(recordStoreName);
            byte[] buf = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);
            // Record 1 holds an int volume followed by a boolean that is read and discarded, and a
            // value outside 0 to 100 falls back to 100. If openStore returned null or the record
            // is absent, the exception is printed and volume keeps its current value.
            volume = dis.readInt();
            if (volume > 100 || volume < 0) {
                volume = 100;
            }
            dis.readBoolean();
    
            dis.close();
            bais.close();
	           
		} catch (Exception e) {
			e.printStackTrace();
	
		} finally {
			// closed also when record 1 is missing, as in the new, empty store of a first launch
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		
		
		   /* for control screen*/
	    x1 = getWidth();
	    // Centres a 240-wide area: a 176-pixel screen gives offsetX = (240-176)/2 = 32; wider screens
	    // clamp x1 to screenWidth with no offset.
	    if( x1 <= screenWidth)    offsetX = (screenWidth-x1)/2;
	    else { x1 = screenWidth;   offsetX = 0;}
		  
	    y1 = 273;
	    // With y1 fixed at 273 and screenHeight at 320, offsetY is (320-273)/2 = 23.
	    if ( y1 <= screenHeight ) offsetY = (screenHeight-y1)/2;
	    else {y1 = screenHeight; offsetY = 0;}
		
				
			// Runs after the settings and volume are loaded, since ScreenRunner reads opSound and
			// may overwrite volume.
			ScreenRunner screenRunner=new ScreenRunner(this,gr);
			screenRunner.start();
		
		
	}
	private Graphics gr;

	private void loadset(){
		InputStream is=null;
		// Without the resource every field keeps its declared default, so stmenu and stop each
		// hold only "DEFAULT".
		if ((is = this.getClass().getResourceAsStream("/set"))==null) {
				return;
		}
		DataInputStream dis=new DataInputStream(is);
		try 
		{
			opSound=dis.readBoolean();
			keyLayout=dis.readInt();
			
			// The stored width and height must still be read to reach the fields after them, but
			// they are then fixed at 240 by 320.
			screenWidth=dis.readInt();
			screenHeight=dis.readInt();
			screenWidth=240;
			screenHeight=320;
			
			// Each string list is a count followed by that many UTF strings, and a count of 0
			// gives an empty array.
			int i=dis.readInt();
			stmenu=new String[i];
			for (int j=0;j<i ;j++) 
			{
				stmenu[j]=dis.readUTF();
			}
			
			i=dis.readInt();
			stop=new String[i];
			for(int j=0;j<i ;j++)
			{
				stop[j]=dis.readUTF();
			}
			
			startRed=dis.readInt();
			startGreen=dis.readInt();
			startBlue=dis.readInt();
			endRed=dis.readInt();
			endGreen=dis.readInt();
			endBlue=dis.readInt();
			
			is.close();
			dis.close();
		} catch(IOException e) 
		{
			// An IOException part way through leaves the fields read so far set and the rest at
			// their previous values.
			System.err.println("read screen size error!!");
			e.printStackTrace();
		}
	}
	
	public final void clearKey() {
		keyTemp = 0;
	}
	
	/**
	 * Returns the GameCanvas bit mask of held keys, unlike the overriding getKeyStates, which
	 * returns a single key code.
	 */
	public final int readRawKeys() {
		return super.getKeyStates();
	}
	
	private int cc = 0;
	
	/**
	 * Returns one key code per press, or 0 when there is none. It clears the stored code so each
	 * press is seen once, and only the latest code since the previous call survives.
	 */
	public final int getKeyStates() {
		
		int key;
		synchronized (this) {
			key = keyTemp;
			keyTemp = 0;
		}
		
		boolean isAutoRepeated = false;
		// The first call ever returns the code untranslated. After that cc stays positive so
		// translation applies, and cc drops back to 0 only when a new key arrives between the swap
		// above and this check, which makes the following call untranslated again.
		if (cc++ > 0) {
			if (keyTemp != 0) {
				cc = 0;
			}
			isAutoRepeated = true;
		}
		if (isAutoRepeated) {
			// map the device-specific key codes to the standard ones
			if (keyLayout == 0) {
				switch (key) {
				case -7:
					return -7;
				case -6:
					return -6;
				case -5:
					return -5;
				case -4:
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				}
			} else if	(keyLayout == 1) {
				// For layout 1, code -22 becomes -7, -6 becomes -2 and -5 becomes -4. Codes not
				// listed drop through to the digit switch and come back unchanged.
				switch(key) {
				case -22:
					return -7;
				case -21:
					return -6;
				case -20:
					return -5;
				case -6:
					return -2;
				case -5:
					return -4;
				case -2:
					return -3;
				case -1:
					return -1;
				}
			} else if(keyLayout == 2) {
				switch(key) {
				case -22:
					return -7;
				case -21:
					return -6;
				case -5:
					return -5;
				case -4:
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				}
			} else if(keyLayout == 3){
				switch(key) {
				case -7:		//soft keys swapped
					return -6;
				case -6:
					return -7;
				case -5:
					return -5;
				case -4:
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				}
			}else if (keyLayout ==4) {
				switch (key) {
				case -11:
					return -7;
				case -10:
					return -6;
				case -5:
					return -5;
				case -4:			
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				}
			}
				
			// Digit, star and hash codes map to themselves, as do unmatched codes through the
			// final return, so layout 0 leaves every code as it was.
			switch (key) {
				case 35:	//#
					return 35;
				case 42:	//*(star)
					return 42;
				case 48:	//0
					return 48;
				case 49:	//1
					return 49;
				case 50:	//2
					return 50;
				case 51:	//3
					return 51;
				case 52:	//4
					return 52;
				case 53:	//5
					return 53;
				case 54:	//6
					return 54;
				case 55:	//7
					return 55;
				case 56:	//8
					return 56;
				case 57:	//9
					return 57;
			}
		}
		return key;
	}

	/**
	 * A second press before the next getKeyStates call replaces the first. The method is
	 * synchronized on the canvas, matching the block that reads and clears keyTemp.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		keyTemp = keyCode;
	}
	
	protected final synchronized void keyRepeated(int keyCode) {
		keyTemp = keyCode;
	}
	
	/**
	 * Accepts 0 to 100 inclusive, so 120 or -1 returns false and leaves volume unchanged.
	 */
	public static boolean setVolume(int value) {
		if (value <= 100 && value >= 0) {
			volume = value;
			return true;
		}
		return false;
	}
	
	public static int getVolume() {
		return volume;
	}
	
	/*
	 * For the volume
	 */
	private static RecordStore openStore(String storeName) {
        // Returns null for names over 32 characters or when opening fails. With createIfNecessary
        // set to true, a missing store is created empty.
        RecordStore rs = null;
        
        /* The length of storeName cannot exceed 32. */
        if (storeName.length() > 32) {
            return null;
        }
        
        try {
            rs = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            System.err.println("Open RMS error !");
        }
        
        return rs;
    }
}
