package com.minezo.stub;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 *
 * Stub MIDlet, which downloads the real minezo MIDlet
 */


public class MinezoMIDlet extends MIDlet {

    private String appStoreId = "_UNKNOWN";

    protected void destroyApp(boolean unconditional) {

    }

    protected void pauseApp() {

    }

    protected void startApp() {

        // If the JAD or manifest has no such attribute, this returns null and replaces the
        // default; the download URL then carries "ref=null".
        appStoreId = this.getAppProperty("Minezo-AppStore-Id");
        System.out.println(appStoreId);

        // Display a custom coomand screen, which asks whether to download or not.
        Display.getDisplay(this).setCurrent(new WelcomeForm(this));

    }

    /**
     * The alert's only command is Ok of type EXIT, so pressing it ends the MIDlet through
     * ExitCommandListener.
     */
    final void showAlert(String s) {
        Alert a = new Alert(null);
        a.setString(s);
        a.addCommand(new Command("Ok", Command.EXIT, 0));
        a.setCommandListener(new ExitCommandListener(this));
        Display.getDisplay(this).setCurrent(a);
    }

    static String getAppStoreId(MinezoMIDlet m) {
        return m.appStoreId;
    }

}
