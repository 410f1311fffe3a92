// Stand-in for the asset server's string helpers.
package psdi.util;

import java.util.Collection;

public class StringUtility {

	public static String createCommaString(Collection<String> values) {
		return String.join(",", values);
	}
}
