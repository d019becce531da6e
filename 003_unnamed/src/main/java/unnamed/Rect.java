package unnamed;

import java.io.DataInputStream;

/**
 * A hit box of a frame.
 */
public final class Rect {
	/**
	 * Position and size of the hit box.
	 */
	public short	x, y, width, height;

	/**
	 * Layout: an unused type byte, then x, y, width and height as shorts.
	 */
	public Rect( DataInputStream hbd ){
		try{
			hbd.readByte();
			x =			hbd.readShort();
			y =			hbd.readShort();
			width =			hbd.readShort();
			height =			hbd.readShort();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
