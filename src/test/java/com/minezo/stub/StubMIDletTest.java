/*
 * Drives the stub MIDlet in the headless emulator and checks its welcome form, its OK and Exit
 * commands, and the alert shown when the device must exit before opening a link. Each test starts
 * the MIDlet through Emulator.start, with or without the descriptor, after adding a message
 * listener that collects the URLs the host reports for platform requests. The tests then fire
 * commands by label and wait for a request, a screen or the MIDlet's end.
 */
package com.minezo.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.minezo.Emulator;

public class StubMIDletTest {

    private static final String JAD = "src/main/jad/stub.jad";

    /** The URLs the MIDlet hands to the host's platformRequest. */
    private final Vector requested = new Vector();

    private MIDlet start(String jad) throws Exception {
        // The host reports a platform request as a message, and the listener keeps the text from
        // its first "http" onward, so requested holds bare URLs.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.indexOf("http") >= 0) {
                    requested.addElement(text.substring(text.indexOf("http")));
                }
            }
        });
        return Emulator.start(MinezoMIDlet.class.getName(), jad);
    }

    private void waitForRequest() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and returns quietly on timeout, so
        // the elementAt(0) that follows then fails.
        for (int i = 0; i < 100 && requested.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void welcomeFormShowsTitleTextOkAndExit() throws Exception {
        start(JAD);
        Form f = (Form) Emulator.current();
        assertEquals("Clipora", f.getTitle());
        assertTrue(((StringItem) f.get(0)).getText().startsWith("Watch Bollywood"));
        // Exactly two commands, OK and Exit, sit on the welcome form.
        assertEquals(2, Emulator.display().getCurrentUI().getCommandsUI().size());
    }

    @Test
    public void okRequestsTheDownloadLinkTaggedWithTheStoreIdAndEnds() throws Exception {
        MIDlet m = start(JAD);
        Emulator.command("OK");
        waitForRequest();
        // The ref value comes from the descriptor; started without one, it reads null, as the next
        // test checks.
        assertEquals("http://m.clipora.example?ref=1001", requested.elementAt(0));
        assertTrue(Emulator.ended(m));
    }

    @Test
    public void withoutDescriptorTheLinkCarriesRefNull() throws Exception {
        start(null);
        Emulator.command("OK");
        waitForRequest();
        assertEquals("http://m.clipora.example?ref=null", requested.elementAt(0));
    }

    @Test
    public void whenTheDeviceMustExitFirstTheInstallAlertShowsAndItsOkEnds() throws Exception {
        MIDlet m = start(JAD);
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The device answers that the MIDlet must exit before it can open the link.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return host.getRecordStoreManager(); }
            public Launcher getLauncher() { return host.getLauncher(); }
            public String getAppProperty(String key) { return host.getAppProperty(key); }
            public InputStream getResourceAsStream(String name) { return host.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { host.notifyDestroyed(c); }
            public void destroyMIDletContext(MIDletContext c) { host.destroyMIDletContext(c); }
            public int checkPermission(String p) { return host.checkPermission(p); }
            public boolean platformRequest(String url) { return true; }
        });
        Emulator.command("OK");
        assertTrue(((Alert) Emulator.waitFor(Alert.class)).getString().startsWith("Install the latest clipora app"));
        // The alert's command is labelled "Ok", unlike the form's "OK", and Emulator.command
        // matches labels exactly.
        Emulator.command("Ok");
        assertTrue(Emulator.ended(m));
    }

    @Test
    public void exitEnds() throws Exception {
        MIDlet m = start(JAD);
        Emulator.command("Exit");
        assertTrue(Emulator.ended(m));
    }
}
