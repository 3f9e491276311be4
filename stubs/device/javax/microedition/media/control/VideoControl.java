/*
 * Stand-in for the phone's JSR-135 javax.microedition.media.control.VideoControl, which no registry
 * serves and MicroEmulator lacks. Holds only the members StreamPlayer calls; ClipPlayer implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	void setDisplayFullScreen(boolean fullScreen) throws MediaException;

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayLocation(int x, int y);
}
