// Stands in for the asset server's bidirectional-text helper: which languages mirror the screen.
package psdi.util;

public class BidiUtils
{
	public static boolean isGUIMirrored(String langCode)
	{
		return langCode != null && (langCode.equalsIgnoreCase("AR") || langCode.equalsIgnoreCase("HE"));
	}
}
