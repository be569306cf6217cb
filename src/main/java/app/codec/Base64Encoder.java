package app.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the text of a Basic authorization header.
 */
public class Base64Encoder {

	/**
	 * The text is taken as UTF-8 bytes, so non-ASCII characters encode the same on every platform.
	 */
	public static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
