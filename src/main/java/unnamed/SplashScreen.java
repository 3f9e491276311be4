package unnamed;

// The splash screen shown while the app loads
public final class SplashScreen extends BaseForm
        implements CommandListener2, Runnable {

    
    // The images used to draw the splash screen
    
    // The main logo
    private Bitmap logoImage;

    // The progress animation image
    private Bitmap circleImage;


    // The labels drawn over the content
    // logo and the loading progress text

    // logo label
    private ScrollBar logoLabel;

    // The progress spinner
    private ProgressAnimation spinner;

    // The loading progress text (Loading... / Refreshing Content...)
    private ScrollBar loadingLabel;

    // background image
    private Bitmap backgroundImage;
        

    // the app controller
    private AppController game;

    // cancels loading and asks whether to exit
    private Command2 cancelCommand;

    // shows the debug logs
    private Command2 logsCommand;

    // exit confirmation dialog
    private Alert exitDialog;

    // answers of the exit confirmation
    private Command2 yesCommand;
    private Command2 noCommand;


    // state variables
    private static int screenWidth;
    /**
     * Read once in the static block below, so every SplashScreen shares the size seen when the
     * class was loaded.
     */
    private static int screenHeight;

    
    private byte unusedState;


    // current loading stage
    private byte startupStage;

    // loading sequence steps: initialization, reading databases, network check
    private byte[] stages = { 0, 1, 2 };

    // stage step skip control vars
    private boolean started;
    private boolean contentLoaded;

    static {
        screenWidth = DeviceInfo.getInstance().getDisplayWidth();
        screenHeight = DeviceInfo.getInstance().getDisplayHeight();
    }

    // Creates the splash screen form that controls the loading process
    public SplashScreen(AppController game) {
        // Initialize the splash screen

        // fonts
        Font2.create(0, 0, 8);

        // commands
        cancelCommand = new Command2("Cancel");

        logsCommand = new Command2("Logs");

        yesCommand = new Command2("Yes");
        noCommand = new Command2("No");

        this.game = game;

        // Load the splash screen images
        loadImages();

        // Initialize the splash screen background
        if (backgroundImage != null) {
            // Any load failure in loadImages leaves this null, and the form then keeps its default
            // background.
            getStyle().setBgImage(backgroundImage);
        }
        
        this.setLayout(new FixedLayout(screenWidth, screenHeight));
        // Load the main logo

        logoLabel = new ScrollBar(logoImage);

        
        if (logoLabel != null) {

            int x = (screenWidth / 2) - (logoImage.getWidth() / 2);
            // Sits the logo's bottom edge one circle height above the centre line, e.g. 320 high,
            // logo 40, circle 32 gives y = 160 - 40 - 32 = 88.
            int y = (screenHeight / 2) - (logoImage.getHeight()) -(circleImage.getHeight());

            logoLabel.setEnabled(false);
            logoLabel.setX(x);
            logoLabel.setY(y);

            this.addComponent(logoLabel);
        }
        
        // Centres the spinner on the circle image size, e.g. 240x320 with a 32x32 circle gives x =
        // 104, y = 144.
        int y = (screenHeight / 2) - (circleImage.getHeight() / 2);
        int x = (screenWidth / 2) - (circleImage.getWidth() / 2);

        spinner = new ProgressAnimation((byte) 1);
        spinner.setFocusable(false);
        spinner.setX(x);
        spinner.setY(y);

        spinner.getStyle().setBgTransparency(0);
        // Add the progress spinner
        this.addComponent(spinner);

        y = y + AppFonts.plainFont.getHeight();
        loadingLabel = new ScrollBar("Loading...");
        loadingLabel.setAlignment(4);
        loadingLabel.setFocusable(false);

        // Centred on the width of "Loading..."; setStatus recentres it for each new text.
        loadingLabel.setX((screenWidth / 2) - getStyle().getFont().stringWidth("Loading...")/ 2);
        loadingLabel.setY(y + getStyle().getFont().getHeight() + 2);
        this.addComponent(loadingLabel);

        // Add an empty softkey and the cancel command
        this.addCommand(new Command2(""));
        this.addCommand(cancelCommand);

        // Listen for commands
        setCommandListener(this);


    }

    // Loads images for progress animation
    private void loadImages() {
        // One try covers all three loads, so a failure on "/bg" also leaves the logo and circle
        // unloaded.
        try {
            // Load the splash screen images
        	backgroundImage = Bitmap.load("/bg");
            logoImage = Bitmap.load("/minezo.png");
            

            // In this class the circle is only measured, to place the logo and spinner.
            circleImage = Bitmap.load("/circle1.png");

        
        } catch (Exception ex) {
            // Ignore the failure to load images
        }

    }

    
    // sets the loading status text to be displayed
    public final void setStatus(String st)
    {
        loadingLabel.setText(st);
        loadingLabel.setAlignment(4);
        loadingLabel.setFocusable(false);

        // Recentred on every change because the width depends on the text.
        loadingLabel.setX( (screenWidth / 2) -
                       (getStyle().getFont().stringWidth(st) / 2));
        repaint();


    }

    // Shows the form and starts the loading sequence once
    public final void show() {
        // Show this form
        super.show();

        // Notify the controller that loading has started and run the sequence
        if (!started) {
            // The started flag is set only in run(), so a later show() does not resend action 20
            // or restart the sequence.
            game.onCommand((short) 20);

            new Thread(this).start();
        }

    }


    // Called on a separate thread to manage the loading process
    public void run() {

        started = true;
        startupStage = 0;

        // Stages 0 and 1 run straight through on this thread. Later steps are driven by
        // onStageDone, onProgress and onRefresh.
        advanceStartup();

        // The refresh step checks this flag, so action 22 is sent at most once.
        contentLoaded = false;

        // wait until another form replaces the splash screen
        do {
            try {
                // Polls twice a second and stops once the current form is no longer a
                // SplashScreen.
                Thread.sleep(500);
            } catch (Exception ex) {
                // Ignore interruptions
            }
        } while (DeviceInfo.getInstance()
                 .getCurrent() instanceof SplashScreen);

        // end loading animation
        ProgressAnimation.requestIdleStop();

    }

    // Called when one of the softkeys is pressed
    public void onCommand(CommandEvent evt) {
        // Check if the cancel command has been chosen
        if (evt.getCommand() == cancelCommand) {
            // Confirm exit with the user

               Alert confirm = new Alert("Warning!");
               // Kept in a field so the dispose at the end of onCommand can close it.
               exitDialog = confirm;
               
               confirm.setLayout(new FlowLayout(2));
               confirm.setDialogType(4);

               Area message = new Area("Do you really want to close the app?", 3,
                                          20, 131072);
               message.setFocusable(false);
               confirm.addComponent(message);

               confirm.addCommand(yesCommand);
               confirm.addCommand(noCommand);

               // Yes and No come back to this same listener, which is why onCommand also tests
               // yesCommand and noCommand.
               confirm.setCommandListener(this);

               confirm.show();

        } 
        

        else {
            if (evt.getCommand() == this.logsCommand) {
               
                // show the debug logs
                showLogs();
               
            } else if (evt.getCommand() == this.yesCommand) {
                // User confirmed, exit
                game.onCommand((short) 1);
            }
            // Check if the confirm no command has been chosen
            else {
                // No needs no action of its own and only reaches the dispose below.
                if (evt.getCommand() == this.noCommand) {
                }

            }
        }

        // Runs after every command, not only after Yes or No.
        if (exitDialog != null) {
            exitDialog.dispose();
        }

    }


    // Shows the debug logs with an exit command
    public static void showLogs() {
 	   
 	   
          // Static, so it needs no splash instance. Its Exit softkey goes to ExitListener, which
          // sends action 1 just as Yes does.
          BaseForm confirm = new BaseForm();
          
          confirm.setLayout(new FlowLayout(2));
          

          Area message = new Area(new StringBuffer()
      			.append("===========\n")
      			.append(DebugLogScreen.getLogs())
      			.toString());
          message.setEditable(false);
          
          confirm.addComponent(message);

          confirm.addCommand(new Command2(""));
          confirm.addCommand(new Command2("Exit"));

          confirm.setCommandListener(new ExitListener());

          confirm.show();
       

       
    }

    // sub process sequence control
    // called every time a step is complete and this is to start the next step in sequence
    private void advanceStartup()
    {
        loadingLabel.setText("Loading...");
        repaint();

        // step one initialization
        if(startupStage == 0)
        {
            setStatus("Initializing...");
            // initialize the controller and its loader
            game.startLoading();
            game.getSettings().incrementLaunchCount();

            
            // Stages 0 and 1 move on by recursion. Stage 2 waits for the controller to call back.
            startupStage++;
            advanceStartup();
        }
        // network check step
        else if(startupStage == 2)
        {
        	// test network and server connection
        	setStatus("Testing Network...");
        	
            // Calling run() rather than start() runs the checker on this thread, so this call
            // returns only after the check ends.
            new Thread( new ConnectionChecker(game)).run();
            
            
        }
        // database step
        else if(startupStage == 1)
        {
            setStatus("Reading databases...");
            
            startupStage++;
            advanceStartup();

        }

        // all steps done, ask the controller to refresh the content once
        else if(startupStage >= stages.length && !this.contentLoaded)
        {
            setStatus("Refreshing Content...");

            // Reached when the stage passes stages.length. The contentLoaded flag keeps later
            // callbacks from refreshing again.
            game.onCommand((short) 22);

            // no further refresh needed from splash screen 
            contentLoaded = true;
        }

    }

    // called from the controller to notify the end of current step in the load sequence
    public void onStageDone()
    {
        // goto the next step in the sequence
    	startupStage++;
    	// The stage always moves forward, and once it is past 2 each call lands in the refresh
    	// branch.
    	advanceStartup();

    }

    public void onProgress()
    {
    	startupStage++;
    	advanceStartup();
    }

    // re-runs the current step of the sequence
    // called from the controller
    public void onRefresh()
    {
        // The stage does not change: stage 2 repeats the network check, and after the refresh only
        // the label resets.
        advanceStartup();
    }
    
}
