package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Playback through the device stand-in, as a user runs it from a channel's clip list: the player's
 * buttons and volume, the return at stop and at the end, resume, the 18+ and region gates, and the
 * error form.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaybackTest {
	private static MediaPlayerCanvas canvas;
	private static StreamPlayer player;

	@BeforeClass
	public static void start() throws Exception {
		ClientRun.startServer();
		ClientRun.startClient();
		if (ClientRun.waitFor(TermsScreen.class) instanceof TermsScreen) {
			ClientRun.key(-7); // Accept
		}
		ClientRun.waitFor(BrowseScreen.class);
		canvas = (MediaPlayerCanvas) ServiceRegistry.getInstance().lookup("MinezoPlayerScreenIntf");
		player = (StreamPlayer) ServiceRegistry.getInstance().lookup("MinezoPlayerIntf");
	}

	@AfterClass
	public static void stop() throws Exception {
		ClientRun.stopServer();
	}

	/**
	 * Opens a channel or category page as its entry in a list does, and returns its clip list. A
	 * thumbnail that arrives before the new list shows can bring the old list back
	 * (PlayerController.processPending reloads the list current then); the page is asked for again.
	 */
	private static BaseForm open(String id, String title) throws Exception {
		for (int i = 0; i < 3 && !title.equals(ClientRun.current().title.getText()); i++) {
			AppController.getInstance().getCore().requestChannel(id, null);
			for (int j = 0; j < 60 && !title.equals(ClientRun.current().title.getText()); j++) {
				Thread.sleep(50);
			}
			Thread.sleep(500);
		}
		return ClientRun.current();
	}

	/** Moves down the list to the clip at `index` and plays it; returns the form shown then, if any. */
	private static BaseForm play(BaseForm list, int index) throws Exception {
		for (int i = 0; i < index; i++) {
			ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.DOWN));
		}
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE));
		// a thumbnail that arrives meanwhile can show the list again over the wait screen
		for (int i = 0; i < 100 && !canvas.isShown() && (ClientRun.current() == list || ClientRun.current() instanceof WaitScreen); i++) {
			Thread.sleep(50);
		}
		return canvas.isShown() ? null : ClientRun.current();
	}

	private static void waitState(int state) throws InterruptedException {
		for (int i = 0; i < 200 && (player.player == null || player.player.getState() != state); i++) {
			Thread.sleep(50);
		}
		assertEquals(state, player.player.getState());
	}

	/** A key on the player canvas; a key while its controls are hidden only shows them. */
	private static void press(int gameAction) throws InterruptedException {
		if (MediaPlayerCanvas.isIdle(canvas)) {
			canvas.keyPressed(Canvas.KEY_POUND);
		}
		canvas.keyPressed(canvas.getKeyCode(gameAction));
		Thread.sleep(300);
	}

	/**
	 * The stop button, which stays selected for the next clip, as any button the user left selected.
	 * It waits a second first: a stop while the next slices arrive can see them start the player again.
	 */
	private static void stopAndReturnTo(BaseForm list) throws InterruptedException {
		Thread.sleep(1000);
		press(Canvas.FIRE);
		for (int i = 0; i < 100 && canvas.isShown(); i++) {
			Thread.sleep(50);
		}
		assertSame(list, ClientRun.current());
		assertTrue(!canvas.isShown());
	}

	private static int slice() {
		return Integer.parseInt((String) player.getCurrentItem().get("sliceindex"));
	}

	@Test
	public void a_playPauseVolumeStop() throws Exception {
		BaseForm news = open("news/page1.xml", "News");
		assertSame(null, play(news, 0));
		waitState(Player.STARTED);
		Thread.sleep(1500); // the canvas sees the clip start after the player: a pause before that is undone
		press(Canvas.FIRE); // pause
		assertEquals(Player.PREFETCHED, player.player.getState());
		press(Canvas.FIRE); // resume
		waitState(Player.STARTED);
		int volume = player.getVolume();
		press(Canvas.DOWN);
		assertEquals(volume - 10, player.getVolume());
		press(Canvas.UP);
		assertEquals(volume, player.getVolume());
		press(Canvas.RIGHT);
		stopAndReturnTo(news);
	}

	@Test
	public void b_skipPastTheThresholdThenStopOffersResume() throws Exception {
		BaseForm news = ClientRun.current();
		if (play(news, 2) instanceof ResumeScreen) { // Coastal drive, slices of 60, 60 and 30 s, saved by an earlier run
			ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.DOWN));
			ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE)); // Play from start
		}
		waitState(Player.STARTED);
		assertEquals(0, slice());
		Thread.sleep(1500); // the skip buttons work once the canvas has seen the clip start
		press(Canvas.RIGHT);
		press(Canvas.FIRE); // skip forward to 1:01
		press(Canvas.LEFT);
		press(Canvas.LEFT);
		press(Canvas.FIRE); // play from there: the second slice
		Thread.sleep(1000);
		waitState(Player.STARTED);
		assertEquals(1, slice());
		press(Canvas.RIGHT);
		stopAndReturnTo(news);

		BaseForm music = open("music/page1.xml", "Music"); // another list plays in between
		assertSame(null, play(music, 1));
		waitState(Player.STARTED);
		stopAndReturnTo(music);
		news = open("news/page1.xml", "News");
		assertTrue(play(news, 2) instanceof ResumeScreen);
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE)); // Resume
		waitState(Player.STARTED);
		assertEquals(1, slice());
		stopAndReturnTo(news);

		assertTrue(play(news, 0) instanceof ResumeScreen);
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.DOWN));
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE)); // Play from start
		waitState(Player.STARTED);
		assertEquals(0, slice());
		stopAndReturnTo(news);
	}

	@Test
	public void c_endOfTheLastClipReturnsToTheList() throws Exception {
		BaseForm goals = open("goals/page1.xml", "Goals of the week"); // two clips of 5 s
		assertSame(null, play(goals, 0));
		for (int i = 0; i < 600 && (canvas.isShown() || ClientRun.current() != goals); i++) {
			Thread.sleep(50);
		}
		assertSame(goals, ClientRun.current());
		assertTrue(!canvas.isShown());
	}

	@Test
	public void d_advisoryAsksAndTheViewersRegionIsRefused() throws Exception {
		BaseForm music = open("music/page1.xml", "Music");
		BaseForm confirm = play(music, 0);
		assertEquals("Confirm 18+", confirm.title.getText());
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE)); // the blank centre command
		assertSame(confirm, ClientRun.current());
		ClientRun.key(-6); // No
		assertSame(music, ClientRun.leave(confirm));
		assertTrue(!canvas.isShown());
		confirm = play(music, 0);
		assertEquals("Confirm 18+", confirm.title.getText());
		ClientRun.key(-7); // Yes
		waitState(Player.STARTED);
		stopAndReturnTo(music);
		assertSame(null, play(music, 0)); // the answer is remembered
		waitState(Player.STARTED);
		stopAndReturnTo(music);

		BaseForm sport = open("sport/page1.xml", "Sport");
		assertEquals("Unavailable", play(sport, 0).title.getText()); // blocked in NO, the user's country
		String log = "";
		for (int i = 0; i < 100 && log.indexOf("content.requests@") == -1; i++) {
			Thread.sleep(50);
			log = new String(Files.readAllBytes(Paths.get("target/server.log")), "UTF-8");
		}
		assertTrue(log.indexOf("Clip-ID: sport-final") != -1);
	}

	@Test
	public void e_undecodableClipEndsInTheErrorForm() throws Exception {
		BaseForm archive = open("archive/page1.xml", "From the archive");
		play(archive, 0);
		BaseForm error = ClientRun.current();
		for (int i = 0; i < 200 && !"Error".equals(error.title.getText()); i++) {
			Thread.sleep(50);
			error = ClientRun.current();
		}
		assertTrue(((Area) error.items.elementAt(0)).getText().startsWith("Could not play video"));
		ClientRun.key(-6); // Ok
		assertSame(archive, ClientRun.leave(error));

		// a fatal error offers Exit, which leaves the app
		CopyableTable failed = new CopyableTable();
		failed.put("exception", new SecurityException("denied"));
		AppController.getInstance().getPlayerController().onEvent(failed, 6);
		error = ClientRun.leave(archive);
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE)); // Exit
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof com.minezo.client.MinezoMIDlet; i++) {
			Thread.sleep(50);
		}
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof com.minezo.client.MinezoMIDlet));
	}
}
