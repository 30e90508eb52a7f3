/*
 * Each store's records live in a sorted in-memory map, loaded from its file when the store is
 * first opened. Callers who open the same name share one instance, whose open count rises with
 * each open and falls with each close. When the count reaches zero, the instance leaves the shared
 * table. Every change updates the map first and then calls write, which serialises the whole map
 * together with the next id in the layout that read expects.
 */
package com.hg.j2me.rms;

import android.content.Context;

import com.hg.android.cocos2dx.Application;
import com.hg.j2me.J2MEActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIDP record stores, each kept as one file named like the store in the app's files folder and
 * rewritten whole (through a temporary file) after every change. One lock serialises all stores,
 * as the game, loading and UI threads use them.
 */
public class RecordStore {

	private static final Object lock = new Object();
	/**
	 * Open instances by store name; an entry stays here until it has been closed as often as it
	 * was opened, or until the store is deleted.
	 */
	private static final Map<String, RecordStore> openStores = new HashMap<String, RecordStore>();

	private final String name;
	private final File file;
	/**
	 * A TreeMap keeps the ids ascending, so the file lists records in id order.
	 */
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Ids start at 1 and only grow; the counter is saved in the file, so the id of a deleted
	 * record is not handed out again.
	 */
	private int nextRecordId = 1;
	private int openCount;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/**
	 * When no game activity exists, the application context is used instead; both give the same
	 * files folder.
	 */
	private static File storeFile(String name) {
		Context context = J2MEActivity.getInstance();
		if (context == null) {
			context = Application.getApplicationInstance();
		}
		return new File(context.getFilesDir(), name);
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		synchronized (lock) {
			RecordStore store = openStores.get(name);
			if (store == null) {
				store = new RecordStore(name, storeFile(name));
				// If read or write throws here, the store is never put in the table, so a later
				// open tries again from scratch.
				if (store.file.exists()) {
					store.read();
				} else if (createIfNecessary) {
					// A new store is written empty straight away, so the file exists for the next
					// open without create.
					store.write();
				} else {
					throw new RecordStoreNotFoundException(name);
				}
				openStores.put(name, store);
			}
			// Two opens need two closes before the instance leaves the table.
			store.openCount++;
			return store;
		}
	}

	public static void deleteRecordStore(String name) throws RecordStoreException {
		synchronized (lock) {
			RecordStore store = openStores.remove(name);
			File file = (store != null) ? store.file : storeFile(name);
			// File.delete returns false for a missing file too, so deleting an unknown name
			// reports that the store was not found.
			if (!file.delete()) {
				throw new RecordStoreNotFoundException(name);
			}
		}
	}

	public void closeRecordStore() throws RecordStoreException {
		synchronized (lock) {
			checkOpen();
			// The identity check keeps an instance that was opened before a delete and reopen from
			// removing the newer instance of the same name.
			if (--openCount == 0 && openStores.get(name) == this) {
				openStores.remove(name);
			}
		}
	}

	public int getNumRecords() throws RecordStoreException {
		synchronized (lock) {
			checkOpen();
			return records.size();
		}
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		synchronized (lock) {
			// A clone is returned, so the caller cannot change the stored bytes.
			return record(recordId).clone();
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		synchronized (lock) {
			checkOpen();
			int id = nextRecordId++;
			records.put(id, copy(data, offset, numBytes));
			write();
			return id;
		}
	}

	public void setRecord(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
		synchronized (lock) {
			// Used only for its checks: this throws unless the store is open and the id exists, so
			// setRecord never creates a new id.
			record(recordId);
			records.put(recordId, copy(data, offset, numBytes));
			write();
		}
	}

	public void deleteRecord(int recordId) throws RecordStoreException {
		synchronized (lock) {
			record(recordId);
			records.remove(recordId);
			write();
		}
	}

	/** Free bytes in the files folder. */
	public int getSizeAvailable() throws RecordStoreException {
		synchronized (lock) {
			checkOpen();
			// Usable space is a long; capping it keeps it from wrapping, so 5 GB free reports
			// 2147483647.
			return (int) Math.min(Integer.MAX_VALUE, file.getParentFile().getUsableSpace());
		}
	}

	private void checkOpen() throws RecordStoreException {
		if (openCount <= 0) {
			throw new RecordStoreException("record store " + name + " is not open");
		}
	}

	private byte[] record(int recordId) throws RecordStoreException {
		checkOpen();
		byte[] data = records.get(recordId);
		if (data == null) {
			throw new InvalidRecordIDException(name + " has no record " + recordId);
		}
		return data;
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] copy = new byte[numBytes];
		// A zero length gives an empty record and skips arraycopy, so data may then be null.
		if (numBytes > 0) {
			System.arraycopy(data, offset, copy, 0, numBytes);
		}
		return copy;
	}

	/** Layout: next record id, record count, then each record's id, length and bytes. */
	private void read() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				nextRecordId = in.readInt();
				for (int count = in.readInt(); count > 0; count--) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(id, data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException("cannot read record store " + name + ": " + e);
		}
	}

	private void write() throws RecordStoreException {
		// The bytes go to a sibling .tmp file, are synced, and then renamed over the store file,
		// so an interrupted write leaves the previous file in place.
		File temp = new File(file.getPath() + ".tmp");
		try {
			FileOutputStream fileOut = new FileOutputStream(temp);
			DataOutputStream out = new DataOutputStream(fileOut);
			try {
				out.writeInt(nextRecordId);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
					out.writeInt(record.getKey());
					out.writeInt(record.getValue().length);
					out.write(record.getValue());
				}
				out.flush();
				// The sync puts the data on disk before the rename makes the new file the store.
				fileOut.getFD().sync();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			temp.delete();
			throw new RecordStoreException("cannot write record store " + name + ": " + e);
		}
		// If the rename fails, the temporary file is removed and the store file is left as it was.
		if (!temp.renameTo(file)) {
			temp.delete();
			throw new RecordStoreException("cannot write record store " + name);
		}
	}
}
