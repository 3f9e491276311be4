/*
 * Static help content: topic titles and their texts kept as two parallel eight-entry arrays, a
 * matching eight-slot command array, and three fonts for rendering them.
 */
package unnamed;

public final class HelpContent {
	/**
	 * Every slot is null; its length matches the number of topics.
	 */
	public static final Command2[] commandButtons = new Command2[] {
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null
	};
	
	/**
	 * Index i here titles helpTexts[i], so both arrays must be edited together; for example index
	 * 6 is "Contact Us" and its text is the seventh entry of helpTexts.
	 */
	public static final String[] helpTopics = new String[] {
			"Finding Videos", "No Video", "No Audio", "Networking",
			"Prompts/Alerts", "Navigation & Controls", "Contact Us", "About"
	};
	
	public static final String[] helpTexts = new String[] {
							"ExampleTV content is organized under channels such as Bollywood Scenes, "+
							"Comedy, News, Kids, Fashion, etc. \n\nWe refresh our channels regularly "+
							"to provide you with access to the latest and best videos across categories.\n\n"+
							"Stay tuned!!",
							
							"In case of no video (Error or only audio) post buffering to 100%, press \"Change Encoding\" button " +
							"below & try again. ", 
							
							"\nPlease check that the phone is not in \"SILENT MODE\"." +
							"\n\nSetting the \"Application Audio\" to OFF under Audio Profile Settings would also "+
							"result in no audio.",
							
							"Please verify that the \"Internet Settings\" or \"Access Point Settings\" on your phone "+
							"are set correctly to access the network.\n\n"+
							"Select 'Tips' to read detailed instructions.\n",
							
							"Please change the \"read user data\" and \"edit user data\" "+
							"data access settings for ExampleTV to \"always allow\". "+
							"\n\nSelect 'Tips' to read detailed instructions.\n",
							
							"Use Left/Right /Top/Bottom arrow keys for navigation. "+
							"Pressing Middle Key [Select/OK] will always open the selected item. "+
							"Pressing \"Back\" command lets you back to previous screen.\n\n"+
							"Press any key on Player to see the available commands, use Left/Right to navigate "+
							"on various player buttons. Use Middle Key for action.",
							
							"For any queries/suggestions/feeback please contact us at feedback@exampletv.example",
							
							"About ExampleTV"
							
							
	};
	
	/**
	 * Same arguments as AppFonts.boldFont, while bodyFont and textFont use the same arguments as
	 * AppFonts.plainFont.
	 */
	public static final Font2 headingFont = Font2.getFont(0, 1, 8);
	
	public static final Font2 bodyFont = Font2.getFont(0, 0, 8);

	public static final Font2 textFont = Font2.getFont(0, 0, 8);

}
