package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * <code>MemoryFileIo</code> implements a memory RAM backed persistent store
 * back end
 *
 *
 */
public final class MemoryFileIo extends FileIo {

  /**
   * the input stream
   */
  private InputStream inputStream = null;

  /**
   * the outputstream, <code>null</code> if opened read-only
   */
  private OutputStream outputStream = null;

  /**
   * the size of the storage
   */
  private long size = 0L;

  /**
   * the path being worked with
   */
  private String path = null;

  /**
   * a memory store hashtable to fake the file system
   */
  private static Hashtable memoryStore = new Hashtable();

  /**
   * @return the length in bytes of the persistent storage
   */
  public final long getSize() {
    return size;
  }

  /**
   * stub that should open the file, but for memory stub, reads a byte[] from the hashtable
   * @param key String the path of the object to fetch
   * @param readOnly boolean if <code>true</code>, no output stream is opened
   */
  public final void openFile(String key, boolean readOnly) {
    this.path = key;

    byte[] rec = null;

    try {
      synchronized (memoryStore) {
        rec = (byte[]) memoryStore.get(key);
      }

      if (rec == null) {
        throw new Exception(key + " does not exist");
      }

      size = rec.length;

      if (!readOnly) {
        // The output buffer is seeded with the stored bytes, so writes append; for example, 10
        // stored bytes plus 5 written gives 15 on close().
        outputStream = new ByteArrayOutputStream();
        outputStream.write(rec);
      }

      // The input stream reads the snapshot taken here and does not see later writes.
      inputStream = new ByteArrayInputStream(rec);

      // trace operation
      trace.unlock("UtilsIntf.class.getName().openfile");
    } catch (Exception ex) {
      throw rethrow(ex);
    }
  }

  /**
   * stub that should open the file reads a byte[] from the hashtable
   * if the file exists, else opens a new file
   * @param filename String the path of the object to fetch
   */
  public final void openFileToAppend(String filename) {
    //might need to create it, append if it existed
    trace.unlock("UtilsIntf.class.getName().openfiletoappend");

    if (memoryStore.containsKey(filename)) {
      this.openFile(filename, false);
    } else {
      // An absent path gets a fresh empty entry, which is then opened for writing.
      this.openNewFile(filename);
    }
  }

  /**
   * stub that replaces the storage with an empty one and opens it
   * @param filename String the path of the object to fetch
   */
  public final void openNewFile(String filename) {
    //here we must create the file
    trace.unlock("UtilsIntf.class.getName().opennewfile");

    byte[] rec = new byte[0];

    try {
      synchronized (memoryStore) {
        memoryStore.put(filename, rec);
      }

      this.openFile(filename, false);
    } catch (Exception e) {
      System.out.println("FileIO.openNewFile: " + e.toString());
      throw e;
    }
  }

  /**
   * stub that returns a String reprsentation of the stored byte[] keyed by the
   * argument path
   * @param filename String the path of the object to fetch
   * @return String the string representation
   */
  public final String readFile(String filename) {
    byte[] rec = null;

    try {
      synchronized (memoryStore) {
        rec = (byte[]) memoryStore.get(filename);
      }
    } catch (Exception ex) {
      throw ex;
    }

    return new String(rec);
  }

  /**
   * Close the open storage and its associated opened resources,
   * for memory store emulates the flush and close operations
   */
  public final void close() {
    Logger logger = (Logger) registry.lookup("LogIntf.class");

    logger.debug("memio.close: called");

    byte[] b = null;

    // close output stream
    synchronized (memoryStore) {
      // Only writable opens store back, under the path of the last open; read-only opens leave the
      // store unchanged.
      if (outputStream != null) {
        try {
          b = ((ByteArrayOutputStream) outputStream).toByteArray();
          memoryStore.put(path, b);
          outputStream.close();
        } catch (Exception exb) {
          logger.writeToFile("memio.close: medir write failed: " +
            exb.toString());
        }

        outputStream = null;
      }
    }

    // close input stream
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (Exception et) {
      }

      inputStream = null;
    }

    System.gc();
  }

  /**
   * @return the current persistent storage opened input stream
   */
  public final InputStream openInput() {
    return inputStream;
  }

  /**
   * @return the current persistent storage opened output stream
   */
  public final OutputStream openOutput() {
    return outputStream;
  }

  /**
   * Remove the stored entry of the given path from the memory store
   *
   * @param fn the String full path filename
   */
  public final void delete(String fn) {
    synchronized (memoryStore) {
      // Removing an absent path has no effect.
      memoryStore.remove(fn);
    }
  }

  /**
   * rethrows the given exception without declaring it
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
