package psdi.webclient.beans.linear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.Test;

import psdi.webclient.system.session.WebClientSession;

class GroupedChildrenDataSetTest
{
    private static GroupedChildrenDataSet load(WebClientSession wcs) throws Exception
    {
        GroupedChildrenDataSet set = new GroupedChildrenDataSet(new LinearClientSession(wcs), wcs.getCurrentApp().getAppBean().getMbo(),
                new DataSetInfo("assignment_table", "ASSIGNMENT", "LABORCODE", null), null);
        set.loadData();
        return set;
    }

    @Test
    void groupsThePageRowsById() throws Exception
    {
        sql("insert into workorder(workorderid, wonum, siteid, orgid) values (next value for maxseq, 'LN1', 'LSITE', 'LORG')");
        for (String labor : new String[] { "LA", "LA", "LB" })
            sql("insert into assignment(assignmentid, wonum, siteid, orgid, laborcode) values (next value for maxseq, 'LN1', 'LSITE', 'LORG', ?)", labor);
        WebClientSession wcs = open("wotrack", "wonum = 'LN1'");

        // the table shows two rows a page: the first page holds the two rows of LA
        GroupedChildrenDataSet set = load(wcs);
        assertEquals(1, set.getItems().size());
        assertEquals("LA", set.getItems().get(0).getId());
        assertEquals(2, set.getItems().get(0).getElements().size());
        set.loadData();
        assertEquals(1, set.getItems().size());

        // from the table's current row on
        wcs.getCurrentApp().getDataBean("assignment_table").setCurrentRow(1);
        set = load(wcs);
        assertEquals(2, set.getItems().size());
        assertEquals("LB", set.getItems().get(1).getId());
        assertEquals(1, set.getItems().get(1).getElements().size());
    }
}
