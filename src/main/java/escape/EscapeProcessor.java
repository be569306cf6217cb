package escape;

/**
 * Escapes names for the "escape" connection property: each character listed in the property, and
 * the escape character itself, is written as the escape character followed by two hex digits, the
 * form app.util.EscapeUtil.unescape turns back, e.g. "First Name" becomes "First$20Name".
 */
public class EscapeProcessor {

	private char escapeChar;
	private String escapeChars;

	private EscapeProcessor(char escapeChar, String escapeChars) {
		this.escapeChar = escapeChar;
		this.escapeChars = escapeChars;
	}

	public static EscapeProcessor create(char escapeChar, String escapeChars) {
		return new EscapeProcessor(escapeChar, escapeChars);
	}

	/**
	 * null is returned as null.
	 */
	public String process(String text) {
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only characters below 0x100 are escaped, since two hex digits cannot hold more;
			// others are copied.
			if (c < 0x100 && (c == escapeChar || escapeChars.indexOf(c) >= 0)) {
				buf.append(escapeChar);
				// Digits come out lowercase, e.g. '/' (0x2F) becomes "$2f"; EscapeUtil accepts
				// either case.
				buf.append(Character.forDigit(c >> 4, 16));
				buf.append(Character.forDigit(c & 0xF, 16));
			} else
				buf.append(c);
		}
		return buf.toString();
	}
}
