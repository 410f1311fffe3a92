// Stand-in for the asset server's string helpers.
package psdi.util;

import java.util.Collection;

public class StringUtility {

	public static String createCommaString(Collection<String> values) {
		return String.join(",", values);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static String replaceAll(String text, Object[] pairs) {
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			text = text.replace(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
		}
		return text;
	}
}
