/*
 * Handles one stream request for a StreamApp on its own thread. It configures the stream and
 * counts the thread in StatsTable under "stream.thread". It then adds the request's listener table
 * to the owner's transaction queue. The queue is committed only when the owner's state is 1. The
 * finally block releases the count on every path.
 */
package unnamed;

import java.util.Hashtable;

final class StreamThread extends Thread
{
    private final String url;
    private final Hashtable headers;
    private final Hashtable params;
    private final OwnedTable listener;
    private final StreamApp owner;

    StreamThread(StreamApp owner, String url, Hashtable headers, Hashtable params, OwnedTable listener)
    {
        this.owner = owner;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.listener = listener;

    }

    public final void run()
    {

        try
        {
            owner.configureStream(url, headers, params, listener);

            StatsTable.getInstance().record("stream.thread", 1L);

            StreamApp.getTransQueue(owner).add(listener);

            // In any other state the listener stays queued but uncommitted.
            if(1 == StreamApp.getState(owner))
            {
                StreamApp.getTransQueue(owner).commit();
            }
        }
        catch(Exception e)
        {
            // Errors go to the log and to reportException along with this request's listener; nothing
            // is rethrown.
            StreamApp.getLogger(owner).error(new StringBuffer().append("stream(): failed; ").append(e.toString()).toString());
            
            StreamApp.reportException(owner, listener, e);
        }
        finally
        {
            // Runs whether the request succeeded or failed.
            StatsTable.getInstance().recordRelease("stream.thread", 1L);
        }
    }
}
