/*
 * Keeps the web client sessions that share one HTTP session, in insertion order. The manager is
 * stored as an HTTP session attribute and created on first request. A lookup by the request's
 * uisessionid returns a valid session after stamping it, or cleans up an expired one and returns
 * null. As a binding listener, it cleans up every session it holds when it is unbound from the
 * HTTP session.
 */
package psdi.webclient.system.session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The web client sessions of one HTTP session, by UI session id, kept in the HTTP session under "_WCSM_".
 */
public class WebClientSessionManager implements HttpSessionBindingListener
{
    public static final String ATTRIBUTE = "_WCSM_";

    private Map<String, WebClientSession> sessions = new LinkedHashMap<String, WebClientSession>();

    public static WebClientSessionManager getWebClientSessionManager(HttpSession httpSession)
    {
        // Locking the HTTP session stops two concurrent callers from each creating and storing a
        // separate manager.
        synchronized (httpSession)
        {
            WebClientSessionManager wcsm = (WebClientSessionManager) httpSession.getAttribute(ATTRIBUTE);
            if (wcsm == null)
            {
                wcsm = new WebClientSessionManager();
                httpSession.setAttribute(ATTRIBUTE, wcsm);
            }
            return wcsm;
        }
    }

    public synchronized void addWebClientSession(WebClientSession wcs)
    {
        sessions.put(wcs.getUISessionID(), wcs);
    }

    public synchronized void removeWebClientSession(WebClientSession wcs)
    {
        // Removes by value, dropping the first entry that holds this session whatever its key.
        sessions.values().remove(wcs);
    }

    /**
     * Returns the valid session with this id; a session that is no longer valid (timed out) is
     * cleaned up and null is returned.
     */
    public WebClientSession getWebClientSession(String uiSessionId)
    {
        WebClientSession wcs;
        // Only the map read is locked; the validity check, cleanup and stamping run outside the
        // lock.
        synchronized (this)
        {
            wcs = uiSessionId == null ? null : sessions.get(uiSessionId);
        }
        if (wcs != null && !wcs.isValid())
        {
            // This method does not remove the entry from the map.
            wcs.cleanup();
            return null;
        }
        if (wcs != null)
        {
            // Only sessions still valid are stamped, and they are stamped on every lookup.
            wcs.stamp();
        }
        return wcs;
    }

    public WebClientSession getWebClientSession(HttpServletRequest request)
    {
        // A request without uisessionid yields null because a null id skips the map.
        return getWebClientSession(request.getParameter("uisessionid"));
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
        ArrayList<WebClientSession> all;
        synchronized (this)
        {
            // Takes a snapshot under the lock so the loop does not iterate the live map while
            // cleanups run.
            all = new ArrayList<WebClientSession>(sessions.values());
        }
        for (WebClientSession wcs : all)
        {
            wcs.cleanup();
        }
    }
}
