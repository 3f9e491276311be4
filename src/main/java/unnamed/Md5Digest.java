package unnamed;

/**
 *  <p>MD5 digest built on {@link BlockHashBase}.</p>
 *
 *  <ul>
 *    <li>{@link #processBlock(byte[], int)} —
 *        little-endian 32-bit word assembly into the
 *        16-word buffer.</li>
 *    <li>{@link #processLength(long)} —
 *        writes the 64-bit length into the last two
 *        words.</li>
 *    <li>{@link #writeIntLE(int, byte[], int)} — 4-byte
 *        little-endian word-to-byte serializer.</li>
 *    <li>{@link #reset()} — restores the four
 *        initialization words + clears the buffer.</li>
 *    <li>{@link #emitDigest()} — 4-round, 64-operation
 *        MD5 block transform.</li>
 *    <li>{@link #md5Hex(String)} — hashes a string and
 *        returns the 32-char lowercase hex digest.</li>
 *  </ul>
 */
public final class Md5Digest
        extends BlockHashBase {

    /** Chaining state words. */
    private int h1;
    private int h2;
    private int h3;
    private int h4;

    /** Block buffer; 16 LE 32-bit words. */
    private int[] words;

    /** Buffer write index within {@link #words} (0..16). */
    private int wordIndex;

    /** Hex output dictionary. */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    // ─────────────── Constructor ───────────────

    /**
     *  <p>Default ctor. Allocates {@link #words},
     *  calls {@link #reset()}.</p>
     */
    public Md5Digest() {
        // The buffer must exist before reset(), which walks words.length to clear it.
        this.words = new int[16];
        this.reset();
    }

    // ─────────────── Block processing ───────────────

    /**
     *  <p>Assemble 4 LE bytes into one int and place
     *  it in the next {@link #words} slot. When the 16-
     *  word buffer fills, dispatch to
     *  {@link #emitDigest()}.</p>
     *
     *  @param block source byte[]
     *  @param startPos offset into {@code block}
     */
    protected final void processBlock(
            byte[] block,
            int startPos) {
        // Masking with 0xff stops negative bytes from sign-extending into higher bits. Bytes 01 02
        // 03 04 assemble to 0x04030201. Four bytes must be available from startPos.
        this.words[this.wordIndex++] =
                (block[startPos]           & 0xff)
                        | ((block[startPos + 1] & 0xff)
                        << 8)
                        | ((block[startPos + 2] & 0xff)
                        << 16)
                        | ((block[startPos + 3] & 0xff)
                        << 24);
        // A full 16-word block is transformed at once, and emitDigest sets wordIndex back to 0.
        if (this.wordIndex == 16) {
            this.emitDigest();
        }
    }

    /**
     *  <p>If {@link #wordIndex} &gt; 14, first process
     *  the pending block, then write the 64-bit length
     *  LE into words[14..15].</p>
     *
     *  @param length 64-bit length value
     */
    protected final void processLength(long length) {
        // With 15 words buffered there is no room for the two length words. That block is
        // transformed first, and its cleared buffer becomes an all-zero block for the length.
        if (this.wordIndex > 14) {
            this.emitDigest();
        }
        // The low word goes first and the high word second. This method does not run the transform
        // on the length block itself.
        this.words[14] = (int) length;
        this.words[15] = (int) (length >>> 32);
    }

    // ─────────────── Helpers ───────────────

    /**
     *  <p>Write {@code word} to
     *  {@code out[off..off+3]} as a 4-byte little-
     *  endian sequence.</p>
     *
     *  @param word 32-bit value
     *  @param out destination byte[]
     *  @param off destination offset
     */
    private static void writeIntLE(
            int word,
            byte[] out,
            int off) {
        out[off]     = (byte) word;
        out[off + 1] = (byte) (word >>>  8);
        out[off + 2] = (byte) (word >>> 16);
        // A signed shift is harmless here, since the byte cast keeps only the low eight bits.
        out[off + 3] = (byte) (word >> 24);
    }

    // ─────────────── Reset ───────────────

    /**
     *  <p>Restore the MD5 initialization words
     *  and clear the 16-word buffer after resetting
     *  the base state.</p>
     */
    public final void reset() {
        // The base state is reset first. The four words are MD5's fixed starting values, and the
        // buffer is zeroed so unwritten words start at zero.
        super.reset();
        this.h1 = 0x67452301;
        this.h2 = 0xEFCDAB89;
        this.h3 = 0x98BADCFE;
        this.h4 = 0x10325476;
        this.wordIndex = 0;
        int iZero = 0;
        while (iZero != this.words.length) {
            this.words[iZero] = 0;
            iZero++;
        }
    }

    // ─────────────── MD5 round functions + block ───────────────

    /**
     *  <p>32-bit left rotation.</p>
     *
     *  @param x value to rotate
     *  @param y shift amount (0..31)
     *  @return x rotated left by y bits
     */
    private static int rotateLeft(int x, int y) {
        // Rotation amounts used in this class are 4 to 23, so the right shift is always between 9
        // and 28.
        return (x << y) | (x >>> (32 - y));
    }

    /**
     *  <p>{@code F(x,y,z) = (x AND y) OR (NOT x AND z)},
     *  used in the first round.</p>
     */
    private static int funcF(int x, int y, int z) {
        return (x & y) | ((~x) & z);
    }

    /**
     *  <p>{@code I(x,y,z) = y XOR (x OR NOT z)},
     *  used in the last round.</p>
     */
    private static int funcI(int x, int y, int z) {
        return y ^ (x | (~z));
    }

    /**
     *  <p>{@code G(x,y,z) = (x AND z) OR (y AND NOT z)},
     *  used in the second round.</p>
     */
    private static int funcG(int x, int y, int z) {
        return (x & z) | (y & (~z));
    }

    /**
     *  <p>One-block MD5 transform: runs 64 operations
     *  across 4 rounds on the buffered words, folds
     *  the result into the state, then resets
     *  {@link #wordIndex} and clears {@link #words}.</p>
     */
    protected final void emitDigest() {
        // The transform works on copies, so the state is updated, by addition, only after all 64
        // steps.
        int a = this.h1;
        int b = this.h2;
        int c = this.h3;
        int d = this.h4;
        // Round 1 uses F and takes the message words in order. Each constant and shift amount must
        // match MD5 exactly, or every digest changes.
        a = rotateLeft(a + funcF(b, c, d) + this.words[0] - 680876936, 7 ) + b;
        d = rotateLeft(d + funcF(a, b, c) + this.words[1] - 389564586, 12) + a;
        c = rotateLeft(c + funcF(d, a, b) + this.words[2] + 606105819, 17) + d;
        b = rotateLeft(b + funcF(c, d, a) + this.words[3] - 1044525330, 22) + c;
        a = rotateLeft(a + funcF(b, c, d) + this.words[4] - 176418897, 7 ) + b;
        d = rotateLeft(d + funcF(a, b, c) + this.words[5] + 1200080426, 12) + a;
        c = rotateLeft(c + funcF(d, a, b) + this.words[6] - 1473231341, 17) + d;
        b = rotateLeft(b + funcF(c, d, a) + this.words[7] - 45705983, 22) + c;
        a = rotateLeft(a + funcF(b, c, d) + this.words[8] + 1770035416, 7 ) + b;
        d = rotateLeft(d + funcF(a, b, c) + this.words[9] - 1958414417, 12) + a;
        c = rotateLeft(c + funcF(d, a, b) + this.words[10] - 42063, 17) + d;
        b = rotateLeft(b + funcF(c, d, a) + this.words[11] - 1990404162, 22) + c;
        a = rotateLeft(a + funcF(b, c, d) + this.words[12] + 1804603682, 7 ) + b;
        d = rotateLeft(d + funcF(a, b, c) + this.words[13] - 40341101, 12) + a;
        c = rotateLeft(c + funcF(d, a, b) + this.words[14] - 1502002290, 17) + d;
        b = rotateLeft(b + funcF(c, d, a) + this.words[15] + 1236535329, 22) + c;
        // Round 2 uses G and takes words 1, 6, 11, 0 and so on, stepping by 5 mod 16.
        a = rotateLeft(a + funcG(b, c, d) + this.words[1] - 165796510, 5) + b;
        d = rotateLeft(d + funcG(a, b, c) + this.words[6] - 1069501632, 9) + a;
        c = rotateLeft(c + funcG(d, a, b) + this.words[11] + 643717713, 14) + d;
        b = rotateLeft(b + funcG(c, d, a) + this.words[0] - 373897302, 20) + c;
        a = rotateLeft(a + funcG(b, c, d) + this.words[5] - 701558691, 5) + b;
        d = rotateLeft(d + funcG(a, b, c) + this.words[10] + 38016083, 9) + a;
        c = rotateLeft(c + funcG(d, a, b) + this.words[15] - 660478335, 14) + d;
        b = rotateLeft(b + funcG(c, d, a) + this.words[4] - 405537848, 20) + c;
        a = rotateLeft(a + funcG(b, c, d) + this.words[9] + 568446438, 5) + b;
        d = rotateLeft(d + funcG(a, b, c) + this.words[14] - 1019803690, 9) + a;
        c = rotateLeft(c + funcG(d, a, b) + this.words[3] - 187363961, 14) + d;
        b = rotateLeft(b + funcG(c, d, a) + this.words[8] + 1163531501, 20) + c;
        a = rotateLeft(a + funcG(b, c, d) + this.words[13] - 1444681467, 5) + b;
        d = rotateLeft(d + funcG(a, b, c) + this.words[2] - 51403784, 9) + a;
        c = rotateLeft(c + funcG(d, a, b) + this.words[7] + 1735328473, 14) + d;
        b = rotateLeft(b + funcG(c, d, a) + this.words[12] - 1926607734, 20) + c;
        // Round 3 writes H inline as the XOR of three words, stepping by 3 from word 5.
        a = rotateLeft(a + (b ^ c ^ d) + this.words[5] - 378558, 4 ) + b;
        d = rotateLeft(d + (a ^ b ^ c) + this.words[8] - 2022574463, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + this.words[11] + 1839030562, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + this.words[14] - 35309556, 23) + c;
        a = rotateLeft(a + (b ^ c ^ d) + this.words[1] - 1530992060, 4 ) + b;
        d = rotateLeft(d + (a ^ b ^ c) + this.words[4] + 1272893353, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + this.words[7] - 155497632, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + this.words[10] - 1094730640, 23) + c;
        a = rotateLeft(a + (b ^ c ^ d) + this.words[13] + 681279174, 4 ) + b;
        d = rotateLeft(d + (a ^ b ^ c) + this.words[0] - 358537222, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + this.words[3] - 722521979, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + this.words[6] + 76029189, 23) + c;
        a = rotateLeft(a + (b ^ c ^ d) + this.words[9] - 640364487, 4 ) + b;
        d = rotateLeft(d + (a ^ b ^ c) + this.words[12] - 421815835, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + this.words[15] + 530742520, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + this.words[2] - 995338651, 23) + c;
        // Round 4 uses I, stepping by 7 from word 0.
        a = rotateLeft(a + funcI(b, c, d) + this.words[0] - 198630844, 6) + b;
        d = rotateLeft(d + funcI(a, b, c) + this.words[7] + 1126891415, 10) + a;
        c = rotateLeft(c + funcI(d, a, b) + this.words[14] - 1416354905, 15) + d;
        b = rotateLeft(b + funcI(c, d, a) + this.words[5] - 57434055, 21) + c;
        a = rotateLeft(a + funcI(b, c, d) + this.words[12] + 1700485571, 6) + b;
        d = rotateLeft(d + funcI(a, b, c) + this.words[3] - 1894986606, 10) + a;
        c = rotateLeft(c + funcI(d, a, b) + this.words[10] - 1051523, 15) + d;
        b = rotateLeft(b + funcI(c, d, a) + this.words[1] - 2054922799, 21) + c;
        a = rotateLeft(a + funcI(b, c, d) + this.words[8] + 1873313359, 6) + b;
        d = rotateLeft(d + funcI(a, b, c) + this.words[15] - 30611744, 10) + a;
        c = rotateLeft(c + funcI(d, a, b) + this.words[6] - 1560198380, 15) + d;
        b = rotateLeft(b + funcI(c, d, a) + this.words[13] + 1309151649, 21) + c;
        a = rotateLeft(a + funcI(b, c, d) + this.words[4] - 145523070, 6) + b;
        d = rotateLeft(d + funcI(a, b, c) + this.words[11] - 1120210379, 10) + a;
        c = rotateLeft(c + funcI(d, a, b) + this.words[2] + 718787259, 15) + d;
        b = rotateLeft(b + funcI(c, d, a) + this.words[9] - 343485551, 21) + c;
        // int addition wraps mod 2^32, which is the addition MD5 specifies.
        this.h1 += a;
        this.h2 += b;
        this.h3 += c;
        this.h4 += d;
        // Clearing makes the next block start empty, so any words not written before the length
        // lands stay zero.
        this.wordIndex = 0;
        int iZero = 0;
        while (iZero != this.words.length) {
            this.words[iZero] = 0;
            iZero++;
        }
    }

    /**
     *  <p>Hashes the string's default-encoding bytes
     *  and returns the digest as 32-char lowercase
     *  hex.</p>
     *
     *  @param text the text to hash
     *  @return 32-character lowercase hex MD5
     */
    public static String md5Hex(String text) {
        Md5Digest md = new Md5Digest();
        // The bytes follow the platform default encoding, so non-ASCII text can hash differently
        // across devices.
        byte[] textBytes = text.getBytes();
        md.update(textBytes, 0, textBytes.length);
        byte[]  digest = new byte[16];
        int dummyOff = 0;
        byte[] d2 = digest;
        // The state words hold the final digest only after finish() returns.
        md.finish();
        // Write the state words into the digest buffer.
        writeIntLE(md.h1, d2, dummyOff);
        writeIntLE(md.h2, d2, dummyOff + 4);
        writeIntLE(md.h3, d2, dummyOff + 8);
        writeIntLE(md.h4, d2, dummyOff + 12);
        // After this reset only the local digest bytes still hold the result.
        md.reset();
        byte[] digestFinal = digest;
        // Two hex chars per byte.
        char[] hexChars = new char[digestFinal.length << 1];
        int hi = 0;
        int i  = 0;
        while (i < digestFinal.length) {
            // The mask removes sign extension from the byte shift. Byte 0xA3 becomes "a3", and 16
            // bytes give 32 characters.
            hexChars[hi++] =
                    HEX_DIGITS[(digestFinal[i] >>> 4) & 0xF];
            hexChars[hi++] =
                    HEX_DIGITS[ digestFinal[i]        & 0xF];
            i++;
        }
        return new String(hexChars);
    }
}
