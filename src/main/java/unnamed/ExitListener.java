package unnamed;

// exit command listener
final class ExitListener implements CommandListener2
{
	// command listener
	public void onCommand(CommandEvent evt)
	{
		// exit application
		AppController.getInstance().onCommand((short) 1);
	}
}
