package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Shows an upgrade prompt. A critical upgrade offers Exit instead of Later, so it cannot be
 * postponed.
 */
public final class UpgradeScreen extends Screen implements CommandListener2 {

    private AppController controller;
    private Object item;
    private Command2 laterCmd = new Command2("Later");
    private Command2 upgradeCmd = new Command2("Upgrade");
    private Command2 exitCmd = new Command2("Exit");
    private boolean critical;
    private Object context;
    
    /**
     * The constructor shows the screen itself, so callers need not call show().
     */
    public UpgradeScreen(AppController controller, boolean critical, Object item, Object context) {
        super("Upgrade app");
        this.controller = controller;
        this.item = item;
        this.critical = critical;
        this.context = context;
        UpgradeScreen CS = this;
        CS.setLayout(new BorderLayout());
        TextItem but;
        if (CS.critical) {
            but = new TextItem("Critical update available! \n\nYou need upgrade the application to continue using it.");
        } else {
            but = new TextItem("New version available! \n\nYou can upgrade the application to enjoy latest features & improvements.");
        }
        but.setSelectable(false);
        but.setLayout(4);
        CS.addAt("Center", but);
        Image2 image = null;
        try {
            image = Image2.load("/minezo.png");
        } catch (Exception e) {
        }
        Container south = new Container(new GridLayout(2));
        ContentItem lab = new ContentItem("Thank you!");
        ContentItem contentItem = new ContentItem(image);
        lab.setLayout(4);
        contentItem.setLayout(4);
        south.add(lab);
        south.add(contentItem);
        CS.addAt("South", south);
        CS.addCommand(CS.upgradeCmd);
        if (!CS.critical) {
            CS.addCommand(CS.laterCmd);
        } else {
            CS.addCommand(CS.exitCmd);
        }
        CS.setCommandListener((CommandListener2) CS);
        CS.setScrollable(false);
        CS.show();
    }

    public final void onCommand(CommandEvent event) {
        // Later stores item and context through Navigator, then shows a loading screen that keeps
        // this screen as its listener.
        if ((event.getCommand() == laterCmd)) {
            Navigator.getInstance(controller).storeAt(item, 3, context);
            LoadingScreen loading = new LoadingScreen(this, laterCmd);
            loading.show();
            UpgradeScreen UPS = this;
            ((Screen) loading).setupCommands();
            if (UPS != null) {
                ((Screen) loading).setDefaultListener((CommandListener2) UPS);
            }
            loading.showMessage("Please Wait,\nRefreshing Content...", this, laterCmd);
        } else if ((event.getCommand() == exitCmd)) {
            controller.onCommand((short) 1);
        } else {
            String upgradeUrl = null;
            Alert alert = new Alert("Information");
            TextItem but;
            but = new TextItem("Application will now exit, device browser will be launched  to download latest version.");
            but.setSelectable(false);
            but.setLayout(4);
            alert.add(but);
            alert.setDismissable(true);
            alert.setTimeout(6000L);
            alert.show();
            try {
                // If the property lookup throws, upgradeUrl stays null and is still passed on.
                upgradeUrl = ((MIDlet) controller.getMIDlet()).getAppProperty("Minezo-Upgrade-Url");
            } catch (Exception ignore) {
            }
            try {
                ((MIDlet) controller.getMIDlet()).platformRequest(upgradeUrl);
                controller.onCommand((short) 1);
                return;
            } catch (ConnectionNotFoundException cnfe) {
                Alert error = new Alert("Error!");
                TextItem but2;
                but2 = new TextItem("Unable to upgrade the app.\nPlease try again later.\n\nThank you.");
                but2.setSelectable(false);
                but2.setLayout(4);
                error.add(but2);
                error.setDismissable(true);
                error.setTimeout(6000L);
                error.show();
            } catch (Exception ex) {
                Alert error = new Alert("Error!");
                TextItem but2;
                but2 = new TextItem("Unable to upgrade the app.\nPlease try again later.\n\nThank you.");
                but2.setSelectable(false);
                but2.setLayout(4);
                error.add(but2);
                error.setDismissable(true);
                error.setTimeout(6000L);
                error.show();
            }
            // Reached only when platformRequest threw, after the error alert.
            controller.getMainScreen().show();
        }
    }
}
