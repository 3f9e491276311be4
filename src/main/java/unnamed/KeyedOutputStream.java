/*
 * Output wrapper that encodes each byte by XOR with the owner's key at a running position before
 * passing it on; because XOR undoes itself, KeyedInputStream reading from offset zero gets the
 * data back.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class KeyedOutputStream extends OutputStream {

	private OutputStream stream;

	private long position;

        private final KeyedStream owner;
        
	public KeyedOutputStream(KeyedStream owner,OutputStream stream) {
		this.owner = owner;
                this.stream = stream;

		this.position = 0;
	}

	public final void close() throws IOException {
		this.stream.close();
	}

	public final void flush() throws IOException {
		this.stream.flush();

	}

	/**
	 * The caller's array is encoded in place before writing, so after the call it holds encoded
	 * bytes, not the original data.
	 */
	public final void write(byte[] b) throws IOException {
		for (int p = 0; p < b.length; p++) {
			b[p] = (byte) (b[p] ^ (int) KeyedStream.getKey(this.owner)[(int) (this.position % KeyedStream.getKey(this.owner).length)]);
                        
                        this.position++;
		}
		this.stream.write(b);

	}

	public final void write(byte[] b, int off, int len) throws IOException {
		// Only bytes off through off+len-1 are encoded, again in place in the caller's buffer.
		for (int p = off; p < off + len; p++) {

                            b[p] = (byte) (b[p] ^ (int) KeyedStream.getKey(this.owner)[(int) (this.position % KeyedStream.getKey(this.owner).length)]);

                        this.position++;
		}
		this.stream.write(b, off, len);
	}

	public final void write(int b) throws IOException {
		// Only the low eight bits of the result reach the stream, because OutputStream.write(int)
		// writes just the low byte.
		int xb = b ^ (int) KeyedStream.getKey(this.owner)[(int) (this.position % KeyedStream.getKey(this.owner).length)];
                
		this.position++;
		this.stream.write(xb);
        }

}
