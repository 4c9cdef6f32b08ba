package com.ixletro.utils;

public class StringUtils {

	/**
	 * Trims a text value read from the server: runs of spaces and tabs become one space,
	 * line breaks stay, and the ends are trimmed. Never returns null.
	 */
	public static String smartTrim(final String text) {
		if (text == null) {
			return "";
		}
		// Example: "\t a  b \n c " becomes " a b \n c ", then " a b\nc ", then "a b\nc". The
		// spaces on either side of a line break are dropped, but the break stays.
		return text.replaceAll("[ \\t\\x0B\\f\\u00A0]+", " ").replaceAll(" ?(\\r?\\n) ?", "$1").trim();
	}

	public static boolean isEmpty(final String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(final String text) {
		return !isEmpty(text);
	}

	// Keeps only letters and digits (no spaces or symbols), for values sent in a query string.
	public static String removeSymbols(final String text) {
		// Throws NullPointerException on null, unlike smartTrim.
		return text.replaceAll("[^A-Za-z0-9]", "");
	}
}
