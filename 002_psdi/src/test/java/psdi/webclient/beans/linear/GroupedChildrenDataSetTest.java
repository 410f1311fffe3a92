/*
 * Checks that the assignment_groups control groups the rows of assignment_table by labor code,
 * taking its groups only from the rows the table shows. The test inserts one work order with three
 * assignments, two for LA and one for LB, opens it in wotrack, and reads the control's items after
 * each row selection.
 */
package psdi.webclient.beans.linear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import java.util.List;

import org.junit.jupiter.api.Test;

import psdi.webclient.system.session.WebClientSession;

class GroupedChildrenDataSetTest
{
    /**
     * Sends selectrecord for the given row of assignment_table, then returns the items that the
     * assignment_groups control holds after that event.
     */
    private static List<DataItem> drawn(WebClientSession wcs, int row) throws Exception
    {
        send(wcs, "selectrecord", "assignment_table", null, row);
        return ((GroupedChildrenControl) wcs.getCurrentPage().getControlInstance("assignment_groups")).getItems();
    }

    @Test
    void groupsThePageRowsById() throws Exception
    {
        sql("insert into workorder(workorderid, wonum, siteid, orgid) values (next value for maxseq, 'LN1', 'LSITE', 'LORG')");
        for (String labor : new String[] { "LA", "LA", "LB" })
            sql("insert into assignment(assignmentid, wonum, siteid, orgid, laborcode) values (next value for maxseq, 'LN1', 'LSITE', 'LORG', ?)", labor);
        WebClientSession wcs = open("wotrack", "wonum = 'LN1'");

        // the table shows two rows a page: the first page holds the two rows of LA
        List<DataItem> items = drawn(wcs, 0);
        assertEquals(1, items.size());
        assertEquals("LA", items.get(0).getId());
        assertEquals(2, items.get(0).getElements().size());

        // from the table's current row on
        items = drawn(wcs, 1);
        // From row 1 the table shows the second LA row and the LB row, so there are two groups,
        // and LB comes second with its single row.
        assertEquals(2, items.size());
        assertEquals("LB", items.get(1).getId());
        assertEquals(1, items.get(1).getElements().size());
    }
}
