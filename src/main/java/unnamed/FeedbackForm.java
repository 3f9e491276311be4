package unnamed;

import java.util.Hashtable;

public final class FeedbackForm extends fk implements gk
{
	private static FeedbackForm instance;
	private gd feedbackBox;
	private fv emailLabel;
    private ge emailField;
	private fv feedbackLabel;
    private ge feedbackField;
    private ff submitButton;

	/**
	 * Every call replaces the static instance with a freshly built form, so earlier input is not
	 * carried over.
	 */
	public static final FeedbackForm create( AppController app )
	{
		instance = new FeedbackForm( app );
		return instance;
	}
	
	private FeedbackForm( AppController app )
	{
		n(true);
		
		feedbackBox = new gd( "Share your feedback & inputs!", 131072 );
		feedbackBox.b(false);
		emailLabel = new fv( "Your Email:"  );
		feedbackLabel = new fv( "Feedback:"  );
		emailField = new ge();
		emailField.f("abc");
		emailField.d( 1 );
		feedbackField = new ge();
        submitButton = new ff("Submit Feedback");
		
		final fk rightPanel = this;
		final gw layout = new gw( 2 );

		rightPanel.a( layout );

		rightPanel.g( feedbackBox );		
		rightPanel.g( emailLabel );		
		rightPanel.g( emailField );		
		rightPanel.g( feedbackLabel );		
		rightPanel.g( feedbackField );		
		rightPanel.g( submitButton );
		
		submitButton.d( submitButton );
		submitButton.d( 4 );
		submitButton.a( (gk) this );		
	}

	/**
	 * Builds the message body. The device-info header is optional: any exception while reading it
	 * is ignored, and the message then holds only "email : feedback".
	 */
	public final void a( s event)
	{
		String data = "";

		try
		{
			AppCore.getInstance();

			final Hashtable deviceInfo = AppCore.getDeviceInfo();					
			data = data + "Dev-Info:\n" + deviceInfo.toString() + "\n\n";
		}
		catch( Exception excep ) { }


		data = data + emailField.l() + " : " + feedbackField.l();

		// Feedback must be non-empty, and the email must contain both '@' and '.'. Empty feedback
		// is reported first; any other failure is shown as an invalid email.
		if(  feedbackField.l().equals("")  ||  emailField.l() == null   ||   emailField.l().indexOf('@') == -1   ||   emailField.l().indexOf('.') == -1  )
		{
            gd errMsg = null;
			final fn alert;
			if(  feedbackField.l().equals("")  )
			{
				errMsg = new gd( "No feedback received.\n Please provide your input." );
				alert =  new fn( "Feedback Empty!" );
			}
			else
			{
				errMsg = new gd( "Please enter a valid emailid." );
				alert =  new fn( "Invalid Email!" );
			}                       
			errMsg.b(false);
			errMsg.l(false);
			errMsg.m(4);
			alert.g( errMsg );
			alert.q(true);
			alert.a(6000L);
			alert.e(new fh("Ok"));
			// The listener dismisses only this alert, leaving the form and its input in place for
			// correction.
			alert.a( new AlertDismissListener2( this, alert ) );
			alert.c_();
			return;
		}

		try
		{
			final AppController app = AppController.getInstance();
			final AppCore core = app.getBk();
	        // If sending or showing the alert throws, the exception is swallowed, no confirmation
	        // appears, and both fields keep their text.
	        core.sendEmail( "feedback@acme.example", "Feedback", data );       
	        
	        final fn alert = new fn( "Information" );

			final gd dataField = new gd("Feedback submitted! \n\nThank you.");
			dataField.b(false);
			dataField.l(false);
			dataField.m(4);
	        alert.g( dataField );
	        alert.q(true);
	        alert.a(6000L);
	        alert.c_();
	        
			// Fields are cleared only after the send and the confirmation alert have both gone
			// through.
			emailField.e("");
			feedbackField.e("");
		}
		catch( Exception exc ) {  }
    }
}
