/*
 * Holds one animation frame read from a stream in the layout above: its hit boxes and a list of
 * cells, each pointing into the owning sprite's cells with its own offset and transform. paint
 * walks the cells and looks each one up in the GameSprite's cells and image sheets. It moves each
 * offset to match the whole frame's transform and combines the cell's transform with the frame's
 * before drawing. intersects tests a rectangle against the hit boxes moved to a given position.
 * The constructor reads all the data once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/*
 * FRAME DATA
 * --------------------------------------------------------
 * Frame id:       	(short)	Frame identifier
 * Frame Enabled:		(boolean)	Frame enabled flag
 * Super sample:		(int)		Unused
 * 						(byte)	Unused
 * 						(byte)	Unused
 * +
 * Hit boxes: 			(short)	Number of hit-boxes for the frame
 * +
 * Hit box 1
 *    	Type:			(byte)	Unused
 *    	X:          (short)
 *    	Y:          (short)
 *    	Width:      (short)
 *    	Height:     (short)
 * +
 * Cells: 				(short) 		Number of cells in this frame
 * +
 * Cell 1 id: 			(short) 		cell index
 *    	X:         		(short)		X offset of cell
 *    	Y:          	(short)		Y offset of cell
 *    	Transform:    	(byte) 		transform of cell
 */

public final class SpriteFrame {
	/*
	 * The id of the frame
	 */
	public short						id;
	/**
	 * Read from the stream but not consulted by paint or intersects.
	 */
	public boolean 						enabled;
	/*
	 * The hit boxes of the frame
	 */
	private Rect[]  					boxes;

	/**
	 * Offset of each cell from the sprite's top-left corner before any frame transform; offsetY
	 * below does the same for the vertical axis.
	 */
	private short[] 					offsetX;
	
	private short[] 					offsetY;

	/**
	 * Each cell's own transform, a Sprite TRANS_ constant; paint draws any other value as
	 * TRANS_NONE.
	 */
	private byte[]						transform;
	/*
	 * Index into the sprite's cells for each cell of this frame.
	 */
	private short[]					 	cellIndices;
	private final static int[] GUIDE= {0x0,0xFFFFFF,0xFF0000,0xFF,0xFF00,0xFFFF00};

	public SpriteFrame( DataInputStream cda ) {
		read( cda );
	}  

	private void read( DataInputStream cda )
	{
		short numCells=	0;
		short hb;
		try
		{
			id = 				cda.readShort( );
			enabled = 		cda.readBoolean( );			
			cda.readInt(); //super sample, unused
			cda.readByte(); //unuse
			cda.readByte(); //unuse
			// A count of 0 or less leaves boxes null, which intersects treats as never hit.
			if((hb = cda.readShort())> 0)
				{
					boxes= new Rect[hb];
					for (int i=0;i<boxes.length;i++)
						boxes[i]= new Rect(cda);
				}
			// A negative count throws NegativeArraySizeException, which the IOException handler
			// below does not catch.
			numCells =		cda.readShort( );

			cellIndices = 	new short[ numCells ];
			// The four arrays run in parallel, so index i in each one describes the same cell.
			offsetY = 	new short[ cellIndices.length ];
			offsetX = 	new short[ cellIndices.length ];
			transform = new byte[ cellIndices.length ];

			for( int i = 0; i < cellIndices.length; i++ )
			{
				cellIndices[ i ] = 	cda.readShort( );
				offsetX[ i ] = 		cda.readShort( );
				offsetY[ i ] = 		cda.readShort( );
				transform[i] =		cda.readByte( );
			}
		} catch( IOException ioe ) { ioe.printStackTrace(); }
		
	}

	
	/**
	 * tx and ty are the sprite's top-left corner on screen, and transform is the frame-wide
	 * transform. gs supplies the cells, the sheets, and the sprite width and height used to
	 * reflect offsets.
	 */
	final void paint( Graphics g , GameSprite gs, int tx, int ty , int transform  ) {
		int x1, y1, width, height;
		int tmpOffsetX = 0, tmpOffsetY = 0;
		byte t1;
		int t2, t3;
		// Cells are drawn from last to first, so cell 0 is painted last and ends up on top.
		for( int order = cellIndices.length - 1; order >= 0; order-- ) {
			Cell newCell = gs.cells[ cellIndices[ order ] ];
			// These raw offsets are used when the frame transform is TRANS_NONE or any value that
			// no branch below matches.
			tmpOffsetX = offsetX[order];
			tmpOffsetY = offsetY[order];
			t1 = this.transform[order];
			t2 = transform ;
			t3 = 0;
			// The cell's type picks the image sheet, and its index picks the region inside that
			// sheet.
			ImageFrames sheet = gs.sheets[ newCell.type ];
			x1 = sheet.getSourceX( newCell.index );
			y1 = sheet.getSourceY( newCell.index );
			width = sheet.getSourceWidth( newCell.index );
			height = sheet.getSourceHeight( newCell.index );

			// Mirroring reflects x within the sprite width and leaves y as is. With width 40,
			// offsetX 5 and a cell 10 wide, x becomes 40 - 5 - 10 = 25. A cell already turned by
			// 90 or 270 shows its height as its width, so height is subtracted instead.
			if( t2 == Sprite.TRANS_MIRROR )
			{
				if(Cell.isRotated(t1))
					tmpOffsetX = gs.getWidth()- offsetX[ order ] - height;
				else 
					tmpOffsetX = gs.getWidth() - offsetX[ order ] - width;
			}
			else if(t2 == Sprite.TRANS_ROT90)
			{
				// A quarter turn puts the old y into x and the old x into y, and subtracts the
				// cell's on-screen width. With width 40, offsetY 8 and an unrotated cell 12 high,
				// x is 40 - 8 - 12 = 20.
				if(Cell.isRotated(t1))
				{
					tmpOffsetX = gs.getWidth( ) - offsetY[order] - width;
					tmpOffsetY = offsetX[ order ] ;
				}
				else
				{
					tmpOffsetX = gs.getWidth( ) - offsetY[order] - height;
					tmpOffsetY = offsetX[ order ] ;
				}
			} 
			else if( t2 == Sprite.TRANS_ROT180 )
			{
				// Half a turn reflects both axes. With a 40 by 60 sprite, offset (5, 10) and an
				// unrotated cell 10 by 20, the cell lands at (25, 30).
				if(Cell.isRotated(t1))
				{
					tmpOffsetX = gs.getWidth() - offsetX[ order ] - height;
					tmpOffsetY = gs.getHeight() - offsetY[order]- width;
				}
				else 
				{
					tmpOffsetX = gs.getWidth() - offsetX[ order ] - width;
					tmpOffsetY = gs.getHeight() - offsetY[order] - height;
				}
			}
			else if( t2 == Sprite.TRANS_ROT270 )
			{
				// Three quarters of a turn takes x from the old y and reflects the old x into the
				// sprite height, less the cell's on-screen height.
				if(Cell.isRotated(t1))
				{
					tmpOffsetX = offsetY[ order ];
					tmpOffsetY = gs.getHeight( ) - height - offsetX[order];
				}
				else 
				{
					tmpOffsetX = offsetY[ order ];
					tmpOffsetY = gs.getHeight( ) - width - offsetX[order];
				}
			}
			else if( t2 == Sprite.TRANS_MIRROR_ROT90 )
			{
				// Mirror plus a quarter turn swaps the axes and reflects both.
				if(Cell.isRotated(t1))
				{
					tmpOffsetX = gs.getWidth() - offsetY[order] - width;
					tmpOffsetY = gs.getHeight() - offsetX[ order ] - height;
				}
				else 
				{
					tmpOffsetX = gs.getWidth() - offsetY[order] - height;
					tmpOffsetY = gs.getHeight() - offsetX[ order ] - width;
				}
			}
			else if( t2 == Sprite.TRANS_MIRROR_ROT180 )
			{
				// Mirror plus half a turn flips only vertically, so x keeps its offset.
				if(Cell.isRotated(t1))
				{
					tmpOffsetX = offsetX[ order ];
					tmpOffsetY = gs.getHeight( )- offsetY[order] - width;
				}
				else 
				{
					tmpOffsetX = offsetX[ order ];
					tmpOffsetY = gs.getHeight( )- offsetY[order] - height;
				}
			}
			else if( t2 == Sprite.TRANS_MIRROR_ROT270 )
			{
				// Mirror plus three quarters of a turn swaps the axes with no reflection, and uses
				// the same formula for rotated and unrotated cells.
				Cell.isRotated(t1);
				tmpOffsetX = offsetY[order];
				tmpOffsetY = offsetX[order];
			}
			// combine the cell's transform with the frame's transform
			switch(t1)
			{
				// A plain cell takes the frame transform unchanged.
				case Sprite.TRANS_NONE:
					t3 =  t2 ;
					break;
				// Each inner table gives the single transform equal to applying the cell's
				// transform and then the frame's. Two mirrors cancel, so MIRROR under a MIRROR
				// frame draws as TRANS_NONE.
				case Sprite.TRANS_MIRROR :
				 	switch ( t2 )
					{
					 case Sprite.TRANS_NONE:
						 t3 =  Sprite.TRANS_MIRROR ;
						 break;
					 case Sprite.TRANS_ROT180:
						 t3 =  Sprite.TRANS_MIRROR_ROT180 ;
						 break;
					 case Sprite.TRANS_ROT270:
						 t3 =  Sprite.TRANS_MIRROR_ROT270 ;
						 break;
					 case Sprite.TRANS_ROT90:
						 t3 =  Sprite.TRANS_MIRROR_ROT90 ;
						 break;
					 case Sprite.TRANS_MIRROR:
					 	t3 =  Sprite.TRANS_NONE;
					 	break;
					 case Sprite.TRANS_MIRROR_ROT90:
						 t3 =  Sprite.TRANS_ROT90 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT180:
						 t3 =  Sprite.TRANS_ROT180 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT270:
						 t3 =  Sprite.TRANS_ROT270 ;
						 break;
					 default:
						 t3 =  Sprite.TRANS_NONE ;
					}
					break;
				case Sprite.TRANS_ROT90  :
					switch ( t2 )
					{
					 case Sprite.TRANS_NONE:
						 t3 =  Sprite.TRANS_ROT90 ;
						 break;
					 case Sprite.TRANS_ROT180:
						 t3 =  Sprite.TRANS_ROT270 ;
						 break;
					 case Sprite.TRANS_ROT270:
						 // A quarter turn under a three-quarter turn adds up to a full turn, so
						 // nothing is applied.
						 t3 =  Sprite.TRANS_NONE ;
						 break;
					 case Sprite.TRANS_ROT90:
						 t3 =  Sprite.TRANS_ROT180 ;
						 break;
					 case Sprite.TRANS_MIRROR:
					 	t3 =  Sprite.TRANS_MIRROR_ROT270;
					 	break;
					 case Sprite.TRANS_MIRROR_ROT90:
						 t3 =  Sprite.TRANS_MIRROR ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT180:
						 t3 =  Sprite.TRANS_MIRROR_ROT90 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT270:
						 t3 =  Sprite.TRANS_MIRROR_ROT180 ;
						 break;
					 default:
						 t3 =  Sprite.TRANS_NONE ;
					}
					break;
				case Sprite.TRANS_ROT180 :
					switch ( t2 )
					{
					 case Sprite.TRANS_NONE:
						 t3 =  Sprite.TRANS_ROT180 ;
						 break;
					 case Sprite.TRANS_ROT180:
						 t3 =  Sprite.TRANS_NONE ;
						 break;
					 case Sprite.TRANS_ROT270:
						 t3 =  Sprite.TRANS_ROT90 ;
						 break;
					 case Sprite.TRANS_ROT90:
						 t3 =  Sprite.TRANS_ROT270 ;
						 break;
					 case Sprite.TRANS_MIRROR:
					 	t3 =  Sprite.TRANS_MIRROR_ROT180;
					 	break;
					 case Sprite.TRANS_MIRROR_ROT90:
						 t3 =  Sprite.TRANS_MIRROR_ROT270 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT180:
						 t3 =  Sprite.TRANS_MIRROR ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT270:
						 t3 =  Sprite.TRANS_MIRROR_ROT90 ;
						 break;
					 default:
						 t3 =  Sprite.TRANS_NONE ;
					}
					break;
				case Sprite.TRANS_ROT270   :
					switch ( t2 )
					{
					 case Sprite.TRANS_NONE:
						 t3 =  Sprite.TRANS_ROT270 ;
						 break;
					 case Sprite.TRANS_ROT180:
						 t3 =  Sprite.TRANS_ROT90 ;
						 break;
					 case Sprite.TRANS_ROT270:
						 t3 =  Sprite.TRANS_ROT180 ;
						 break;
					 case Sprite.TRANS_ROT90:
						 t3 =  Sprite.TRANS_NONE ;
						 break;
					 case Sprite.TRANS_MIRROR:
					 	t3 =  Sprite.TRANS_MIRROR_ROT90;
					 	break;
					 case Sprite.TRANS_MIRROR_ROT90:
						 t3 =  Sprite.TRANS_MIRROR_ROT180 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT180:
						 t3 =  Sprite.TRANS_MIRROR_ROT270 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT270:
						 t3 =  Sprite.TRANS_MIRROR ;
						 break;
					 default:
						 t3 =  Sprite.TRANS_NONE ;
					}
					break;
				case Sprite.TRANS_MIRROR_ROT90   :
					switch ( t2 )
					{
					 case Sprite.TRANS_NONE:
						 t3 =  Sprite.TRANS_MIRROR_ROT90 ;
						 break;
					 case Sprite.TRANS_ROT180:
						 t3 =  Sprite.TRANS_MIRROR_ROT270 ;
						 break;
					 case Sprite.TRANS_ROT270:
						 t3 =  Sprite.TRANS_MIRROR ;
						 break;
					 case Sprite.TRANS_ROT90:
						 t3 =  Sprite.TRANS_MIRROR_ROT180 ;
						 break;
					 case Sprite.TRANS_MIRROR:
					 	t3 =  Sprite.TRANS_ROT270;
					 	break;
					 case Sprite.TRANS_MIRROR_ROT90:
						 t3 =  Sprite.TRANS_NONE ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT180:
						 t3 =  Sprite.TRANS_ROT90 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT270:
						 t3 =  Sprite.TRANS_ROT180 ;
						 break;
					 default:
						 t3 =  Sprite.TRANS_NONE ;
					}
					break;
				case Sprite.TRANS_MIRROR_ROT180  :
					switch ( t2 )
					{
					 case Sprite.TRANS_NONE:
						 t3 =  Sprite.TRANS_MIRROR_ROT180 ;
						 break;
					 case Sprite.TRANS_ROT180:
						 t3 =  Sprite.TRANS_MIRROR ;
						 break;
					 case Sprite.TRANS_ROT270:
						 t3 =  Sprite.TRANS_MIRROR_ROT90 ;
						 break;
					 case Sprite.TRANS_ROT90:
						 t3 =  Sprite.TRANS_MIRROR_ROT270 ;
						 break;
					 case Sprite.TRANS_MIRROR:
					 	t3 =  Sprite.TRANS_ROT180;
					 	break;
					 case Sprite.TRANS_MIRROR_ROT90:
						 t3 =  Sprite.TRANS_ROT270 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT180:
						 t3 =  Sprite.TRANS_NONE ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT270:
						 t3 =  Sprite.TRANS_ROT90 ;
						 break;
					 default:
						 t3 =  Sprite.TRANS_NONE ;
					}
					break;
				case Sprite.TRANS_MIRROR_ROT270 :
					switch ( t2 )
					{
					 case Sprite.TRANS_NONE:
						 t3 =  Sprite.TRANS_MIRROR_ROT270 ;
						 break;
					 case Sprite.TRANS_ROT180:
						 t3 =  Sprite.TRANS_MIRROR_ROT90 ;
						 break;
					 case Sprite.TRANS_ROT270:
						 t3 =  Sprite.TRANS_MIRROR_ROT180 ;
						 break;
					 case Sprite.TRANS_ROT90:
						 t3 =  Sprite.TRANS_MIRROR ;
						 break;
					 case Sprite.TRANS_MIRROR:
					 	t3 =  Sprite.TRANS_ROT90;
					 	break;
					 case Sprite.TRANS_MIRROR_ROT90:
						 t3 =  Sprite.TRANS_ROT180 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT180:
						 t3 =  Sprite.TRANS_ROT270 ;
						 break;
					 case Sprite.TRANS_MIRROR_ROT270:
						 t3 =  Sprite.TRANS_NONE ;
						 break;
					 default:
						 t3 =  Sprite.TRANS_NONE ;
					}
					break;
				// An unknown cell transform draws the region untransformed, whatever the frame
				// transform is.
				default:
					t3 =  Sprite.TRANS_NONE;
		 		}	
			// draw only cells whose image loaded and that reach into the clip area; a cell drawn
			// turned by 90 or 270 is height wide and width high on screen
			if(sheet.getImage() != null && tmpOffsetX + tx >= g.getClipX() - (Cell.isRotated(t3) ? height : width) && tmpOffsetX + tx < g.getClipX() + g.getClipWidth()
					&& tmpOffsetY + ty >= g.getClipY() - (Cell.isRotated(t3) ? width : height) && tmpOffsetY + ty < g.getClipY() + g.getClipHeight()){
			 	// Anchor 0 counts as TOP|LEFT, and that anchor applies to the region after it is
			 	// transformed, so the offsets worked out above mark the top-left of the turned
			 	// cell.
			 	g.drawRegion( sheet.getImage(), x1, y1, 
								width , height , 
								t3, tmpOffsetX + tx , tmpOffsetY + ty ,
								0);
			} 
		}
	}
		
	/**
	 * Tests the rectangle cx, cy, cw, ch against each hit box shifted by x and y, and returns true
	 * at the first overlap. The tests use >=, so touching edges count: a rectangle at x 0 with
	 * width 10 meets a box whose left edge is at 10.
	 */
	public final boolean intersects( int cx , int cy , int cw , int ch , int x , int y  ) {
		if(boxes== null)
			return false;
		int cx2, cy2, cw2, ch2;
		for( int i = 0; i < boxes.length; i++ ) {
			cx2 = boxes[ i ].x + x;
			cy2 = boxes[ i ].y + y;
			cw2 = boxes[ i ].width;
			ch2 = boxes[ i ].height;
			boolean result;
			result = cx + cw >= cx2        &&
					        cy + ch >= cy2        &&
					        cx2 + cw2 >= cx        &&
					        cy2 + ch2 >= cy;
			if(result)
				return true;
		}
		return false;
	}
}
