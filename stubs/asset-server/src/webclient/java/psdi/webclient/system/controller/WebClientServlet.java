// Stands in for the web client's servlet: signs in the maxuser named by _lid, gets or creates the session and passes it the request.
package psdi.webclient.system.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.session.WebClientSession;
import psdi.webclient.system.session.WebClientSessionFactory;

public class WebClientServlet extends HttpServlet
{
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        HttpSession httpSession = request.getSession();
        if (httpSession.getAttribute("MXSession") == null)
        {
            MXSession s = MXSession.getSession();
            s.setUserName(request.getParameter("_lid"));
            try
            {
                s.connect();
            }
            catch (MXException e)
            {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
                return;
            }
            httpSession.setAttribute("MXSession", s);
        }
        WebClientSession wcs = WebClientSessionFactory.getWebClientSessionFactory().getWebClientSession(request, response);
        request.setAttribute("wcs", wcs);
        wcs.getAsyncRequestManager().queueRequest(request);
        try
        {
            wcs.handleRequest(request, response);
        }
        finally
        {
            wcs.getAsyncRequestManager().requestDone(request);
        }
        if (!RequestManager.isXHRRequest(request) && !response.isCommitted())
            request.getRequestDispatcher("/webclient/common/response.jsp").include(request, response);
    }
}
