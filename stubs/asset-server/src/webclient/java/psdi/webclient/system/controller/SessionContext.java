// Stands in for the web client's adaptor that exposes the session to other layers.
package psdi.webclient.system.controller;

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
}
