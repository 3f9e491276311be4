/*
 * XORs a byte array, or a range of it, in place with one row of a key table chosen by index,
 * repeating the row cyclically; the same call both ciphers and deciphers.
 */
package unnamed;

final class XorCipher
{
    public String version = "1.0";

    XorCipher()
    {
    }

    public final byte[] xorWithKey(int index, byte[] buffer)
    {
        for (int ii = 0; ii < buffer.length; ii++)
        {
            // The key position wraps every row length: with 12-byte rows, byte 12 uses key 0 and
            // byte 13 key 1.
            int key_ii = ii % keys[index].length;
            byte key = keys[index][key_ii];
            buffer[ii] ^= key;
        }

        return buffer;
    }

    public final byte[] xorWithKeyRange(int index, byte[] buffer, int offset, int len)
    {
        for (int ii = offset; ii < (offset + len); ii++)
        {
            // The key position restarts at offset, so a body ciphered whole by xorWithKey
            // deciphers inside a larger frame.
            int key_ii = (ii - offset) % keys[index].length;
            byte key = keys[index][key_ii];
            buffer[ii] ^= key;
        }

        return buffer;
    }

    public final int getKeyCount()
    {
        // Valid indexes run from 0 to one less than this; a larger index throws
        // ArrayIndexOutOfBoundsException.
        return keys.length;
    }

    // key table (placeholder values)
    private byte[][] keys = new byte[][] {
        {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }
    };
}
