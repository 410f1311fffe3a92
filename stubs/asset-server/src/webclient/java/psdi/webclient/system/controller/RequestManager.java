// Stands in for the web client's request helper: tells browser (XHR) requests from page loads.
package psdi.webclient.system.controller;

import javax.servlet.http.HttpServletRequest;

public class RequestManager
{
    public static boolean isXHRRequest(HttpServletRequest request)
    {
        return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With")) || request.getParameter("_tt") != null || request.getParameter("events") != null;
    }
}
