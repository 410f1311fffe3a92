package psdi.webclient.system.session;

/**
 * Conditional user-interface settings of one session.
 */
public class ConditionalUIHelper
{
    private WebClientSession wcs;

    public ConditionalUIHelper(WebClientSession wcs)
    {
        this.wcs = wcs;
    }

    public WebClientSession getWebClientSession()
    {
        return wcs;
    }
}
