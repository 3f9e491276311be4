/*
 * Checks network reachability by opening an HTTP connection to a fixed server URL and reporting
 * progress on the status screen. run maps the outcome to errorCode and retries
 * connection-not-found failures with growing delays. On any other failure it builds an error form
 * whose wording depends on whether access was denied. The form sends its commands back to
 * onCommand, which opens a help page, hands exit to the controller, refreshes the status screen or
 * shows logs.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConnectionChecker implements CommandListener2, Runnable {

	private AppController app;
	private String serverUrl = "http://m.clipstar.example";
	private int retryCount = 0;
	// 0 = ok, 1 = I/O or bad URL, 2 = connection not found, 3 = access denied, 4 = other
	private byte errorCode;

	public ConnectionChecker(AppController app) {
		this.app = app;
	}

	public final void run() {
		retryCount++;
		HttpConnection c = null;
		this.app.getStatusScreen().setStatus("Connecting..");
		try {
			c = (HttpConnection) Connector.open(serverUrl);
			// Both 200 and a 302 redirect count as reachable; any other status code becomes
			// errorCode 4.
			if (c.getResponseCode() == 302 || c.getResponseCode() == 200) {
				errorCode = 0;
			} else {
				errorCode = 4;
			}

		} catch (IllegalArgumentException e) {
			errorCode = 1;
		} catch (ConnectionNotFoundException e) {
			errorCode = 2;
		} catch (IOException e) {
			errorCode = 1;
		} catch (SecurityException e) {
			errorCode = 3;
		} catch (Exception e) {
			errorCode = 4;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
			}
			// Only connection-not-found is retried, and only while retryCount is at most 5. The
			// first run has count 1, so at most six attempts are made before the failure screen
			// appears.
			if (errorCode == 2 && retryCount <= 5) {
				retry();
			} else if (errorCode != 0) {
				this.app.getStatusScreen().setStatus("Connection..FAILED!");
				showNetworkError();
			} else {
				this.app.getStatusScreen().setStatus("Connection..OK!");
				this.app.getStatusScreen().onProgress();
			}
		}

	}

	private void retry() {
		this.app.getStatusScreen().setStatus("Connection failed! " + "\n"
				+ "Retrying #" + this.retryCount);
		try {
			// The delay grows with each attempt: a retryCount of 1 waits 2000 ms and a count of 5
			// waits 10000 ms.
			Thread.sleep(1000 * (retryCount << 1));
		} catch (Exception e) {
		}
		try {
			// The new attempt runs on the current thread, nested inside this run's finally block.
			new Thread(this).run();
		} catch (Exception e) {
		}
	}

	private Command2 logsCommand = new Command2("Logs");
	private Command2 exitCommand = new Command2("Exit");

	private Command2 retryCommand = new Command2("Retry");
	private Command2 helpCommand = new Command2("Help");

	private BaseForm errorForm = new BaseForm("Network Error");

	private final void showNetworkError() {
		// The same form is reused across failures, so its earlier content is cleared first.
		this.errorForm.clear();

		this.errorForm.setLayout(new FlowLayout(2));
		boolean showHelp = false;
		// Access denied (code 3) gets a message asking the user to allow internet access. Every
		// other failure gets advice on network settings plus a Help command.
		if (errorCode == 3) {

			String applicationName = "Clipstar";
			Area d = new Area(
					applicationName
							+ " requires access the internet to stream videos.\n\nPlease exit and restart the application. Select \"allow\" when prompted on internet access, or modify the application access settings to always allow "
							+ applicationName
							+ " to connect to the internet.\n\n");
			d.setFocusable(false);
			d.getStyle().setFont(AppFonts.plainFont);
			this.errorForm.append(d);
		} else { // IOException etc
			Area d = new Area(
					"Please verify that the 'Internet Settings' or 'Access Point Settings' on your phone are set correctly to access the network.\n\n");
			d.setFocusable(false);
			d.getStyle().setFont(AppFonts.plainFont);
			this.errorForm.append(d);

			showHelp = true;
		}

		this.errorForm.addCommand(new Command2(""));
		this.errorForm.addCommand(this.exitCommand);
		if (showHelp) {
			this.errorForm.addCommand(helpCommand);
		}
		this.errorForm.setCommandListener(this);
		this.errorForm.setScrollable(false);
		this.errorForm.show();
	}

	public final void onCommand(CommandEvent ce) {

		// Commands are matched by identity against the fields, so only these exact instances
		// trigger an action.
		if (ce.getCommand() == helpCommand) {
			AppController.getInstance().startThread(
					"http://clipstar.example/wap/tips.xhtml");

		} else if (ce.getCommand() == exitCommand) {
			this.app.onCommand((short) 1);

		} else if (ce.getCommand() == retryCommand) {
			this.app.getStatusScreen().onRefresh();
		} else if (ce.getCommand() == logsCommand) {
			SplashScreen.showLogs();
		}
	}
}
