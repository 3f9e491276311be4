/*
 * Single action that can fail on a full queue or a missing key.
 */
package unnamed;

public interface Executable {
    void execute() throws QueueFullException, MissingKeyException;
}
