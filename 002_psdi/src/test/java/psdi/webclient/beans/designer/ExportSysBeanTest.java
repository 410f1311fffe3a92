/*
 * Opens the export app, checks its filtered app list, then selects the second row and checks the
 * export URL the app stores for the browser to open.
 */
package psdi.webclient.beans.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.send;

import org.junit.jupiter.api.Test;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.Http;
import psdi.webclient.system.session.WebClientSession;

class ExportSysBeanTest
{
    @Test
    void listsTheFilteredAppsWithRecordHoversAndExportsTheChosenOne() throws Exception
    {
        WebClientSession wcs = Http.loaded("exportsys");
        DataBean apps = wcs.getCurrentApp().getAppBean();
        assertEquals(2, apps.count());
        assertEquals("RECHOVERS", apps.getMbo(1).getString("app"));
        // Row 1 is RECHOVERS, so the URL names it both in its path and as the event target.
        send(wcs, "selectrecord", "apps_table", null, 1);
        String url = (String) wcs.getCurrentApp().get("openurl");
        assertTrue(url.contains("/ui/RECHOVERS.xml?event=exportxml&targetid=RECHOVERS&"), url);
    }
}
