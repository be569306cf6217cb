package app.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes form field names and values for the request body, in UTF-8.
 */
public class UrlEncoder {

	/**
	 * null is encoded as an empty value.
	 */
	public static String encode(String s) throws UnsupportedEncodingException {
		// URLEncoder writes a space as '+', which is the form encoding expected in a request body.
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}
}
