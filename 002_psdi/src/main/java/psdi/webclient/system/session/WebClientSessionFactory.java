package psdi.webclient.system.session;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Creates web client sessions, each with its own factory id, and registers them with the HTTP session's manager.
 */
public class WebClientSessionFactory
{
    private static final WebClientSessionFactory factory = new WebClientSessionFactory();

    /**
     * The factory is a single static instance, so ids are unique across all HTTP sessions and run
     * 1, 2, 3 in creation order.
     */
    private final AtomicLong ids = new AtomicLong();

    public static WebClientSessionFactory getWebClientSessionFactory()
    {
        return factory;
    }

    public WebClientSession createSession(HttpServletRequest request, HttpServletResponse response)
    {
        // getSession creates the HTTP session when the request has none.
        HttpSession httpSession = request.getSession();
        WebClientSession wcs = new WebClientSession(httpSession, Long.toString(ids.incrementAndGet()));
        // Sessions are later found by this random UUID, not by the counter id.
        wcs.setUISessionID(UUID.randomUUID().toString());
        wcs.setRequest(request);
        wcs.setResponse(response);
        WebClientSessionManager.getWebClientSessionManager(httpSession).addWebClientSession(wcs);
        return wcs;
    }

    /**
     * The session the request names by its uisessionid, or a new one.
     */
    public WebClientSession getWebClientSession(HttpServletRequest request, HttpServletResponse response)
    {
        WebClientSession wcs = WebClientSessionManager.getWebClientSessionManager(request.getSession()).getWebClientSession(request);
        // A missing, unknown or timed-out uisessionid gives a new session, not an error.
        return wcs != null ? wcs : createSession(request, response);
    }
}
