package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * One cell: an image-sheet index and a region index in that sheet, read as a byte then a short.
 */
public class Cell {
	
	/**
	 * Index of the image sheet that holds this cell.
	 */
	public byte	type;
	/**
	 * Index of the region within that image sheet.
	 */
	public short	index;

	public Cell( DataInputStream cell ) {
		try{
			type = 			cell.readByte();
			index = 			cell.readShort();
		} catch( Exception e ){
			e.printStackTrace();
		}
  	}
	/*
	* Determine if the transform rotation is 90 or 270 degrees or not
	*/
	static boolean isRotated(int t)
	{
		// These are the transforms that swap on-screen width and height.
		if(t==Sprite.TRANS_ROT90 ||
				t==Sprite.TRANS_ROT270 ||
				t==Sprite.TRANS_MIRROR_ROT90 ||
				t==Sprite.TRANS_MIRROR_ROT270)
			return true;
		else return false;
	}
	
	public Cell() {
	}
	
	/**
	 * Blocks the calling thread about 30 x 30 ms, drawing rows over the clip with an alpha that
	 * rises by 8 each step. pixels must hold at least one clip-width row; dir is not used, and
	 * every exception is swallowed.
	 */
	public static void fade(GameCanvas c, Graphics g, int[] pixels, int dir) 
	{
		try {
			int alpha = 0x0, sleep = 30, m = 0, l = 0, j, k=30;
			for (j = 0; j < k; j++) {
				if( pixels[0] != alpha){
					for(m=pixels.length-1; m>=0; m--)
						pixels[m] =alpha;
				}
				// an image, since drawRGB on the host replaces pixels instead of blending them
				Image row = Image.createRGBImage(pixels, pixels.length, 1, true);
				for (l = 0; l < g.getClipHeight(); l++) {                             
					g.drawImage(row, 0, l, Graphics.TOP | Graphics.LEFT);
				}
				c.flushGraphics();
				Thread.sleep(sleep);
				// Only the alpha byte is kept, so the colour is black; after 30 steps alpha
				// reaches 232 (0xE8), never fully opaque.
				alpha=  (((alpha>>24)  + 8)<< 24) ;
			}
		} catch(Exception e){
		}

	}
}
