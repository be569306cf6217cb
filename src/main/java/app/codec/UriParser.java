package app.codec;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Splits a URI into its path and its query parameters. A text that is no URI has neither.
 */
public class UriParser {

	private URI uri;

	public UriParser(String text) {
		// Any parse failure, including a null text, leaves uri null. Both getters then answer as
		// for a text with no path and no query.
		try {
			uri = new URI(text);
		} catch (Exception e) {
			uri = null;
		}
	}

	public String getPath() {
		return uri == null ? null : uri.getPath();
	}

	/**
	 * The names and values of the query, URL-decoded; empty when there is no query.
	 */
	public Properties getQueryParameters() {
		Properties parameters = new Properties();
		if (uri == null || uri.getRawQuery() == null)
			return parameters;
		// The query is split while still raw and decoded only afterwards, so an encoded '&' or '='
		// inside a value does not split it.
		Properties raw = new PropertiesParser().parse(uri.getRawQuery(), '=', '&');
		Enumeration<?> names = raw.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			// Two raw names that decode to the same text leave only one of their values.
			parameters.setProperty(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(raw.getProperty(name), StandardCharsets.UTF_8));
		}
		return parameters;
	}
}
