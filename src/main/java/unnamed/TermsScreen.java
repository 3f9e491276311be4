package unnamed;

// Terms of service screen

// The terms of service form asks the user to accept the terms of service
// on the first launch; once accepted, the controller continues loading
public final class TermsScreen extends BaseForm
                       implements CommandListener2
{
    //~ Instance fields ------------------------------------------------------------------------------------------------------
    
    private Command2      acceptCommand  = new Command2("Accept");
    private Command2      declineCommand = new Command2("Decline");
    private Command2      yesCommand     = new Command2("Yes");
    private Command2      noCommand      = new Command2("No");

    private Command2 emptyCommand = new Command2("");

    // Controller that handles the result
    private AppController game;

    // state var - whether user has accepted terms or not
    private boolean        accepted;

    
    // wait message prepared for the first launch
    private Alert     waitDialog = new Alert();
    // confirmation dialog shown before exit
    private Alert     confirmDialog;
    private Area   waitText = new Area("\n\n\nPlease wait...\n\n\nPreparing for the first launch");

    //~ Constructors ------------------------------------------------------------------------------------------------------

    /**
     * Creates the terms of service form, or continues loading at once
     * if the terms were accepted before
     *
     * @param game controller that handles the result
     */
    public TermsScreen(AppController game)
    {
        super("Terms of Service");

        // Save the controller for command handling
        this.game = game;

        // Loading starts first because the loader's terms flag is read right below.
        game.startLoading();

		// show the terms only if they were not accepted before
		if(!game.getSettings().isTermsAccepted())
		{
	        // Removes standard scrolling
	        setScrollable(false);

	        setFocusable(false);

	        {
	            // Manage the layout of the form
	            setLayout(new FlowLayout(2));
	    
	            // Display the Terms of Service notice
	            Area       TOSlabel = new Area(
	            			"Please read the service agreement provided on our website at \n"
	                		+ "www.service.example/terms.html\n\n"
	            			+ "By clicking on accept, you declare that you have read the document and "
	                        + "agree to be bound by the terms specified in it.\n\n   ",
	                        10, 25, 131072);
	    
	            
	            TOSlabel.setEditable(false);
	    
	            addComponent(TOSlabel);
	    
	            revalidate();
	            repaint();
	    
	            // Initialize softkeys and listen for events
	            addCommand(emptyCommand);
	            addCommand(declineCommand);
	            addCommand(acceptCommand);
	    
	            setCommandListener(this);
	    
	         // Show this form
	            show();
	        }
	        {
	            this.waitText.setEditable(false);
	            this.waitText.setFocusable(false);
	
	            this.waitDialog.addComponent(this.waitText);
	            this.waitDialog.setAutoDispose(true);
	            this.waitDialog.setTimeout(3000L);
	        }
		}
		else
		{
			// The terms were accepted before, so no form is shown and action 0 continues loading
			// at once.
			game.onCommand((short) 0);
		}

    }

    //~ Methods ------------------------------------------------------------------------------------------------------
    public void onCommand(CommandEvent evt) {

        // Once accepted, every later command is ignored, so action 0 is never sent twice from
        // here.
        if(accepted)
        {
            return;
        }

        // Check if the accept terms of service command has been chosen
        if (evt.getCommand() == this.acceptCommand) {

            // Reached by Accept alone. The flag is set before notifying the controller.
            accepted = true;

            // set agreement true
            game.getSettings().setTermsAccepted(true);

            // continue the load sequence
            game.onCommand((short) 0);

        }
        
        // Checks if the decline terms of service command has been chosen
        else if (evt.getCommand() == this.declineCommand) {

        	// Check with the user whether to decline the terms of service and exit
            Alert confirm = new Alert("Confirm?");

            confirm.setLayout(new FlowLayout(2));
            confirm.setDialogType(4);

            Area message = new Area(
            			"Are you sure you want to decline? \n\n Declining will exit the application." , 
            			8, 
            			 20 , 131072);

            
            message.setFocusable(false);
            confirm.addComponent(message);


            confirm.addCommand(this.yesCommand);
            confirm.addCommand(this.noCommand);

            confirm.setCommandListener(this);

            // Kept so the dispose at the end of onCommand can close it.
            confirmDialog = confirm;

            confirmDialog.show();
        }
        // Checks if the confirm yes command has been chosen
        else {
            // Clearing the stored flag makes the terms show again on the next launch, and action 1
            // exits.
            if (evt.getCommand() == this.yesCommand) {
                // User confirmed, clear the agreement and exit
            	game.getSettings().setTermsAccepted(false);
                game.onCommand((short) 1);

            }
            // Check if the confirm no command has been chosen
            else {
                // No takes no action, and the terms form stays in place.
                if (evt.getCommand() == this.noCommand) {
                    // User decided not to decline, continue with the terms form
                }

            }
        }

        // Runs after every handled command, including the decline that opened this dialog.
        if(confirmDialog!=null)
		{
			confirmDialog.dispose();
		}

    }
}
