package unnamed;

/**
 * Three independent yes/no checks; nothing here makes them mutually exclusive.
 */
public interface StateQuery {
    boolean isReady();

    boolean isBusy();

    boolean isClosed();
}
