/*
 * Stores an int array in the record store named save as one record holding the count followed by
 * the values, and reads it back. save deletes and recreates the store first so the new record
 * normally gets ID 1, the ID load reads; both methods close the store through the shared store
 * field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStorage {
	private RecordStore store = null;
	
	public final void save(int[] values) {
		try {
			SaveStorage.deleteStore("save");
			store = RecordStore.openRecordStore("save", true);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(values.length);
			for(int i = 0; i < values.length; ++i) {
				dataOutputStream.writeInt(values[i]);
			}
			// The record is 4 bytes for the count plus 4 per value, so three values take 16 bytes.
			store.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		closeStore();
	}
	
	// The first stored int gives the size of the returned array.
	public final int[] load() {
		int[] values;
		try {
			store = RecordStore.openRecordStore("save", false);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(1));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			values = new int[dataInputStream.readInt()];
			for(int i = 0; i < values.length; ++i) {
				values[i] = dataInputStream.readInt();
			}
			dataInputStream.close();
			byteArrayInputStream.close();
		} catch(Exception exception) {
			// Any failure, such as a missing store or record, yields a one-element array holding
			// 0.
			exception.printStackTrace();
			values = new int[1];
		}
		closeStore();
		return values;
	}
	
	private void closeStore() {
		try {
			store.closeRecordStore();
		} catch(Exception exception) {
		}
	}
	
	private static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch(Exception exception) {
		}
	}
	
	public static boolean exists(String name) {
		String[] storeNames;
		// listRecordStores gives null when no stores exist, which ends in false.
		if((storeNames = RecordStore.listRecordStores()) != null) {
			for(int i = 0; i < storeNames.length; ++i) {
				if(!storeNames[i].equals(name)) continue;
				return true;
			}
		}
		return false;
	}
}
