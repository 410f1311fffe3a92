// Stands in for the web client's browser toolkit helper: where the skins are served from.
package psdi.webclient.system.dojo;

import javax.servlet.http.HttpServletRequest;

public class Dojo
{
    public static String getSkinsDirectory(HttpServletRequest request)
    {
        return "skins";
    }
}
