/*
 * Keeps one PersistentRecord as a single RMS record in the store named by getStoreName. loadRecord
 * decodes the first non-null record through readState and falls back to reset when the store is
 * missing or unreadable; saveRecord writes only dirty records and clears the flag after a
 * successful write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStorage {
    public void loadRecord(PersistentRecord rec) {
        RecordStore store = null;
        DataInputStream input = null;
        byte[] data = null;
        boolean foundData = false;

        try {
            // Passing false makes a missing store throw RecordStoreNotFoundException instead of
            // creating it.
            store = RecordStore.openRecordStore(rec.getStoreName(), false);
            RecordEnumeration e = store.enumerateRecords(null, null, false);

            while (e.hasNextElement()) {
                data = e.nextRecord();

                // Only the first non-null record is read; if the store is empty or holds only null
                // records, neither readState nor reset runs and the record keeps its current
                // state.
                if (data != null) {
                    foundData = true;
                    break;
                }
            }

            // View the data
            if (foundData) {
                input = new DataInputStream(new ByteArrayInputStream(data));
                rec.readState(input);
            }
            closeStore(store);
        } catch (RecordStoreNotFoundException rsnf) {
            // No store yet, so just reset the data
            rec.reset();
        } catch (Exception ex) {
            // Something else went wrong, wipe the store and reset the data
            String name = rec.getStoreName();
            // A store that fails to enumerate or decode is closed and deleted, so the next load
            // finds no store and resets.
            closeStore(store);

            deleteRecordStore(name);
            rec.reset();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException io) {
            }
        }
    }

    public void saveRecord(PersistentRecord rec) {
        RecordStore store = null;
        ByteArrayOutputStream byteOut = null;
        DataOutputStream out = null;

        // A clean record returns before any storage is opened.
        if (!rec.isDirty()) {
            return; // Record is OK as is
        }

        try {
            // Open the storage
            store = RecordStore.openRecordStore(rec.getStoreName(), true);

            // Write the data
            byteOut = new ByteArrayOutputStream(8000);
            out = new DataOutputStream(byteOut);
            rec.writeState(out);

            // Update the one and only record
            byte[] savedData = byteOut.toByteArray();
            // An empty store gets its first record; otherwise every existing record is overwritten
            // with the same bytes, keeping the single-record layout loadRecord reads.
            if (store.getNumRecords() <= 0) {
                store.addRecord(savedData, 0, savedData.length);
            } else {
                RecordEnumeration e = store.enumerateRecords(null, null, false);

                while (e.hasNextElement()) {
                    store.setRecord(e.nextRecordId(), savedData, 0, savedData.length);
                }
            }

            // Reached only after a successful write; on failure dirty stays true, so a later save
            // tries again.
            rec.setDirty(false);
        } catch (Exception ex) {
            return;
        } finally {
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
            } catch (IOException ex) {
            }

            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }

            // closeStore accepts null, which covers a failure in openRecordStore.
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
    }

    private static void deleteRecordStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        }
    }

}
