/*
 * Constructing one starts playback. It resets the stream, sends the selected clip to the core with
 * its stream length, then sends every other playable clip in the list with length 0, and finally
 * requests stream info. Each core call swallows its own exceptions, so one failure does not stop
 * the remaining steps. The no-argument constructor does none of this. Static helpers for
 * truncating text to a pixel width and formatting durations live here as well.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class PlaybackStarter {
	private AppController controller;
	private ParamTable clip;
	private HashtableList clipStore;
	private int slot;
	
	public PlaybackStarter(ParamTable selectedItem, 
			int streamLength,
			AppController controller,
			HashtableList clipList ) 
	{
		this.controller = controller;
		clip = selectedItem;
		slot = streamLength;
		clipStore = clipList;
		
		prefetchClips();
	}
	
	private void prefetchClips() {
		// Reset stream just to make sure!
		try {
			controller.getCore();
			AppCore.resetStream();
		} catch (Exception e) {
		}
		
		// Start player engine with selected clip
		try {
			controller.getCore().sendStreamData(clip, slot);
		} catch (Exception e) {
		}

		// Prefetch the other clips in the list, starting after the selected one
		int selectedIndex = controller.getPlayerController().getSelection();

		// The selection index from the player controller indexes clipStore's history, so the two
		// must line up. Prefetching starts just after the selection and wraps, visiting each other
		// entry once: with 4 clips and selection 2 it visits 3, 0, 1. Entries that are not
		// ParamTable, such as channel entries, are skipped, and an empty list runs no iterations.
		Vector clips = clipStore.getHistory();
		int clipCount = clips.size();
		selectedIndex++;
		if (selectedIndex >= clipCount) selectedIndex = 0;

		for (int i=0;i<clipCount-1;i++) {
			if (selectedIndex == clipCount) selectedIndex = 0;
			Hashtable clip = (Hashtable)clips.elementAt(selectedIndex);
			if (clip instanceof ParamTable) {
				try {
					controller.getCore().sendStreamData((ParamTable)clip, 0);
				} catch (Exception e) {
				}
			}
			selectedIndex++;
		}
		
		try {
			controller.getCore().getStreamInfo();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds an instance without starting playback, leaving every field unset.
	 */
	public PlaybackStarter() {
		
	}

	/**********************************
	 * S T A T I C   U T I L   M E T H O D S
	 * ********************************/
	public static String truncateToWidth(String s, Font2 f, int width) {
		// Returns s when it is narrower than width. Otherwise it finds the first prefix whose
		// width plus four '.' widths exceeds width and returns that prefix plus "...". Example:
		// width 50 with a 3-pixel '.' reserves 12, so the kept prefix is the first one wider than
		// 38; a width under 12 yields "..." alone.
		char[] cstr = s.toCharArray();
		int len = cstr.length;
		int widthOfsymbol = f.charWidth('.');
		int strSize = f.charsWidth(cstr, 0, len);
		if (strSize < width) {
			return s;
		}
		for (int i=0; i<len; i++) {
			strSize = f.charsWidth(cstr, 0, i);
			if ((strSize + widthOfsymbol + widthOfsymbol + widthOfsymbol + widthOfsymbol) > width)
			{
				return new StringBuffer().append(new String(cstr, 0, i)).append("...").toString();
			}
		}
		return s;
	}
	
	/**
	 * Counts the commas and pads the text after the last one to two characters: "3,2,45" gives
	 * "2:45" and "1,5" gives "1:05"; null, empty input or any exception gives null.
	 */
	public static String formatDuration(String timestamp) {
		try {
			if (timestamp == null || timestamp.length() <= 0)
				return null;
			
			int commaCount = 0;
			for (int i=0, len=timestamp.length(); i<len; i++) {
				if (timestamp.charAt(i) == ',')
					commaCount++;
			}
			
			String seconds = timestamp.substring(timestamp.lastIndexOf(',')+1);
			if (seconds.length() <= 1) seconds = new StringBuffer().append("0").append(seconds).toString();
	
			return new StringBuffer().append(commaCount).append(":").
									  append(seconds).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
