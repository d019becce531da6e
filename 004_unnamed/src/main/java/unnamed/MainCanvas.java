/*
 * Sets up the game's full-screen canvas and turns raw key events into codes for the rest of the
 * game. The constructor reads settings from the bundled /set resource, picks scale factors from
 * the configured width, creates the SaveStorage and then starts a ScreenRunner. Key events store
 * the latest code under the canvas lock, and getKeyStates takes and clears it. Static tables hold
 * numeric game data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas
	extends GameCanvas {
		
	public static Display display;
	public Graphics graphics;
	public int pendingKey;
	
	public static int volume = 100;
	
	public boolean soundEnabled;
	
	/**
	 * Read from /set and selects which remapping branch getKeyStates uses; a value other than 0 to
	 * 4 skips remapping, so codes pass through unchanged.
	 */
	private int controlScheme;
	public static int screenWidth;
	public static int screenHeight;
	public String[] texts = {"DEFAULT"};
	public String[] names = {"DEFAULT"};
	public int creditsTopRed = 162;
	public int creditsTopGreen = 71;
	public int creditsTopBlue = 16;
	public int creditsBottomRed = 29;
	public int creditsBottomGreen = 14;
	public int creditsBottomBlue = 6;
	public boolean shrinkHeight = false;
	public static byte stage = 0x7;
	/**
	 * Set from screenWidth in the constructor; widths 240 and 176 give 4 by 4, 128 gives 2 by 3,
	 * and any other width leaves both at 0.
	 */
	public static byte scaleX;
	public static byte scaleY;
	/**
	 * Product of the two factors: 6 at width 128, 16 at 176 or 240.
	 */
	public static byte scale;
	public static MusicPlayer music = new MusicPlayer();
	public static final short[] plantTimes = new short[]{120, 240, 360, 300, 360, 360, 360, 420, 540, 540, 840, 900, 480, 480, 540, 300};
	public static final byte[] ranks = new byte[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 4, 3, 3, 4, 1};
	public static final byte[] thresholds = new byte[]{0, 2, 4, 7, 10, 13, 17, 21, 25, 29, 33, 38, 42, 45, 49, 53};
	public static final short[] prices = new short[]{200, 500, 800, 950, 1100, 1250, 1550, 1800, 1975, 2150, 3350, 4125, 4600, 5200, 6850, 300};
	public static final short[] healths = new short[]{13, 28, 34, 68, 70, 86, 126, 165, 165, 168, 240, 344, 291, 303, 676, 38};
	public static final byte[] harvestYields = new byte[]{36, 42, 54, 35, 39, 36, 31, 28, 30, 33, 34, 30, 40, 48, 46, 47};
	public static final byte[] durations = new byte[]{40, 40, 40, 45, 45, 45, 50, 50, 51, 52, 54, 55, 50, 70, 60, 75};
	public static final int[] scores = new int[]{100000, 80000, 130000, 100000, 150000};
	public static final int[] bonuses = new int[]{80, 200, 180000, 500};
	public static final byte[] rewardCounts = new byte[]{50, 54, 1, 40};
	public static final byte[] feedValues = new byte[]{40, 50, 90, 40};
	public static final byte[] countdownTimes = new byte[]{40, 40, 120, 50};
	public static final byte[] healthValues = new byte[]{(byte) 10, 15, 0, (byte) 10};
	public static final byte[] expTable = new byte[]{0, 10, 20, 30, 40, 0};
	public static final int[] costTable = new int[]{4000, 40, 60, 60, 120, 500};
	public static SaveStorage saveStorage;
	
	public int frameTick = 0;
	
	public MainCanvas(Display display) {
		// Passing false keeps key events flowing to keyPressed and keyRepeated instead of
		// suppressing them for GameCanvas polling.
		super(false);
		MainCanvas.display = display;
		// Must run before the width checks below, since screenWidth only gets a value from the
		// settings resource.
		loadSettings();
		display.setCurrent(this);
		setFullScreenMode(true);
		graphics = getGraphics();
		if(screenWidth == 240) {
			scaleY = scaleX = 4;
		} else if(screenWidth == 176) {
			scaleY = scaleX = 4;
		} else if(screenWidth == 128) {
			scaleX = 2;
			scaleY = 3;
		}
		scale = (byte)(scaleX * scaleY);
		saveStorage = new SaveStorage();
		ScreenRunner screenRunner = new ScreenRunner(this, graphics);
		screenRunner.start();
	}
	
	private void loadSettings() {
		InputStream inputStream;
		// Without the resource every setting keeps its default, including a screen width of 0 and
		// the single DEFAULT entries.
		if((inputStream = getClass().getResourceAsStream("/set")) == null) return;
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		// The read order must match the resource: sound flag, scheme, width, height, two counted
		// lists of UTF strings, then six colour ints.
		try {
			soundEnabled = dataInputStream.readBoolean();
			controlScheme = dataInputStream.readInt();
			screenWidth = dataInputStream.readInt();
			screenHeight = dataInputStream.readInt();
			if(shrinkHeight) {
				screenHeight -= 10;
			}
			int count = dataInputStream.readInt();
			texts = new String[count];
			for(int i = 0; i < count; ++i) {
				texts[i] = dataInputStream.readUTF();
			}
			count = dataInputStream.readInt();
			names = new String[count];
			for(int i = 0; i < count; ++i) {
				names[i] = dataInputStream.readUTF();
			}
			creditsTopRed = dataInputStream.readInt();
			creditsTopGreen = dataInputStream.readInt();
			creditsTopBlue = dataInputStream.readInt();
			creditsBottomRed = dataInputStream.readInt();
			creditsBottomGreen = dataInputStream.readInt();
			creditsBottomBlue = dataInputStream.readInt();
			inputStream.close();
			dataInputStream.close();
		} catch(IOException ioException) {
			System.err.println("read screen size error!!");
			ioException.printStackTrace();
			return;
		}
	}
	
	public final void clearKey() {
		pendingKey = 0;
	}
	
	/**
	 * Post-increment makes the first two calls after a reset (ticks 0 and 1) return false and
	 * later ones true; it resets only while pendingKey is non-zero.
	 */
	private boolean throttle() {
		if(frameTick++ > 1) {
			if(pendingKey != 0) {
				frameTick = 0;
			}
			return true;
		} else {
			return false;
		}
	}
	
	// Maps the device-specific key codes of the configured control scheme to the standard ones.
	public final int getKeyStates() {
		int key;
		// Reading and clearing under the same lock as keyPressed means each stored key is handed
		// out at most once.
		synchronized(this) {
			key = pendingKey;
			pendingKey = 0;
		}
		if(throttle()) {
			if(controlScheme == 0) {
				switch(key) {
					case -1: {
						return -1;
					}
					case -2: {
						return -2;
					}
					case -3: {
						return -3;
					}
					case -4: {
						return -4;
					}
					case -5: {
						return -5;
					}
					case -6: {
						return -6;
					}
					case -7: {
						return -7;
					}
				}
			} else if(controlScheme == 1) {
				// Scheme 1 reorders the codes, for example -6 becomes -2 and -20 becomes -5.
				switch(key) {
					case -1: {
						return -1;
					}
					case -2: {
						return -3;
					}
					case -5: {
						return -4;
					}
					case -6: {
						return -2;
					}
					case -20: {
						return -5;
					}
					case -21: {
						return -6;
					}
					case -22: {
						return -7;
					}
				}
			} else if(controlScheme == 2) {
				switch(key) {
					case -1: {
						return -1;
					}
					case -2: {
						return -2;
					}
					case -3: {
						return -3;
					}
					case -4: {
						return -4;
					}
					case -5: {
						return -5;
					}
					case -21: {
						return -6;
					}
					case -22: {
						return -7;
					}
				}
			} else if(controlScheme == 3) {
				switch(key) {
					case -1: {
						return -1;
					}
					case -2: {
						return -2;
					}
					case -3: {
						return -3;
					}
					case -4: {
						return -4;
					}
					case -5: {
						return -5;
					}
					case -6: {
						return -7;
					}
					case -7: {
						return -6;
					}
				}
			} else if(controlScheme == 4) {
				switch(key) {
					case -1: {
						return -1;
					}
					case -2: {
						return -2;
					}
					case -3: {
						return -3;
					}
					case -4: {
						return -4;
					}
					case -5: {
						return -5;
					}
					case -10: {
						return -6;
					}
					case -11: {
						return -7;
					}
				}
			}
			// Number-pad and star or pound codes keep their values, as does any code no branch
			// matched, through the final return.
			switch(key) {
				case 35: {
					return 35;
				}
				case 42: {
					return 42;
				}
				case 48: {
					return 48;
				}
				case 49: {
					return 49;
				}
				case 50: {
					return 50;
				}
				case 51: {
					return 51;
				}
				case 52: {
					return 52;
				}
				case 53: {
					return 53;
				}
				case 54: {
					return 54;
				}
				case 55: {
					return 55;
				}
				case 56: {
					return 56;
				}
				case 57: {
					return 57;
				}
			}
		}
		return key;
	}
	
	/**
	 * Each event overwrites pendingKey, so a key not yet taken by getKeyStates is replaced by the
	 * newer one.
	 */
	public final synchronized void keyPressed(int keyCode) {
		pendingKey = keyCode;
	}
	
	public final synchronized void keyRepeated(int keyCode) {
		pendingKey = keyCode;
	}
	
	/**
	 * Out-of-range values return false and leave volume unchanged; 0 and 100 are both accepted.
	 */
	public static boolean setVolume(int value) {
		if(value > 100 || value < 0) {
			return false;
		}
		volume = value;
		return true;
	}
	
	public static int getVolume() {
		return volume;
	}
}
