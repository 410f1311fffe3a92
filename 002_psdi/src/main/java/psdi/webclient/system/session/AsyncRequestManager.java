package psdi.webclient.system.session;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * The asynchronous requests of one session: low-priority (ASYNC) requests waiting their turn, and
 * the check that keeps one request from rendering twice.
 */
public class AsyncRequestManager
{
    private WebClientSession wcs;
    private LinkedList<HttpServletRequest> queued = new LinkedList<HttpServletRequest>();
    private HttpServletRequest lastRendered;

    public AsyncRequestManager(WebClientSession wcs)
    {
        this.wcs = wcs;
    }

    /**
     * Registers a request that arrives while the session may be busy; ASYNC requests count as
     * low-priority.
     */
    public synchronized void queueRequest(HttpServletRequest request)
    {
        // Requests of any other type are not recorded.
        if (WebClientSession.getRequestType(request) == WebClientSession.RequestType.ASYNC)
        {
            queued.add(request);
        }
    }

    public synchronized void requestDone(HttpServletRequest request)
    {
        // Removing a request that was never queued does nothing.
        queued.remove(request);
    }

    /**
     * True while a low-priority request other than the one being handled waits.
     */
    public synchronized boolean hasQueuedLowPriorityRequest()
    {
        for (HttpServletRequest request : queued)
        {
            // Compared by identity. The request being handled is skipped so that it does not wait
            // on itself.
            if (request != wcs.getRequest())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * False when this request has already been rendered.
     */
    public synchronized boolean allowRenderDupCheck(HttpServletRequest request)
    {
        // A duplicate is decided by identity, and only the last rendered request is remembered.
        // For example, A, B, A renders A twice.
        if (request == lastRendered)
        {
            return false;
        }
        lastRendered = request;
        return true;
    }

    public synchronized void cleanUp()
    {
        queued.clear();
        lastRendered = null;
    }
}
