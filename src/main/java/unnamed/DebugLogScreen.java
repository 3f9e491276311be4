/*
 * Builds a plain-text report of device info followed by each buffered log entry and mails it
 * through AppCore.sendEmail. getLogs also returns the text, while sendLogs adds the entry count
 * and returns nothing. Every step is wrapped, so a failure appends an error line or is ignored
 * instead of stopping the report. onCommand returns to the main screen on a Back-labelled command.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DebugLogScreen extends BaseForm implements CommandListener2 {	
	/**
	 * Static and shared by both report methods, which read it in order from index 0.
	 */
	private static Vector logEntries = new Vector();
	static {
		String dirs[] = new String[] {
				System.getProperty("fileconn.dir.photos"),
				System.getProperty("fileconn.dir.videos"),
				System.getProperty("fileconn.dir.music"),
				System.getProperty("fileconn.dir.memorycard"),
				"file:///other/", "file:///c:/other/", "file:///others/",
				"file:///SDCard/", "file:///c:/", "file:///root1/"
		};

		long memory = Runtime.getRuntime().totalMemory();
	}
	
	public DebugLogScreen() {
		
	}

	public static final String getLogs() {
		StringBuffer logs = new StringBuffer();
		AppCore core = AppCore.getInstance();
		try {
			try {
				Hashtable info = AppCore.getDeviceInfo();
				logs.append("Dev-Info:\n"+info.toString()+"\n");
			} catch (Exception e) {
				logs.append("Dev-Info, Excn in getLogs() "+e+"\n");
			}
			
			// With no entries, the Vector's own text is appended instead, so an empty buffer reads
			// "Logs-data: []".
			if (logEntries != null && logEntries.size()>0 ) {
				int size = logEntries.size();
				for (int s=0;s<size;s++) {
					try {						
						logs.append("\n"+(String)logEntries.elementAt(s));
					} catch (Exception e) {
						logs.append("Error while adding logs in getLogs() :"+e);
					}
				}
			} else {
				logs.append("Logs-data: "+logEntries+"\n");
			}
		} catch (Exception e) {
			logs.append("Error while getLogs()  : "+e);
		}
		
		// Send failures are ignored, so the report string is returned whether or not the mail went
		// out.
		try {
			core.sendEmail("logs@exampletv.example",
					"Device log OF_SPLASH from: "+AppCore.getDeviceId(),
					logs.toString());
		} catch (Exception e) {
		}	
		return logs.toString();
	}
	
	// Logging is disabled
	public static final void logLine(String msg) {
	}
	
	public static final void sendLogs() {
		StringBuffer logs = new StringBuffer();
		AppCore core = AppCore.getInstance();
		try {
			try {
				Hashtable info = AppCore.getDeviceInfo();
				logs.append("Dev-Info:\n"+info.toString()+"\n");
			} catch (Exception e) {
				logs.append("Dev-Info, Excn: "+e+"\n");
			}
			
			if (logEntries != null && logEntries.size()>0 ) {
				int size = logEntries.size();
				logs.append("Logs length: "+size+"\n");
				for (int i=0;i<size;i++) {
					try {						
						logs.append("\n"+(String)logEntries.elementAt(i));
					} catch (Exception e) {
						logs.append("Error while adding logs: "+e);
					}
				}
			} else {
				logs.append("Logs-data: "+logEntries+"\n");
			}
		} catch (Exception e) {
			logs.append("Error while logging: "+e);
		}
		
		try {
			core.sendEmail("logs@exampletv.example",
					"Device log from: "+AppCore.getDeviceId(),
					logs.toString());
		} catch (Exception e) {
		}
	}
	
	public final void onCommand(CommandEvent c) {
		Command2 command = c.getCommand();
		// Matches by label ignoring case, so any command labelled Back returns home, not one
		// specific instance.
		if (command.getLabel().equalsIgnoreCase("Back")){
			BaseForm homeScr = AppController.getInstance().getMainScreen();
			homeScr.show();
		}
	}
}
