/*
 * Builds an information form from a clip or channel hashtable, listing title, thumbnail, duration,
 * description and pline in that order. For a clip, Play asks PermissionScreen and then playClip
 * picks ResumeScreen when a stream length is stored, or runs the region, stored-answer and 18+
 * checks before PlaybackStarter. For a channel, Open pushes the data onto the navigation stack and
 * requests the channel by its id. Dialogs opened here use this screen as listener; previousScreen
 * points at this form while one is open and returns to originalScreen when it is answered.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Shows the fields of a clip or channel. A ParamTable gets Play; any other Hashtable gets Open,
 * which treats it as a HashtableList.
 */
public final class VideoInfoScreen extends BaseForm implements CommandListener2 {

    private AppController app;
    private Hashtable clipData;
    private HashtableList session;
    /**
     * Same colour value ResumeScreen uses for its title.
     */
    private int textColor = 0x003399cc;
    private Font2 textFont = AppFonts.boldFont;
    private final Command2 backCmd = new Command2("Back");
    private final Command2 playCmd = new Command2("Play");
    private final Command2 openCmd = new Command2("Open");
    private final Command2 cancelCmd = new Command2("Cancel");
    private final Command2 closeCmd = new Command2("Back");
    private final Command2 yesCmd = new Command2("Yes");
    private final Command2 noCmd = new Command2("No");
    private BaseForm previousScreen;
    private BaseForm originalScreen;
    private Container infoForm = null;

    public VideoInfoScreen(AppController app, Hashtable clipData, HashtableList session, BaseForm returnScreen) {
        super("Information");
        this.app = app;
        this.clipData = clipData;
        this.session = session;
        previousScreen = returnScreen;
        originalScreen = returnScreen;
        if (this.session != null) {
            this.session.getHistory();
        }
        VideoInfoScreen CS = this;
        // If loadResources throws, setupCommands and setCommandListener are skipped here; the
        // listener is set again at the end when clipData is present.
        try {
            CS.loadResources();
            CS.setupCommands();
            CS.setCommandListener(CS);
        } catch (Exception ignore) {
        }
        // With null clipData no fields and no Play, Open or Back commands are added here.
        if (CS.clipData != null) {
            CS.setLayout(new FlowLayout(2));
            CS.infoForm = new Container(new BorderLayout());
            final String[] fields = {"title", "thumb", "durs", "des", "pline"};
            String value = null;
            for (int i = 0; i < fields.length; i++) {
                // Each field has its own try, so a non-string value or a failing image load drops
                // only that field.
                try {
                    value = (String) CS.clipData.get(fields[i]);
                    // Missing values and the text "null" are skipped.
                    if ((value != null && !value.equals("null"))) {
                        if (fields[i].equals("thumb")) {
                            Bitmap img = null;
                            img = ImageLoader.openResource(value);
                            if (img != null) {
                                ScrollBar thumbnail = new ScrollBar(img);
                                thumbnail.setAlignment(4);
                                CS.infoForm.add("Center", thumbnail);
                            }
                            // infoForm is added whenever a thumb value exists, even if no image
                            // loaded.
                            CS.addComponent(CS.infoForm);
                        } else {
                            if (fields[i].equals("durs")) {
                                // The formatted duration is wrapped in square brackets and centred
                                // below.
                                value = "[" + PlaybackStarter.formatDuration(value) + "]";
                            } else if (fields[i].equals("pline")) {
                                // A pline of "false" or empty becomes a single space; others are
                                // framed, so abc becomes -- abc --.
                                if (value == null || value.equals("null") || value.equals("false") || value.length() <= 0) {
                                    value = " ";
                                } else {
                                    value = "-- " + value + " --";
                                }
                            }
                            Area ux = null;
                            ux = new Area(value);
                            ux.setSelectable(false);
                            if (fields[i].equals("title")) {
                                ux.getStyle().setFont(CS.textFont);
                                ux.getStyle().setColor(CS.textColor);
                                ux.setAlignment(4);
                            } else if (fields[i].equals("durs")) {
                                ux.setAlignment(4);
                            }
                            CS.addComponent(ux);
                        }
                    }
                } catch (Exception e) {
                }
            }
            CS.addComponent(new ScrollBar(" "));
            // A ParamTable is played as a clip; any other hashtable is opened as a channel.
            if (CS.clipData instanceof ParamTable) {
                CS.addCommand(CS.playCmd);
            } else {
                CS.addCommand(CS.openCmd);
            }
            CS.setScrollable(false);
            CS.addCommand(CS.backCmd);
            CS.setCommandListener(CS);
        }
    }

    public final void onCommand(CommandEvent event) {
        final Command2 command = event.getCommand();
        // Empty-label commands are the dialog placeholders and do nothing.
        if (command != null && "".equals(command.getLabel())) {
        } else if (command == backCmd) {
            if (previousScreen != null) {
                previousScreen.show();
            } else {
                app.getMainScreen().repaintScreen();
            }
        } else if (command == playCmd) {
            VideoInfoScreen CS = this;
            final PermissionScreen dialog = PermissionScreen.getInstance(CS);
            // Play starts only once PermissionScreen reports permission; otherwise only the prompt is
            // shown.
            if (dialog.permissionsGranted()) {
                CS.playClip();
            } else {
                dialog.showPermissionPrompt();
            }
        } else if (command == openCmd) {
            try {
                final WaitScreen loadingScreen = new WaitScreen(this, cancelCmd);
                loadingScreen.show();
                // clipData is pushed before the request, so it stays on the stack even if the
                // request throws.
                app.getNavInfo().push(clipData);
                // Requires clipData to be a HashtableList. Any exception ends this step silently.
                app.getCore().requestChannel((String) ((HashtableList) clipData).get("id"), null);
                app.getPlayerController().setState((byte) 3);
            } catch (Exception e) {
            }
        } else if (command == closeCmd) {
            if (previousScreen != null) {
                previousScreen.show();
                // Resetting after show makes a later Back go to the caller's form.
                previousScreen = originalScreen;
            } else {
                app.getMainScreen().repaintScreen();
            }
        } else if (command == noCmd) {
            // Storing 1 keeps the age prompt for later plays.
            AppSettings.defaultState = 1;
            if (previousScreen != null) {
                previousScreen.show();
                previousScreen = originalScreen;
            } else {
                app.getMainScreen().repaintScreen();
            }
        } else if (command == yesCmd) {
            // The dialog opens only after playClip read a stream length of 0, so the length
            // fetched again here is normally 0 and playback starts from the beginning.
            AppSettings.defaultState = 2;
            previousScreen = originalScreen;
            ParamTable cl = (ParamTable) clipData;
            int strm = app.getCore().getStreamLength(cl);
            new PlaybackStarter((ParamTable) clipData, strm, app, session);
        }
    }

    /**
     * Shows a wait screen, then reads the stored stream length. A nonzero length opens
     * ResumeScreen with previousScreen as its return; 0 sets this form as the navigation's current
     * form and runs the region, stored-answer and advisory checks in that order. Example: a length
     * of 120 opens ResumeScreen at 120, while 0 with region allowed and defaultState 2 plays at
     * once.
     */
    public final void playClip() {
        try {
            final WaitScreen loadingScreen = new WaitScreen(this, cancelCmd);
            loadingScreen.show();
            int strm = app.getCore().getStreamLength((ParamTable) clipData);
            if (strm != 0) {
                ResumeScreen resumeScreen;
                resumeScreen = new ResumeScreen((ParamTable) clipData, strm, session, previousScreen);
                resumeScreen.show();
            } else {
                app.getNavInfo().setCurrentForm(this);
                if (app.isGeoAllowed(clipData)) {
                    if (AppSettings.defaultState == 2) {
                        new PlaybackStarter((ParamTable) clipData, strm, app, session);
                    } else if (app.hasAdvisory(clipData)) {
                        previousScreen = this;
                        BaseForm screen;
                        screen = new BaseForm("Confirm 18+");
                        screen.setLayout(new FlowLayout(2));
                        Area LI;
                        LI = new Area("The following content may not be suitable for all audiences.\n\nPlease confirm your age is 18 or more to continue watching.");
                        LI.setSelectable(false);
                        LI.setFocusable(false);
                        screen.addComponent(LI);
                        screen.addCommand(new Command2(""));
                        screen.addCommand(noCmd);
                        screen.addCommand(yesCmd);
                        screen.setCommandListener(this);
                        screen.show();
                    } else {
                        new PlaybackStarter((ParamTable) clipData, strm, app, session);
                    }
                } else {
                    // Sends a content request carrying the device id, clip title and id, and
                    // country, region and city; a send failure is ignored and the dialog still
                    // opens.
                    try {
                        AppCore core = app.getCore();
                        core.sendEmail("contact@mail.example",
                                "Content request",
                                "Instance: " + app.getCore().getDeviceId()
                                + "Clip-Title: " + (String) clipData.get("title")
                                + "Clip-ID: " + (String) clipData.get("id")
                                + "Location: " + app.getSettings().getCountry()
                                + "-" + app.getSettings().getRegion()
                                + "-" + app.getSettings().getCity());
                    } catch (Exception ex) {
                    }
                    // closeCmd on the dialog returns to this form and then restores the caller's
                    // form.
                    previousScreen = this;
                    BaseForm screen;
                    screen = new BaseForm("Unavailable");
                    screen.setLayout(new FlowLayout(2));
                    Area LI;
                    LI = new Area("Sorry, this video is currently unavailable in your region [Country: "
                            + app.getSettings().getCountry() + "]."
                            + "\n\nIf we have identified your country incorrectly, you can write to us at feedback@mail.example\n");
                    LI.setSelectable(false);
                    screen.addComponent(LI);
                    screen.addCommand(new Command2(""));
                    screen.addCommand(closeCmd);
                    screen.setCommandListener(this);
                    screen.show();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Only delegates to BaseForm.
     */
    public final void resize(int w, int h) {
        super.resize(w, h);
    }

    public final void relayout(int width) {
        super.relayout(width);
    }

}
