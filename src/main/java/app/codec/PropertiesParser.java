package app.codec;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Parses text such as "user:|password:" into properties: entries are split at entrySep, and each
 * entry into its key and value at the first keyValueSep. An entry without a separator has an empty
 * value.
 */
public class PropertiesParser {

	public Properties parse(String text, char keyValueSep, char entrySep) {
		Properties properties = new Properties();
		// StringTokenizer drops empty tokens, so "a&&b" gives two entries and an empty text gives
		// no properties.
		StringTokenizer entries = new StringTokenizer(text, String.valueOf(entrySep));
		while (entries.hasMoreTokens()) {
			String entry = entries.nextToken();
			// Only the first separator splits, so "a=b=c" gives key "a" with value "b=c". A
			// repeated key keeps its last value.
			int sep = entry.indexOf(keyValueSep);
			if (sep < 0)
				properties.setProperty(entry, "");
			else
				properties.setProperty(entry.substring(0, sep), entry.substring(sep + 1));
		}
		return properties;
	}
}
