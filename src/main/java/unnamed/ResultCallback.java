/*
 * Receives a single result object when work completes.
 */
package unnamed;

public interface ResultCallback {
    void onResult(Object result);
}
