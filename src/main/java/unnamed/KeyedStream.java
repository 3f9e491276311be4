/*
 * FileIo subclass that replaces the streams of an opened file with keyed wrappers, so reads and
 * writes pass through XOR with the key given at construction. Each open method calls the parent's
 * open first and then wraps the parent's streams. openInput and openOutput return the wrappers,
 * which stay null until a file is opened, and close closes and drops both wrappers while ignoring
 * errors.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class KeyedStream extends FileIo {
    private KeyedOutputStream outputStream = null;

    private KeyedInputStream inputStream = null;

    /**
     * Shared directly with both wrappers through getKey; each byte position uses one element,
     * cycling through the array.
     */
    private byte[] key;

    public KeyedStream(byte[] key) {
        this.key = key;
    }

    public final InputStream openInput() {
        return this.inputStream;
    }

    public final OutputStream openOutput() {
        return this.outputStream;
    }

    public final void close() {

        if (this.outputStream != null)
        {

            try {
                this.outputStream.close();

            } catch (Exception e) {

            }

            this.outputStream = null;
        }

        if (this.inputStream != null)
        {
            try {

                this.inputStream.close();
            } catch (Exception e) {

            }

            this.inputStream = null;
        }
    }



    public final void openFile(String filename, boolean readOnly) {
        super.openFile(filename, readOnly);
        OutputStream os;

        // Output is wrapped only when the parent returns a stream, so after this open openOutput
        // can still return null, while input is always wrapped.
        if ((os = super.openOutput()) != null)
            this.outputStream = new KeyedOutputStream(this,os);



        this.inputStream = new KeyedInputStream(this,super.openInput());
    }



    public final void openFileToAppend(String path) {
        super.openFileToAppend(path);

        this.outputStream =  new KeyedOutputStream(this,super.openOutput());
        this.inputStream = new KeyedInputStream(this,super.openInput());
    }


    public final void openNewFile(String path) {
        super.openNewFile(path);

        this.outputStream  = new KeyedOutputStream(this,super.openOutput());
        this.inputStream = new KeyedInputStream(this,super.openInput());
    }


    /**
     * Static accessor for the wrapper classes; it returns the key array itself, not a copy.
     */
    static byte[] getKey(KeyedStream o)
    {
        return o.key;
    }


}
