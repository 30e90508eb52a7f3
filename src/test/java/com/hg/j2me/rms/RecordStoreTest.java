/*
 * Tests the MIDP-style RecordStore running under a created activity. One test writes a store,
 * closes it, reopens it, changes it, and reopens it again to show that records, ids and deletions
 * persist in a file of the store's name under the activity's files directory. The other test
 * covers the exceptions for a missing store and for a closed one.
 */
package com.hg.j2me.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hg.j2me.J2MEActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    private J2MEActivity activity;

    @Before
    public void startGameActivity() {
        // A new activity is built before each test; the store files are looked for in its
        // getFilesDir.
        activity = Robolectric.buildActivity(J2MEActivity.class).create().get();
    }

    @Test
    public void keepsRecordsAcrossCloseAndReopen() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("APORKDATA2", true);
        // Offset 1 and length 3 store only the bytes 1, 2, 3, skipping the 9; the first id is 1
        // and the next is 2.
        assertEquals(1, rs.addRecord(new byte[] { 9, 1, 2, 3 }, 1, 3));
        assertEquals(2, rs.addRecord(new byte[] { 4 }, 0, 1));
        rs.closeRecordStore();
        assertTrue(new File(activity.getFilesDir(), "APORKDATA2").isFile());

        rs = RecordStore.openRecordStore("APORKDATA2", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getRecord(1));
        // Both the update and the delete happen before closing, so the reopen below proves that
        // both were written out.
        rs.setRecord(1, new byte[] { 7, 7 }, 0, 2);
        rs.deleteRecord(2);
        assertTrue(rs.getSizeAvailable() > 0);
        rs.closeRecordStore();

        rs = RecordStore.openRecordStore("APORKDATA2", false);
        assertArrayEquals(new byte[] { 7, 7 }, rs.getRecord(1));
        assertEquals(1, rs.getNumRecords());
        // After id 2 was deleted, the next id is 3 rather than 2; an empty record is accepted.
        assertEquals("ids are not reused", 3, rs.addRecord(new byte[0], 0, 0));
        try {
            rs.getRecord(2);
            fail("deleted record");
        } catch (InvalidRecordIDException expected) {
        }
        rs.closeRecordStore();

        RecordStore.deleteRecordStore("APORKDATA2");
        // Deleting the store also removes its file.
        assertFalse(new File(activity.getFilesDir(), "APORKDATA2").exists());
    }

    @Test
    public void reportsAMissingStore() throws Exception {
        try {
            // Opening without create and deleting both fail on a name that does not exist yet.
            RecordStore.openRecordStore("APORKDATA7", false);
            fail("opened a missing store");
        } catch (RecordStoreNotFoundException expected) {
        }
        try {
            RecordStore.deleteRecordStore("APORKDATA7");
            fail("deleted a missing store");
        } catch (RecordStoreNotFoundException expected) {
        }
        // Opening with create makes the store; once it is closed, further calls throw a
        // RecordStoreException.
        RecordStore rs = RecordStore.openRecordStore("APORKDATA7", true);
        rs.closeRecordStore();
        try {
            rs.getNumRecords();
            fail("used a closed store");
        } catch (RecordStoreException expected) {
        }
    }
}
