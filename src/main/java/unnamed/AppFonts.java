/*
 * Holds two shared fonts that differ only in Font2.getFont's second argument.
 */
package unnamed;

public final class AppFonts {

	public static final Font2 plainFont = Font2.getFont(0, 0, 8);
	
	public static final Font2 boldFont = Font2.getFont(0, 1, 8);
	
}
