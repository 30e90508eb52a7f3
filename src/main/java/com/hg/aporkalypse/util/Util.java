/*
 * Static helpers for the game: reading application properties and the bundled info resource, a
 * shared clock-seeded random source, integer square root, and bit and byte packing, plus saving
 * and loading records. Saving works through shared state: writeRecordStore starts a buffer in
 * currentRecordStoreOut with a four-byte header (two-byte id, two-byte length placeholder), the
 * caller writes the payload to the returned stream, and flushRecordStore fills in the length and
 * stores the bytes as record 1 of the store named by SaveGame.getName. readRecordStore checks that
 * header before returning the payload. Only one save can be open at a time, because a second
 * writeRecordStore call replaces the pending buffer.
 */
package com.hg.aporkalypse.util;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.j2me.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class Util {
	
	/**
	 * Single generator behind random, coinFlip and selectRandomBit, so setSeed makes all of them
	 * repeatable together.
	 */
	private static final Random rnd = new Random(System.currentTimeMillis());
	
	
    /**
     * Returns the last UTF string in the "/infourl" resource. If that string is the key of an
     * application property, the property's value is returned instead; any failure returns null.
     */
    public static String getInfo() {
    	String info = null;
        try {
            DataInputStream in = new DataInputStream(HG.instance.getClass().getResourceAsStream("/infourl"));
            if (in == null) {
                logMessage("getInfo() infourl-file not found");
            } else {
                try {
                    // The loop has no exit condition and ends only when readUTF throws, usually at
                    // end of stream. By then info holds the last string that was read completely.
                    while (true) {
                        info = in.readUTF();
                    }
                } catch (Exception ex) {
                    logMessage("getInfo() " + ex);
                }
                try { in.close(); } catch (Exception ex) { }
                if (info != null && getAppProperty(info) != null) {
                    info = getAppProperty(info);
                }
            }
        } catch (Exception ex) {
            HG.logError("getInfo() " + ex);
            info = null;
        }
        return info;
    }
  
    public static String getAppProperty(String key) {
    	String s = null;
    	// Null, empty and the literal key "null" are refused, so HG.instance is never asked for
    	// them.
    	if (key != null && !key.equals("") && !key.equals("null")) {
	    	try {
	    		s = HG.instance.getAppProperty(key);
	    	} catch (Exception e) {
	    		HG.logWarning("Util.getAppProprty couldn't find a value for key: " + key);
	    	}
    	}
        return s;
    }
  
    /**
     * A missing property gives 0, but a value that is not a number throws NumberFormatException
     * from parseInt.
     */
    public static int getAppPropertyInt(final String key) {
		final String t = Util.getAppProperty(key);
		if (t != null) {
			return Integer.parseInt(t);
		}
		return 0;
	}
	
	/**
	 * The match is exact and case-sensitive, so "TRUE" or " true" gives false.
	 */
	public static boolean getAppPropertyBool(final String key) {
		final String t = Util.getAppProperty(key);
		if (t != null) {
			return t.equals("true");
		}
		return false;
	}
		
    /**
     * Prefixes "/assets" without adding a separator, so "/img.png" resolves to "/assets/img.png".
     */
    public static InputStream getResourceAsStream(final String res) {
        return HG.instance.getClass().getResourceAsStream("/assets" + res);
    }
    
	/**
	 * Writes an int length prefix and then the elements. A null array is written as length -1, so
	 * readArray can give back null.
	 */
	public static void writeArray(final DataOutputStream output, final int[] array) throws IOException {
		if (array == null) {
			output.writeInt(-1);
		} else {
			output.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				output.writeInt(array[i]);
			}
		}
	}
	
	public static int[] readArray(final DataInputStream input) throws IOException {
		int[] array;
		int size = input.readInt();
		// Any negative length, not only -1, is read back as null.
		if (size < 0) {
			array = null;
		} else {
			array = new int[size];
			for (int i = 0; i < array.length; i++) {
				array[i] = input.readInt();
			}			
		}
		return array;
	}
		
	/** SEEDS ALL RANDOM NUMBERS!! **/
    public static final void setSeed(final long seed) {
    	rnd.setSeed(seed);
    }
	
    public static final int random(final int range) {
        // Masking the sign bit keeps the remainder non-negative. For example, range 6 gives 0..5,
        // and a range of 1 or less always gives 0.
        return (range > 1) ? (rnd.nextInt() & 0x7FFFFFFF) % range : 0;
    }

	/**
	 * Both bounds are inclusive: (3, 5) gives random(3) + 3, which is 3..5. If to < from, to is
	 * returned.
	 */
	public static final int random(final int from, final int to) {
		return to >= from ? random(to - from + 1) + from : to;
	}
	
	/**
	 * Picks one of the set bits of bits with equal chance and returns its index, or -1 when no bit
	 * is set.
	 */
	public static final int selectRandomBit(int bits) {
		
		final int setBits = Util.countBits(bits);
		
		if (setBits == 0) {
			return -1;
		}

		int numberToFind = Util.random(setBits);
		
		// Walks from the lowest bit upward and counts down numberToFind at each set bit. For bits
		// 0b1010, a draw of 0 returns 1 and a draw of 1 returns 3.
		for (int i = 0; i < 32; i++) {
			if ((bits & 0x01) == 1) {
				if (numberToFind == 0) {
					return i;
				}
				numberToFind--;
			}
			bits >>>= 1;
		}
		return -1;		
	}
	
    /**
     * Uses the low bit of the shared generator, so each result has the same chance.
     */
    public static final boolean coinFlip() {
    	return (rnd.nextInt() & 1) == 0;
    }	
	
	// square roots of 0..255, scaled by 16 and stored as unsigned bytes
	private static final byte[] SQRT_TABLE = {
	    0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61,
	    64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89,
	    90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108,
	    109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122,
	    123, 124, 125, 126,
	    -128, -128, -127, -126, -125, -124, -123, -122, -121, -120, -119,
	    -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109,
	    -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100,
	    -99, -98, -97, -96, -96, -95, -94, -93, -93, -92, -91, -90, -89,
	    -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80,
	    -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71,
	    -70, -69, -69, -68, -67, -67, -66, -65, -64, -64, -63, -63, -62,
	    -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53,
	    -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45,
	    -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38,
	    -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30,
	    -30, -29, -29, -28, -27, -27, -26, -26, -25, -25, -24, -24, -23,
	    -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16,
	    -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9,
	    -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1
	};

	/**
	 * Returns the floor of the square root of x, or -1 for negative x. The input is shifted right
	 * by an even number of bits so that the table index falls in 64..255, except in the smallest
	 * band. The looked-up root is then shifted back by half that amount. Newton steps refine it,
	 * and a final check subtracts 1 when the estimate squared exceeds x.
	 */
	public static int sqrt(final int x) {
		
		// Example: for x in [2^30, 2^31) the index x >> 24 is 64..127. Multiplying the table's
		// 16·sqrt(index) by 2^8 gives about sqrt(index·2^24), which is sqrt(x).
		if (x >= 65536) {
			if (x >= 16777216) {
				int xn;
				if (x >= 268435456) {
					if (x >= 1073741824) {
						xn = (SQRT_TABLE[x >> 24] & 0xff) << 8;
					} else {
						xn = (SQRT_TABLE[x >> 22] & 0xff) << 7;
					}
				} else {
					if (x >= 67108864) {
						xn = (SQRT_TABLE[x >> 20] & 0xff) << 6;
					} else {
						xn = (SQRT_TABLE[x >> 18] & 0xff) << 5;
					}
				}
				// Two Newton steps are used here because the coarse table estimate is off by more
				// in this highest band. The + 1 rounds the average up before the final floor
				// check.
				xn = ((xn + 1 + x / xn) >> 1);
				xn = ((xn + 1 + x / xn) >> 1);
				return (xn * xn > x ? xn - 1 : xn);
			} else {
				int xn;
				if (x >= 1048576) {
					if (x >= 4194304) {
						xn = (SQRT_TABLE[x >> 16] & 0xff) << 4;
					} else {
						xn = (SQRT_TABLE[x >> 14] & 0xff) << 3;
					}
				} else {
					if (x >= 262144) {
						xn = (SQRT_TABLE[x >> 12] & 0xff) << 2;
					} else {
						xn = (SQRT_TABLE[x >> 10] & 0xff) << 1;
					}
				}
				// A single Newton step is enough for x below 2^24.
				xn = ((xn + 1 + x / xn) >> 1);
				return (xn * xn > x ? xn - 1 : xn);
			}
		} else {
			// Below 65536 the shifted table entry, plus 1, is already close enough for the final
			// check alone.
			if (x >= 256) {
				int xn;
				if (x >= 4096) {
					if (x >= 16384) {
						 xn = (SQRT_TABLE[x >> 8] & 0xff) + 1;
					} else {
						xn = ((SQRT_TABLE[x >> 6] & 0xff) >> 1) + 1;
					}
				} else {
					if (x >= 1024) {
						xn = ((SQRT_TABLE[x >> 4] & 0xff) >> 2) + 1;
					} else {
						xn = ((SQRT_TABLE[x >> 2] & 0xff) >> 3) + 1;
					}
				}
				return (xn * xn > x ? xn - 1 : xn);
			} else {
				// Inputs 0..255 index the table directly, and dropping 4 bits removes its scaling
				// by 16.
				if (x >= 0) {
					return ((SQRT_TABLE[x] & 0xff) >> 4);
				}
			}
		}
		return -1;
	}

	
	public static final int square(final int value) {
		return value * value;
	}
	
	/**
	 * Integer power by repeated multiplication. A negative exp divides 1 by base repeatedly, so
	 * pow(2, -1) is 0 and pow(3, 4) is 81. An exp of 0 gives 1.
	 */
	public static int pow(final int base, int exp) {
		int result = 1;
		if (exp > 0) {
			do {
				result *= base;
			} while (--exp > 0);
		} else if (exp < 0) {
			// A base of 0 with a negative exp throws ArithmeticException here.
			do {
				result /= base;
			} while (++exp < 0);			
		}
		return result;
	}
	
	/**
	 * Java uses only the low five bits of a shift count, so bit 32 acts on bit 0 in setBit,
	 * unsetBit and isBitSet.
	 */
	public static int setBit(final int value, final int bit) {
		return (1 << bit) | value;
	}

	public static int unsetBit(final int value, final int bit) {
		return ~(1 << bit) & value;
	}

	public static boolean isBitSet(final int value, final int bit) {
		return (value & (1 << bit)) != 0;
	}
	
	/**
	 * The unsigned shift lets negative values finish; countBits(-1) returns 32.
	 */
	public static int countBits(int i) {
		int num = 0;
		while (i != 0) {
			if ((i & 1) != 0) ++num;
			i >>>= 1;
		}
		return num;
	}
	
    /**
     * Big-endian pair with b1 high, narrowed to a signed short: (0xFF, 0xFE) gives -2.
     */
    public static short makeShort(int b1, int b2) {
        return (short)(((b1 & 0xFF) << 8) | (b2 & 0xFF));
    }

    /**
     * Same bytes without narrowing, so (0xFF, 0xFE) gives 65534.
     */
    public static int makeUnsignedShort(int b1, int b2) {
    	return ((b1 & 0xFF) << 8) | (b2 & 0xFF);
    }

    /**
     * b1 is the low byte here, the opposite order of makeUnsignedShort.
     */
    public static int makeLittleEndianShort(int b1, int b2) {
        return ((b2 & 0xFF) << 8) | (b1 & 0xFF);
    }

    /**
     * Packs three bytes big-endian into 0..0xFFFFFE. The all-ones value 0xFFFFFF becomes -1
     * instead.
     */
    public static int makeJack(final int b1, final int b2, final int b3) {
    	int jack = ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | ((b3 & 0xFF) << 0);
    	if (jack == 0xFFFFFF) {
    		jack = -1;
    	}
        return jack;
    }
	
    public static int makeInt(int b1, int b2, int b3, int b4) {
        return ( b1 & 255 ) << 24 | ( b2 & 255 ) << 16 | ( b3 & 255 ) << 8 | ( b4 & 255 ) << 0;
    }

	/**
	 * Clamps to [-amount, amount]: clip(7, 5) is 5 and clip(-9, 5) is -5.
	 */
	public static final int clip(final int value, final int amount) {
		return value < -amount ? -amount : (value <= amount ? value : amount);
	}
	
    /**
     * Gives min when min >= max or value < min, and otherwise clamps to max. So clip(12, 0, 10) is
     * 10 and clip(3, 5, 5) is 5.
     */
    public static final int clip(final int value, int min, final int max) {
    	return min < max && value >= min ? (value > max ? max : value) : min;
    }
	
	/**
	 * Pending save buffer, set by writeRecordStore and cleared by flushRecordStore once it has the
	 * bytes.
	 */
	private static ByteArrayOutputStream currentRecordStoreOut = null;
	
	/**
	 * Opens the store without creating it. An exception means it is absent.
	 */
	public static boolean doesRecordStoreExist(final int rsID) {
		boolean test = false;
		RecordStore rs = null;
        try {
        	rs = RecordStore.openRecordStore(SaveGame.getName(rsID), false);
            test = true;
        } catch (Exception e) {
            HG.logWarning("RS #" + rsID + " test: " + e.toString());
        } finally {
            // When the open failed, rs is null, and the exception from close is swallowed.
            try {
            	rs.closeRecordStore();
            } catch (Exception e) { }
        }
        return test;
	}
	
	public static final void deleteRecordStore(final int rsID) {
		if (doesRecordStoreExist(rsID)) {
			try {
				RecordStore rs = RecordStore.openRecordStore(SaveGame.getName(rsID), false);
				// Record 1 is deleted only when it is the single record; the whole store is
				// deleted afterwards in either case.
				if (rs.getNumRecords() == 1) {
					rs.deleteRecord(1);
				}
				rs.closeRecordStore();
				RecordStore.deleteRecordStore(SaveGame.getName(rsID));
			} catch (Throwable e) {
				HG.handleError(e, "Util.deleteRecordStore(" + rsID + ")");
			}
		}
	}
	
	/**
	 * Returns a stream over record 1 minus its four-byte header. It returns null if the record is
	 * short, has another id, or its stored length differs from its actual length. The stream reads
	 * from a byte array, so closing the store does not affect it.
	 */
	public static DataInputStream readRecordStore(final int rsID) {
		RecordStore rs = null;
		DataInputStream recordStream = null;
        try {
        	rs = RecordStore.openRecordStore(SaveGame.getName(rsID), false);
        	byte[] recordBuffer = rs.getRecord(1);
        	if (recordBuffer != null && recordBuffer.length >= 4) {
	        	int recordId = makeUnsignedShort(recordBuffer[0], recordBuffer[1]);
	        	if (recordId == rsID) {
		        	// The stored length counts the whole record, header included, as written by
		        	// flushRecordStore.
		        	int recordLength = ((recordBuffer[2] & 0xFF) << 8) | ((recordBuffer[3] & 0xFF) << 0);
		        	if (recordBuffer.length == recordLength) {
			        	recordStream = new DataInputStream(new ByteArrayInputStream(recordBuffer, 4, recordLength - 4));
		        	} else {
		        		HG.logWarning("RecordStore #" + rsID + " has a illegal length value");
		        	}
		        }
        	}
        } catch (Exception e) {
        	recordStream = null;
        } finally {
            if (rs != null) {
                try {
                	rs.closeRecordStore();
                } catch (Exception e) { }
            }
        }
        return recordStream;
	}
	
	/**
	 * Order of use: call this, write the payload to the returned stream, then call
	 * flushRecordStore. DataOutputStream does not buffer, so every write already sits in
	 * currentRecordStoreOut.
	 */
	public static DataOutputStream writeRecordStore(final int rsID) {
		currentRecordStoreOut = new ByteArrayOutputStream();
		//Id
		currentRecordStoreOut.write((rsID >> 8) & 0xFF); // byte 1
		currentRecordStoreOut.write((rsID >> 0) & 0xFF); // byte 2
		//Length
		currentRecordStoreOut.write(0); // byte 3 // Fill in later
		currentRecordStoreOut.write(0); // byte 4 
		return new DataOutputStream(currentRecordStoreOut);
	}
	
	public static boolean flushRecordStore() {
		boolean flushCurrentRecordStore = false;
		int recordStoreId = -1;
		if (currentRecordStoreOut != null) {
			try {
				if (currentRecordStoreOut.size() < 4) {
					HG.logWarning("Empty / Invalid RecordStore");
				} else {
					byte[] buffer = currentRecordStoreOut.toByteArray();
					final int bufferSize = buffer.length;
					recordStoreId = makeUnsignedShort(buffer[0], buffer[1]);
					// Sixteen bits hold the total size. A buffer over 65535 bytes wraps, so
					// readRecordStore then rejects it for the length mismatch.
					buffer[2] = (byte)((bufferSize >> 8) & 0xFF);
					buffer[3] = (byte)((bufferSize >> 0) & 0xFF);
					// Cleared before the write, so a failed write still drops the pending buffer.
					currentRecordStoreOut = null;
					HG.logMessage("flushRecordStore #" + recordStoreId + ", " + bufferSize + "B");
					flushCurrentRecordStore = writeContentToRecordStore_Standard(recordStoreId, buffer);
				}
			} catch (Throwable e) {
				HG.handleError(e, "Util.flushRecordStore(" + recordStoreId + ")");
			}
		}
		return flushCurrentRecordStore;
	}
	
	/**
	 * Makes the store named by Language.get(0) hold exactly numRecStores zeroed four-byte records,
	 * with ids 1..numRecStores. A store that already has records is deleted and created again,
	 * which erases their contents.
	 */
	private static boolean createNewRecordStore(final int numRecStores) {
		boolean ok = true;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(Language.get(0), true);
			final int recCount = rs.getNumRecords();
			if (recCount > 0) {
				rs.closeRecordStore();
				RecordStore.deleteRecordStore(Language.get(0));
				rs = RecordStore.openRecordStore(Language.get(0), true);
			}
			for (int i = 0; i < numRecStores; i++) {
				rs.addRecord(new byte[4], 0, 4);
			}
		} catch (Throwable e) {
			ok = false;
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Writes buffer into slot recordStoreIndex + 1 of a store that must have exactly 8 records;
	 * index 0 goes to record 1. Any other record count recreates the store, losing the other
	 * slots.
	 */
	private static boolean writeContentToRecordStore_Single(int recordStoreIndex, byte[] buffer) {
		RecordStore rs = null;
		boolean recordResult = false;
		boolean createNewRecordStore = false;
		boolean recordStoreAvailable = false;
		try {
			rs = RecordStore.openRecordStore(Language.get(0), false);
			int recCount = rs.getNumRecords();
			if (recCount == 8) {
				recordStoreAvailable = true;
			}
		} catch (Throwable t) {
			createNewRecordStore = true;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			} catch (Exception e) { }
		}
		if (createNewRecordStore || !recordStoreAvailable) {
			recordStoreAvailable = createNewRecordStore(8);
		}
		if (recordStoreAvailable) {
			try {
				rs = RecordStore.openRecordStore(Language.get(0), false);
				rs.setRecord(recordStoreIndex + 1, buffer, 0, buffer.length);
				recordResult = true;
			} catch (Throwable e) {
				HG.handleError(e, "Util.writeContentToRecordStore_Single(" + recordStoreIndex + ")");
				recordResult = false;
			} finally {
				try {
					rs.closeRecordStore();
				} catch (Exception e) { }
			}
		}
		return recordResult;
	}

	/**
	 * Stores buffer as record 1 of its own store. It returns false when the store reports less
	 * than twice the buffer size free, or when anything throws.
	 */
	private static boolean writeContentToRecordStore_Standard(int recordStoreIndex, byte[] buffer) {
		RecordStore rs = null;
		boolean recordResult = true;
		boolean just_added = false;
		try {
			rs = RecordStore.openRecordStore(SaveGame.getName(recordStoreIndex), true);
			// A one-byte placeholder makes record 1 exist so that setRecord can replace it.
			if (rs.getNumRecords() < 1) {
				rs.addRecord(buffer, 0, 1);
				just_added = true;
			}
			if (rs.getSizeAvailable() >= buffer.length * 2) {
				rs.setRecord(1, buffer, 0, buffer.length);
				just_added = false;
			} else {
				recordResult = false;
			}
		} catch (Exception e) {
			recordResult = false;
		}
		if (rs != null) {
			try {
				rs.closeRecordStore();
				// The placeholder was never replaced, so the store created for this call is
				// removed again.
				if (just_added) {
					deleteRecordStore((short)recordStoreIndex);
				}
			} catch (Exception e) {
				HG.handleError(e, "Util.writeContentToRecordStore_Standard(" + recordStoreIndex + ")");
			}
		}
		return recordResult;
	}
	
    /**
     * Accepts a message and does nothing with it, so the logMessage calls in getInfo produce no
     * output.
     */
    private static final void logMessage(String msg) {
    }
	
}
