/*
 * Opens the consignment dialog of the inventory app for one item at a time. It checks that the
 * consignment vendor can be edited only when the inventory row is on consignment, and that
 * cancelling the dialog restores the saved vendor.
 */
package psdi.webclient.beans.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.lastMessage;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

class InvConsignmentBeanTest
{
    /**
     * Opens inventor on the given item, raises the consignment dialog and checks that the dialog
     * and the invcons bean with its record set are up.
     */
    private static WebClientSession dialog(String itemnum) throws Exception
    {
        WebClientSession wcs = open("inventor", "itemnum = '" + itemnum + "'");
        send(wcs, "consignment", "invcons", null, -1);
        assertEquals("consignment", wcs.getCurrentPageId());
        assertTrue(wcs.getCurrentApp().getDataBean("invcons").getMboSet() != null);
        return wcs;
    }

    @Test
    void consignmentFieldsFollowTheItemAndCancelDropsChanges() throws Exception
    {
        // ICON1 is not on consignment and has no vendor; ICON2 is on consignment, with VEND1.
        sql("insert into inventory(inventoryid, itemnum, location, siteid, consignment, consvendor) values (next value for maxseq, 'ICON1', 'CENTRAL', 'ISITE', 0, null),"
                + " (next value for maxseq, 'ICON2', 'CENTRAL', 'ISITE', 1, 'VEND1')");
        WebClientSession wcs = dialog("ICON1");
        DataBean plain = wcs.getCurrentPage().getDataBean();
        assertTrue(((Mbo) plain.getMbo()).getMboValue("CONSVENDOR").isReadOnly());
        // a vendor typed for an item not on consignment is refused with a message
        send(wcs, "setvalue", "consignment_consvendor", "VEND2", -1);
        assertTrue(lastMessage(wcs).contains("readonly"), lastMessage(wcs));
        // The refused vendor is not kept on the record.
        assertEquals("", plain.getMbo().getString("CONSVENDOR"));

        wcs = dialog("ICON2");
        DataBean cons = wcs.getCurrentPage().getDataBean();
        assertFalse(((Mbo) cons.getMbo()).getMboValue("CONSVENDOR").isReadOnly());
        send(wcs, "setvalue", "consignment_consvendor", "VEND2", -1);
        assertEquals("VEND2", cons.getMbo().getString("CONSVENDOR"));
        send(wcs, "dialogcancel", "consignment", null, -1);
        assertEquals("mainrec", wcs.getCurrentPageId());
        // Cancel undoes the VEND2 typed in the dialog, so the record holds VEND1 again.
        assertEquals("VEND1", cons.getMbo().getString("CONSVENDOR"));
    }
}
