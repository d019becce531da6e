/*
 * Reads one animation frame from a binary stream and paints it for an actor. The stream holds a
 * type, a solid flag, a byte and a string that are read and discarded, optional cell records, and
 * a layout table. Painting walks the layout table, looks up each entry's layer in the actor, and
 * hands it the entry's offsets and last value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ActorFrame {
    public short type;
	private CellData[] cellData;
	public boolean solid;
    private short[] layout;
    
    public ActorFrame(DataInputStream dis){
    	readData(dis);
    }
    
    /**
     * Read order must match the stream exactly, since each read advances it. The ignored byte and
     * UTF string still have to be consumed before the cell count.
     */
    private void readData(DataInputStream dis){
		try{
			type = dis.readShort();
			solid = dis.readBoolean();
			dis.readByte();
			dis.readUTF();
    		short len = dis.readShort();
        	// A count of zero or less leaves cellData null.
        	if(len > 0){
	        	cellData = new CellData[len];
	        	for(int i=0;i<cellData.length;i++){
	        		cellData[i]=new CellData(dis);
	        	}
        	}
        	short entryCount = dis.readShort();
        	// four shorts per entry: cell index, x, y, transform
        	layout = new short[(entryCount)<<2];
        	for (int i=0;i<(layout.length)>>2;i++){
        		layout[(i<<2)] = dis.readShort();
        		layout[(i<<2)+1] = dis.readShort();
        		layout[(i<<2)+2] = dis.readShort();
        		// The fourth value of an entry is stored as a single byte in the stream and
        		// widened to short here.
        		layout[(i<<2)+3] = dis.readByte();
        	}
        }catch (IOException ex){
        	ex.printStackTrace();
        }
    }
    
    final void paint(Graphics g, Actor actor , int x, int y, int frame){
    	// Entries are walked from last to first, so entry 0 is drawn last, over the others.
    	for(int i = (layout.length>>2)-1;i >= 0;i--){
    		ActorLayer sc = actor.layers[layout[(i<<2)]];
    		// A child layer gets the actor's child picked by the layer's kind. Without children it
    		// is drawn with null, like any other layer.
    		if(sc instanceof ChildLayer && actor.children != null){
    			sc.drawCell(g, actor, actor.children[((ChildLayer)sc).kind], x, y, layout[(i<<2)+1],layout[(i<<2)+2], frame, layout[(i<<2)+3]);
    		}else{
    			sc.drawCell(g, actor, null, x, y, layout[(i<<2)+1], layout[(i<<2)+2], frame, layout[(i<<2)+3]);	
    		}
    	}
    }
}
