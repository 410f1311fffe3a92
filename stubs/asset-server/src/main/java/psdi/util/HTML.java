// Stands in for the asset server's HTML helper: escapes text for a page.
package psdi.util;

public class HTML
{
	public static String encode(String text)
	{
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
