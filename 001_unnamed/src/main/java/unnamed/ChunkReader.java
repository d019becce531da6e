package unnamed;

import java.io.DataInputStream;

public final class ChunkReader
{
    public DataInputStream stream;

    // reads the chunk table and skips ahead by the value stored for the named entry
    public ChunkReader(DataInputStream d, String name)
    {
        stream = d;
        try
        {
            short count = d.readShort();

            // Stops at the first matching name, so later duplicates are ignored. With no match,
            // the stream ends up just past the table.
            for (int s = 0; s < count; s++) {
                String id = d.readUTF();
                int length = d.readInt();
                if (id.equals(name)) {
                    // skip may stop short, so it repeats up to the chunk start or the stream's end
                    long skipped;
                    while (length > 0 && (skipped = d.skip(length)) > 0) {
                        length -= skipped;
                    }

                    return;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
