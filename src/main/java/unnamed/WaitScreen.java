package unnamed;

// wait screen with a progress spinner and a message
public final class WaitScreen extends BaseForm
{
	//~ Instance fields ------------------------------------------------------------------------------------------------------

	
	// The progress spinner
    private ProgressAnimation spinner;
	private Area messageLabel;

	private int              screenWidth;
	private int              screenHeight;

	//~ Constructors ------------------------------------------------------------------------------------------------------

	/**
	 * Creates the wait screen with the default loading message
	 */
	public WaitScreen(CommandListener2 listener, Command2 command)
	{
		screenWidth  = DeviceInfo.getInstance().getDisplayWidth();
		screenHeight = DeviceInfo.getInstance().getDisplayHeight();

        showMessage("Please Wait \nLoading Content...",listener,command);

	}

	
	/**
	 * Sets message to be shown to the user
	 */
	public void showMessage(String message,CommandListener2 listener, Command2 command)
	{
        // showMessage can be called again on a live screen. Clearing components and commands first
        // keeps spinners and softkeys from stacking.
        this.removeAll();

        removeAllCommands();
		
        messageLabel = new Area(message);
		
        messageLabel.getStyle().setFont(AppFonts.plainFont);
        messageLabel.setFocusable(false);
        messageLabel.setEditable(false);

        setLayout(new FixedLayout(screenWidth, this.screenHeight));
                
            // The spinner starts at the screen centre. If the image fails to load, its top-left
            // corner stays at the centre.
            int x = screenWidth / 2;
            int y = screenHeight / 2;
            
        // Load the progress spinner image to center the spinner
        Bitmap spinnerAnimation = null;

        try {
            // Loaded only to measure, so the spinner can be shifted by half its size.
            spinnerAnimation = Bitmap.load("/circle1.png");
            x =x-spinnerAnimation.getWidth()/2;
            y =y-spinnerAnimation.getHeight()/2;
        } catch (Exception ex) {
            // Ignore the failure to load images
        }

        spinner = new ProgressAnimation((byte) 1);
       
        spinner.setX(x);
        spinner.setY(y);
        spinner.getStyle().setBgTransparency(0);
        // Add the progress spinner
        addComponent(spinner);

                
                // Display the message below the spinner
                messageLabel.setTextAlignment(4);
                messageLabel.setFocusable(false);

                int messageWidth = AppFonts.plainFont.stringWidth(message);
                
                messageLabel.setX(screenWidth / 2 - messageWidth / 2);
                // Placed one font height plus 2 px below the centre, e.g. 14 px with a 12 px font.
                messageLabel.setY(((this.screenHeight / 2)) + (AppFonts.plainFont.getHeight() + 2));

                addComponent(messageLabel);

            
        
        setScrollVisible(false);

        // With no command there are no softkeys, and the listener is never set.
        if (command != null) {
            // Initialize softkeys
            this.addCommand(new Command2(""));

            this.addCommand(command); 

            // Listen for commands
            this.setCommandListener(listener);
        }

        
	}
	
	
	protected final void onHide()
	{
		// Stops the animation only once, because nulling the spinner makes a repeated onHide skip
		// this step.
		if(spinner !=null)
		{
			ProgressAnimation.requestIdleStop();
			ProgressAnimation.requestStop();
			spinner = null;	
		}
		
		super.onHide();
	}

}
