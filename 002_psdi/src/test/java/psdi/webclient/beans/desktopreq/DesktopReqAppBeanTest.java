/*
 * Runs the desktop requisition app through browser-style events. One test creates a draft request
 * with one line, saves it, reopens it for editing and submits it. The other picks a storeroom
 * through the lookup. The app bean's record is checked in memory, and the saved rows are read back
 * with SQL.
 */
package psdi.webclient.beans.desktopreq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.lastMessage;
import static psdi.webclient.beans.BeanData.query;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.Http;
import psdi.webclient.system.session.WebClientSession;

class DesktopReqAppBeanTest
{
    @BeforeAll
    static void data() throws Exception
    {
        // A new request takes its site from ADMIN's default site, and of the two storerooms only
        // DRSTORE is at that site.
        sql("update maxuser set defsite = 'DRSITE' where userid = 'ADMIN'");
        sql("insert into locations(locationsid, location, siteid) values (next value for maxseq, 'DRSTORE', 'DRSITE'), (next value for maxseq, 'FARSTORE', 'FARSITE')");
    }

    @Test
    void createsARequestThenSubmitsIt() throws Exception
    {
        WebClientSession wcs = Http.loaded("createdr");
        DesktopReqAppBean dr = (DesktopReqAppBean) wcs.getCurrentApp().getAppBean();
        MboRemote mr = dr.getMbo();
        assertTrue(mr.toBeAdded());
        assertEquals("DRSITE", mr.getString("siteid"));
        assertEquals("DRAFT", mr.getString("status"));

        // The line is filled on row 0 before the tab-validate and save events are sent.
        send(wcs, "insert", "reqlines_table", null, -1);
        send(wcs, "setvalue", "reqlines_table_description", "Gloves", 0);
        send(wcs, "setvalue", "reqlines_table_qty", "2", 0);
        send(wcs, "setvalue", "reqlines_table_unitcost", "10", 0);
        send(wcs, "nexttabvalidate", "mainrec", null, -1);
        send(wcs, "savedraft", "mainrec", null, -1);
        assertEquals("drsavedraft", wcs.getCurrentPageId());
        // The number is read from the in-memory record after the save and then used to find the
        // saved rows.
        String mrnum = mr.getString("mrnum");
        assertEquals("DRAFT", query("select status from mr where mrnum = ?", mrnum));
        assertEquals("Gloves", query("select description from mrline where mrnum = ?", mrnum));

        // editing the draft loads the create app again on the draft
        send(wcs, "dialogclose", "drsavedraft", null, -1);
        send(wcs, "editdr", "mainrec", null, -1);
        assertEquals("createdr", wcs.getCurrentAppId());
        // Editing reloads the app with a fresh app bean whose record is the saved draft, not a new
        // request.
        assertNotSame(dr, wcs.getCurrentApp().getAppBean());
        MboRemote draft = wcs.getCurrentApp().getAppBean().getMbo();
        assertEquals(mrnum, draft.getString("mrnum"));
        assertFalse(draft.toBeAdded());
        send(wcs, "submit", "mainrec", null, -1);
        assertEquals("drsubmit", wcs.getCurrentPageId());
        // Submitting moves the saved request from DRAFT to APPR.
        assertEquals("APPR", query("select status from mr where mrnum = ?", mrnum));
    }

    @Test
    void storeroomLookupTakesTheRequestSiteOnly() throws Exception
    {
        WebClientSession wcs = Http.loaded("createdr");
        send(wcs, "storeroom", "mr_storeloc", null, -1);
        DataBean lookup = wcs.getCurrentPage().getDataBean();
        // The lookup is narrowed to the two seeded storerooms and sorted, so row 0 is DRSTORE and
        // row 1 is FARSTORE.
        lookup.setUserWhere("location in ('DRSTORE', 'FARSTORE')");
        lookup.setOrderBy("location");
        lookup.reset();
        send(wcs, "selectrecord", "storeroom_table", null, 1);
        // FARSTORE is at FARSITE, so the choice is refused with an invalidsite message and
        // storeloc stays empty.
        assertTrue(lastMessage(wcs).contains("invalidsite"));
        assertEquals("", wcs.getCurrentApp().getAppBean().getString("storeloc"));
        send(wcs, "selectrecord", "storeroom_table", null, 0);
        // A valid choice closes the lookup and returns to the main tab.
        assertEquals("mainrec", wcs.getCurrentPageId());
        assertEquals("DRSTORE", wcs.getCurrentApp().getAppBean().getString("storeloc"));
    }
}
