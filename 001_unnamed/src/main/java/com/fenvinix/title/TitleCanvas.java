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
 * The game's canvas.  It reads the settings, maps the
 * key codes and holds the sound volume.
 * 
 *
 */
public final class TitleCanvas extends GameCanvas
{
	public static Display display;
	
	/** Graphics that this class can use */
	private Graphics graphics;
	
	/**
	 * The current state of the screen. 0 = sound screen.
	 * 1 = logo screen. 2 = title screen. 3 = the game
	 */
	public int screenState = 0;

	private int lastKey;	
	static int				volume				    = 100;
	private static String	recordStoreName		= "sh_RMS";
	public boolean musicEnabled = false;
	
	private int keyLayout = 0;
	
	public static int screenWidth = 240;
	public String[] texts = {"DEFAULT"};
    public String[] altTexts = {"DEFAULT"};

	/**
	 * Constructor
	 * @param display2 The display to show this canvas on
	 */
	public TitleCanvas(Display display2)
	{
		super(false);
		display = display2;
		// Must run before the ScreenRunner below is created, because the runner reads musicEnabled
		// and the screens use screenWidth and keyLayout.
		loadSettings();

		display.setCurrent(this);
		graphics = getGraphics();
		setFullScreenMode(true);
		//Read preferences for initial settings
		RecordStore rsTemp = null;
		try
		{
			// Record 1 holds an int volume followed by a boolean that is read and discarded. Any
			// failure here, such as a missing record or a null store, leaves volume at 100. A
			// stored value outside 0..100 also resets it to 100.
			rsTemp = openStore(recordStoreName);
			byte[] raw = rsTemp.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			DataInputStream dis = new DataInputStream(bais);
			volume = dis.readInt();
			if (volume > 100 || volume < 0) volume = 100;
			dis.readBoolean();
			dis.close();
			bais.close();
			rsTemp.closeRecordStore();
		}
		catch (Exception e)
		{
			// a failed read still closes the store it opened
			try
			{
				rsTemp.closeRecordStore();
			}
			catch (Exception closeError)
			{
			}
		}
		//Make and start new ScreenRunner
		ScreenRunner runner = new ScreenRunner(this, graphics);
		runner.start2();
	}
	
	private void loadSettings()
	{
		// The /set layout is: a boolean musicEnabled, int keyLayout, int screenWidth, an unused
		// int, then a count and that many UTF strings for texts, then the same for altTexts. If
		// the resource is missing, the defaults stay. If a read fails partway, the fields read
		// before the failure keep their new values.
		InputStream is = getClass().getResourceAsStream("/set");
		if (is == null)
			return;
		DataInputStream dis = new DataInputStream(is);
		try 
		{
			musicEnabled = dis.readBoolean();
			keyLayout    = dis.readInt();
			screenWidth  = dis.readInt();
			dis.readInt();
			int l = dis.readInt();
			texts = new String[l];
			for (int i = 0; i < l; i++)
			{
				texts[i] = dis.readUTF();
			}
			l = dis.readInt();
			altTexts = new String[l];
			for (int i = 0; i < l; i++)
			{
				altTexts[i] = dis.readUTF();
			}
			is.close();
			dis.close();
		} 
		catch (IOException e) 
		{
			System.err.println("read screen size error!!");
			e.printStackTrace();
		} 
	}

	/**
	 * Maps the device key codes of the configured key layout
	 * to the codes the screens expect: -1 up, -2 down, -3 left,
	 * -4 right, -5 fire, -6 and -7 the soft keys.
	 * 
	 * @return The key that has been pressed
	 */
	public final int getKeyStates()
	{
		// A one-shot read: the key is cleared once returned, so only the last key pressed between
		// two polls is ever seen.
		int temp = lastKey;
		lastKey = 0;
		// Layout 0 passes -1..-7 through unchanged. Layout 1 remaps codes, for example -2 to left
		// and -20 to fire. Layout 3 swaps the two soft keys.
		if (keyLayout  == 0)//std
		{
			switch (temp)
			{
				case -1: return -1;
				case -2: return -2;
				case -3: return -3;
				case -4: return -4;
				case -5: return -5;
				case -6: return -6;
				case -7: return -7;
			}
		}
		else if (keyLayout  == 1)
		{
			
			switch (temp)
			{
				case -1: return -1;
				case -2: return -3;
				case -5: return -4;
				case -6: return -2;
				case -20:return -5;
				case -21:return -6;
				case -22:return -7;
			}
		}
		else if (keyLayout  == 2)
		{
			
			switch (temp)
			{
				case -1: return -1;
				case -2: return -2;
				case -3: return -3;
				case -4: return -4;
				case -5: return -5;
				case -21:return -6;
				case -22:return -7;
			}
		}
		else if (keyLayout  == 3)
		{
			switch (temp)
			{
				case -1: return -1;
				case -2: return -2;
				case -3: return -3;
				case -4: return -4;
				case -5: return -5;
				case -6: return -7;
				case -7: return -6;
			}
		}
		// Codes not matched above fall through to here. The digits '2', '4', '5', '6' and '8'
		// (ASCII 50-56) act as up, left, fire, right and down. Any other code, including '#', is
		// returned unchanged.
		switch (temp)
		{
			case 50: return -1;
			case 52: return -3;
			case 53: return -5;
			case 54: return -4;
			case 56: return -2;
			case 35: return 35;
			default: break;
		}		
		return temp;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode)
	{
		lastKey = keyCode;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	protected final void keyReleased(int keyCode)
	{
		
	}
	
	/**
	 * A held key keeps re-arming lastKey, so repeats count as fresh presses.
	 */
	protected final void keyRepeated(int keyCode)
	{
		lastKey = keyCode;
	}
	static boolean setVolume(int vol) 
	{
		// Out-of-range values are rejected and leave the volume unchanged.
		if (vol > 100 || vol < 0) return false;
		volume = vol;
		return true;
	}

	/**
	 * 
	 * @return Current volume in integer
	 */
	public static int getVolume() {
		return volume;
	}	
	private static RecordStore openStore(String storeName)
	{
		RecordStore rs = null;
		// MIDP record store names are limited to 32 characters.
		if (storeName.length() > 32)
		{
			return null;
		}
		try
		{
            // Creates the store if it is missing, so on first run it has no record 1 and the read
            // in the constructor fails and is caught.
            rs = RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception e)
		{
            System.err.println("Open RMS error !");
        }
        return rs;    	
	}
}
