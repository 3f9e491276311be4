package com.minezo;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts a MIDlet in MicroEmulator's headless host, as the README's command does, and drives it. */
public final class Emulator {

    private Emulator() {
    }

    public static MIDlet start(String midletClass, String jad) throws Exception {
        Headless.main(jad == null ? new String[] {"--appclassloader", "system", midletClass}
                : new String[] {"--appclassloader", "system", midletClass, "--propertiesjad", jad});
        for (int i = 0; i < 100; i++) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m.getClass().getName().equals(midletClass) && current() != null) {
                return m;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(midletClass + " did not start");
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** Waits for a screen of this type to be shown, and returns it. */
    public static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        return current();
    }

    /** Fires the current screen's command with this label, as its soft key does. */
    public static void command(String label) {
        Displayable d = current();
        Vector ui = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < ui.size(); i++) {
            Command c = ((CommandUI) ui.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** True once the MIDlet has ended and the host has gone back to its launcher. */
    public static boolean ended(MIDlet m) throws InterruptedException {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == m; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != m;
    }
}
