/*
 * Holds a static table that combines two orientation codes from 0 to 7 into one, plus load and
 * draw hooks whose bodies here are empty. The table needs no instance, so it works without any
 * loaded data.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Concerns the orientation of images.
public abstract class Modifier
{
	/**
	 * The body is empty, so the stream is left where it stands and no bytes are consumed.
	 */
	public void load(DataInputStream in)
	{

	}

	// Combines two orientation codes (0-7) into one.
	public static int combineTransform(int type, int reference)
	{
		// Stays 0 when type is outside 0 to 7, or when type is 1 to 7 and reference is outside 0
		// to 7.
		int returnValue=0;
		switch (type)
		{
			// Type 0 hands back reference unchanged, even a value outside 0 to 7.
			case 0:
				returnValue=reference;
				break;
			case 1:
				// In every row for types 1 to 7, reference 0 yields type, and the eight results
				// are a permutation of 0 to 7. Distinct references therefore give distinct
				// results.
				switch (reference)
				{
					case 0:
						returnValue=type;
						break;
					case 1:
						returnValue=0;
						break;
					case 2:
						returnValue=3;
						break;
					case 3:
						returnValue=2;
						break;
					case 4:
						returnValue=5;
						break;
					case 5:
						returnValue=4;
						break;
					case 6:
						returnValue=7;
						break;
					case 7:
						returnValue=6;
						break;
				}
				break;
			case 2:
				switch (reference)
				{
					case 0:
						returnValue=type;
						break;
					case 1:
						returnValue=3;
						break;
					case 2:
						returnValue=0;
						break;
					case 3:
						returnValue=1;
						break;
					case 4:
						returnValue=6;
						break;
					case 5:
						returnValue=7;
						break;
					case 6:
						returnValue=4;
						break;
					case 7:
						returnValue=5;
						break;
				}
				break;
			case 3:
				switch (reference)
				{
					case 0:
						returnValue=type;
						break;
					case 1:
						returnValue=2;
						break;
					case 2:
						returnValue=1;
						break;
					case 3:
						returnValue=0;
						break;
					case 4:
						returnValue=7;
						break;
					case 5:
						returnValue=6;
						break;
					case 6:
						returnValue=5;
						break;
					case 7:
						returnValue=4;
						break;
				}
				break;
			case 4:
				switch (reference)
				{
					case 0:
						returnValue=type;
						break;
					case 1:
						returnValue=6;
						break;
					case 2:
						returnValue=5;
						break;
					case 3:
						returnValue=7;
						break;
					case 4:
						returnValue=0;
						break;
					case 5:
						returnValue=2;
						break;
					case 6:
						returnValue=1;
						break;
					case 7:
						returnValue=3;
						break;
				}
				break;
			// Argument order matters: combineTransform(5, 4) lands here and returns 1, but
			// combineTransform(4, 5) returns 2.
			case 5:
				switch (reference)
				{
					case 0:
						returnValue=type;
						break;
					case 1:
						returnValue=7;
						break;
					case 2:
						returnValue=4;
						break;
					case 3:
						returnValue=6;
						break;
					case 4:
						returnValue=1;
						break;
					case 5:
						returnValue=3;
						break;
					case 6:
						returnValue=0;
						break;
					case 7:
						returnValue=2;
						break;
				}
				break;
			case 6:
				switch (reference)
				{
					case 0:
						returnValue=type;
						break;
					case 1:
						returnValue=4;
						break;
					case 2:
						returnValue=7;
						break;
					case 3:
						returnValue=5;
						break;
					case 4:
						returnValue=2;
						break;
					case 5:
						returnValue=0;
						break;
					case 6:
						returnValue=3;
						break;
					case 7:
						returnValue=1;
						break;
				}
				break;
			// Combining 7 with itself gives 0, but 5 with 5 and 6 with 6 give 3.
			case 7:
				switch (reference)
				{
					case 0:
						returnValue=type;
						break;
					case 1:
						returnValue=5;
						break;
					case 2:
						returnValue=6;
						break;
					case 3:
						returnValue=4;
						break;
					case 4:
						returnValue=3;
						break;
					case 5:
						returnValue=1;
						break;
					case 6:
						returnValue=2;
						break;
					case 7:
						returnValue=0;
						break;
				}
				break;
		}
		return returnValue;
	}

	/**
	 * The body is empty, so nothing is drawn and none of the arguments are read.
	 */
	public void draw(Graphics g, Sprite2 parent, Sprite2 child, 
		int x, int y, int offsetX, int offsetY, int transform, 
		int parentTransform)
	{
		
	}
}
