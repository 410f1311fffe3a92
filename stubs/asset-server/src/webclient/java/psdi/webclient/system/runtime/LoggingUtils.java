// Stands in for the web client's console logging helpers.
package psdi.webclient.system.runtime;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class LoggingUtils
{
    private static final String[] LEVELS = { "DEBUG", "INFO", "WARN", "ERROR" };

    public static void logConsoleMessages(int level, String message)
    {
        System.out.println("[" + LEVELS[Math.max(0, Math.min(level, 3))] + "] " + message);
    }

    public static String dumpRequest(HttpServletRequest request)
    {
        StringBuilder sb = new StringBuilder(request.getRequestURI());
        for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();)
        {
            String name = names.nextElement();
            sb.append("\n  ").append(name).append('=').append(request.getParameter(name));
        }
        return sb.toString();
    }
}
