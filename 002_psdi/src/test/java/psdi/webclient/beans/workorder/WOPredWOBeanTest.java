/*
 * Tests the selectpredwo dialog of wotrack, which picks a predecessor for a task or for a child
 * work order. Each test builds a parent with three children by SQL and opens the dialog from a
 * predecessors control. It checks that only the siblings are listed, selects one, returns with
 * selectPredWos and saves, then reads the predecessors field and the wotaskrelation row. For a
 * task the stored predecessor is its task id; for a work order it is the wonum.
 */
package psdi.webclient.beans.workorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.query;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

class WOPredWOBeanTest
{
    @Test
    void choosesAPredecessorTask() throws Exception
    {
        sql("insert into workorder(workorderid, wonum, displaywonum, siteid, orgid, istask) values (next value for maxseq, 'PW1', 'PW1', 'PSITE', 'PORG', 0)");
        // Inserts tasks PW1T10, PW1T20 and PW1T30 with task ids 10, 20 and 30, each with the same
        // text as wonum and displaywonum.
        for (int task = 10; task <= 30; task += 10)
            sql("insert into workorder(workorderid, wonum, displaywonum, parent, taskid, siteid, orgid, istask) values (next value for maxseq, ?, ?, 'PW1', ?, 'PSITE', 'PORG', 1)",
                    "PW1T" + task, "PW1T" + task, task);
        WebClientSession wcs = open("wotrack", "wonum = 'PW1'");
        // Row 1 of children_table is PW1T20, the task whose predecessor is chosen, as the final
        // queries on PW1T20 show.
        send(wcs, "selectrecord", "children_table", null, 1);
        send(wcs, "selectpredwo", "children_table_predecessors", null, 1);
        assertEquals("selectpredwo", wcs.getCurrentPageId());
        DataBean dialog = wcs.getCurrentPage().getDataBean();
        // the task's siblings, without the task itself
        assertEquals(2, dialog.count());
        MboRemote t10 = dialog.getMbo(0);
        assertEquals("PW1T10", t10.getString("displaywonum"));
        // A new relation starts with reltype FS.
        assertEquals("FS", t10.getString("reltype"));
        send(wcs, "toggleselectrow", "selectpredwo_table", null, 0);

        send(wcs, "selectPredWos", "selectpredwo", null, -1);
        assertEquals("mainrec", wcs.getCurrentPageId());
        send(wcs, "SAVE", "mainrec", null, -1);
        // For a task, predecessors holds the predecessor's task id, 10. The wotaskrelation row
        // keeps its wonum PW1T10, its parent PW1 and its task id.
        assertEquals("10", query("select predecessors from workorder where wonum = 'PW1T20'"));
        assertEquals("PW1T10", query("select predrefwonum from wotaskrelation where wonum = 'PW1T20'"));
        assertEquals("PW1", query("select predwonum from wotaskrelation where wonum = 'PW1T20'"));
        assertEquals("10", query("select predtaskid from wotaskrelation where wonum = 'PW1T20'"));
    }

    @Test
    void choosesAPredecessorWorkOrderForTheOrderItself() throws Exception
    {
        sql("insert into workorder(workorderid, wonum, displaywonum, siteid, orgid, istask) values (next value for maxseq, 'PP1', 'PP1', 'PSITE', 'PORG', 0)");
        for (String wo : new String[] { "PP1A", "PP1B", "PP1C" })
            sql("insert into workorder(workorderid, wonum, displaywonum, parent, siteid, orgid, istask) values (next value for maxseq, ?, ?, 'PP1', 'PSITE', 'PORG', 0)", wo, wo);
        // This task sits under PP1B. The dialog must not offer it, because it lists the order's
        // siblings and not the order's tasks.
        sql("insert into workorder(workorderid, wonum, displaywonum, parent, taskid, siteid, orgid, istask) values (next value for maxseq, 'PP1B10', 'PP1B10', 'PP1B', 10, 'PSITE', 'PORG', 1)");
        WebClientSession wcs = open("wotrack", "wonum = 'PP1B'");
        send(wcs, "selectpredwo", "wo_predecessors", null, -1);
        DataBean dialog = wcs.getCurrentPage().getDataBean();
        // the order's siblings, not its tasks
        assertEquals(2, dialog.count());
        assertEquals("PP1A", dialog.getMbo(0).getString("displaywonum"));
        assertEquals("PP1C", dialog.getMbo(1).getString("displaywonum"));
        // The row is selected on the Mbo directly instead of through a toggleselectrow event.
        dialog.getMbo(0).select();

        send(wcs, "selectPredWos", "selectpredwo", null, -1);
        send(wcs, "SAVE", "mainrec", null, -1);
        // For a work order, predecessors holds the predecessor's wonum instead of a task id.
        assertEquals("PP1A", query("select predecessors from workorder where wonum = 'PP1B'"));
        assertEquals("PP1A", query("select predwonum from wotaskrelation where wonum = 'PP1B'"));
    }
}
