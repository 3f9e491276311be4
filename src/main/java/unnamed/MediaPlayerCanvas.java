/*
 * Full-screen canvas that draws a playback control bar (four buttons, seek bar, volume, help,
 * title and time) over video and turns key presses and taps into playback actions. The constructor
 * loads images and computes the layout; attachDisplay sets the display and logger and must run
 * before showNotify or any logging path. An event queue from the utils service is registered with
 * this canvas; onResult counts down idle ticks and hides the controls once playback has started.
 * Pause and resume reach registered ScreenObservers through notifyListeners, while seeks are held
 * in mediaTime and applied through the playlist service on resume. The volatile fields are read
 * and written from more than one thread.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This screen manages the user's interaction with media playback. This screen
 * has a basic set of controls:
 * 
 * -skip back/forward -pause/resume -stop -volume up/down -help.
 * 
 */

public final class MediaPlayerCanvas extends Canvas implements ResultCallback, Screen, Tagged, Runnable, CommandListener {

	/**
	 * True while playback is held by this screen. drawControls then shows the play image, and
	 * drawCurrentMedia stops refreshing mediaTime and mediaLength so that skip offsets are not
	 * overwritten by the player.
	 */
	volatile boolean paused;

	/**
	 * Set when playback was paused with the pause or stop button, cleared when
	 * it is resumed or paused for seeking.
	 */
	volatile boolean resumePending = false;

	/**
	 * The total duration of the current media.
	 */
	private volatile int mediaLength = 0;

	/**
	 * The current video playback location.
	 */
	volatile int mediaTime = 0;

	/**
	 * Indicates whether a seek operation is pending when playback is resumed.
	 */
	volatile boolean seekChanged = false;

	/**
	 * The current cliplist item.
	 */
	volatile CopyableTable clipInfo;

	/**
	 * Normal images are drawn for every button on each paint, and drawControls then draws the
	 * matching selected image over the highlighted one.
	 */
	private Image playNormalImage;

	private Image pauseNormalImage;

	private Image skipForwardNormalImage;

	private Image skipBackNormalImage;

	private Image stopNormalImage;

	private Image pausePressedImage;

	private Image pauseSelectedImage;

	private Image playSelectedImage;

	private Image skipBackSelectedImage;

	private Image skipForwardSelectedImage;

	private Image stopSelectedImage;

	private Image separatorImage;

	private Image volFullImage;

	private Image volZeroImage;

	private Image bufferingBarImage;

	private Image volPlusImage;

	private Image volMinusImage;

	private Image helpImage;

	/**
	 * Set by openHelp just before it starts a StopThread. It is static, so the flag is shared by
	 * every instance.
	 */
	public static boolean helpShown = false;

	private int selectedButton; // 1=back, 2=pause/play, 3=stop, 4=forward

	/**
	 * Upper bound for wrapping selectedButton in keyPressed.
	 */
	private int buttonCount;

	/**
	 * Local counter that volumeUp and volumeDown keep between -1 and 10. The volume bar is drawn
	 * from player.getVolume(), not from this field.
	 */
	private int volumeLevel;

	/**
	 * Left edge of the four-button row, centred on the screen as width/2 - 2*buttonWidth. For
	 * example, width 240 and button width 40 give 40, so the row spans 40 to 200.
	 */
	private int controlsX;

	private int controlsY;

	private int volumeY;

	private int bottomBarHeight;

	private int buttonWidth;

	/**
	 * Width of the whole volume control: plus/minus image, bar image and the gap between them.
	 */
	private int volumeControlWidth;

	private int volumeGap;

	private String mediaTitle = "";

	private int padding = 2;

	private int buttonHeight;

	private int separatorHeight;

	private int separatorWidth;

	private Font titleFont;

	private Font smallFont;

	private int lineHeight;

	private static Font timeFont;

	/**
	 * Height reserved at the bottom while controls are visible; getVideoHeight subtracts it.
	 */
	private int infoBarHeight;

	/**
	 * Lets paint blank the video area exactly once after the loading overlay goes away. The
	 * loading branch sets it false, and the next non-loading paint clears and sets it true.
	 */
	private boolean needsClear;

	private ServiceRegistry services;

	/**
	 * Remaining onResult ticks before the controls hide automatically; resetIdleCounter sets it
	 * back to 6.
	 */
	private int idleTicks;

	private Vector listeners;

	/**
	 * Set when playback is paused by a button, and cleared by markStarted, by resume, or by
	 * clearScrubbing.
	 */
	private volatile boolean scrubbing;

	private Logger log;

	private Display display;

	/**
	 * While true, paint shows the control bar plus the centred title and download progress.
	 */
	private boolean loadingVisible;

	/**
	 * Event queue this canvas registers with in the constructor. setRange(500, 1000) starts it,
	 * and cancel stops it when nothing needs periodic repainting.
	 */
	private EventQueue backlightTimer;

	/**
	 * False from makeCurrent until markStarted. The skip buttons and the automatic hide only act
	 * once it is true.
	 */
	private boolean started;

	/**
	 * Set by showMenu and setStopping, cleared by hideMenu.
	 */
	private boolean busy;

	/**
	 * When true, the next paint first fills the whole canvas black; it is set whenever the
	 * controls are shown or hidden.
	 */
	private boolean needsFullRepaint;

	/**
	 * True when the controls are hidden and the video may use the full canvas height.
	 */
	private boolean idle;

	private volatile HideControlsTask frameTimer;

	private volatile PlayAfterSeekTask tickTask;

	private volatile Timer updateTimer;

	private volatile Timer hideTimer;

	/**
	 * Playlist service fetched by addObserver. drawCurrentMedia, removeCurrentClip and a seek on
	 * resume use it, so an observer must be added before those paths run.
	 */
	private volatile Playlist streamApp = null;

	/**
	 * Player service looked up in the constructor and looked up again wherever it is found null.
	 */
	private PlayerControl player;

	static {
		// Monospace small font used for the loading overlay and the bitrate label.
		timeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Loads the control images and computes the layout of the control bar.
	 */
	public MediaPlayerCanvas() {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// Small-font line height, used to place the control row and the bitrate label.
		lineHeight = smallFont.getHeight();

		needsClear = true;
		services = ServiceRegistry.getInstance();
		idleTicks = 6;
		scrubbing = false;
		loadingVisible = false;
		started = false;
		busy = false;
		needsFullRepaint = true;
		idle = true;
		frameTimer = null;
		tickTask = null;
		updateTimer = null;
		hideTimer = null;
		streamApp = null;
		/* Registration */
		new RepaintTask(this);
		player = (PlayerControl) services.lookup("MinezoPlayerIntf");
		// Full-screen mode is set before any getWidth/getHeight call below, because in MIDP the
		// canvas size can change when the soft-key area is removed.
		setFullScreenMode(true);
		setCommandListener(this);
		listeners = new Vector();
		if (getWidth() < 240) {
			getHeight();
		}
		// The canvas registers itself with the utils event queue, which drives the idle countdown
		// and loading repaints.
		Utils utils = (Utils) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
		backlightTimer = utils.getEventQueue();
		backlightTimer.registerListener(this);
		// Volume starts mid-range, and the selection starts on the pause/play button.
		volumeLevel = 5;
		selectedButton = 2;
		buttonCount = 4;
		paused = false;
		try {
			pauseNormalImage = Image.createImage("/_ply/pause_normal.png");
			playNormalImage = Image.createImage("/_ply/play_normal.png");
			stopNormalImage = Image.createImage("/_ply/stop_normal.png");
			skipForwardNormalImage = Image.createImage("/_ply/skip_forward_normal.png");
			skipBackNormalImage = Image.createImage("/_ply/skip_back_normal.png");
			pausePressedImage = Image.createImage("/_ply/pause_pressed.png");
			Image.createImage("/_ply/play_selected_pressed.png");
			Image.createImage("/_ply/skip_back_pressed.png");
			Image.createImage("/_ply/skip_forward_pressed.png");
			Image.createImage("/_ply/stop_pressed.png");
			pauseSelectedImage = Image.createImage("/_ply/pause_selected.png");
			playSelectedImage = Image.createImage("/_ply/play_selected.png");
			skipBackSelectedImage = Image.createImage("/_ply/skip_back_selected.png");
			skipForwardSelectedImage = Image.createImage("/_ply/skip_forward_selected.png");
			stopSelectedImage = Image.createImage("/_ply/stop_selected.png");
			bufferingBarImage = Image.createImage("/_ply/Horizontal_bar_buffering.png");
			separatorImage = Image.createImage("/_ply/separator.png");
			volFullImage = Image.createImage("/_ply/volFull.png");
			volZeroImage = Image.createImage("/_ply/volZero.png");
			volPlusImage = Image.createImage("/_ply/volPls.png");
			volMinusImage = Image.createImage("/_ply/volMns.png");
			helpImage = Image.createImage("/_ply/helpBtn.png");
		}
		catch (IOException io) {

		}
		// The button row is laid out from the pressed-pause image; every button is placed at a
		// multiple of this width.
		buttonHeight = pausePressedImage.getHeight();
		separatorHeight = separatorImage.getHeight();
		separatorWidth = separatorImage.getWidth();
		buttonWidth = pausePressedImage.getWidth();
		// Sum of two paddings, separator, volume image and two text lines. For example, padding 2,
		// separator 2, volume image 30 and two 14 px fonts give 64.
		bottomBarHeight = 2 * padding + separatorHeight + volZeroImage.getHeight() + smallFont.getHeight() + titleFont.getHeight();
		// Top of the volume control. With the sample numbers and a height of 320, this is 320 - 64
		// + 4 + 14 + 2 = 276.
		volumeY = getHeight() - bottomBarHeight + 2 * padding + smallFont.getHeight() + separatorHeight;
		controlsX = getWidth() / 2 - 2 * buttonWidth;
		// Top of the button row, one padding lower than the volume control: 278 with the same
		// numbers.
		controlsY = getHeight() - bottomBarHeight + 3 * padding + lineHeight + separatorHeight;
		// Screens narrower than 240 px get a tighter gap inside the volume control.
		if (getWidth() < 240) {
			volumeGap = 3;
		} else {
			volumeGap = 5;
		}

		volumeControlWidth = volPlusImage.getWidth() + volZeroImage.getWidth() + volumeGap;

		infoBarHeight = bottomBarHeight;
	}

	/**
	 * Attaches the display and registers this screen with the service
	 * registry.
	 * 
	 * @param display The main display
	 */

	public final void attachDisplay(Display display) {
		// Must be called before showNotify or any path that logs, because log is only assigned
		// here.
		this.display = display;
		services.register("MinezoPlayerScreenIntf", this);
		services.registerWithDependencies(Tagged.classTag, this, null);
		log = (Logger) services.lookup("LogIntf.class");
	}

	public final Canvas getCanvas() {
		return this;
	}

	/**
	 * The full canvas height when controls are hidden, otherwise less the info bar.
	 */
	public final int getVideoHeight() {
		// Height the video may use: the full canvas when idle, otherwise the canvas less the info
		// bar.
		if (idle) {
			return getHeight();
		} else {
			return getHeight() - infoBarHeight;
		}
	}

	public final int getVideoWidth() {
		return getWidth();
	}

	public final void makeCurrent() {
		// Clearing started means skips and the automatic hide wait for markStarted on the newly
		// shown clip.
		started = false;
		display.setCurrent(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */

	public final void showNotify() {
		log.writeListeners("ps.shownotify: repaint called");
		repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#hideNotify()
	 */

	public final void hideNotify() {

	}

	/**
	 * Draws the text horizontally centred at x from y and returns the y just below the last line.
	 * Each line advances by the font height plus 1.
	 */
	private int drawWrappedString(Graphics g, String string, int x, int y, int width, Font font) {
		int strWidth = font.stringWidth(string);
		int len = string.length();
		if (strWidth < width) {
			g.drawString(string, x, y, Graphics.TOP | Graphics.HCENTER);
			y += font.getHeight() + 1;
			return y;
		}

		// Estimates characters per line from the average character width. For example, width 200,
		// 50 characters and a text width of 400 give 200*50/400 - 1 = 24.
		int wrapAt = (width * len) / strWidth - 1;

		// Break the text at spaces into lines of about wrapAt characters
		String anArrayOfStrings[];
		if (string == null) {
			anArrayOfStrings = new String[0];
		} else if (wrapAt <= 0) {
			// A string too wide for even one character per line is drawn unwrapped.
			anArrayOfStrings = new String[] { string };
		} else if (string.length() <= wrapAt) {
			anArrayOfStrings = new String[] { string };
		} else {
			char[] chars = string.toCharArray();
			Vector lines = new Vector();
			StringBuffer line = new StringBuffer();
			StringBuffer word = new StringBuffer();
			// Each word keeps its trailing space. Before a word is added, the current line, unless
			// empty, is flushed if the word would push it past wrapAt. A single word longer than
			// wrapAt is never split.
			for (int i = 0; i < chars.length; i++) {
				word.append(chars[i]);
				if (chars[i] == ' ') {
					if (line.length() > 0 && line.length() + word.length() > wrapAt) {
						lines.addElement(line.toString());
						line.delete(0, line.length());
					}
					line.append((Object) word);
					word.delete(0, word.length());
				}
			}
			if (word.length() > 0) {
				if (line.length() > 0 && line.length() + word.length() > wrapAt) {
					lines.addElement(line.toString());
					line.delete(0, line.length());
				}
				line.append((Object) word);
			}
			if (line.length() > 0) {
				lines.addElement(line.toString());
			}
			anArrayOfStrings = new String[lines.size()];
			int index = 0;
			Enumeration elements = lines.elements();
			while (elements.hasMoreElements()) {
				anArrayOfStrings[index] = (String) elements.nextElement();
				index++;
			}
		}
		for (int i = 0; i < anArrayOfStrings.length; i++) {
			g.drawString(anArrayOfStrings[i], x, y, Graphics.TOP | Graphics.HCENTER);
			y += font.getHeight() + 1;
		}
		return y;
	}

	/**
	 * Paints the info bar: black background, separator, buttons, seek bar, volume, help and title,
	 * then the selected overlay last so that it covers the normal image of the highlighted button.
	 */
	private void drawControls(Graphics g) {
		int screenH = getHeight();
		int screenW = getWidth();

		// paint info bar background area
		g.setColor(0x000000);
		g.fillRect(0, screenH - infoBarHeight, screenW, infoBarHeight);

		int barContentHeight = infoBarHeight;

		// Looked up on every paint and used only to read the current clip title.
		PlayerControl page = (PlayerControl) services.lookup("MinezoPlayerIntf");
		// info bar separator
		g.drawImage(
				separatorImage,
				getWidth() / 2 - separatorWidth / 2,
				getHeight() - bottomBarHeight + 2 * padding + smallFont.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		// Draw the buttons
		// back
		g.drawImage(skipBackNormalImage, controlsX, controlsY, Graphics.TOP | Graphics.LEFT);

		// pause
		if (paused) {
			g.drawImage(playNormalImage, controlsX + buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(pauseNormalImage, controlsX + buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);
		}
		// stop
		g.drawImage(stopNormalImage, controlsX + 2 * buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);

		// forward
		g.drawImage(skipForwardNormalImage, controlsX + 3 * buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);

		// Empty seek bar centred below the buttons; drawCurrentMedia draws the position knob on
		// it.
		g.drawImage(
				bufferingBarImage,
				getWidth() / 2 - bufferingBarImage.getWidth() / 2,
				controlsY + buttonHeight + 2 * padding,
				Graphics.TOP | Graphics.LEFT);
		// Plus image sits at the top and minus at the bottom of the volume column; the empty bar
		// is anchored bottom-right at the same point as the filled bar below.
		g.drawImage(volPlusImage, controlsX / 2 - volumeControlWidth / 2, volumeY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(volMinusImage, controlsX / 2 - volumeControlWidth / 2, volumeY + volFullImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(volZeroImage, controlsX / 2 + volumeControlWidth / 2, volumeY + volZeroImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		// Draw the lower part of the full volume bar, cropped to the current
		// volume
		try {
			int barX = controlsX / 2 + volumeControlWidth / 2;
			int barY = volumeY + volZeroImage.getHeight();
			int barWidth = volZeroImage.getWidth();
			// Maps volume 0..100 to a pixel height. For example, a 30 px bar at volume 50 gives
			// 15, so the bottom 15 rows of the full image are cropped and drawn upward from the
			// bar's bottom. A height of 0 makes Image.createImage throw IllegalArgumentException,
			// which the catch logs.
			int fillHeight = volZeroImage.getHeight() * player.getVolume() / 100;
			g.drawImage(Image.createImage(volFullImage, 0, volZeroImage.getHeight() - fillHeight, barWidth, fillHeight, 0), barX, barY,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
		catch (Exception e) {
			log.writeListeners("Error trying to draw volume control bar: " + e.getMessage());
		}

		// help button
		g.setColor(0x123456);
		g.drawImage(helpImage, getWidth() / 2 - helpImage.getWidth() / 2, getHeight() - helpImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		g.setColor(0x00FFFFFF);
		g.setFont(titleFont);
		// Stays empty if the player has no current item or it has no clip entry.
		String title = "";
		try {
			CopyableTable info = page.getCurrentItem();
			ParamTable clip = (ParamTable) info.get("clip");
			if (clip != null) {
				title = (String) clip.get("title");
			}
		}
		catch (Exception le) {

		}
		// A title at least as wide as the screen is left-aligned at x 0 and runs past the right
		// edge; a shorter one is centred.
		if (titleFont.stringWidth(title) >= screenW) {
			g.drawString(title, 0, getHeight() - bottomBarHeight + padding, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(title, getWidth() / 2 - titleFont.stringWidth(title) / 2, getHeight() - bottomBarHeight + padding, Graphics.TOP
					| Graphics.LEFT);
		}

		switch (selectedButton) {
		case 1: // Skip back
			g.drawImage(skipBackSelectedImage, controlsX, controlsY, Graphics.TOP | Graphics.LEFT);
			break;
		case 2: // Pause/Resume
			if (paused) {
				g.drawImage(playSelectedImage, controlsX + buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(pauseSelectedImage, controlsX + buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 3: // Stop
			g.drawImage(stopSelectedImage, controlsX + 2 * buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);
			break;
		case 4: // Forward
			g.drawImage(skipForwardSelectedImage, controlsX + 3 * buttonWidth, controlsY, Graphics.TOP | Graphics.LEFT);
			break;
		}

	}

	/**
	 * Paints the control bar and, while a clip is loading, its title and
	 * loading progress.
	 */
	public final void paint(Graphics g) {
		// Black full-canvas fill happens once after each show or hide of the controls.
		if (needsFullRepaint) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			needsFullRepaint = false;
		}

		// paint control bar
		if (!idle) {
			drawControls(g);
		} else if (loadingVisible) {
			drawControls(g);
		}

		if (!idle) {
			drawCurrentMedia(g);
		}
		// Loading overlay: forces the controls visible, takes the player out of full screen,
		// clears the area above the bar and draws the title and percentage there.
		if (loadingVisible) {
			idle = false;
			// idle was just set false, so this turns off the full repaint.
			needsFullRepaint = idle;
			if (player == null) {
				player = (PlayerControl) this.services.lookup("MinezoPlayerIntf");
			}
			player.setFullScreen(idle);
			player.reset();
			if (!started) {
				loadingVisible = true;
			}
			// Clear all but the action bar, we need that to update
			// playback time
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight() - infoBarHeight);
			String completion = "";

			Playlist streams = (Playlist) services.lookup("StreamAppIntf");
			int progress = streams.getDownloadProgress();
			// A negative progress value leaves the percentage blank.
			if (progress >= 0) {
				completion = progress + "%";
			}
			// Get the title of the current video
			String title;
			// Any failure reading the playlist's current transaction, clip or title shows the
			// placeholder text instead.
			try {
				CopyableTable item = (CopyableTable) streams.getCurrentTransaction();
				ParamTable p = (ParamTable) item.get("clip");
				title = (String) p.get("title");
			}
			catch (Exception le) {
				title = ("Preparing Video");

			}
			int linekaDiff = 20;
			// For example, height 320 and a 12 px font give 160 - 20 + 12 + 2 = 154, one line plus
			// 2 px below an unwrapped title.
			int startY = getHeight() / 2 - linekaDiff + timeFont.getHeight() + 2;
			int currentY = startY;
			// paint line 1
			if (title != null) {
				g.setFont(timeFont);
				g.setColor(0x00FFFFFF);
				// Wide titles wrap from 30 px above centre, and currentY moves below their last
				// line; short ones are drawn at 20 px above centre and leave currentY at startY.
				if (timeFont.stringWidth(title) >= getWidth()) {
					currentY = drawWrappedString(g, title, getWidth() / 2, getHeight() / 2 - 30, getWidth(), timeFont);
				} else {
					g.drawString(title, getWidth() / 2, getHeight() / 2 - linekaDiff, Graphics.TOP | Graphics.HCENTER);
				}
			}

			// paint line 2
			// line 2 drawn just below line 1
			if (completion != null) {
				g.setFont(timeFont);
				g.setColor(0x00FFFFFF);
				if (title == null) {
					g.drawString(completion, getWidth() / 2, getHeight() / 2 - linekaDiff, Graphics.TOP | Graphics.HCENTER);
					currentY += getHeight() / 2 - timeFont.getHeight() - 10;
				} else {
					timeFont.getSize();
					g.drawString(completion, getWidth() / 2, currentY, Graphics.TOP | Graphics.HCENTER);
					currentY += timeFont.getHeight();
				}
			}

			System.gc();
			// Keeps the event queue running during loading so the overlay keeps getting repainted.
			if (!backlightTimer.isRunning() && loadingVisible) {
				backlightTimer.setRange(500, 1000);
			}
			needsClear = false;
		} else if (!needsClear) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight() - infoBarHeight);
			needsClear = true;
		}

	}

	/**
	 * Starts a new StopThread on each call; both the stop button and openHelp use it, and
	 * helpShown tells the two apart.
	 */
	private void startStopThread() {
		StopThread task = new StopThread(this);
		task.start();
	}

	/**
	 * Shows the controls without resetting the idle countdown, repaints, and sends the pause event
	 * to observers.
	 */
	private void pausePlayback() {
		idle = false;
		repaint();
		notifyListeners("pause");

	}

	/**
	 * Gives the video the full screen, and cancels the event queue since no control bar needs
	 * updating.
	 */
	private void hideControls() {
		idle = true;
		needsFullRepaint = idle;
		if (player == null) {
			player = (PlayerControl) this.services.lookup("MinezoPlayerIntf");
		}
		player.setFullScreen(idle);
		player.reset();
		if (backlightTimer.isRunning()) {
			backlightTimer.cancel();
		}
		repaint();
	}

	/**
	 * Restarts the six-tick countdown and starts the event queue if it is stopped.
	 */
	private void resetIdleCounter() {
		idleTicks = 6;
		if (!backlightTimer.isRunning()) {
			backlightTimer.setRange(500, 1000);
		}
	}

	public final void showControls() {
		revealControls();
	}

	/**
	 * Shows the controls, shrinks the video above the info bar and restarts the idle countdown.
	 */
	private void revealControls() {
		idle = false;
		needsFullRepaint = idle;
		if (player == null) {
			player = (PlayerControl) this.services.lookup("MinezoPlayerIntf");
		}
		player.setFullScreen(idle);
		player.reset();
		resetIdleCounter();
		repaint();
	}

	/**
	 * Reads the player's current item. While playing, the shown time is mediatime plus duroffset,
	 * for example 30 + 120 = 150 s, formatted as 150000 ms and cut at the first '.'. While paused,
	 * the value set by the skip buttons is kept. Any missing or non-numeric key ends drawing
	 * through the catch.
	 */
	private void drawCurrentMedia(Graphics g) {
		try {
			clipInfo = player.getCurrentItem();
			if (!paused) {
				mediaTime = Integer.parseInt((String) clipInfo.get("mediatime"));
			}
			int sliceIndex = Integer.parseInt((String) clipInfo.get("sliceindex"));
			int durOffset = Integer.parseInt((String) clipInfo.get("duroffset"));
			String mediaTimeStr = "";
			if (mediaTime > 0) {
				if (!paused) {
					mediaTime += durOffset;
				}
				Utils utils = (Utils) services.lookup("UtilsIntf.class.getName()");
				mediaTimeStr = utils.formatTime(mediaTime * 1000);
				mediaTimeStr = mediaTimeStr.substring(0, mediaTimeStr.indexOf('.'));
			}

			// With no positive time yet, the clip name is shown instead of a time.
			if ("".equals(mediaTimeStr)) {
				mediaTitle = (String) clipInfo.get("name");
				if (mediaTitle == null) {
					mediaTitle = "";
				}
			} else {
				mediaTitle = mediaTimeStr;
			}

			int rate = streamApp.getMeasuredBitrate();
			String srate = "";

			// Label reads "[measured,brate]" and is drawn in grey at the bottom left.
			srate = rate + "," + clipInfo.get("brate");

			srate = "[" + srate + "]";

			g.setFont(timeFont);
			g.setColor(0x515150);
			g.drawString(srate, 5, getHeight() - lineHeight, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x00FFFFFF);
			g.setFont(smallFont);
			// The literal "null" is skipped as well as a null reference.
			if (mediaTitle != null && !mediaTitle.equals("null")) {
				g.drawString(mediaTitle, getWidth() - smallFont.stringWidth(mediaTitle) - (padding << 1), controlsY + buttonHeight, Graphics.TOP
						| Graphics.LEFT);
			}
			// Draw the progress of the seek operation
			int barHPosition = 0;
			if (!paused) {
				// media.len is stored as an Integer, unlike the string-valued keys above.
				mediaLength = ((Integer) clipInfo.get("media.len")).intValue();
			}

			// For example, a time of 90 s in a 360 s clip with a 200 px bar gives 0.25, which
			// places the knob 50 px from the bar's left edge.
			double amount = (double) mediaTime / (double) mediaLength;
			g.setColor(0x55D4FF);
			if (amount <= 0) {
			} else {
				barHPosition = (int) (amount * bufferingBarImage.getWidth());
				// Round knob is one bar height plus 2 px square, shifted by 1 px so it straddles
				// the bar.
				g.fillRoundRect(getWidth() / 2 - bufferingBarImage.getWidth() / 2 - 1 + barHPosition, controlsY + buttonHeight + 2 * padding - 1,
						bufferingBarImage.getHeight() + 2, bufferingBarImage.getHeight() + 2, bufferingBarImage.getHeight() + 2, bufferingBarImage
								.getHeight() + 2);
			}
		}
		catch (Exception e) {
			log.writeListeners("Error trying to draw media time: " + e.getClass() + ": " + e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition
	 * .lcdui.Command, javax.microedition.lcdui.Displayable)
	 */

	public final void commandAction(Command c, Displayable d) {

	}

	/**
	 * Adds an observer
	 */
	public final void addObserver(ScreenObserver observer) {
		// Fetches the playlist service on every call. The listener Vector is changed under the
		// canvas lock, and an observer already present is not added twice.
		streamApp = (Playlist) services.lookup("StreamAppIntf");
		synchronized (this) {
			if (!listeners.contains(observer)) {
				listeners.addElement(observer);
			}
		}
	}

	/**
	 * Maps the event name to a ScreenObserver callback for each observer in order. volup and voldn
	 * reach no callback, and unknown names are ignored. An exception from one observer ends
	 * delivery to the rest.
	 */
	private void notifyListeners(String event) {
		try {
			if (listeners.isEmpty()) {
				return;
			}
			for (int i = 0; i < listeners.size(); i++) {
				ScreenObserver observer = (ScreenObserver) listeners.elementAt(i);
				if (event.equals("pause")) {
					observer.onPauseClicked();
				} else if (event.equals("resume")) {
					observer.onResumeClicked();
				} else if (event.equals("volup") || event.equals("voldn")) {

				} else if (event.equals("fitscreen")) {
					observer.onFitScreen();
				} else if (event.equals("origsize")) {
					observer.onOriginalSize();
				} else if (event.equals("back")) {
					// hideLoading runs once per registered observer.
					hideLoading();
					observer.onBack();
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Removes an observer
	 */
	public final void removeObserver(ScreenObserver observer) {
		synchronized (this) {
			if (listeners.contains(observer)) {
				listeners.removeElement(observer);
			}
		}
	}

	public final void run() {

	}

	/**
	 * Each tick counts idleTicks down to 0. For example, after a reset to 6, the sixth tick hides
	 * visible controls once playback has started.
	 */
	public final void onResult(Object result) {
		if (idleTicks > 0) {
			--idleTicks;
		}

		if (idleTicks == 0 && !idle && started) {
			try {
				hideControls();
			}
			catch (Exception e) {
			}
		}

		// Once the countdown ends with no loading overlay, the queue is stopped; otherwise each
		// tick repaints to refresh the time and seek bar.
		if (!loadingVisible && idleTicks == 0) {
			if (backlightTimer.isRunning()) {
				backlightTimer.cancel();
			}
		} else {
			repaint();
		}
	}

	public final void showLoading() {
		loadingVisible = true;
		repaint();
	}

	public final void hideLoading() {
		loadingVisible = false;
		if (backlightTimer.isRunning()) {
			backlightTimer.cancel();
		}
		repaint();
	}

	/**
	 * Removes from the playlist the clip of the item last read by drawCurrentMedia, which is the
	 * only place clipInfo is assigned. A failure is logged and ignored.
	 */
	public final void removeCurrentClip() {
		mediaTime = 0;
		if (clipInfo != null) {
			CopyableTable cip = clipInfo;
			if (cip != null) {
				ParamTable clip = (ParamTable) cip.get("clip");
				if (clip != null) {
					try {
						streamApp.removeItem(clip);
					}
					catch (Exception e) {
						log.error(e);
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Marks playback as running, drops the loading overlay and restarts the idle countdown.
	 */
	public final void markStarted() {
		started = true;
		paused = false;
		loadingVisible = false;
		scrubbing = false;
		resetIdleCounter();
	}

	public final void showMenu() {
		busy = true;
	}

	public final void hideMenu() {
		busy = false;
	}

	/**
	 * The first tap while idle only reveals the controls. Button hits use strict comparisons, so a
	 * tap exactly on a slot boundary selects nothing. The stop slot starts at width/2, which
	 * equals controlsX + 2*buttonWidth.
	 */
	protected final void pointerPressed(int x, int y) {
		if (idle) {
			revealControls();
		} else {
			if (y > getHeight() - bottomBarHeight) {
				if (x > controlsX && x < controlsX + buttonWidth * 4 && y > controlsY && y < controlsY + buttonHeight) {
					if (x > controlsX && x < controlsX + buttonWidth) {
						selectedButton = 1;// Back
						repaint();
						handleAction(selectedButton);
					} else if (x > controlsX + buttonWidth && x < controlsX + buttonWidth * 2) {
						selectedButton = 2; // Play/Pause
						repaint();
						handleAction(selectedButton);
					} else if (x > getWidth() / 2 && x < getWidth() / 2 + buttonWidth) {
						selectedButton = 3; // stop
						handleAction(selectedButton);
					} else if (x > getWidth() / 2 + buttonWidth && x < getWidth() / 2 + buttonWidth * 2) {
						selectedButton = 4; // forward
						repaint();
						handleAction(selectedButton);
					}
				} else if (x < controlsX) {
					// Left of the button row, the upper half of the volume image raises volume and
					// the lower half lowers it; a tap exactly on the middle line does nothing.
					if (y < volumeY + volZeroImage.getHeight() / 2) {
						volumeUp();
					} else if (y > volumeY + volZeroImage.getHeight() / 2) {
						volumeDown();
					}
				} else if (x > getWidth() / 2 - helpImage.getWidth() / 2 && x < getWidth() / 2 + helpImage.getWidth() / 2 && y > getHeight() - helpImage.getHeight()) {
					openHelp();
				}
			} else {
				// A tap anywhere above the info bar toggles pause and play.
				selectedButton = 2; // Play/Pause
				repaint();
				handleAction(selectedButton);
			}
		}
	}

	protected final void pointerDragged(int x, int y) {

	}

	protected final void pointerReleased(int x, int y) {

	}

	/**
	 * Any key while idle only reveals the controls. LEFT and RIGHT wrap the selection between 1
	 * and 4. The star key is matched by raw key code rather than game action.
	 */
	public final void keyPressed(int keyCode) {
		if (idle) {
			revealControls();
		} else {
			if (getGameAction(keyCode) == Canvas.LEFT) {
				selectedButton--;
				if (selectedButton <= 0) {
					selectedButton = buttonCount;
				}
				repaint();
			} else if (getGameAction(keyCode) == Canvas.RIGHT) {
				selectedButton++;
				if (selectedButton > buttonCount) {
					selectedButton = 1;
				}
				repaint();
			} else if (getGameAction(keyCode) == Canvas.UP) {
				volumeUp();
			} else if (getGameAction(keyCode) == Canvas.DOWN) {
				volumeDown();
			} else if (getGameAction(keyCode) == Canvas.FIRE) {
				handleAction(selectedButton);
			} else if (keyCode == Canvas.KEY_STAR) {
				openHelp();
			}
		}
	}

	private void openHelp() {
		helpShown = true;
		startStopThread();
	}

	/**
	 * Player volume always changes. The local level is capped at 10, and a press past the cap
	 * skips the repaint.
	 */
	private void volumeUp() {
		PlayerControl control = (PlayerControl) this.services.lookup("MinezoPlayerIntf");
		control.raiseVolume();
		notifyListeners("volup");
		volumeLevel++;
		if (volumeLevel <= 0) {
			volumeLevel = 1;
		}
		if (volumeLevel > 10) {
			volumeLevel = 10;
		} else {
			repaint();
		}
	}

	/**
	 * Local level is floored at -1, with the repaint skipped when the floor is hit.
	 */
	private void volumeDown() {
		PlayerControl control = (PlayerControl) this.services.lookup("MinezoPlayerIntf");
		control.lowerVolume();
		notifyListeners("voldn");
		volumeLevel--;
		if (volumeLevel < -1) {
			volumeLevel = -1;
		} else {
			repaint();
		}
	}

	/**
	 * Skips work only after playback has started. The first skip pauses and later ones just move
	 * mediaTime; seekChanged defers the actual seek until the next resume.
	 */
	private void handleAction(int index) {
		switch (index) {
		case 1:
			if (started) {

				if (!paused) {
					scrubbing = true;

					paused = true;
					resumePending = false;
					pausePlayback();

				}

				// Snaps back to a minute boundary, then adds 1. For example, 135 gives 121; 121
				// (remainder 1) gives 60 + 1 = 61; 30 gives 0 + 1 = 1. The added 1 makes the next
				// press jump a full minute.
				if (mediaTime % 60 > 1) {
					mediaTime -= mediaTime % 60;
				} else {
					mediaTime -= (60 + mediaTime % 60);
				}
				if (mediaTime < 0) {
					mediaTime = 0;
				}

				mediaTime++;
				seekChanged = true;
				repaint();
			}
			break;
		case 2:
			// Resume: a pending seek restarts the playlist at mediaTime through insertRange and
			// reset instead of sending the resume event.
			if (paused) {
				scrubbing = false;
				paused = false;
				started = true;
				if (seekChanged) {
					seekChanged = false;
					if (clipInfo != null) {
						CopyableTable cip = clipInfo;
						if (cip != null) {
							ParamTable clip = (ParamTable) cip.get("clip");

							if (clip != null) {
								try {
									streamApp.insertRange(0, clip, mediaTime);
									streamApp.reset();

								}
								catch (Exception e) {
									log.error(e);
								}
							}
						}
					}
				} else {
					notifyListeners("resume");

				}
				resumePending = false;
				repaint();
				selectedButton = 2;
			} else {
				// Pause from the pause/play button marks resumePending so that it differs from a
				// skip pause.
				scrubbing = true;
				pausePlayback();
				paused = true;
				repaint();
				selectedButton = 2;
				resumePending = true;
			}
			break;
		case 3:
			startStopThread();
			paused = true;

			resumePending = true;
			break;
		case 4: // forward
			if (started) {
				if (!paused) {
					scrubbing = true;
					paused = true;
					resumePending = false;
					pausePlayback();
				}
				// Snaps forward to the next minute boundary plus 1. For example, 135 gives 181 and
				// 181 gives 241, clamped to the clip length.
				if (mediaTime % 60 > 0) {
					mediaTime = mediaTime - (mediaTime % 60) + 60;
				} else {
					mediaTime += 60;
				}

				mediaTime += 1;
				if (mediaTime > mediaLength) {
					mediaTime = mediaLength;
				}
				seekChanged = true;
				repaint();
			}
			break;
		}
	}

	// Accessors for StopThread, HideControlsTask and PlayAfterSeekTask
	static Logger getLog(MediaPlayerCanvas canvas) {
		return canvas.log;
	}

	static ServiceRegistry getServices(MediaPlayerCanvas canvas) {
		return canvas.services;
	}

	static void handleCommand(MediaPlayerCanvas canvas, String event) {
		canvas.notifyListeners(event);
	}

	/**
	 * Static accessors let the helper thread and task classes read and change this canvas's
	 * private state; this one sets busy.
	 */
	static void setStopping(MediaPlayerCanvas canvas, boolean stopping) {
		canvas.busy = stopping;
	}

	static boolean isIdle(MediaPlayerCanvas canvas) {
		return canvas.idle;
	}

	static void hideControlsNow(MediaPlayerCanvas canvas) {
		canvas.hideControls();
	}

	static void resumeListeners(MediaPlayerCanvas canvas) {
		canvas.notifyListeners("resume");
	}

	static void clearScrubbing(MediaPlayerCanvas canvas, boolean scrubbing) {
		canvas.scrubbing = scrubbing;
	}
}
