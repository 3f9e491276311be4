package unnamed;

/**
 * Serializable channel metadata.
 */
public final class ChannelInfo {

    private String mfield;
    private String serial;
    private String id;
    public String category;
    private String location;
    private String description;

    public ChannelInfo(String mfield, String serial, String id,
                       String category, String location, String description) {

        this.mfield = mfield;
        this.serial = serial;
        this.id = id;
        this.category = category;
        this.location = location;
        this.description = description;
    }

    /**
     * Deserializes from delimiter-separated bytes. Assumes '^' separator — no escape
     * handling, data containing '^' will break parsing.
     */
    public ChannelInfo(byte[] allBytes) {

        // Decoding uses the platform default charset, the same one toBytes encodes with.
        String all = new String(allBytes);

        int l = -1;
        int r = -1;

        // Each field ends at the next '^'. With fewer than five separators, indexOf returns -1 and
        // substring throws.
        r = all.indexOf("^", ++r);
        this.mfield = all.substring(l + 1, r);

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
        this.location = all.substring(l + 1, r);

        l = r;
        // The last field takes the rest of the text, including any further '^'.
        this.description = all.substring(++l);
        return;
    }

    /**
     * Serializes to a '^'-separated byte array.
     */
    public final byte[] toBytes() {

        StringBuffer sb = new StringBuffer();

        // A null field is appended as the text "null" and reads back as that string.
        sb.append(mfield);
        sb.append("^");
        sb.append(serial);
        sb.append("^");
        sb.append(id);
        sb.append("^");
        sb.append(category);
        sb.append("^");
        sb.append(location);
        sb.append("^");
        sb.append(description);

        return sb.toString().getBytes();
    }

    public final String toString() {
        String s = this.category + " -- " + this.location;
        return s;
    }
}
