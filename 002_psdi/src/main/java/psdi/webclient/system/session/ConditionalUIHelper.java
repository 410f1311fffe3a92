package psdi.webclient.system.session;

/**
 * Conditional user-interface settings of one session.
 */
public class ConditionalUIHelper
{
    /**
     * Takes the session but keeps nothing from it.
     */
    public ConditionalUIHelper(WebClientSession wcs)
    {
    }
}
