package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A one-shot animated effect; kinds 1 and 2 have no sprite, so draw, update or the size getters
 * throw once such an effect is started.
 */
public class Effect {
	private int x,y;
	private GameSprite sprite;
	public byte kind =0;
	private boolean active;
	private int frameCounter;
	private int delay;
	public final static short SHORT_DEVEE_EFFECT = 1;
	public final static short LANCEATTACK_EFFECT = 2;
	public final static short BLOOD01_EFFECT	  	  	= 3;
	public final static short BLOOD02_EFFECT	  	  	= 7;
	public final static short BLOOD03_EFFECT	  	  	= 8;
	public final static short UNDERAIM_EFFECT	  	= 9;
	/**
	 * Copies the kind and a new GameSprite built from the source's sprite; a sprite-less source
	 * makes this throw a NullPointerException. The copy starts inactive.
	 */
	public Effect(Effect e){
		new Random();
		kind= e.kind;
		this.sprite= new GameSprite(e.sprite);
		active= false;
	}
	
	/**
	* Create an effect of the given kind.
	*/
	public Effect(int k){
		new Random();
		kind= (byte) k;
		if(kind == SHORT_DEVEE_EFFECT || kind == LANCEATTACK_EFFECT){
			// these kinds have no sprite
		} else if( kind ==BLOOD01_EFFECT ){
			sprite = GameSprite.load("blood01_lv4" , "/newsprite/" );
		}else if( kind ==4 ){
			sprite = GameSprite.load("blood01_lv5" , "/newsprite/" );
		}else if( kind ==5 ){
			sprite = GameSprite.load("firesmall" , "/newsprite/" );
		} else if( kind ==6 ){
			sprite = GameSprite.load("firebig" , "/newsprite/" );
		} else if( kind ==BLOOD02_EFFECT ){
			sprite = GameSprite.load("blood02" , "/newsprite/" );
		} else if( kind ==BLOOD03_EFFECT ){
			sprite = GameSprite.load("blood03" , "/newsprite/" );
		} else if( kind == UNDERAIM_EFFECT){
			sprite = GameSprite.load("aimsmall",  "/newsprite/" );
		} 
		active = false;
	}    

	public Effect() {}

	/**
	* Set the sprite's frame to the tick and advance the effect.
	*/
	public final void update(int tick ){
		if(active){
			// The given tick overrides the frame before advancing, so the effect ends only when
			// the tick leads advance() onto frame 0.
			sprite.frame = tick ;
			sprite.nextFrame();
			if(sprite.frame == 0x00)
				active = false;
		}
	}    
	/**
	* Advance the effect; it ends when the sprite's frame wraps to 0. A delayed effect first
	* waits out its delay.
	*/
	public final void update(){
		if(active){
			if(delay > 0){
				delay--;
				return;
			}
			sprite.nextFrame();
			
			if(sprite.frame == 0x00)
				active = false;
		}
	}    
	/**
	* Advance the effect; it ends after the sprite's frame wraps to 0 seven times.
	*/
	public final void step(int width){
		if(active){
			sprite.nextFrame();
			if(sprite.frame == 0x00){
				frameCounter++;
				// Counter resets so the effect can be started again for another seven rounds.
				if(7 == frameCounter)   {
					active = false;
					frameCounter = 0;
				}
			}
			
		}
	}    
	/**
	* Set the position of the effect.
	*/
	public final void setPosition(int x,int y) {
			this.x = x;
			this.y = y ;
	}
	/**
	* Draw on the Graphics object
	*/
	public final void paint(Graphics g){
		if(active && delay == 0) {
			sprite.setPosition(x, y);
			sprite.paint(g);
		}
	}    
	/**
	* Get the width of the effect's sprite.
	*/
	public final int getWidth() { return sprite.getWidth( ); }
	
	/**
	* Get the height of the effect's sprite.
	*/
	public final int getHeight() { return sprite.getHeight( ); }
	
	/**
	* get status active of the effect 
	*/
	public final boolean isActive() {     return active;     }    

	public final void setActive(boolean active){
		this.active = active;
	}

	/**
	 * Holds the effect back for the given number of update() calls before it shows and animates.
	 */
	public final void setDelay(int ticks){
		delay = ticks;
	}

	/**
	 * useUpdate is not read, and frameCounter is not reset.
	 */
	public final void start(boolean useUpdate ){
		active = true;
	}
	
	/**
	 * Reads one UTF string from record 1 of the named store, creating an empty store if none
	 * exists; null when the store is empty or any error occurs.
	 */
	public static String readRecordString( String name ) {
		String	strResult=null;
		RecordStore rsGameState = null;
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		try {
			rsGameState = RecordStore.openRecordStore( name, true );
			if ( rsGameState != null && rsGameState.getNumRecords() > 0 ) {
				byte[] abData = rsGameState.getRecord( 1 );
				System.out.println("readRMS");
				bais= new ByteArrayInputStream( abData );
				dis  = new DataInputStream(bais);
				strResult= dis.readUTF();
			}
		} catch ( Exception e ) {
			System.out.println( e );
		} finally {
			// Close all opened objects
			if( dis != null )  {
				try
				{
					dis.close();
				}
				catch ( IOException e )
				{
				}
			}
			if( bais != null )  {
				try
				{
					bais.close();
				}
				catch ( IOException e )
				{
				}
			}
			if (rsGameState != null) {
				try {
					rsGameState.closeRecordStore();
				} catch (RecordStoreException e) {
					System.out.println("error");
				}
			}
		}
		
		System.gc();
		return strResult;
	}
	
	
	/**
	 * Keeps the string in record 1: it is added on the first save and overwritten afterwards, so
	 * each store holds one value. Errors are only printed, and the store is closed either way.
	 */
	public static void saveRecordString(String name, String str) {
		RecordStore rsGameState = null;
		try {
			rsGameState = RecordStore.openRecordStore( name, true );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
				dos.writeUTF( str );
			byte data[] = baos.toByteArray();
			if ( rsGameState.getNumRecords() == 0 ) {
				rsGameState.addRecord( data, 0, data.length );
			} else {
				rsGameState.setRecord( 1, data, 0, data.length );
			}
			dos.close();
			baos.close();
			
		}
		catch ( IOException e ) {
			System.out.println( e );
		}
		catch ( RecordStoreException e ) {
			System.out.println( e );
		} finally {
			if (rsGameState != null) {
				try {
					rsGameState.closeRecordStore();
				} catch (RecordStoreException e) {
					System.out.println("error");
				}
			}
		}
		System.gc();
	}
}
