package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The <code>FileIo</code> implements a file system persistent store
 * back end
 *
 *
 */
public class FileIo implements Storage {
  /**
   * the storage input stream
   */
  private InputStream inputStream = null;

  /**
   * the storage outputstream,<code>null</code> if opened read-only
   */
  private OutputStream outputStream = null;

  /**
   * the length of the persistent storage
   */
  private long length = 0L;

  /**
   * the trace interface
   */
  LockRegistry trace = LockRegistry.getInstance();

  /**
   * the services interface
   */
  ServiceRegistry registry = ServiceRegistry.getInstance();

  /**
   * @return the length in bytes of the persistent storage
   */
  public long getSize() {
    return length;
  }

  /**
   * check if the storage exists by trying to read it
   *
   * @param fn String input full path name of the file to check
   * @return <code>true</code> if the file exists  and is readable
   */
  public boolean exists(String fn) {
    FileConnection fc = null;
    boolean retval = false;

    try {
      // Opened read-only, so only read access is needed; any failure, such as a malformed URL or a
      // denied permission, yields false instead of throwing.
      fc = (FileConnection) Connector.open(fn, Connector.READ);

      if (fc.exists()) {
        retval = true;
      }
    } catch (Exception e) {
    } finally {
      if (fc != null) {
        try {
          fc.close();
        } catch (Exception e) {
        }
      }
    }

    return retval;
  }

  /**
   * utility method to create a directory and its parent directories if they don't exist
   *
   * @param dirName the String full path of the directory
   */
  public void createDir(String dirName) {
    FileConnection fc = null;
    Vector dirs = new Vector();
    String newDir = "file://";

    try {
      StringSplitter.splitString(dirName.substring(newDir.length() + 1),
        "/", dirs);

      for (int i = 0; i < dirs.size(); i++) {
        String el = (String) dirs.elementAt(i);

        newDir = newDir + "/" + el;
        // The trailing slash makes the URL name a directory for FileConnection; existing levels,
        // including the root, are left as they are.
        fc = (FileConnection) Connector.open(newDir + "/");

        if (!fc.exists()) {
          fc.mkdir();
        }

        fc.close();
        // Cleared after each close so the finally block closes only a connection left open by an
        // exception.
        fc = null;
      }
    } catch (Exception e) {
      // Passes checked exceptions such as IOException to the caller unchecked.
      throw rethrow(e);
    } finally {
      if (fc != null) {
        try {
          fc.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Delete the file at the given path
   *
   * @param fn the String full path filename
   */
  public void delete(String fn) {
    FileConnection fc = null;

    try {
      fc = (FileConnection) Connector.open(fn);
      fc.delete();

    } catch (Exception ex) {
      throw rethrow(ex);
    } finally {
      if (fc != null) {
        try {
          fc.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * A helper function to rename a file if it exists
   *
   * @param fromName String the original full path name
   * @param toName String the new name
   */
  public void rename(String fromName, String toName) {
    FileConnection fcfrom = null;

    try {
      fcfrom = (FileConnection) Connector.open(fromName);

      // A missing source is silently skipped; toName is passed to FileConnection.rename as given.
      if (fcfrom.exists()) {
        fcfrom.rename(toName);
      }
    } catch (Exception ex) {
      throw rethrow(ex);
    } finally {
      if (fcfrom != null) {
        try {
          fcfrom.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Read the whole content of a file as a String
   *
   * @param fileName String full path name of the target resource
   * @return the file content
   */
  public String readFile(String fileName) {
    byte[] rec = null;
    FileConnection fc = null;
    DataInputStream ins = null;

    try {
      fc = (FileConnection) Connector.open(fileName);

      if (fc.exists()) {
        ins = fc.openDataInputStream();
        // The whole file is read in one buffer sized from fileSize(), so the size must fit in an
        // int.
        rec = new byte[(int) fc.fileSize()];
        ins.readFully(rec);
      }
    } catch (Exception ex) {
      throw rethrow(ex);
    } finally {
      if (ins != null) {
        try {
          ins.close();
        } catch (Exception ex) {
        }
      }

      if (fc != null) {
        try {
          fc.close();
        } catch (Exception ex) {
        }
      }
    }

    return new String(rec);
  }

  /**
   * Open an existing file and its input stream, and its output stream
   * unless it is opened read-only.
   *
   * @param fileName String full path name of the target resource
   * @param readOnly if <code>true</code>, the file is opened for reading only
   * @throws CancelException if the file does not exist
   */
  public void openFile(String fileName, boolean readOnly) {
    FileConnection fc = null;

    try {
      if (readOnly) {
        fc = (FileConnection) Connector.open(fileName,
            Connector.READ);
      } else {
        fc = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
      }

      if (!fc.exists()) {
        throw new CancelException(fileName + " does not exist");
      }

      // Length is taken before any stream opens, so it is the size before this session's writes.
      length = fc.fileSize();

      if (!readOnly) {
        // The output stream starts at offset 0, so writes overwrite from the start of the file.
        outputStream = fc.openOutputStream();
      }

      inputStream = fc.openInputStream();

      // trace operation
      trace.unlock("UtilsIntf.class.getName().openfile");
    } catch (Exception ex) {
      throw rethrow(ex);
    } finally {
      if (fc != null) {
        try {
          // Closing the connection leaves the streams opened from it usable until they are closed
          // themselves, which close() does.
          fc.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Open the target file for appending, creating it and its parent
   * directories if it doesn't exist
   *
   * @param filename String full path name of the target resource
   */
  public void openFileToAppend(String filename) {
    //might need to create it, append if it existed
    trace.unlock("UtilsIntf.class.getName().openfiletoappend");

    FileConnection fc = null;

    try {
      fc = (FileConnection) Connector.open(filename,
          Connector.READ_WRITE);

      if (fc.exists()) {
        length = fc.fileSize();
        // Opening at the current size makes every write append after the existing content.
        outputStream = fc.openOutputStream(length);
      } else {
        createDir(filename.substring(0,
            filename.lastIndexOf('/')));

        fc.create();
        length = 0;
        outputStream = fc.openOutputStream();
      }

      inputStream = fc.openInputStream();
    } catch (Exception te) {
      throw rethrow(te);
    } finally {
      if (fc != null) {
        try {
          fc.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Open the target file as a new empty file, truncating it if it exists,
   * else creating it and its parent directories.
   *
   * @param filename String full path name of the target resource
   */
  public void openNewFile(String filename) {
    //here we must create the file
    trace.unlock("UtilsIntf.class.getName().opennewfile");

    FileConnection fc = null;

    try {
      fc = (FileConnection) Connector.open(filename,
          Connector.READ_WRITE);

      if (fc.exists()) {
        // Empties an existing file so the streams start on zero bytes.
        fc.truncate(0);
      } else {
        createDir(filename.substring(0,
            filename.lastIndexOf('/')));
        fc.create();
      }

      outputStream = fc.openOutputStream();
      inputStream = fc.openInputStream();
    } catch (ConnectionNotFoundException e) {
      System.out.println("fuitl.opennew " + e.toString());
      throw rethrow(e);
    } catch (Exception e) {
      throw rethrow(e);
    } finally {
      if (fc != null) {
        try {
          fc.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Close the open storage and its associated opened resources
   */
  public void close() {
    // Length is reset first; each stream is closed with errors ignored and then nulled, so a
    // second call does nothing.
    length = 0L;

    // close output stream
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (Exception et) {
      }

      outputStream = null;
    }

    // close input stream
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (Exception et) {
      }

      inputStream = null;
    }
  }

  /**
   * @return the current persistent storage opened input stream
   */
  public InputStream openInput() {
    return inputStream;
  }

  /**
   * @return the current persistent storage opened output stream
   */
  public OutputStream openOutput() {
    return outputStream;
  }

  /**
   * Get the root of the first filesystem in the device's root list
   *
   * @return the root of the first filesystem in the device's root list
   * @throws CancelException  if no filesystem were located
   */
  public static String getRootPath() {
    String root = null;

    try {
      Enumeration filesystems = FileSystemRegistry.listRoots();

      // Only the first listed root is used; the order is whatever the platform registry returns.
      if (filesystems.hasMoreElements()) {
        root = (String) filesystems.nextElement();
      }
    } catch (Exception v) {
      throw v;
    }

    if (root == null) {
      throw rethrow(new CancelException("No root exists"));
    }

    return root;
  }

  /**
   * Get the memory card root, taken from the
   * <code>fileconn.dir.memorycard</code> property without its "file:///"
   * prefix, else the first root of the device starting with "e:"
   *
   * @return the memory card root
   * @throws MemoryCardException if no memory card exists
   */
  public static String getMemoryCardPath() {
    String root = null;

    root = System.getProperty("fileconn.dir.memorycard");

    if (root == null) {
      // Can't find properties for the search path, so go find one
      String defaultRoot = "e:";

      try {
        Enumeration e;

        e = FileSystemRegistry.listRoots();

        // Matching is case-insensitive, so "E:/" matches the "e:" prefix.
        while (e.hasMoreElements()) {
          // Get a name
          root = (String) e.nextElement();

          // Check if it is maybe a memory card
          if (root.toLowerCase().startsWith(defaultRoot)) {
            break;
          }

          // Reset so that running out of roots leaves root null and raises MemoryCardException
          // below.
          root = null;
        }
      } catch (SecurityException ex) {
        // Security failures pass through unchanged; every other failure becomes a
        // MemoryCardException.
        throw ex;
      } catch (Exception ex) {
        throw rethrow(new MemoryCardException(ex.getMessage()));
      }

      if (root == null) {
        throw rethrow(new MemoryCardException("Memory card does not exist"));
      }

      return root;
    } else {
      // remove base path
      return root.substring("file:///".length());
    }
  }

  /**
   * List the entries of a directory
   *
   * @param str String the directory path
   * @return Vector the full paths of the entries, empty on failure
   */
  public Vector listFiles(String str) {
    Vector vec = new Vector();
    FileConnection fc = null;

    try {
      fc = (FileConnection) Connector.open(str);

      // Hidden entries are excluded; directory names come back ending in '/'.
      Enumeration filenames = fc.list("*", false);

      while (filenames.hasMoreElements()) {
        String fil = (String) filenames.nextElement();
        // Entries are joined directly onto str, so str must end with '/' to give valid paths.
        vec.addElement(str + fil);
      }
    } catch (Exception ex) {
    } finally {
      if (fc != null) {
        try {
          fc.close();
        } catch (Exception e) {
        }
      }
    }

    return vec;
  }

  /**
   * Get the MIME type of a media file from its extension
   *
   * @param url String the file name
   * @return String the MIME type, or <code>null</code> if unknown
   */
  public final String getMimeType(String url) {
    String type = null;

    if (url != null) {
      // Suffixes are matched case-sensitively, so "clip.MP3" gives null.
      if (url.endsWith(".3gp")) {
        type = "video/3gpp";
      } else if (url.endsWith(".egp")) {
        type = "video/3gpp";
      } else if (url.endsWith(".mpg")) {
        type = "video/mpeg";
      } else if (url.endsWith(".mpeg")) {
        type = "video/mpeg";
      } else if (url.endsWith(".mp4")) {
        type = "video/mp4";
      } else if (url.endsWith(".mp3")) {
        type = "audio/mp3";
      } else if (url.endsWith(".m4a")) {
        type = "audio/m4a";
      } else if (url.endsWith(".amr")) {
        type = "audio/amr";
      } else if (url.endsWith(".awb")) {
        type = "audio/amr-wb";
      }
    }

    return type;

  }

  /**
   * rethrows the given exception without declaring it
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so checked exceptions escape
    // undeclared; callers write "throw rethrow(...)" so the compiler sees the branch end.
    throw (T) thrown;
  }

}
