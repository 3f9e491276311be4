package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base for state kept in RMS. Subclasses must call setDirty(true) on every change or save() writes
 * nothing, and readState must read fields in the same order writeState writes them.
 */
public abstract class PersistentRecord {

    // Dirty the record if there is a change
    private boolean dirty;
    private RecordStorage storage = new RecordStorage();

    // Reset the contents of the record, start fresh
    public abstract void reset();

    protected PersistentRecord() {
    }

    // Return the name of the record store
    public abstract String getStoreName();

    // Write the state of this record
    public abstract void writeState(DataOutputStream out) throws IOException;

    // Read the state of this record
    public abstract void readState(DataInputStream in) throws IOException;

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * A missing store resets the record; an unreadable store is deleted and then the record is
     * reset.
     */
    public final void load() {
        storage.loadRecord(this);
    }

    public final void save() {
        storage.saveRecord(this);
    }

}
