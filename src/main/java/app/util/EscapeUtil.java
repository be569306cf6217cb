package app.util;

/**
 * Decodes names in which characters are written as the escape character followed by two hex
 * digits of the character code, e.g. First$20Name for "First Name".
 */
public class EscapeUtil {

	/**
	 * Replaces each escape followed by two hex digits with the character it codes; any other use of
	 * the escape character is kept as it is.
	 */
	public static String unescape(char esc, String text) {
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// i + 2 < length ensures both digits exist; a trailing "$2" is copied as is.
			if (c == esc && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
					&& Character.digit(text.charAt(i + 2), 16) >= 0) {
				c = (char) Integer.parseInt(text.substring(i + 1, i + 3), 16);
				// Skips the two digits, e.g. "$41" becomes "A".
				i += 2;
			}
			buf.append(c);
		}
		return buf.toString();
	}
}
