/*
 * Answers device checks: Series 60, Series 40 third edition, emulator.
 */
package unnamed;

public interface StateQuery {
    boolean isSeries60();

    boolean isSeries40Third();

    boolean isEmulator();
}
