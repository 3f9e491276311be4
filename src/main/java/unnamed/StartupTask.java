package unnamed;

final class StartupTask implements Runnable {
    private final BaseForm context;
    private final AppController host;

    StartupTask(AppController host, BaseForm context) {
        this.host = host;
        this.context = context;
    }


    public final void run() {
        context.prepareThread();
        ServiceLocator.getInstance();
        ServiceLocator.getCache().deleteList("ichome");
        // The later steps run only when a screen exists and its permission screen reports
        // permissions granted; otherwise only the "ichome" thumbs are deleted.
        if(AppController.getScreenFor(host) != null && PermissionScreen.getInstance((BaseForm) AppController.getScreenFor(host)).permissionsGranted())
        {
            ServiceLocator.getInstance();
            ServiceLocator.getCache().deleteList("ipsi");
            AppCore.getInstance();
            AppCore.closeStream();
        }
    }
}
