package unnamed;

import java.util.Hashtable;

/**
 * Timing statistics keyed by name, kept in one shared instance.
 */
public final class StatsTable extends Hashtable {

    private static StatsTable instance = new StatsTable();

    public static StatsTable getInstance() {
        return instance;
    }

    /**
     * Records a timing value under a name.
     */
    public final synchronized void record(String name, long value) {

        try {

            // A value of another type under this name throws ClassCastException; it is swallowed,
            // and nothing is recorded.
            StringSplitter entry = (StringSplitter) get(name);
            if (entry == null) {

                entry = new StringSplitter(this);
                entry.total = value;
                entry.count = 1;
                entry.min = value;
                entry.max = value;
                put(name, entry);
            } else {

                entry.total = entry.total + value;
                if (value > entry.max) {

                    entry.max = value;
                }
                if (value < entry.min) {
                    entry.min = value;
                }
                entry.count++;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Subtracts one from the total of an existing entry and counts it; the value argument is not used.
     */
    public final synchronized void recordRelease(String name, long value) {
        try {

            StringSplitter entry = (StringSplitter) get(name);
            if (entry == null)
                return;

            long value1 = 1L;
            entry.total = entry.total - value1;
            if (value1 < entry.min)
                entry.min = value1;
            entry.count++;

        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Records the delta between start and end time, if end is not before start.
     */
    public final void recordInterval(String name, long startTime, long endTime) {
        // Negative intervals are dropped, so a clock stepping backwards records nothing.
        if (endTime >= startTime) {

            long delta = endTime - startTime;
            record(name, delta);
        }
        return;
    }

    /**
     * Gets max value for a name, or 0 if none was recorded.
     */
    public final long getMax(String name) {

        StringSplitter entry = (StringSplitter) get(name);
        if (entry == null) {

            return 0;
        } else {

            return entry.max;
        }
    }

    /**
     * Returns "min-max-count[-average]" for a name, or an empty string if none was recorded.
     */
    public final String getSummary(String name) {

        String result = "";
        StringSplitter entry = (StringSplitter) get(name);
        if (entry == null) {

            return result;
        } else {

            // Example output: "3-5-2-4" for min 3, max 5, count 2, average 4.
            result = entry.min + "-" + entry.max + "-" + entry.count;

            if (entry.count > 0) {

                // Integer division truncates: a total of 7 over a count of 2 gives 3.
                long avg = entry.total / entry.count;
                result = result + "-" + avg;
            }

            return result;
        }
    }
}
