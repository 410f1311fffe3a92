/*
 * Drives the scheduler's edit-constraints dialog through a web client session, using rows seeded
 * once for all tests: one project, two work orders, activities 701 and 702, and an END_START
 * constraint between them. Each test opens the skd app on project SKP1 and raises the
 * editconstraints event as the gantt would. It then edits or deletes rows in the dialog table and
 * sends setconstraint. Finally it reads the skdconstraint table with SQL to see what was saved.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.query;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.Http;
import psdi.webclient.system.session.WebClientSession;

class SKDEditConstraintsDialogBeanTest
{
    @BeforeAll
    static void data() throws Exception
    {
        // The project window runs from 1 to 31 January, and its id is read back by name because
        // maxseq assigns it.
        sql("insert into skdproject(skdprojectid, name, startdate, finishdate) values (next value for maxseq, 'SKP1', timestamp '2026-01-01 00:00:00', timestamp '2026-01-31 00:00:00')");
        String project = query("select skdprojectid from skdproject where name = 'SKP1'");
        sql("insert into workorder(workorderid, wonum, siteid, orgid, description) values (next value for maxseq, 'SKW1', 'SKSITE', 'SKORG', 'Pump'),"
                + " (next value for maxseq, 'SKW2', 'SKSITE', 'SKORG', 'Valve')");
        // the second activity starts after the project's window: its constraint is a missing dependency of the first
        sql("insert into skdactivity(skdactivityid, id, skdprojectid, wonum, siteid, startdate) values (next value for maxseq, '701', ?, 'SKW1', 'SKSITE', timestamp '2026-01-10 00:00:00'),"
                + " (next value for maxseq, '702', ?, 'SKW2', 'SKSITE', timestamp '2026-03-01 00:00:00')", project, project);
        // Lead/lag starts at 0 so the edit test can see it become 4.
        sql("insert into skdconstraint(skdconstraintid, skdprojectid, fromid, toid, constrainttype, leadlaghours) values (next value for maxseq, ?, '701', '702', 'END_START', 0)", project);
    }

    /**
     * Returns a session already on the dialog, with the dep values describing one constraint from
     * 701; the assertion fails the calling test if the event did not open the editconstraints
     * page.
     */
    private static WebClientSession dialog(String to, String type) throws Exception
    {
        WebClientSession wcs = open("skd", "name = 'SKP1'");
        Http.send(wcs, "event", "editconstraints", "targetid", "mainrec", "depFrom", "701", "depTo", to, "depType", type, "depLag", "0", "from", "true",
                "eventtargetid", "gantt");
        assertEquals("editconstraints", wcs.getCurrentPageId());
        return wcs;
    }

    @Test
    void editsAConstraintOfAnActivityNotLoaded() throws Exception
    {
        WebClientSession wcs = dialog("702", "END_START");
        DataBean constraints = wcs.getCurrentPage().getDataBean();
        // Activity 702 lies outside the loaded window, yet its row still shows END_START as FS,
        // the predecessor's work order and the successor work order's description.
        assertEquals(1, constraints.count());
        assertEquals("FS", constraints.getString("constrainttype"));
        assertEquals("SKW1", constraints.getString("predwonumtaskid"));
        assertEquals("Valve", constraints.getString("succdesc"));

        // Row 0 is the only row; setconstraint with index -1 targets the dialog rather than a row,
        // and it returns to mainrec once saved.
        send(wcs, "setvalue", "editconstraints_table_leadlaghours", "4", 0);
        send(wcs, "setconstraint", "editconstraints", null, -1);
        assertEquals("mainrec", wcs.getCurrentPageId());
        // The lag is stored as a decimal, hence "4.0", and the type is written back as END_START,
        // not as its displayed FS form.
        assertEquals("4.0", query("select leadlaghours from skdconstraint where fromid = '701' and toid = '702'"));
        assertEquals("END_START", query("select constrainttype from skdconstraint where fromid = '701' and toid = '702'"));
    }

    @Test
    void removesAConstraint() throws Exception
    {
        String project = query("select skdprojectid from skdproject where name = 'SKP1'");
        sql("insert into skdactivity(skdactivityid, id, skdprojectid, wonum, siteid, startdate) values (next value for maxseq, '703', ?, 'SKW2', 'SKSITE', timestamp '2026-04-01 00:00:00'),"
                + " (next value for maxseq, '704', ?, 'SKW2', 'SKSITE', timestamp '2026-04-02 00:00:00')", project, project);
        sql("insert into skdconstraint(skdconstraintid, skdprojectid, fromid, toid, constrainttype, leadlaghours) values (next value for maxseq, ?, '701', '703', 'END_START', 0),"
                + " (next value for maxseq, ?, '701', '704', 'END_START', 0)", project, project);
        WebClientSession wcs = open("skd", "name = 'SKP1'");
        // The comma-separated lists pair by position, so row 0 is 701 to 703 and row 1 is 701 to
        // 704.
        Http.send(wcs, "event", "editconstraints", "targetid", "mainrec", "depFrom", "701,701", "depTo", "703,704", "depType", "END_START,END_START", "depLag", "0,0",
                "from", "true", "eventtargetid", "gantt");
        // the row's own delete: its constraint goes, the other row's stays
        send(wcs, "delete", "editconstraints_table", null, 1);
        send(wcs, "setconstraint", "editconstraints", null, -1);
        assertEquals("0", query("select count(*) from skdconstraint where fromid = '701' and toid = '704'"));
        assertEquals("1", query("select count(*) from skdconstraint where fromid = '701' and toid = '703'"));
    }

    @Test
    void unknownConstraintTypeBecomesFinishToStart() throws Exception
    {
        // LAG_ONLY is not a type the dialog maps, and it is shown as FS rather than failing.
        DataBean constraints = dialog("702", "LAG_ONLY").getCurrentPage().getDataBean();
        assertEquals("FS", constraints.getString("constrainttype"));
    }
}
