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

            StreamApp.handleRetry(owner, item);
        }
        catch(QueueFullException queueFull)
        {
            StreamApp.handleFailure(owner, item, "Bad network coverage, please try later");
        }
        catch(Exception e)
        {
            StreamApp.handleFailure(owner, item, "Failed to retry");
        }
    }
}
