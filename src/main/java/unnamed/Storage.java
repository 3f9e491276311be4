package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Logger selects a file with mkdir or open, then calls getSize and openOutput without a path,
 * relying on that selection.
 */
public interface Storage
{
    void writeFlag(String s, boolean flag);

    boolean exists2(String s);

    void mkdir(String s);

    InputStream openInput();

    OutputStream openOutput();

    void close3();

    String readText(String s);

    void delete(String s);

    long getSize();

    Vector listFiles(String s);

    void open(String s);

    void createDir(String s);

    void rename(String s, String s1);

    String getPath(String s);
}
