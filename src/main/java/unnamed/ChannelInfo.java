/*
 * Holds six string fields for a channel and converts them to and from one '^'-joined byte string
 * in the fixed order position, serial, id, category, command, image.
 */
package unnamed;

/**
 * Serializable channel metadata.
 */
public final class ChannelInfo {

    private String position;
    private String serial;
    private String id;
    public String category;
    private String command;
    private String image;

    public ChannelInfo(String position, String serial, String id,
                       String category, String command, String image) {

        this.position = position;
        this.serial = serial;
        this.id = id;
        this.category = category;
        this.command = command;
        this.image = image;
    }

    /**
     * Deserializes from delimiter-separated bytes. Assumes '^' separator — no escape
     * handling, data containing '^' will break parsing.
     */
    public ChannelInfo(byte[] allBytes) {

        // Both this constructor and toBytes use the platform default charset.
        String all = new String(allBytes);

        int l = -1;
        int r = -1;

        // l and r mark the previous and next separator, and each field is the text between them;
        // "1^a^b^c^d^e" gives position "1" and serial "a". With fewer than five '^', indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        r = all.indexOf("^", ++r);
        this.position = all.substring(l + 1, r);

        l = r;
        r = all.indexOf("^", ++r);
        this.serial = all.substring(l + 1, r);

        l = r;
        r = all.indexOf("^", ++r);
        this.id = all.substring(l + 1, r);

        l = r;
        r = all.indexOf("^", ++r);
        this.category = all.substring(l + 1, r);

        l = r;
        r = all.indexOf("^", ++r);
        this.command = all.substring(l + 1, r);

        l = r;
        // image takes everything after the fifth separator, so it may itself contain '^'.
        this.image = all.substring(++l);
    }

    /**
     * Serializes to a '^'-separated byte array.
     */
    public final byte[] toBytes() {

        StringBuffer sb = new StringBuffer();

        // A null field is appended as the text "null".
        sb.append(position);
        sb.append("^");
        sb.append(serial);
        sb.append("^");
        sb.append(id);
        sb.append("^");
        sb.append(category);
        sb.append("^");
        sb.append(command);
        sb.append("^");
        sb.append(image);

        return sb.toString().getBytes();
    }

    public final String toString() {
        return this.category + " -- " + this.command;
    }
}
