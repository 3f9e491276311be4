package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

/**
 * <code>RmsFileIo</code> keeps each "file" (an rms:// url) in a record store of its own, as one
 * record. RMS names are limited to 32 characters, so longer urls use their MD5 hex as the name.
 * The opening rules follow MemoryFileIo.
 */
public final class RmsFileIo extends FileIo {
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private long size = 0L;
  private String path = null;

  private static String storeName(String url) {
    return url.length() <= 32 ? url : Md5Digest.md5Hex(url);
  }

  /**
   * @return the stored bytes; throws when the store does not exist
   */
  private static byte[] read(String url) throws Exception {
    RecordStore store = RecordStore.openRecordStore(storeName(url), false);
    try {
      byte[] rec = store.getNumRecords() > 0 ? store.getRecord(1) : null;
      return rec == null ? new byte[0] : rec;
    } finally {
      store.closeRecordStore();
    }
  }

  private static void write(String url, byte[] data) throws Exception {
    RecordStore store = RecordStore.openRecordStore(storeName(url), true);
    try {
      if (store.getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
    } finally {
      store.closeRecordStore();
    }
  }

  public final long getSize() {
    return size;
  }

  public final boolean exists(String url) {
    try {
      read(url);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * open an existing store; writes append unless read-only
   */
  public final void openFile(String url, boolean readOnly) {
    try {
      path = url;
      byte[] rec = read(url);
      size = rec.length;
      if (!readOnly) {
        outputStream = new ByteArrayOutputStream();
        outputStream.write(rec);
      }
      inputStream = new ByteArrayInputStream(rec);
    } catch (Exception ex) {
      throw rethrow(ex);
    }
  }

  /**
   * open for appending, creating the store if needed
   */
  public final void openFileToAppend(String url) {
    if (exists(url)) {
      openFile(url, false);
    } else {
      openNewFile(url);
    }
  }

  /**
   * replace the store with an empty one and open it
   */
  public final void openNewFile(String url) {
    try {
      write(url, new byte[0]);
    } catch (Exception ex) {
      throw rethrow(ex);
    }
    openFile(url, false);
  }

  public final String readFile(String url) {
    try {
      return new String(read(url));
    } catch (Exception ex) {
      throw rethrow(ex);
    }
  }

  /**
   * writes back what was written, then closes
   */
  public final void close() {
    try {
      if (outputStream != null) {
        write(path, ((ByteArrayOutputStream) outputStream).toByteArray());
      }
    } catch (Exception ex) {
      throw rethrow(ex);
    } finally {
      outputStream = null;
      inputStream = null;
    }
  }

  public final InputStream openInput() {
    return inputStream;
  }

  public final OutputStream openOutput() {
    return outputStream;
  }

  /**
   * remove the store
   */
  public final void delete(String url) {
    try {
      RecordStore.deleteRecordStore(storeName(url));
    } catch (Exception e) {
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
