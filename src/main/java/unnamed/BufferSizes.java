/*
 * Holds two mutable static buffer sizes shared across the program.
 */
package unnamed;

/**
 * Buffer size constants.
 */
public final class BufferSizes {

    public static int smallBufferSize = 12000;
    public static int largeBufferSize = 16000;

}
