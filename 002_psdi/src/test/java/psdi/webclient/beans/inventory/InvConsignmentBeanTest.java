package psdi.webclient.beans.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

class InvConsignmentBeanTest
{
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
        sql("insert into inventory(inventoryid, itemnum, location, siteid, consignment, consvendor) values (next value for maxseq, 'ICON1', 'CENTRAL', 'ISITE', 0, null),"
                + " (next value for maxseq, 'ICON2', 'CENTRAL', 'ISITE', 1, 'VEND1')");
        DataBean plain = dialog("ICON1").getCurrentPage().getDataBean();
        assertTrue(((Mbo) plain.getMbo()).getMboValue("CONSVENDOR").isReadOnly());

        WebClientSession wcs = dialog("ICON2");
        DataBean cons = wcs.getCurrentPage().getDataBean();
        assertFalse(((Mbo) cons.getMbo()).getMboValue("CONSVENDOR").isReadOnly());
        cons.getMbo().setValue("CONSVENDOR", "VEND2");
        send(wcs, "cancelDialog", "consignment", null, -1);
        assertEquals("VEND1", cons.getMbo().getString("CONSVENDOR"));
    }
}
