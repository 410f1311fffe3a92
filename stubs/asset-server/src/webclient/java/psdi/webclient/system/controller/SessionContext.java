// Stands in for the web client's adaptor that exposes the session to other layers.
package psdi.webclient.system.controller;

import psdi.util.MXSession;
import psdi.webclient.system.session.WebClientSession;

public class SessionContext
{
    private WebClientSession wcs;

    public SessionContext(WebClientSession wcs)
    {
        this.wcs = wcs;
    }

    public WebClientSession getWebClientSession()
    {
        return wcs;
    }

    public MXSession getMXSession()
    {
        return wcs.getMXSession();
    }

    public WebClientEvent getCurrentEvent()
    {
        return wcs.getCurrentEvent();
    }

    public AppInstance getCurrentApp()
    {
        return wcs.getCurrentApp();
    }

    public String getCurrentPageId()
    {
        return wcs.getCurrentPageId();
    }

    public void queueEvent(WebClientEvent event)
    {
        wcs.queueEvent(event);
    }

    // Marks the current page to be rendered again.
    public void queueRefreshEvent()
    {
        PageInstance page = wcs.getCurrentPage();
        if (page != null)
            page.setNeedsRender(true);
    }
}
