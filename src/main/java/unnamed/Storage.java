package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Logger opens a file with openFileToAppend, then calls getSize and openOutput without a path,
 * relying on that selection.
 */
public interface Storage
{
    void openFile(String url, boolean readOnly);

    boolean exists(String url);

    void openFileToAppend(String url);

    InputStream openInput();

    OutputStream openOutput();

    void close();

    String getMimeType(String url);

    void openNewFile(String url);

    long getSize();

    Vector listFiles(String s);

    void delete(String url);

    void createDir(String s);

    void rename(String s, String s1);

    String readFile(String url);
}
