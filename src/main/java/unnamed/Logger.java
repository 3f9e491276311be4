/*
 * Writes timestamped log lines to the console, to registered LogEntry listeners and, when a size
 * limit is configured, to a rotating file. init must run first: it registers the logger as
 * "LogIntf.class", creates the listener list, and reads the enabled flag, the file limit in
 * kilobytes and the debug level from "PropertiesIntf". warn and debug write nothing until the
 * master flag is on, markInitialized has been called and the level is high enough. error has none
 * of these checks. The file path keeps at most two files: logs.txt and one older logsback.txt.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Vector;

public class Logger {
   /**
    * Becomes true only when MasterLogEnabled is exactly "true", and is never cleared afterwards.
    */
   private boolean enabled;
   /**
    * Higher values let more through: warn needs at least 5 and debug at least 6.
    */
   private int level;
   private Vector listeners;
   /**
    * Set in init; each file line is prefixed with the time elapsed since then, formatted by Utils.
    */
   private long startTime;
   /**
    * Only markInitialized sets this; until then warn and debug drop every message.
    */
   private boolean initialized;
   /**
    * In bytes; 0, the value before init and when no limit is configured, turns file output off.
    */
   private long maxLogSize = 0L;

   public void warn(Object message) {
      // Output goes to listeners and the file, not the console; with DebugLevel "warn" the level
      // is 4, so warn writes nothing.
      if(this.enabled && this.initialized && this.level >= 5) {
         StringBuffer entry = new StringBuffer();
         entry.append("[").append(System.currentTimeMillis()).append("]").append(message);
         String line = entry.toString();
         this.notifyListeners(line);
         if(this.maxLogSize > 0L) {
            StringBuffer fileLine = new StringBuffer();
            fileLine.append(line);
            fileLine.append("\n");
            this.appendToFile(fileLine.toString());
         }
      }
   }

   public void debug(Object message) {
      // Only DebugLevel "debug", which sets level 6, lets this through; it also prints the line
      // with a "DEBUG:" prefix.
      if(this.enabled && this.initialized && this.level >= 6) {
         StringBuffer entry = new StringBuffer();
         entry.append("[").append(System.currentTimeMillis()).append("]").append(message);
         String line = entry.toString();
         StringBuffer console = new StringBuffer();
         console.append("DEBUG:").append(line);
         System.out.println(console.toString());
         this.notifyListeners(line);
         if(this.maxLogSize > 0L) {
            StringBuffer fileLine = new StringBuffer();
            fileLine.append(line);
            fileLine.append("\n");
            this.appendToFile(fileLine.toString());
         }
      }
   }

   /**
    * Has no enabled, initialized or level check, but init must run first, because notifyListeners
    * iterates the Vector created there.
    */
   public void error(Object message) {
      StringBuffer entry = new StringBuffer();
      entry.append("[").append(System.currentTimeMillis()).append("]").append(message);
      String line = entry.toString();
      StringBuffer console = new StringBuffer();
      console.append("ERROR:").append(line);
      System.out.println(console.toString());
      this.notifyListeners(line);
      if(this.maxLogSize > 0L) {
         StringBuffer fileLine = new StringBuffer();
         fileLine.append(line);
         fileLine.append("\n");
         this.appendToFile(fileLine.toString());
      }
   }

   /**
    * The calls the other classes log through: writeListeners and log at warn's gate, writeToFile as error.
    */
   public void writeListeners(Object message) {
      warn(message);
   }

   public void log(Object message) {
      warn(message);
   }

   public void writeToFile(Object message) {
      error(message);
   }

   public void markInitialized() {
      this.initialized = true;
   }

   public void addListener(LogEntry listener) {
      // A listener that is already present, judged by contains, is not added a second time.
      if(!this.listeners.contains(listener)) {
         this.listeners.addElement(listener);
      }

   }

   public void init(String name) {
      ServiceRegistry registry = ServiceRegistry.getInstance();
      // Registered with no dependencies, and before the listener list exists.
      registry.registerWithDependencies("LogIntf.class", this, null);
      this.listeners = new Vector();
      PropertySource properties = (PropertySource)ServiceRegistry.getInstance().lookup("PropertiesIntf");
      String masterEnabled = properties.getProperty("MasterLogEnabled");
      if(masterEnabled != null && masterEnabled.equals("true")) {
         this.enabled = true;
      }

      String maxLength = properties.getProperty("Max-Logfile-Len-kb");
      if(maxLength != null) {
         // configured in kilobytes
         this.maxLogSize = Long.parseLong(maxLength) << 10;
      }

      this.startTime = System.currentTimeMillis();
      String debugLevel = properties.getProperty("DebugLevel");
      // A missing or unrecognised DebugLevel keeps 5. The mapping is debug 6, warn 4, customer 3,
      // error 2 and fatal 1.
      int newLevel = 5;
      if(debugLevel != null) {
         if(debugLevel.equals("debug")) {
            newLevel = 6;
         } else if(debugLevel.equals("customer")) {
            newLevel = 3;
         } else if(debugLevel.equals("warn")) {
            newLevel = 4;
         } else if(debugLevel.equals("error")) {
            newLevel = 2;
         } else if(debugLevel.equals("fatal")) {
            newLevel = 1;
         }
      }

      this.setLevel(newLevel);
   }

   private void notifyListeners(String line) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         LogEntry listener = (LogEntry)this.listeners.elementAt(i);

         // A listener that throws is skipped, so the listeners after it still receive the line.
         try {
            listener.log(line);
         } catch (Exception e) {
            ;
         }
      }

   }

   public void setLevel(int level) {
      this.level = level;
   }

   private void appendToFile(String line) {
      Utils utils = (Utils)ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
      // Storage is opened again for each line and closed in the finally block, so no handle stays
      // open between writes.
      Storage storage = utils.openStorage();

      try {
         StringBuffer dirBuffer = new StringBuffer();
         dirBuffer.append("file:///");
         dirBuffer.append(utils.getBasePath());
         dirBuffer.append("logs/");
         String dir = dirBuffer.toString();
         // The logs directory is created on every write, before logs.txt is opened for appending.
         storage.createDir(dir);
         StringBuffer logFile = new StringBuffer();
         logFile.append(dir);
         logFile.append("logs.txt");
         storage.openFileToAppend(logFile.toString());
         // Once logs.txt is larger than the limit, the old backup is deleted, logs.txt is renamed
         // to logsback.txt and a fresh logs.txt is opened.
         if(storage.getSize() > this.maxLogSize) {
            storage.close();
            StringBuffer backupFile = new StringBuffer();
            backupFile.append(dir);
            backupFile.append("logsback.txt");
            storage.delete(backupFile.toString());
            StringBuffer currentFile = new StringBuffer();
            currentFile.append(dir);
            currentFile.append("logs.txt");
            storage.rename(currentFile.toString(), "logsback.txt");
            StringBuffer deletedFile = new StringBuffer();
            deletedFile.append(dir);
            deletedFile.append("logs.txt");
            storage.openNewFile(deletedFile.toString());
         }

         OutputStream stream = storage.openOutput();
         StringBuffer output = new StringBuffer();
         output.append(utils.formatTime(System.currentTimeMillis() - this.startTime)).append(" ").append(line).append("\n");
         stream.write(output.toString().getBytes());
         stream.flush();
      } catch (Exception e) {
         ;
      } finally {
         storage.close();
      }

   }
}
