package com.hg.j2me.rms;

/** No record has the given id. */
public class InvalidRecordIDException extends RecordStoreException {

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
