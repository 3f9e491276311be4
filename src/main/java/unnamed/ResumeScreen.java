/*
 * Offers Resume or Play from start for a clip with a saved position, with the clip's title and
 * formatted duration shown below. Each dialog opened from here uses this instance as listener, so
 * onCommand handles their Yes, No and Back commands too. returnScreen starts as the caller's form,
 * is switched to this screen while the 18+ dialog is open, and is reset to originalScreen once
 * that dialog is answered. AppSettings.defaultState is static and records the age answer: 2 lets
 * later plays skip the prompt.
 */
package unnamed;

/**
 * Asks whether to resume at the saved position or start from zero, then applies the region check
 * and the 18+ prompt before starting PlaybackStarter.
 */
public final class ResumeScreen extends BaseForm implements CommandListener2 {
    
    private String title;
    private Command2 backCmd;
    private Command2 resumeCmd;
    private Command2 playFromStartCmd;
    private Command2 returnCmd;
    private final Command2 yesCmd;
    private final Command2 noCmd;
    private BaseForm returnScreen;
    private BaseForm originalScreen;
    private HashtableList clip;
    private ParamTable clipData;
    private int position;
    private AppController app;

    /**
     * durs is the saved position handed to PlaybackStarter; channelInfo is forwarded to it
     * unchanged.
     */
    public ResumeScreen(ParamTable clipRecord, int durs, HashtableList channelInfo,
            BaseForm returnScreen) {
        title = "Resume Video";
        backCmd = new Command2("Back");
        resumeCmd = new Command2("Resume");
        playFromStartCmd = new Command2("Play from start");
        returnCmd = new Command2("Back");
        yesCmd = new Command2("Yes");
        noCmd = new Command2("No");
        app = AppController.getInstance();
        clip = channelInfo;
        clipData = clipRecord;
        position = durs;
        this.returnScreen = returnScreen;
        originalScreen = returnScreen;
        ResumeScreen CS = this;
        // A resource-loading failure is ignored and the layout is still built.
        try {
            CS.loadResources();
        } catch (Exception ex) {
        }
        CS.setTitle(title);
        CS.setLayout(new BorderLayout());
        Container scrollable;
        scrollable = new Container(new FlowLayout(2));
        scrollable.getStyle().setPadding(10, 10, 10, 10);
        Area lab;
        lab = new Area("Do you wish to resume?");

        lab.setFocusable(false);
        scrollable.add(lab);
        scrollable.add(new ActionButton(CS.resumeCmd));
        scrollable.add(new ActionButton(CS.playFromStartCmd));
        Bitmap imageA = null;
        // This local shadows the title field, which setTitle has already used.
        String title = null;

        try {

            // Any exception in this block leaves out the whole South area while the rest of the
            // form is still built.
            imageA = Bitmap.load("/separator.png");
            title = (String) CS.clipData.get("title");

            String duration = PlaybackStarter.formatDuration((String) CS.clipData.get("durs"));

            // The South area appears only for a title that is non-null, non-empty and not the text
            // "null".
            if (title != null && !title.equals("null") && title.length() > 0) {
                Container south = new Container(new FlowLayout(2));
                Font2 f = Font2.getFont(0, 1, 8);

                if (imageA != null) {
                    ScrollBar LI3;
                    LI3 = new ScrollBar(imageA);
                    LI3.setAlignment(4);
                    south.add(LI3);
                }

                String text;
                // The title is cut to fit the device width less 10 pixels in font f.
                text = PlaybackStarter.truncateToWidth(title, f, DeviceInfo.getInstance().getWidth() - 10);
                south.getStyle().setAlignment(0);
                south.getStyle().setMargin(2, f.getHeight());
                ScrollBar LI3;
                LI3 = new ScrollBar(text);
                LI3.getStyle().setColor(0x003399cc);
                LI3.getStyle().setFont(f);
                LI3.setAlignment(4);
                ScrollBar LI4;
                LI4 = new ScrollBar("Duration: " + duration);
                LI4.getStyle().setFont(Font2.getFont(0, 0, 8));
                LI4.setAlignment(4);
                south.add(LI3);
                south.add(LI4);
                CS.add("South", south);
            }
        } catch (Exception ex) {
        }
        ScrollBar north;
        north = new ScrollBar("");
        CS.add("North", north);
        CS.add("Center", scrollable);
        CS.addCommand(CS.backCmd);
        CS.setCommandListener(CS);
    }

    public final void onCommand(CommandEvent event) {
        final Command2 command = event.getCommand();
        // Empty-label commands are the placeholders added to the dialogs below and do nothing.
        if (command != null && "".equals(command.getLabel())) {
            return;
        } else if (command == backCmd) {
            if (returnScreen != null) {
                returnScreen.show();
            } else {
                AppController.getInstance().onCommand((short) 33);
            }
            return;
        } else if (command == returnCmd) {
            if (returnScreen != null) {
                returnScreen.show();
                returnScreen = originalScreen;
            } else {
                app.getMainScreen().repaintScreen();
            }
            return;
        } else if (command == noCmd) {
            AppSettings.defaultState = 1;
            if (returnScreen != null) {
                // The 18+ dialog pointed returnScreen at this form, so No comes back here and then
                // restores the caller's form for the next Back.
                returnScreen.show();
                returnScreen = originalScreen;
            } else {
                app.getMainScreen().repaintScreen();
            }
            return;
        } else if (command == yesCmd) {
            // Storing 2 makes later plays in this run start without the age prompt.
            AppSettings.defaultState = 2;
            returnScreen = originalScreen;
            new PlaybackStarter(clipData, position, app, clip);
            return;
        } else if (command == playFromStartCmd) {
            // Resume keeps the saved position and falls through; any command not matched above
            // also falls through.
            position = 0;
        }
        // Playback returns to the navigation's current form, as from the screens that play directly.
        app.getNavInfo().setCurrentForm(returnScreen);

        try {

            // Order of checks: region first, then the stored yes answer, then the advisory.
            if (app.isGeoAllowed(clipData)) {
                if (AppSettings.defaultState == 2) {
                    new PlaybackStarter(clipData, position, app, clip);
                } else if (app.hasAdvisory(clipData)) {
                    // Routes No on the dialog back to this form.
                    returnScreen = this;
                    BaseForm screen;
                    screen = new BaseForm("Confirm 18+");
                    screen.setLayout(new FlowLayout(2));
                    Area LI;
                    LI = new Area("The following content may not be suitable for all audiences.\n\nPlease confirm your age is 18 or more to continue watching.");



                    LI.setSelectable(false);
                    LI.setFocusable(false);
                    screen.addComponent(LI);
                    // The empty-label command is ignored by onCommand's first check.
                    screen.addCommand(new Command2(""));
                    screen.addCommand(noCmd);
                    screen.addCommand(yesCmd);

                    screen.setCommandListener(this);
                    screen.show();
                } else {

                    new PlaybackStarter(clipData, position, app, clip);
                }
            } else {
                BaseForm unavailable;
                unavailable = new BaseForm("Unavailable");
                unavailable.setLayout(new FlowLayout(2));
                Area lab;
                lab = new Area("Sorry, this video is currently unavailable in your region [Country: "
                        + app.getSettings().getCountry() + "]."
                        + "\n\nIf we have identified your country incorrectly, you can write to us at feedback@mail.example\n");
                lab.setSelectable(false);
                unavailable.addComponent(lab);
                unavailable.addCommand(new Command2(""));

                unavailable.addCommand(returnCmd);
                unavailable.setCommandListener(this);
                unavailable.show();
            }
        } catch (Exception ex) {
        }

    }
}
