package app.util;

/**
 * Removes the enclosing quotes of a quoted SQL literal or identifier.
 */
public class QuoteUtil {

	/**
	 * Returns the text without its enclosing quote characters, e.g. 'Paris' gives Paris. Text that
	 * is not enclosed in the quote is returned unchanged, and null gives null.
	 */
	public static String unquote(String text, char quote) {
		// Length of at least 2 keeps a lone quote from counting as both ends; '' gives an empty
		// string.
		if (text != null && text.length() >= 2 && text.charAt(0) == quote && text.charAt(text.length() - 1) == quote)
			return text.substring(1, text.length() - 1);
		return text;
	}
}
