// Stands in for the web client's recorder of sessions for replay; off unless the setting turns it on.
package psdi.webclient.system.runtime;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.webclient.system.session.WebClientSession;

public class WebReplayHandler
{
    public static boolean isEnabled()
    {
        return "1".equals(WebClientRuntime.getWebClientSystemProperty("mxe.webclient.webreplay", "0"));
    }

    public static boolean handleStartupProcessing(WebClientSession wcs, HttpServletRequest request, HttpServletResponse response)
    {
        return false;
    }

    public static void handleLaunchProcessing(HttpServletRequest request, HttpServletResponse response)
    {
    }

    public static boolean showWebReplay(HttpServletRequest request, HttpServletResponse response)
    {
        return true;
    }

    public static void hideWebReplay(HttpServletRequest request, HttpServletResponse response)
    {
    }
}
