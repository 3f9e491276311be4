/*
 * Timer task that ends a paused seek. When a rewind or forward was recorded, it re-queues the
 * current clip on the stream app at the canvas's media time and restarts streaming; otherwise it
 * resumes the canvas listeners. Either way it then clears the canvas's paused, scrubbing and
 * resume-pending state. If the canvas is not paused, the task only prints.
 */
package unnamed;

import java.util.TimerTask;

final class PlayAfterSeekTask
extends TimerTask {
    private final MediaPlayerCanvas owner;

    PlayAfterSeekTask(MediaPlayerCanvas canvas) {
        this.owner = canvas;
    }

    public final void run() {
        System.out.println("Play after video seek task called");
        try {
            System.out.println("Play after video: Checking _PAUSE");
            if (owner.paused) {
                System.out.println("Play after video: Video was paused, checking to see rewind/forward was called");
                if (owner.seekChanged) {
                    System.out.println("Play after video: rewind/forward was called");
                    // The seek flag is cleared before the clip checks, so a missing clipInfo or
                    // clip drops the seek without re-queueing.
                    owner.seekChanged = false;
                    System.out.println("Play after video: Checking to see if transaction is null");
                    if (owner.clipInfo != null) {
                        System.out.println("Play after video: Transaction was not null");
                        System.out.println("Play after video: Getting clip");
                        ParamTable clip = null;
                        clip = (ParamTable)owner.clipInfo.get("clip");
                        if (clip != null) {
                            System.out.println("Play after video: Got clip");
                            try {
                                System.out.println("Play after video: looking for the streamapp interface");
                                Playlist streamApp = (Playlist)ServiceRegistry.getInstance().lookup("StreamAppIntf");
                                System.out.println("Play after video: found streamapp interface");
                                System.out.println("Play after video: about to re-add to stream queue");
                                // Inserts the clip at index 0 with the canvas's mediaTime as its
                                // offset, and reset then restarts streaming from it; a failure
                                // here is logged and the flags below are still cleared.
                                streamApp.insertRange(0, clip, owner.mediaTime);
                                System.out.println("Play after video: clip readded to stream queue");
                                System.out.println("Play after video: about to restart stream with new offset");
                                streamApp.reset();
                                System.out.println("Play after video: restarted updated streaming");
                            }
                            catch (Exception e) {
                                MediaPlayerCanvas.getLog(owner).error(e);
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    MediaPlayerCanvas.resumeListeners(owner);
                }
                owner.paused = false;
                MediaPlayerCanvas.clearScrubbing(owner, false);
                owner.resumePending = false;
            }
        }
        catch (Exception e) {
            // An error outside the inner try skips the flag resets, so paused stays set.
            Logger logger = MediaPlayerCanvas.getLog(owner);
            StringBuffer buffer = new StringBuffer().append("Error playing video after seeking, ");
            String reason = e.getMessage();
            StringBuffer message = buffer.append(reason);
            String text = message.toString();
            logger.writeToFile(text);
            return;
        }
    }
}
