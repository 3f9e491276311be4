/*
 * Ends the MIDlet when a command of type EXIT is chosen and ignores all other command types; the
 * MIDlet attaches it to its alert, whose Ok command has EXIT type.
 */
package com.minezo.stub;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener {

    private final MinezoMIDlet midlet;

    ExitCommandListener(MinezoMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void commandAction(Command c, Displayable d) {
        int commandType = c.getCommandType();
        switch (commandType) {
            case Command.EXIT: {
                midlet.notifyDestroyed();
            }
        }
    }


}
