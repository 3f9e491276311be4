/*
 * Input wrapper that decodes bytes by XOR with the owner's key, cycling through the key by a
 * running byte position. Every read path and skip advance the position by the number of bytes
 * consumed, so decoding lines up with KeyedOutputStream's encoding as long as both start at offset
 * zero.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class KeyedInputStream extends InputStream {

	private InputStream stream;
        
        /**
         * Count of bytes consumed so far; byte n is decoded with key[n % key.length], e.g. with a
         * three-byte key, byte 4 uses key[1].
         */
        private long position;
        
        private final KeyedStream owner;



	public KeyedInputStream(KeyedStream owner,InputStream stream) {
                this.owner = owner;
		this.stream = stream;
	}

        public final int available() throws IOException {
		return  this.stream.available();
	}

	/**
	 * The wrapped stream is set to null after closing, so a second close does nothing.
	 */
	public final void close() throws IOException {
		if (this.stream != null) {
			this.stream.close();
			this.stream = null;
		}
	}

	public final void mark(int readlimit) {
            this.stream.mark(readlimit);
	}

	public final boolean markSupported() {
		return this.stream.markSupported();
	}

	public final int read() throws IOException {
		int b = this.stream.read();

		if (-1 == b)
			return b;

		int key = KeyedStream.getKey(this.owner)[(int) (this.position % KeyedStream.getKey(this.owner).length)];
                
                this.position++;
                
		b = b ^ (int) key;

		return b;
	}

	/**
	 * When the underlying read returns -1, the loop does not run and -1 is returned unchanged.
	 */
	public final int read(byte[] buf) throws IOException {
            int r = this.stream.read(buf);
            
            for(int p = 0;p<r;p++)
            {
                int k = (int) KeyedStream.getKey(this.owner)[(int) (this.position % KeyedStream.getKey(this.owner).length)];
                
                buf[p]=(byte)(buf[p] ^ k);
                this.position++;
            }
            return r;
	}

	public final int read(byte[] buf, int offset, int len) throws IOException {
		int r = this.stream.read(buf, offset, len);

                
                // Only the r bytes actually read, starting at offset, are decoded in place.
                for(int p = offset;p<offset+r;p++)
                {
                    int k = (int) KeyedStream.getKey(this.owner)[(int) (this.position % KeyedStream.getKey(this.owner).length)];
                    
                    buf[p] = (byte) (buf[p] ^ k);
                    this.position++;
                }
                
                return r;
                
	}

	public final void reset() throws IOException {
		this.stream.reset();

	}

	public final long skip(long arg0) throws IOException {
		long ret;

		// Skipped bytes still advance the position, so the bytes that follow are decoded with the
		// right key byte.
		if ((ret = this.stream.skip(arg0)) > 0) {
			this.position += ret;
		}
		return ret;
	}

}
