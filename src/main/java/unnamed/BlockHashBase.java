package unnamed;

/**
 * Block-buffering hash computation template. Converts bytes into 4-byte blocks and feeds them to
 * processBlock. Subclasses implement actual hashing logic.
 */
public abstract class BlockHashBase {

	/**
	 * Buffer for accumulating bytes until a full 4-byte block is ready for processing.
	 */
	private byte[] buffer = new byte[4];

	/**
	 * Current write offset within the buffer. Ranges from 0 to buffer.length - 1.
	 * Also acts as a flag: 0 means no partial block in buffer.
	 */
	private int bufferOffset = 0;

	/**
	 * Total bytes processed since last reset. Multiplied by 8 during padding to get bit length.
	 */
	private long byteCount;

	/**
	 * Constructs a new hash builder.
	 */
	protected BlockHashBase() {

	}

	/**
	 * Adds a single byte to the buffer; calls processBlock when the buffer fills.
	 * Increments the byte counter.
	 */
	private void processByte(byte message) {
		// Store incoming byte in the buffer at write position
		this.buffer[this.bufferOffset++] = message;

		// Once buffer is full, process block and reset
		if (this.bufferOffset == this.buffer.length) {
			// processBlock gets the internal buffer, which the next bytes overwrite, so it must
			// consume the block during the call.
			processBlock(this.buffer, 0);
			this.bufferOffset = 0;
		}

		// Track total bytes seen
		byteCount += 1;
		return;
	}

	/**
	 * Public API: add a chunk of data to the hash buffer.
	 * Fills any partial block first, then processes full blocks directly, then buffers remainder.
	 */
	public final void update(byte[] theBytes, int offset, int length) {
		// Phase 1: complete any partial block
		while (this.bufferOffset != 0 && length > 0) {
			processByte(theBytes[offset]);
			++offset;
			--length;
		}

		// Phase 2: process complete blocks directly from input (no buffering)
		while (length > this.buffer.length) {
			// Because of the strict >, exactly 4 remaining bytes go through processByte instead.
			// Example: 10 bytes with an empty buffer give two direct blocks and 2 buffered bytes.
			processBlock(theBytes, offset);
			offset += this.buffer.length;
			length -= this.buffer.length;
			// processByte is bypassed here, so the count is added directly.
			byteCount += this.buffer.length;
		}

		// Phase 3: buffer any leftover bytes
		while (length > 0) {
			processByte(theBytes[offset]);
			++offset;
			--length;
		}
	}

	/**
	 * Finalizes the hash: appends 0x80 marker, zero-pads to the 4-byte block boundary,
	 * then passes the bit length to processLength and calls emitDigest.
	 */
	public final void finish() {
		// Capture bit length before padding modifies byteCount
		long bitLength = (byteCount << 3);

		// Append 0x80 marker to indicate padding begins
		processByte((byte) 128);

		// Zero-pad until buffer alignment is restored
		while (this.bufferOffset != 0) {
			// Example: 5 bytes give bitLength 40; the marker lands at offset 1 and two zeros
			// complete the block. With 3 bytes buffered, the marker alone fills the block.
			processByte((byte) 0);
		}

		// The length is not written into the buffer; it goes to the subclass after padding ends on
		// a block boundary.
		processLength(bitLength);

		// Finalize digest computation
		emitDigest();
	}

	/**
	 * Resets accumulator state: clears buffer, clears counters.
	 */
	public void reset() {
		// Needed before reuse, because after finish byteCount includes the padding bytes. This
		// clears only this class's state.
		byteCount = 0;
		this.bufferOffset = 0;
		for (int i = 0; i < buffer.length; ++i) {
			(this.buffer)[i] = (byte) 0;
		}
	}

	/**
	 * Subclass hook for processing exactly 4 bytes starting at offset.
	 */
	protected abstract void processBlock(byte[] block, int offset);

	/**
	 * Subclass hook for encoding the message bit length. Called once per finish().
	 */
	protected abstract void processLength(long bitLength);

	/**
	 * Subclass hook to transform accumulated state into final digest bytes.
	 */
	protected abstract void emitDigest();

}
