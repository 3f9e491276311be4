/*
 * Retries one item on its own thread by stopping the item's transaction and restarting its
 * download. A QueueFullException aborts the item with a network-coverage message. Any other
 * exception aborts it with "Failed to retry".
 */
package unnamed;

final class RetryThread extends Thread
{
    private final CopyableTable item;

    private final StreamApp owner;

    RetryThread(StreamApp owner, CopyableTable item)
    {
        this.owner = owner;
        this.item = item;
    }

    public final void run()
    {
        try
        {
            owner.stopTransaction(item);

            StreamApp.restartDownload(owner, item);
        }
        catch(QueueFullException queueFull)
        {
            StreamApp.abortTransaction(owner, item, "Bad network coverage, please try later");
        }
        catch(Exception e)
        {
            StreamApp.abortTransaction(owner, item, "Failed to retry");
        }
    }
}
