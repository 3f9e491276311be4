/*
 * Builds the welcome screen shown at startup, with an optional logo, a promo text and OK and Exit
 * commands, and acts as its own command listener. OK asks the platform to open the download page
 * with the MIDlet's app store id appended as a ref parameter, then either shows an instruction
 * alert or ends the MIDlet; Exit ends it directly.
 */
package com.minezo.stub;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

final class WelcomeForm extends Form implements CommandListener {

    private final MinezoMIDlet midlet;

    public WelcomeForm(MinezoMIDlet midlet) {

        super("Clipora");

        this.midlet = midlet;

        /* We call deleteAll(), so that the form becomes empty */
        deleteAll();

        // If the logo resource is missing or cannot be decoded, the exception is swallowed and the
        // form shows only the text.
        try {
            Image logo = Image.createImage("/logo.png");

            append(new ImageItem(null, logo, ImageItem.LAYOUT_CENTER
                    | ImageItem.LAYOUT_NEWLINE_AFTER, null, ImageItem.HYPERLINK));
        } catch (Exception ex) {

        }

        append("Watch Bollywood, Fashion, Kids Videos and more FREE!\n\n"
                + "Click \"OK\" to Download Clipora!");

        addCommand(new Command("OK", Command.OK, 0));
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);

    }

    public final void commandAction(Command c, Displayable d) {
        int commandType = c.getCommandType();
        switch (commandType) {
            case Command.OK: {
                // A true result keeps the MIDlet running and shows an alert with manual install
                // instructions; false ends the MIDlet at once.
                try {
                    // Open the download page, tagged with the app store id.
                    if (midlet.platformRequest("http://m.clipora.example?ref="
                            + MinezoMIDlet.getAppStoreId(midlet))) {
                        midlet.showAlert("Install the latest clipora app, by visiting http://m.clipora.example "
                                + "via device browser");
                    } else {
                        midlet.notifyDestroyed();
                        return;
                    }
                } catch (ConnectionNotFoundException ex) {
                    // Falls back to the same alert when the platform cannot handle the request.
                    midlet.showAlert("Install the latest clipora app, by visiting http://m.clipora.example "
                            + "via device browser");
                }
                break;
            }
            case Command.EXIT: {
                midlet.notifyDestroyed();
                return;
            }
        }
    }
}
