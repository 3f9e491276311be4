/*
 * Scrollable feedback form that collects an email address and a message. On submit it checks both,
 * then sends them with the device info through AppCore. A timed alert is shown for an error and
 * after a successful send. create replaces the static instance on each call. The submit button is
 * the only source of commands, and this form is its listener.
 */
package unnamed;

import java.util.Hashtable;

public final class FeedbackForm extends Container implements CommandListener2
{
	private static FeedbackForm instance;
	private Area feedbackBox;
	private ScrollBar emailLabel;
    private TextField emailField;
	private ScrollBar feedbackLabel;
    private TextField feedbackField;
    private ActionButton submitButton;

	public static final FeedbackForm create( AppController app )
	{
		instance = new FeedbackForm( app );
		return instance;
	}
	
	private FeedbackForm( AppController app )
	{
		setScrollable(true);
		
		feedbackBox = new Area( "Share your feedback & inputs!", 131072 );
		feedbackBox.setFocusable(false);
		emailLabel = new ScrollBar( "Your Email:"  );
		feedbackLabel = new ScrollBar( "Feedback:"  );
		emailField = new TextField();
		// The email field starts with placeholder text that has no '@', so submitting it unchanged
		// is rejected.
		emailField.setString("abc");
		emailField.setConstraints( 1 );
		feedbackField = new TextField();
        submitButton = new ActionButton("Submit Feedback");
		
		setLayout( new FlowLayout( 2 ) );

		add( feedbackBox );		
		add( emailLabel );		
		add( emailField );		
		add( feedbackLabel );		
		add( feedbackField );		
		add( submitButton );
		
		// Focus moving down stays on the button, which makes it the last stop in the form.
		submitButton.setNextFocusDown( submitButton );
		submitButton.setAlignment( 4 );
		submitButton.setCommandListener( this );		
	}

	public final void onCommand( CommandEvent event)
	{
		// Device info is added first. If that lookup throws, the message is sent without it.
		String data = "";

		try
		{
			AppCore.getInstance();

			final Hashtable deviceInfo = AppCore.getDeviceInfo();					
			data = data + "Dev-Info:\n" + deviceInfo.toString() + "\n\n";
		}
		catch( Exception excep ) { }


		data = data + emailField.getString() + " : " + feedbackField.getString();

		// Empty feedback is reported before a bad email. An email passes if it contains both '@'
		// and '.' in any order, so 'a.b@c' passes and 'abc' fails.
		if(  feedbackField.getString().equals("")  ||  emailField.getString() == null   ||   emailField.getString().indexOf('@') == -1   ||   emailField.getString().indexOf('.') == -1  )
		{
            Area errMsg = null;
			final Alert alert;
			if(  feedbackField.getString().equals("")  )
			{
				errMsg = new Area( "No feedback received.\n Please provide your input." );
				alert =  new Alert( "Feedback Empty!" );
			}
			else
			{
				errMsg = new Area( "Please enter a valid emailid." );
				alert =  new Alert( "Invalid Email!" );
			}                       
			errMsg.setFocusable(false);
			errMsg.setEditable(false);
			errMsg.setAlignment(4);
			alert.addComponent( errMsg );
			// Both alerts close after 6000 ms. Only the error alert has an Ok command, which
			// AlertDismissListener2 handles.
			alert.setAutoDispose(true);
			alert.setTimeout(6000L);
			alert.addCommand(new Command2("Ok"));
			alert.setCommandListener( new AlertDismissListener2( this, alert ) );
			alert.show();
			return;
		}

		try
		{
			final AppController app = AppController.getInstance();
			final AppCore core = app.getCore();
	        core.sendEmail( "feedback@acme.example", "Feedback", data );       
	        
	        final Alert alert = new Alert( "Information" );

			final Area dataField = new Area("Feedback submitted! \n\nThank you.");
			dataField.setFocusable(false);
			dataField.setEditable(false);
			dataField.setAlignment(4);
	        alert.addComponent( dataField );
	        alert.setAutoDispose(true);
	        alert.setTimeout(6000L);
	        alert.show();
	        
			// The fields are cleared only after sendEmail returns. If it throws, the catch skips
			// the alert and the input stays.
			emailField.setString("");
			feedbackField.setString("");
		}
		catch( Exception exc ) {  }
    }
}
