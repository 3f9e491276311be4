package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static utilities for splitting strings and parsing URLs; instances also hold the
 * timing statistics kept by StatsTable.
 */
public class StringSplitter {
	/**
	 * Package-private so that StatsTable can update the statistics directly.
	 */
	long total;
	long max;
	long min;
	int count;

	StringSplitter(StatsTable stats) {
	}

	public StringSplitter() {
	}

	/**
	 * Returns false only for null arguments or an exception. Leading spaces are trimmed from each
	 * token, but spaces before a delimiter stay.
	 */
	public static boolean splitString(String target, String delimiter, Vector tokens) {
		boolean isvalid = false;
		try {
			// Check for empty values in input parameters
			if(target == null || delimiter == null || tokens == null) {
				return isvalid;
			}

			int startIndex = 0;
			target = target.trim();
			int targetLen = target.length();
			String token = null;
			int delimiterIndex = target.indexOf(delimiter);

			while(delimiterIndex != -1) {
				token = target.substring(startIndex, delimiterIndex);
				tokens.addElement(token);

				// Assumes a one-character delimiter; the rest of a longer delimiter stays at the
				// start of the next token.
				int nextStart = delimiterIndex + 1;
				if(nextStart >= targetLen) {
					// delimiter at the end of the input: no text remains
					isvalid = true;
					target = null;
					break;
				}
				target = target.substring(nextStart).trim();
				delimiterIndex = target.indexOf(delimiter);
			}

			if(target != null && target.length() > 0) {
				// the remaining text becomes the last token
				tokens.addElement(target);
			}
			return true;
		} catch(Exception e) {
		}
		return isvalid;
	}

	/**
	 * Splits the query part of a string at '&' and '=' and appends keys and values
	 * to pairs in order.
	 */
	public static boolean parseQuery(String queryString, Vector pairs) {
		Vector tokens = new Vector();
		boolean isvalid = false;
		try {
			int queryStart = queryString.indexOf('?');
			if(queryStart != -1) {
				queryString = queryString.substring(queryStart + 1);
			}
			// Without a '?', the whole string is treated as the query. Example: "a=1&b=2" appends
			// a, 1, b, 2.
			splitString(queryString, "&", tokens);
			for(int i = 0; i < tokens.size(); i++) {
				splitString((String) tokens.elementAt(i), "=", pairs);
			}
			isvalid = true;
		} catch(Exception ex) {
		}
		return isvalid;
	}

	/**
	 * Parses a URI into protocol, host, resource, and query params.
	 */
	public static boolean parseUrl(String urlStr, Hashtable dict) {
		Vector pairs = new Vector();
		boolean ok = true;

		String protocol = "";
		String host = "";
		String resource = "";

		int l = -1;
		int r = -1;

		// A ':' that comes after '?' is not taken as a protocol separator.
		l = urlStr.indexOf(':');
		int qs = urlStr.indexOf('?');
		if(qs != -1 && l > qs)
			l = -1;

		if(l != -1) {
			protocol = urlStr.substring(0, l);
			dict.put("protocol", protocol);

			// host ends at the first '/' after "protocol://"
			r = urlStr.indexOf('/', protocol.length() + 3);
			host = "";
			int queIndex = urlStr.indexOf('?');
			if(r != -1 && (-1 == queIndex || queIndex > r)) {
				host = urlStr.substring(protocol.length() + 3, r);
				dict.put("host", host);
			}

			if(-1 == queIndex) {
				resource = urlStr.substring(protocol.length() + 3 + host.length());

			} else {
				resource = urlStr.substring(protocol.length() + 3 + host.length(), queIndex);
			}

			if(resource.startsWith("/")) {
				resource = resource.substring(1);
			}
			dict.put("resource", resource);
		}

		// Only a URL with '?' has a query to parse.
		if(qs != -1 && !parseQuery(urlStr, pairs)) {
			return false;
		}

		try {
			Enumeration e = pairs.elements();
			while(e.hasMoreElements()) {
				// Pairing assumes every token contained '='. A token without one shifts later keys
				// and values, and an odd count throws, returning false.
				dict.put(e.nextElement(), e.nextElement());
			}

		} catch(Exception ex) {
			ok = false;
		}

		return ok;
	}
}
