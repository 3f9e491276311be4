/*
 * Starts playback for a StreamApp on a separate thread. If startPlayback throws, the owner is set
 * to idle state 1 and the exception is not propagated.
 */
package unnamed;

final class RecoveryThread extends Thread
{
    private final StreamApp owner;

    RecoveryThread(StreamApp owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            StreamApp.startPlayback(owner);
        }
        catch(Exception e)
        {
            StreamApp.setIdle(owner, 1);
        }
    }
}
