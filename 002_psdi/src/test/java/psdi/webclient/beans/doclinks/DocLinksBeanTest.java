/*
 * Drives the attachments tables of work order apps through browser-style events. Work orders and
 * doclinks rows are seeded with SQL, and the database is counted after each answer. One test
 * checks that an instant delete asks first and acts only on Yes. The other checks that when the
 * save behind the delete fails, the attachment table still follows the task row chosen afterwards.
 */
package psdi.webclient.beans.doclinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.lastMessage;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.query;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.Http;
import psdi.webclient.system.session.WebClientSession;

class DocLinksBeanTest
{
    @Test
    void instantDeleteAskedFirst() throws Exception
    {
        sql("insert into applicationauth(groupname, app, optionname) values ('MAXADMIN', 'WOTRACK', 'SAVE')");
        sql("insert into workorder(workorderid, wonum, siteid, orgid) values (next value for maxseq, 'DL1', 'DSITE', 'DORG')");
        String woid = query("select workorderid from workorder where wonum = 'DL1'");
        sql("insert into doclinks(doclinksid, ownertable, ownerid, document) values (next value for maxseq, 'WORKORDER', ?, 'MANUAL'), (next value for maxseq, 'WORKORDER', ?, 'DRAWING')", woid, woid);
        WebClientSession wcs = open("wotrack", "wonum = 'DL1'");
        DataBean docs = wcs.getCurrentApp().getDataBean("doclinks_table");
        assertEquals(2, docs.count());
        // The first row's document is noted so the Yes path can check that exactly this attachment
        // went.
        String first = docs.getMbo(0).getString("document");

        // answered No: nothing is deleted
        send(wcs, "instantdelete", "doclinks_table", null, 0);
        assertEquals("BMXZZ0012Q - Delete the attachment now?", lastMessage(wcs));
        // Each of the three buttons must exist as a control on the message box page.
        for (String button : new String[] { "msgbox_yes", "msgbox_no", "msgbox_cancel" })
            assertNotNull(wcs.getCurrentPage().getControlInstance(button), button);
        // The answer goes to msgbox as its own request, as the browser sends it.
        Http.send(wcs, "event", "dialogno", "targetid", "msgbox");
        assertEquals("2", query("select count(*) from doclinks where ownerid = ?", woid));

        // answered Yes: the attachment is deleted at once
        send(wcs, "instantdelete", "doclinks_table", null, 0);
        Http.send(wcs, "event", "dialogyes", "targetid", "msgbox");
        assertEquals("1", query("select count(*) from doclinks where ownerid = ?", woid));
        assertEquals(null, query("select document from doclinks where ownerid = ? and document = ?", woid, first));
        assertEquals(false, docs.isEmpty());
    }

    @Test
    void failedSaveUnderATaskStillFollowsTheTasks() throws Exception
    {
        sql("insert into applicationauth(groupname, app, optionname) values ('MAXADMIN', 'W8CHILD', 'SAVE')");
        // DLP is a parent with tasks DLT1 and DLT2; DLT1 has three attachments and DLT2 one, so
        // the counts 3 and 1 show which task the table follows.
        sql("insert into workorder(workorderid, wonum, siteid, orgid, parent, istask) values (next value for maxseq, 'DLP', 'DSITE', 'DORG', null, 0),"
                + " (next value for maxseq, 'DLT1', 'DSITE', 'DORG', 'DLP', 1), (next value for maxseq, 'DLT2', 'DSITE', 'DORG', 'DLP', 1)");
        String t1 = query("select workorderid from workorder where wonum = 'DLT1'");
        String t2 = query("select workorderid from workorder where wonum = 'DLT2'");
        sql("insert into doclinks(doclinksid, ownertable, ownerid, document) values (next value for maxseq, 'WORKORDER', ?, 'A'), (next value for maxseq, 'WORKORDER', ?, 'B'),"
                + " (next value for maxseq, 'WORKORDER', ?, 'C'), (next value for maxseq, 'WORKORDER', ?, 'D')", t1, t1, t1, t2);
        WebClientSession wcs = open("w8child", "wonum = 'DLP'");
        DataBean tasks = wcs.getCurrentApp().getDataBean("tasks_table");
        DataBean docs = wcs.getCurrentApp().getDataBean("taskdocs_table");
        assertEquals(3, docs.count());

        // the order can't be saved: a required field is empty
        MboRemote wo = wcs.getCurrentApp().getAppBean().getMbo();
        // The flag set on glaccount, which DLP leaves empty, is what the save trips over;
        // description is changed so there is something to save.
        wo.setFieldFlag("glaccount", 128L, true);
        wo.setValue("description", "Pump");
        send(wcs, "instantdelete", "taskdocs_table", null, 0);
        Http.send(wcs, "event", "dialogyes", "targetid", "msgbox");
        // The failure reaches the user as a message, here one containing null, and the event does
        // not throw.
        assertTrue(lastMessage(wcs).contains("null"), lastMessage(wcs));

        // the attachments still follow the task row
        tasks.setCurrentRow(1);
        // After moving to the second task, the reset reloads the attachment table for DLT2.
        tasks.reset();
        assertEquals(1, docs.count());
    }
}
