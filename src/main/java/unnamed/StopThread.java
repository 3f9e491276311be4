/*
 * Thread that sends "back" to the canvas, stops the player service, logs any stop failure, and
 * then clears the canvas's stopping flag even when the stop fails.
 */
package unnamed;

final class StopThread
extends Thread {
    private final MediaPlayerCanvas owner;

    StopThread(MediaPlayerCanvas mediaPlayerCanvas) {
        this.owner = mediaPlayerCanvas;
    }

    public final void run() {
        MediaPlayerCanvas.handleCommand(this.owner, "back");
        PlayerControl player = (PlayerControl)MediaPlayerCanvas.getServices(this.owner).lookup("MinezoPlayerIntf");
        try {
            player.stop();
        }
        catch (Exception e) {
            MediaPlayerCanvas.getLog(this.owner).error(e);
        }
        MediaPlayerCanvas.setStopping(this.owner, false);
    }
}
