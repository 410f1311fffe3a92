// Stands in for the web client's input validation: the regular expression of each data type for the user's locale.
package psdi.webclient.system.runtime;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import psdi.security.UserInfo;

public class Validation
{
    public static final int INTEGER = 7;
    public static final int DECIMAL = 8;

    public static Map<Integer, String> createRegexPatterns(UserInfo userInfo)
    {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(userInfo.getLocale());
        String group = Pattern.quote(String.valueOf(symbols.getGroupingSeparator()));
        String decimal = Pattern.quote(String.valueOf(symbols.getDecimalSeparator()));
        Map<Integer, String> patterns = new HashMap<Integer, String>();
        patterns.put(INTEGER, "^-?\\d{1,3}(" + group + "?\\d{3})*$");
        patterns.put(DECIMAL, "^-?\\d{1,3}(" + group + "?\\d{3})*(" + decimal + "\\d+)?$");
        return patterns;
    }
}
