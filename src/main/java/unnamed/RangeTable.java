package unnamed;

import java.util.Vector;

/**
 * Range-lookup table of parallel vectors — thresholds
 * and values — plus a comma-delimited enabled-key
 * string.
 *
 * <ul>
 *   <li>{@link #setEnabledKeys(String)} — stores the
 *       keys with a trailing comma.</li>
 *   <li>{@link #pickValue(int)} — picks the value of the
 *       last enabled entry whose threshold the argument
 *       reaches.</li>
 *   <li>{@link #pickValueBefore(int)} — like
 *       {@link #pickValue(int)}, but steps one slot
 *       back.</li>
 * </ul>
 */
public final class RangeTable {

    // ─────────────── Fields ───────────────

    /** Threshold list (parallel to {@link #values}). */
    public Vector thresholds;

    /** Value list (parallel to {@link #thresholds}). */
    public Vector values;

    /** Comma-joined enabled keys (with trailing comma). */
    private String enabledKeys;

    public String title;
    public String subtitle;
    public String description;

    // ─────────────── Constructor ───────────────

    /**
     * Pre-allocates the two Vectors and the enabledKeys
     * String.
     */
    public RangeTable() {
        this.values     = new Vector();
        this.thresholds = new Vector();
        this.enabledKeys = "";
    }

    // ─────────────── Setters / pickers ───────────────

    /**
     * Stores the supplied keys with a trailing comma.
     *
     * @param keys comma-joined keys
     */
    public final void setEnabledKeys(String keys) {
        // The trailing comma lets the last key be matched like the others, as its number between
        // commas once a comma is put before the keys.
        this.enabledKeys = keys + ",";
    }

    /**
     * Walks the thresholds from index 1 while the
     * argument reaches them, remembering the last index
     * whose value is an enabled key, then returns the
     * value one slot before it (never below index 0).
     *
     * @param argument comparison key
     * @return value, or null if there are no values
     */
    public final String pickValueBefore(int argument) {
        if (this.values.isEmpty()) return null;

        int candidate = 0;
        int valueIdx  = 0;
        // Index 0 is the fallback and is never tested. The walk stops at the first threshold above
        // argument, so thresholds must ascend. Both vectors must hold decimal Strings.
        for (valueIdx = 1;
             valueIdx < this.thresholds.size()
                     && argument >= Integer.parseInt(
                     (String) this.thresholds.elementAt(valueIdx));
             valueIdx++) {
            int boundary = Integer.parseInt(
                    (String) this.values.elementAt(valueIdx));
            if (("," + this.enabledKeys).indexOf(
                    "," + boundary + ",") != -1) {
                candidate = valueIdx;
            }
        }
        // This steps back one slot without going below 0. With thresholds "0","10","20", values
        // "1","2","3", keys "2,3" and argument 15, this gives "1" and pickValue gives "2".
        if (candidate > 0) candidate--;
        return (String) this.values.elementAt(candidate);
    }

    /**
     * Returns the value of the last enabled entry reached by the walk from index 1, or values[0]
     * if none is reached. Returns null only when values is empty.
     */
    public final String pickValue(int argument) {
        if (this.values.isEmpty()) return null;

        int best     = 0;
        int idx;
        for (idx = 1;
             idx < this.thresholds.size()
                     && argument >= Integer.parseInt(
                     (String) this.thresholds.elementAt(idx));
             idx++) {
            int boundary = Integer.parseInt(
                    (String) this.values.elementAt(idx));
            if (("," + this.enabledKeys).indexOf(
                    "," + boundary + ",") != -1) {
                best = idx;
            }
        }
        return (String) this.values.elementAt(best);
    }
}
