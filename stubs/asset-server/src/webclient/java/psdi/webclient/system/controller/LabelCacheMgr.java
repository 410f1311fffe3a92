// Stands in for the web client's cache of replacement-library labels, kept per language.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

import psdi.webclient.system.session.WebClientSession;

public class LabelCacheMgr
{
    private static Map<String, Map<String, String>> repLibraryLabels = new HashMap<String, Map<String, String>>();

    public static synchronized Map<String, String> getRepLibraryLabelCache(WebClientSession wcs)
    {
        return repLibraryLabels.get(wcs.getUserLanguageCode());
    }

    public static synchronized void loadRepLibraryLabels(WebClientSession wcs)
    {
        repLibraryLabels.put(wcs.getUserLanguageCode(), new HashMap<String, String>());
    }
}
