/*
 * Tests the UI toolkit on a real display from MicroEmulator, started headless once for the class
 * with ThemeBuilder's theme applied. It covers form layout and painting, soft keys and FIRE mapped
 * to a form's commands, blocking dialogs, text wrapping and list selection. Key presses go through
 * DeviceInfo and are handled on the emulator's event thread. The tests therefore watch the seen
 * vector, which recorder fills with a command's label, or with the event's source when there is no
 * command, and key() polls it for an expected count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The toolkit rules the screens rest on, with ThemeBuilder's theme, on a Display from MicroEmulator. */
public class ToolkitTest {

	private final Vector seen = new Vector();

	private final CommandListener2 recorder = new CommandListener2() {
		public void onCommand(CommandEvent e) {
			seen.addElement(e.getCommand() != null ? e.getCommand().getLabel() : e.getSource());
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "com.minezo.stub.MinezoMIDlet", "--propertiesjad", "src/main/jad/stub.jad" });
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		DeviceInfo.setMidlet(MIDletBridge.getCurrentMIDlet());
		new ThemeBuilder().applyTheme();
	}

	/** Presses a key and waits until the event thread has handled it and `size` things were seen. */
	private void key(int keyCode, int size) throws InterruptedException {
		DeviceInfo.getInstance().keyPressed(keyCode);
		DeviceInfo.getInstance().keyReleased(keyCode);
		// Polls for up to 100 × 20 ms. With a size of 0 the loop ends at once, so the assert only
		// checks that nothing has been recorded yet.
		for (int i = 0; i < 100 && seen.size() < size; i++) {
			Thread.sleep(20);
		}
		assertEquals(size, seen.size());
	}

	private static int code(int action) {
		return DeviceInfo.getInstance().getKeyCode(action);
	}

	@Test
	public void formLaysOutAndPaintsItsContent() {
		BaseForm f = new BaseForm("Title");
		f.setLayout(new FlowLayout(2));
		ScrollBar label = new ScrollBar("Hello");
		Area area = new Area("Some text", 2, 10, 0);
		f.addComponent(label);
		f.addComponent(area);
		f.layoutForm();
		int w = DeviceInfo.getInstance().getWidth();
		// below the title, stacked, each as wide as the form less its margins (2 + 2)
		assertTrue(f.getY() > 0);
		assertEquals(w - 4, label.getWidth());
		assertEquals(label.getY() + label.getHeight() + 4, area.getY());
		assertEquals(2 * AppFonts.plainFont.getHeight() + 4, area.getHeight());
		Bitmap b = Bitmap.create(w, DeviceInfo.getInstance().getHeight());
		f.paintScreen(b.getCanvas());
		// The pixels are read row by row, so (x, y) sits at y * w + x. The label's y is added to
		// the form's y because component positions are taken relative to the form.
		int[] rgb = b.getRgb();
		boolean text = false;
		for (int y = f.getY() + label.getY(); y < f.getY() + label.getY() + label.getHeight(); y++) {
			for (int x = label.getX(); x < label.getX() + label.getWidth(); x++) {
				text |= (rgb[y * w + x] & 0xffffff) == 0xffffff;
			}
		}
		assertTrue("white label text drawn", text);
	}

	@Test
	public void softKeysFireTheFormsCommands() throws Exception {
		BaseForm f = new BaseForm("Keys");
		f.addCommand(new Command2(""));
		f.addCommand(new Command2("Back"));
		f.addCommand(new Command2("Ok"));
		f.setCommandListener(recorder);
		f.show();
		key(-6, 1);
		key(-7, 2);
		key(code(Canvas.FIRE), 3);
		// The blank-labelled command is expected on FIRE even though it was added first, with Back
		// on -6 and Ok on -7.
		assertEquals("[Back, Ok, ]", seen.toString());
	}

	@Test
	public void blockingDialogReturnsWhenDisposedAndOnTimeout() throws Exception {
		BaseForm f = new BaseForm("Below");
		f.show();
		final Alert a = new Alert("Wait");
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				a.dispose();
			}
		}.start();
		long t = System.currentTimeMillis();
		// show() is expected to block until the other thread disposes the alert about 300 ms
		// later, and then to leave the form below it current again.
		a.show();
		assertTrue(System.currentTimeMillis() - t >= 300);
		assertSame(f, DeviceInfo.getInstance().getCurrent());
		Alert b = new Alert("Timed");
		b.setTimeout(300);
		t = System.currentTimeMillis();
		b.show();
		assertTrue(System.currentTimeMillis() - t >= 300);
		assertSame(f, DeviceInfo.getInstance().getCurrent());
		// shown on the event thread from a command, the dialog still gets its keys
		f.addCommand(new Command2("Ask"));
		f.setCommandListener(new CommandListener2() {
			public void onCommand(CommandEvent e) {
				Alert c = new Alert("Sure?");
				c.addCommand(new Command2("Yes"));
				c.setAutoDispose(true);
				c.setCommandListener(recorder);
				c.show();
				seen.addElement("returned");
			}
		});
		// The first press fires Ask, whose handler then blocks in c.show() on the event thread, so
		// nothing is recorded yet. The second press reaches the alert's Yes and is recorded; only
		// after that does show() return and add "returned".
		key(-6, 0);
		key(-6, 2);
		assertEquals("[Yes, returned]", seen.toString());
	}

	@Test
	public void areaWrapsTextToItsWidth() {
		Area a = new Area("one two three four five six seven eight nine ten eleven twelve");
		a.setWidth(80);
		// Each line must fit 76 pixels, and joining the lines with single spaces must give back
		// the original text. So the wrap may break only at spaces and must drop them.
		Vector lines = a.getLines(80 - 4);
		assertTrue(lines.size() > 2);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(AppFonts.plainFont.stringWidth((String) lines.elementAt(i)) <= 76);
			all.append(i > 0 ? " " : "").append(lines.elementAt(i));
		}
		assertEquals("one two three four five six seven eight nine ten eleven twelve", all.toString());
		assertEquals(lines.size() * AppFonts.plainFont.getHeight() + 4, a.getPreferredSize().getHeight());
	}

	@Test
	public void listMovesItsSelectionAndFiresTheItemListener() throws Exception {
		Vector v = new Vector();
		v.addElement("a");
		v.addElement("b");
		ListView list = new ListView(v);
		list.setItemListener(new ItemStateListener() {
			public void onChoiceChanged(int newIndex, int oldIndex) {
				seen.addElement(newIndex + "<" + oldIndex);
			}
		});
		list.setCommandListener(recorder);
		BaseForm f = new BaseForm("List");
		f.addComponent(list);
		f.show();
		key(code(Canvas.DOWN), 1);
		assertEquals(1, list.getSelectedIndex());
		// FIRE on the list reaches the recorder with no command, so the source, the list itself,
		// is recorded and its toString ends the expected string.
		key(code(Canvas.FIRE), 2);
		assertEquals("[1<0, " + list + "]", seen.toString());
	}
}
