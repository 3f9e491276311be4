package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Browsing the main screen, channels, clip info and help with keys, against the content-server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientBrowseTest {
	/** The URLs the app hands to the host's platformRequest. */
	static final Vector requested = new Vector();
	static BrowseScreen main;

	@BeforeClass
	public static void start() throws Exception {
		launch();
		main = (BrowseScreen) ClientRun.waitFor(BrowseScreen.class);
	}

	/** Starts the stand-in and the client, and accepts the terms. */
	static void launch() throws Exception {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				if (text != null && text.indexOf("URL: ") >= 0) {
					requested.addElement(text.substring(text.indexOf("URL: ") + 5));
				}
			}
		});
		ClientRun.startServer();
		ClientRun.startClient();
		if (ClientRun.waitFor(TermsScreen.class) instanceof TermsScreen) {
			ClientRun.key(-7);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		ClientRun.stopServer();
	}

	static void key(int action) throws InterruptedException {
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(action));
	}

	/** Picks a command as a user does: its soft key, or Menu and then its entry. */
	static BaseForm pick(String label) throws InterruptedException {
		BaseForm f = ClientRun.current();
		java.util.List labels = java.util.Arrays.asList(labels(f).split("\\|"));
		int i = labels.indexOf(label);
		assertTrue(label, i >= 0);
		ClientRun.key(i == 0 ? -6 : -7);
		if (i > 0 && labels.size() > 2) {
			ClientRun.waitFor(Alert.class);
			for (int j = 1; j < i; j++) {
				key(Canvas.DOWN);
			}
			key(Canvas.FIRE);
		}
		Thread.sleep(300);
		return ClientRun.current();
	}

	/** The labels of the form's commands but the blank one (the fire key's), in their order. */
	static String labels(BaseForm f) {
		String s = "";
		for (int i = 0; i < f.commands.size(); i++) {
			String l = ((Command2) f.commands.elementAt(i)).getLabel();
			s += l.trim().length() > 0 ? l + "|" : "";
		}
		return s;
	}

	static Item find(Container c, Class type) {
		for (int i = 0; i < c.items.size(); i++) {
			Item item = (Item) c.items.elementAt(i);
			Item in = type.isInstance(item) ? item : item instanceof Container ? find((Container) item, type) : null;
			if (in != null) {
				return in;
			}
		}
		return null;
	}

	/** The texts of the form's labels and text areas, one a line. */
	static String texts(Container c) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < c.items.size(); i++) {
			Object item = c.items.elementAt(i);
			b.append(item instanceof Area ? ((Area) item).getText() + "\n" : item instanceof ScrollBar ? ((ScrollBar) item).getText() + "\n" : "");
			b.append(item instanceof Container ? texts((Container) item) : "");
		}
		return b.toString();
	}

	/** What the main screen shows in its centre: the first component placed there. */
	static Container centre() {
		for (int i = 0; i < main.items.size(); i++) {
			if ("Center".equals(main.constraints.get(main.items.elementAt(i)))) {
				return (Container) main.items.elementAt(i);
			}
		}
		return null;
	}

	/** Waits until the form shown has given the item the focus. */
	static void focused(Item item) throws InterruptedException {
		for (int i = 0; i < 40 && !item.isSelected(); i++) {
			Thread.sleep(50);
		}
	}

	static int tab() {
		return ((CustomTabList) find(main, CustomTabList.class)).getSelectedIndex();
	}

	/** Opens row `row` of the channel tab's list. */
	static BaseForm openChannel(int row) throws InterruptedException {
		if (tab() != 2) {
			pick("Channels");
		}
		ListView list = (ListView) find(main, ListView.class);
		for (int i = 0; i < 5 && !list.isSelected(); i++) {
			key(Canvas.DOWN);
		}
		list.setSelectedIndex(0);
		for (int i = 0; i < row; i++) {
			key(Canvas.DOWN);
		}
		key(Canvas.FIRE);
		return ClientRun.waitFor(ClipPlayerScreen.class);
	}

	/** The selected row of the form's list lies whole within the form's content. */
	static void selectedRowShows(BaseForm form) throws InterruptedException {
		ListView list = list(form);
		int y = list.absY() + list.padding(0) + list.getSelectedIndex() * list.rowHeight();
		assertTrue(y >= form.getY() && y + list.rowHeight() - list.gap <= form.getY() + form.getHeight());
	}

	/** The form's list; a thumbnail that arrives rebuilds a clip list's form, which is empty meanwhile. */
	static ListView list(BaseForm form) throws InterruptedException {
		for (int i = 0; i < 100 && find(form, ListView.class) == null; i++) {
			Thread.sleep(50);
		}
		return (ListView) find(form, ListView.class);
	}

	static String titles(BaseForm clips) throws InterruptedException {
		Vector model = list(clips).model;
		String s = "";
		for (int i = 0; i < model.size(); i++) {
			s += model.elementAt(i) + "|";
		}
		return s;
	}

	@Test
	public void a_keysMoveTheTabsAndTheCarouselsThatShowTheServedThumbnails() throws Exception {
		FeaturedCarousel recent = (FeaturedCarousel) find(main, FeaturedCarousel.class);
		assertTrue(recent.isSelected());
		// the selected clip's thumbnail, as the stand-in serves it, is drawn once it is in
		String thumb = (String) AppController.getRecentList().get(recent.getIndex()).get("thumb");
		String id = thumb.substring(thumb.indexOf("api/file/") + 9, thumb.lastIndexOf('/'));
		int served = ImageIO.read(new File("stubs/server/data/thumbs/" + id + ".jpg")).getRGB(4, 4);
		boolean drawn = false;
		for (int n = 0; n < 100 && !drawn; n++) {
			Thread.sleep(100);
			Bitmap shot = Bitmap.create(recent.getWidth(), recent.getHeight());
			recent.paint(shot.getGraphics());
			int[] rgb = shot.getRgb();
			for (int i = 0; i < rgb.length && !drawn; i++) {
				drawn = Math.abs((rgb[i] >> 16 & 255) - (served >> 16 & 255)) + Math.abs((rgb[i] >> 8 & 255) - (served >> 8 & 255))
						+ Math.abs((rgb[i] & 255) - (served & 255)) < 24;
			}
		}
		assertTrue(drawn);

		int first = recent.getIndex();
		key(Canvas.RIGHT);
		for (int i = 0; i < 40 && recent.getIndex() == first; i++) {
			Thread.sleep(50); // it slides
		}
		assertEquals(first + 1, recent.getIndex());
		key(Canvas.DOWN); // to the media bar
		key(Canvas.RIGHT);
		assertEquals(1, TabBar.getIndex());
		assertNotSame(recent, find(centre(), FeaturedCarousel.class));
		key(Canvas.UP);
		key(Canvas.UP); // to the tabs
		key(Canvas.RIGHT);
		assertEquals(2, tab());
		assertNotNull(find(centre(), ListView.class));
		key(Canvas.RIGHT);
		assertEquals(0, tab());
		assertTrue(centre() instanceof SettingsMenu);
		key(Canvas.LEFT);
		key(Canvas.LEFT);
		assertEquals(1, tab());

		pick("Channels");
		assertEquals(2, tab());
		pick("Home");
		assertEquals(1, tab());
		pick("Channels");
		pick("Back");
		assertEquals(1, tab());
		assertNotNull(find(centre(), FeaturedCarousel.class));
	}

	@Test
	public void b_channelsAndCategoriesOpenTheirClipListsAndCancelDropsTheReply() throws Exception {
		BaseForm sport = openChannel(2);
		assertEquals("Cup final highlights|Goals of the week|", titles(sport));
		key(Canvas.DOWN);
		key(Canvas.FIRE); // the category
		BaseForm goals = ClientRun.leave(sport);
		goals = ClientRun.waitFor(ClipPlayerScreen.class);
		assertEquals("Goal of the week|Late winner|", titles(goals));
		assertSame(main, pick("Back"));

		// Cancel on the wait screen: the reply that comes later opens nothing
		int stacked = AppController.getInstance().getNavInfo().size();
		DeviceInfo.getInstance().keyPressed(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE));
		DeviceInfo.getInstance().keyPressed(-6); // Cancel, on the wait screen
		DeviceInfo.getInstance().keyReleased(-6);
		Thread.sleep(1500);
		assertSame(main, ClientRun.current());
		assertEquals(stacked, AppController.getInstance().getNavInfo().size());
	}

	@Test
	public void c_infoShowsTheClipAndOpensAChannelEntry() throws Exception {
		pick("Home");
		assertTrue(pick("Info") instanceof VideoInfoScreen);
		assertSame(main, pick("Back"));

		BaseForm news = openChannel(0); // four rows, longer than the screen
		selectedRowShows(news);
		for (int i = 0; i < 3; i++) {
			key(Canvas.DOWN);
			selectedRowShows(news);
		}
		for (int i = 0; i < 3; i++) {
			key(Canvas.UP);
			selectedRowShows(news);
		}
		BaseForm info = pick("Info");
		assertEquals("Morning headlines\n[1:05]\nThe day's top stories.\n-- (c) 2026 Stand-in News --\n", texts(info).replaceAll(".*null\n| \n", ""));
		assertNotNull(((ScrollBar) find(info, ScrollBar.class)).getIcon()); // the thumbnail
		assertSame(news, pick("Back"));
		pick("Back");

		BaseForm sport = openChannel(2);
		key(Canvas.DOWN);
		info = pick("Info"); // on the category
		pick("Open");
		assertEquals("Goal of the week|Late winner|", titles(ClientRun.waitFor(ClipPlayerScreen.class)));
		pick("Back");
	}

	@Test
	public void d_helpTopicsShowTheirTextsAndOpenTheirLinks() throws Exception {
		pick("Help"); // on the channel tab
		assertEquals(0, tab());
		focused(find(main, CustomTabList.class));
		key(Canvas.DOWN); // from the tabs to the first topic
		key(Canvas.FIRE);
		assertTrue(texts(ClientRun.current()).startsWith(HelpContent.helpTexts[0]));
		pick("Back");

		key(Canvas.DOWN);
		key(Canvas.FIRE); // No Video
		focused(find(ClientRun.current(), ActionButton.class));
		key(Canvas.FIRE); // Change Encoding
		assertEquals("Encoding Changed", ClientRun.current().title.getText());
		Thread.sleep(1000);
		assertTrue(new String(Files.readAllBytes(Paths.get("target/server.log"))).indexOf("Video Encoding Changed log") > 0);
		pick("Back");

		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.FIRE); // Networking
		pick("Tips");
		Thread.sleep(500);
		assertEquals("http://acme.example/wap/tips.xhtml", requested.lastElement());
		pick("Back");
		key(Canvas.DOWN);
		key(Canvas.FIRE); // Prompts/Alerts
		pick("Tips");
		Thread.sleep(500);
		assertEquals(AppController.getInstance().getPlayerController().getBaseUrl(), requested.lastElement());
		pick("Back");

		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.DOWN); // past the last topic: the topics scroll inside their place, below the tabs
		assertEquals(0, main.scrollY);
		key(Canvas.FIRE); // About
		assertTrue(texts(ClientRun.current()).startsWith("Acme V 1.0.0 ")); // client.jad's MIDlet-Version
		pick("Back");
	}

	/** Waits until the main screen has placed its centre; true when it holds the eight help topics and shows the first. */
	static boolean topicsShow() throws InterruptedException {
		Container menu = centre();
		for (int i = 0; i < 40 && menu.getHeight() == 0; i++) {
			Thread.sleep(50);
		}
		String topics = "";
		for (int i = 0; i < 8; i++) {
			topics += HelpContent.helpTopics[i] + "\n";
		}
		Item first = find(menu, ActionButton.class);
		return texts(menu).equals(topics) && first.absY() >= menu.absY() && first.absY() + first.getHeight() <= menu.absY() + menu.getHeight();
	}

	@Test
	public void e_helpFromTheChannelMenuShowsItsTopicsAfterSendLogs() throws Exception {
		pick("Back"); // from help to the carousels
		openChannel(0); // News
		assertSame(main, pick("Back"));
		pick("Send logs");
		pick("Help");
		assertTrue(topicsShow());
		focused(find(main, CustomTabList.class));
		key(Canvas.LEFT); // to the channels
		pick("Help");
		assertTrue(topicsShow());
		focused(find(main, CustomTabList.class));
		key(Canvas.LEFT);
		pick("Send logs");
		pick("Help");
		assertTrue(topicsShow());
	}
}
