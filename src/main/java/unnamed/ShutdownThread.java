/*
 * Runs a worker to completion, then ends the MIDlet. prepareThread runs first, then the worker is
 * started and joined, and notifyDestroyed is called last.
 */
package unnamed;

final class ShutdownThread extends Thread
{
    private final BaseForm context;
    private final Thread worker;

    private final AppController owner;

    ShutdownThread(AppController owner, BaseForm context, Thread worker)
    {
        this.owner = owner;
        this.context = context;
        this.worker = worker;
    }

    public final void run()
    {
        context.prepareThread();

        try
        {
            worker.start();

            // An InterruptedException during join is swallowed, so notifyDestroyed still runs even
            // if the worker has not finished.
            worker.join();
        }
        catch(InterruptedException e) { }
        
        super.run();

        owner.getMIDlet().notifyDestroyed();
    }
}
