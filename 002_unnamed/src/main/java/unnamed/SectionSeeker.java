package unnamed;

import java.io.DataInputStream;

// Positions a stream at a named section.
public final class SectionSeeker
{
	public DataInputStream stream;

	/**
	 * With no matching name, the stream is left just past the entries read. Read errors are
	 * printed and dropped.
	 */
	public SectionSeeker(DataInputStream in, String name)
	{
		stream=in;
		try
		{
			int sectionsCount=in.readShort();

			String sectionName;
			int sectionSize;
			for (int i=0; i<sectionsCount; i++)
			{
				sectionName=in.readUTF();
				sectionSize=in.readInt();

				if (sectionName.equals(name))
				{
					// Skip ahead by the value stored with the matching entry.
					in.skip(sectionSize);
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
