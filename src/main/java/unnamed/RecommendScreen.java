/*
 * A form for recommending the app to someone by email or SMS. The choice group switches which
 * label and field follow the name field. Send validates the chosen field, sends through
 * AppCore.sendEmail or SmsSender, and shows a success alert whose Ok dismisses it and repaints the
 * main screen. An invalid entry gets an error alert that only dismisses itself. Any other command
 * repaints the main screen.
 */
package unnamed;

public final class RecommendScreen extends BaseForm implements CommandListener2, ItemStateListener {
	/**
	 * Static, so every instance shares these two command objects; onCommand tells Send apart by
	 * identity.
	 */
	private static Command2 sendCommand = new Command2("Send"), backCommand = new Command2("Back");
	private final String[] sendMethods = new String[]{"via EMail", "via SMS"};
    /**
     * Index 0 of this group means email in both onChoiceChanged and onCommand; onCommand treats 1
     * as SMS and onChoiceChanged treats any other index as phone.
     */
    private final ChoiceGroup methodChoice = new ChoiceGroup(sendMethods);
	private TextField nameField, phoneField, emailField;
	private ScrollBar emailLabel, phoneLabel;
	
	public RecommendScreen() {
		super();		
		this.nameField = new TextField(10);
		this.phoneField = new TextField(10);
		this.emailField = new TextField(10);
		this.emailLabel = new ScrollBar("Enter Email :");
		this.phoneLabel = new ScrollBar("Enter number :");
		
		setLayout(new FlowLayout(2));
		setTitle("Recommend to friend");

		append(new ScrollBar("Select type:"));
	
		append(methodChoice);
		methodChoice.setItemStateListener(this);

		append(new ScrollBar("Enter your name:"));
		// The name field gets a prefilled value and is appended now; the email and phone fields
		// are set up here but appended only by onChoiceChanged.
		nameField.setString("Abc");
		nameField.setConstraints(0);
		append(nameField);

		emailField.setString("abc");
		emailField.setConstraints(1);		
		phoneField.setString("123");
		phoneField.setConstraints(2);

		methodChoice.setSelectedIndex(0);
		
		addCommand(backCommand);
		addCommand(sendCommand);

		setCommandListener(this);
	}

	/**
	 * Removes all three fields and both labels, then appends the name field and the pair for
	 * choice a, so the form ends with the name, a label and a field in that order. An a of 0 gives
	 * the email pair and any other value the phone pair; for example, a = 1 leaves "Enter number
	 * :" and the phone field last.
	 */
	public final void onChoiceChanged(int a, int b) {
		delete(emailField);
		delete(phoneField);
		delete(nameField);
		delete(emailLabel);
		delete(phoneLabel);

		switch (a) {
			case 0:
				append(nameField);
				append(emailLabel);
				append(emailField);				
				break;
			default:
				append(nameField);
				append(phoneLabel);
				append(phoneField);
				break;
		}
	}

	public final void onCommand(CommandEvent ce) {
		if (ce.getCommand() == sendCommand) {
			
			int selection = this.methodChoice.getSelectedIndex();
			boolean success = true;
			switch (selection) {
			case 0://Email
				success = (emailField.getString() != null && emailField.getString().indexOf('@') != -1 && 
						emailField.getString().indexOf('.') != -1); 
				break;
			case 1://SMS
				success = (phoneField.getString() != null && phoneField.getString().length() >= 10); 
				break;
			}
			if (success) {
				switch (selection) {
					case 0: {
						String myName = nameField.getString();
						String toEmail = emailField.getString();
						// A failed send throws past showSuccess, so no alert appears and the form
						// stays as it was.
						try {
	                        AppController controller = AppController.getInstance();
	                        AppCore core = controller.getCore();
	                        String subject = new StringBuffer().append(myName).append(" has shared ExampleTV with you").toString();
	                        String sNews = new StringBuffer().append(myName).
	                        append(" wants you to try out ExampleTV Mobile Video!").
	                        append("Visit http://m.exampletv.example to download ExampleTV for your phone and "+
	                        		"enjoy premium video content including bollywood, kids, news, entertainment and more for free!").
	                        append("\n\nTeam ExampleTV \nwww.exampletv.example").toString();
	                        core.sendEmail(toEmail, subject, sNews);
	                        showSuccess(0, toEmail);
	                    } catch (Exception exception) {
	                    }
					} break;
					case 1: {
						String phone = phoneField.getString();
						String myName = nameField.getString();
						try {
							new SmsSender((byte)0, phone, 
									new StringBuffer().
									append(myName).
									append(" wants you to try out ExampleTV Mobile Video!").
									append("Visit http://m.exampletv.example to download ExampleTV for your phone and "+
                        		"enjoy premium video content including bollywood, kids, news, entertainment and more for free!").
									toString()).send();
							// Success is shown only when send returns without throwing.
							showSuccess(1, phone);
						} catch (Exception e) {
						}
						break;
					}
				}
			} else {
				// The error alert's listener only dismisses it, with no navigation.
				Alert errorForm = new Alert("Error");
				errorForm.setLayout(new FlowLayout(2));
				Item errorItem = null;
				switch (selection) {
				case 0:
					errorItem = new Area("Invalid email address.\n\nPlease enter correct email.");
					break;
				case 1:
					errorItem = new Area("Invalid mobile number.\n\nPlease enter 10 digit number.");
					break;
				default:
					break;
				}
				errorItem.setSelectable(false);
				errorForm.append(errorItem);
				errorForm.addCommand(new Command2("Back"));
				errorForm.setCommandListener(new AlertDismissListener(this, errorForm));
				errorForm.show();
			}
		} else {
			// Any command other than Send, here the Back command, repaints the main screen.
			AppController controller = AppController.getInstance();
			BaseForm homeScr = controller.getMainScreen();
			homeScr.repaintScreen();
		}
	}
	
	/**
	 * Type 0 words the alert for email and 1 for SMS; its Ok command dismisses the alert and
	 * repaints the main screen through AlertDismissAndBackListener.
	 */
	private void showSuccess(int type, String target) {
		Alert notifyForm = new Alert("Success!");
		notifyForm.setLayout(new FlowLayout(2));			
		Item notifyItem = null;
		switch (type) {
		case 0:
			notifyItem = new Area("Email sent to "+target+", successfully!\n\nThank you.");
			break;
		case 1:
			notifyItem = new Area("SMS sent to "+target+", successfully!\n\nThank you.");
			break;
		default:
			break;					
		}
		
		notifyItem.setSelectable(false);
		notifyForm.append(notifyItem);
		notifyForm.addCommand(new Command2("Ok"));
		notifyForm.setCommandListener(new AlertDismissAndBackListener(this, notifyForm));
		notifyForm.show();
	}
}
