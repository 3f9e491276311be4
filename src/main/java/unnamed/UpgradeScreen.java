/*
 * Shows an upgrade notice, critical with Upgrade and Exit or optional with Upgrade and Later, and
 * displays itself as soon as it is built. Later hands item and context to PlayerController and
 * shows a wait screen; Exit sends controller command 1. Every other command shows an information
 * alert, reads the upgrade URL from the application properties and makes a platform request for
 * it, then sends the same controller command as Exit; if the request throws, an error alert and
 * the main screen are shown instead.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

public final class UpgradeScreen extends BaseForm implements CommandListener2 {

    private AppController controller;
    private Object item;
    private Command2 laterCmd = new Command2("Later");
    private Command2 upgradeCmd = new Command2("Upgrade");
    private Command2 exitCmd = new Command2("Exit");
    private boolean critical;
    private Object context;
    
    /**
     * item and context are kept only to be passed on when Later is chosen.
     */
    public UpgradeScreen(AppController controller, boolean critical, Object item, Object context) {
        super("Upgrade app");
        this.controller = controller;
        this.item = item;
        this.critical = critical;
        this.context = context;
        UpgradeScreen CS = this;
        CS.setLayout(new BorderLayout());
        Area message;
        if (CS.critical) {
            message = new Area("Critical update available! \n\nYou need upgrade the application to continue using it.");
        } else {
            message = new Area("New version available! \n\nYou can upgrade the application to enjoy latest features & improvements.");
        }
        message.setSelectable(false);
        message.setAlignment(4);
        CS.add("Center", message);
        Bitmap image = null;
        try {
            // A failed logo load leaves image null, and the image label is still built with it.
            image = Bitmap.load("/minezo.png");
        } catch (Exception e) {
        }
        Container south = new Container(new FlowLayout(2));
        ScrollBar lab = new ScrollBar("Thank you!");
        ScrollBar contentItem = new ScrollBar(image);
        lab.setAlignment(4);
        contentItem.setAlignment(4);
        south.add(lab);
        south.add(contentItem);
        CS.add("South", south);
        CS.addCommand(CS.upgradeCmd);
        // A critical notice offers no way to postpone.
        if (!CS.critical) {
            CS.addCommand(CS.laterCmd);
        } else {
            CS.addCommand(CS.exitCmd);
        }
        CS.setCommandListener(CS);
        CS.setScrollable(false);
        CS.show();
    }

    public final void onCommand(CommandEvent event) {
        // Later stores item and context through PlayerController, then shows a loading screen that keeps
        // this screen as its listener.
        if ((event.getCommand() == laterCmd)) {
            PlayerController.getInstance(controller).onAppAuthResult(item, 3, context);
            WaitScreen loading = new WaitScreen(this, laterCmd);
            loading.show();
            UpgradeScreen UPS = this;
            loading.setupCommands();
            if (UPS != null) {
                loading.setCommandListener(UPS);
            }
            loading.showMessage("Please Wait,\nRefreshing Content...", this, laterCmd);
        } else if ((event.getCommand() == exitCmd)) {
            controller.onCommand((short) 1);
        } else {
            // Any command other than Later and Exit lands here, Upgrade included.
            String upgradeUrl = null;
            Alert alert = new Alert("Information");
            Area but;
            but = new Area("Application will now exit, device browser will be launched  to download latest version.");
            but.setSelectable(false);
            but.setAlignment(4);
            alert.addComponent(but);
            alert.setAutoDispose(true);
            // The alert closes itself after 6000 ms.
            alert.setTimeout(6000L);
            alert.show();
            try {
                // If reading the property fails, upgradeUrl stays null and is still passed to
                // platformRequest.
                upgradeUrl = controller.getMIDlet().getAppProperty("Minezo-Upgrade-Url");
            } catch (Exception ignore) {
            }
            try {
                controller.getMIDlet().platformRequest(upgradeUrl);
                // Once the request is accepted the app is sent the same command as Exit and the
                // method returns without showing the main screen.
                controller.onCommand((short) 1);
                return;
            } catch (ConnectionNotFoundException cnfe) {
                Alert error = new Alert("Error!");
                Area but2;
                but2 = new Area("Unable to upgrade the app.\nPlease try again later.\n\nThank you.");
                but2.setSelectable(false);
                but2.setAlignment(4);
                error.addComponent(but2);
                error.setAutoDispose(true);
                error.setTimeout(6000L);
                error.show();
            } catch (Exception ex) {
                Alert error = new Alert("Error!");
                Area but2;
                but2 = new Area("Unable to upgrade the app.\nPlease try again later.\n\nThank you.");
                but2.setSelectable(false);
                but2.setAlignment(4);
                error.addComponent(but2);
                error.setAutoDispose(true);
                error.setTimeout(6000L);
                error.show();
            }
            controller.getMainScreen().show();
        }
    }
}
