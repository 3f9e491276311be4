package unnamed;

import java.util.Hashtable;

/**
 *  <p>Keeps a global instance plus a name→{@link Lock}
 *  hashtable; unlock() decrements the per-entry
 *  {@code lockCount} field. Public getInstance() is the
 *  lookup entry point.</p>
 */
public final class LockRegistry {

    // ─── Fields ────────────────────────────────────────

    /** An entry: its hold and wait counters. */
    static final class Lock {
        int lockCount;
        int waitCount;
    }

    /** Name → entry table. */
    private Hashtable locks;

    /** Global singleton. */
    private static LockRegistry instance = null;

    // ─── Construction ──────────────────────────────────

    private LockRegistry() {
        this.locks = new Hashtable();
    }

    // ─── Public API ────────────────────────────────────

    /**
     *  <p>Lazy singleton; init instance on first access. No lock.</p>
     *
     *  @return the singleton.
     */
    public static LockRegistry getInstance() {
        if (instance == null) {
            instance = new LockRegistry();
        }
        return instance;
    }

    /**
     *  <p>Decrement lock counter for the named entry.
     *  No-op if entry missing or already released. If the
     *  counter is zero, a negative wait counter is stepped
     *  up and a NullPointerException is thrown; otherwise
     *  the entry is marked released (-1).</p>
     *
     *  @param key the lock name.
     */
    public final void unlock(String key) {
        // A null key makes Hashtable.get throw before the missing-entry check. Entries in this
        // table are only read here.
        Lock lock =
                (Lock) this.locks.get(key);
        if (lock == null) return;

        // Counter states: positive means holds remain, 0 is the last hold, and -1 means released.
        // Releasing at 0 moves the entry to -1, so later calls return early.
        if (lock.lockCount > 0) {
            lock.lockCount--;
        } else if (lock.lockCount < 0) {
            return;
        } else {
            if (lock.waitCount < 0) {
                lock.waitCount++;
                throw null;
            }
            lock.lockCount = -1;
        }
    }
}
