/*
 * Exercises WorkmanAppBean through the workman app against rows inserted once for the class: labor
 * with craft rates, a crew, assignments on WM1 to WM3, and a group that grants ADMIN the ASSIGNLAB
 * option. Each test opens the app on a where clause and selects rows in worklist_table and in the
 * labor or crew table with toggleselectrow events. It then sends an action event and checks the
 * assignment rows by SQL. The data is set up once and the tests change it, so each test works on
 * its own assignments: WM1 without a crew, WM1 with the crew, WM2 and WM3.
 */
package psdi.webclient.beans.workman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.webclient.beans.BeanData.lastMessage;
import static psdi.webclient.beans.BeanData.open;
import static psdi.webclient.beans.BeanData.query;
import static psdi.webclient.beans.BeanData.send;
import static psdi.webclient.beans.BeanData.sql;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

class WorkmanAppBeanTest
{
    @BeforeAll
    static void data() throws Exception
    {
        // The org must match the WMORG labor and crew rows. WMLAB2 is inactive, so the labor table
        // is expected to list only WMLAB1.
        sql("update maxuser set deforg = 'WMORG' where userid = 'ADMIN'");
        sql("insert into labor(laborid, laborcode, personid, orgid, status) values (next value for maxseq, 'WMLAB1', 'WMP1', 'WMORG', 'ACTIVE'),"
                + " (next value for maxseq, 'WMLAB2', 'WMP2', 'WMORG', 'INACTIVE')");
        sql("insert into laborcraftrate(laborcraftrateid, laborcode, craft, orgid, defaultcraft) values (next value for maxseq, 'WMLAB1', 'ELECT', 'WMORG', 1),"
                + " (next value for maxseq, 'WMLAB1', 'MECH', 'WMORG', 0), (next value for maxseq, 'WMLAB2', 'ELECT', 'WMORG', 1)");
        sql("insert into amcrew(amcrewid, amcrew, orgid) values (next value for maxseq, 'WMCREW', 'WMORG')");
        sql("insert into workorder(workorderid, wonum, siteid, orgid) values (next value for maxseq, 'WM1', 'WMSITE', 'WMORG')");
        sql("insert into assignment(assignmentid, wonum, siteid, orgid) values (next value for maxseq, 'WM1', 'WMSITE', 'WMORG')");
        // This assignment already has a crew, so the second test can check that labor is refused
        // there.
        sql("insert into assignment(assignmentid, wonum, siteid, orgid, amcrew, assignstatus) values (next value for maxseq, 'WM1', 'WMSITE', 'WMORG', 'WMCREW', 'ASSIGNED')");
        // This history row on WM1 has no crew either. The first test's count of 1 shows that the
        // workman list leaves it out.
        sql("insert into assignment(assignmentid, wonum, siteid, orgid, historyflag) values (next value for maxseq, 'WM1', 'WMSITE', 'WMORG', 1)");
        sql("insert into assignment(assignmentid, wonum, siteid, orgid) values (next value for maxseq, 'WM2', 'WMSITE', 'WMORG'), (next value for maxseq, 'WM3', 'WMSITE', 'WMORG')");
        // ADMIN joins WMGROUP, which is granted the ASSIGNLAB option of WORKMAN. That option is
        // the one the ASSIGNLAB event is sent under.
        sql("insert into groupuser(groupname, userid) values ('WMGROUP', 'ADMIN')");
        sql("insert into applicationauth(groupname, app, optionname) values ('WMGROUP', 'WORKMAN', 'ASSIGNLAB')");
    }

    /**
     * The condition is pasted into the SQL as it stands, so it must be a valid predicate such as
     * laborcode = 'WMLAB1'. It must also match one WM1 row, since query returns a single value.
     */
    private static String status(String laborOrCrew) throws Exception
    {
        return query("select assignstatus from assignment where wonum = 'WM1' and " + laborOrCrew);
    }

    @Test
    void assignsLaborThenStartsInterruptsAndFinishes() throws Exception
    {
        WebClientSession wcs = open("workman", "wonum = 'WM1' and amcrew is null");
        WorkmanAppBean work = (WorkmanAppBean) wcs.getCurrentApp().getAppBean();
        assertEquals(1, work.count());
        DataBean labor = work.getAMLaborTableBean();
        assertEquals(1, labor.count());
        assertEquals("WMLAB1", labor.getMbo(0).getString("laborcode"));

        // ASSIGNLAB needs both selections: the worklist row says which assignment and the labor
        // row says which labor. Row 0 of the labor table is WMLAB1.
        send(wcs, "toggleselectrow", "worklist_table", null, 0);
        send(wcs, "toggleselectrow", "select_labor_table", null, 0);
        send(wcs, "ASSIGNLAB", "worklist_table", null, -1);
        assertEquals("ASSIGNED", query("select assignstatus from assignment where wonum = 'WM1' and laborcode = 'WMLAB1'"));

        // The steps must run in this order, because each one starts from the status the step
        // before it left: ASSIGNED to STARTED, then INTERRUPTED, then COMPLETE.
        for (String[] step : new String[][] { { "STARTASSN", "STARTED" }, { "INTRPTASSN", "INTERRUPTED" }, { "FNSHASSN", "COMPLETE" } })
        {
            send(wcs, "toggleselectrow", "worklist_table", null, 0);
            send(wcs, step[0], "worklist_table", null, -1);
            assertEquals(step[1], status("laborcode = 'WMLAB1'"));
        }

        // finishing again is refused: the assignment is complete
        send(wcs, "toggleselectrow", "worklist_table", null, 0);
        send(wcs, "FNSHASSN", "worklist_table", null, -1);
        // The message is also passed as the failure text, so an unexpected message shows in the
        // report.
        assertTrue(lastMessage(wcs).contains("invalidassignstatus"), lastMessage(wcs));
        assertEquals("COMPLETE", status("laborcode = 'WMLAB1'"));
    }

    @Test
    void assignedCrewLaborGridAndCrew() throws Exception
    {
        WebClientSession wcs = open("workman", "amcrew = 'WMCREW'");
        send(wcs, "toggleselectrow", "worklist_table", null, 0);
        send(wcs, "toggleselectrow", "select_labor_table", null, 0);
        send(wcs, "ASSIGNLAB", "worklist_table", null, -1);
        assertTrue(lastMessage(wcs).contains("alreadyhascrew"), lastMessage(wcs));
        // The refusal leaves the crew's assignment without labor, so laborcode is still null.
        assertEquals(null, query("select laborcode from assignment where wonum = 'WM1' and amcrew = 'WMCREW'"));

        // a click in the labor grid's third day column assigns that labor to the selected assignment on the
        // client's date plus two days
        wcs = open("workman", "wonum = 'WM2'");
        send(wcs, "toggleselectrow", "worklist_table", null, 0);
        // The day3 suffix of the target id picks the grid column. Row 0 is WMLAB1, the only row in
        // the labor list.
        send(wcs, "assignlabgrid", "select_labor_table_day3", null, 0);
        assertEquals("WMLAB1", query("select laborcode from assignment where wonum = 'WM2'"));
        // LocalDate prints as yyyy-MM-dd, so the expected text is midnight two days after the
        // test's own today. The query has to return the timestamp in that same form.
        assertEquals(LocalDate.now().plusDays(2) + " 00:00:00", query("select scheduledate from assignment where wonum = 'WM2'"));
        assertEquals("ASSIGNED", query("select assignstatus from assignment where wonum = 'WM2'"));

        // a crew for an assignment that has no labor
        wcs = open("workman", "wonum = 'WM3'");
        send(wcs, "toggleselectrow", "worklist_table", null, 0);
        send(wcs, "toggleselectrow", "select_crew_table", null, 0);
        send(wcs, "CRWASSIGN", "worklist_table", null, -1);
        assertEquals("WMCREW", query("select amcrew from assignment where wonum = 'WM3'"));
    }

    @Test
    void shortDefaultLaborQuery() throws Exception
    {
        // the user's default labor query, with a clause shorter than "WHERE", limits the labor list
        for (String[] clause : new String[][] { { "1=0", "0" }, { "", "1" } })
        {
            // DEFAULT is quoted because the column name is an SQL keyword. Each pass stores one
            // default LABOR query owned by ADMIN: '1=0' should give no labor, and '' leaves the
            // single active labor row.
            sql("insert into query(queryid, app, clausename, owner, clause, \"DEFAULT\") values (next value for maxseq, 'LABOR', 'WMSHORT', 'ADMIN', ?, 1)", clause[0]);
            try
            {
                WebClientSession wcs = open("workman", "wonum = 'WM1' and amcrew is null");
                DataBean labor = ((WorkmanAppBean) wcs.getCurrentApp().getAppBean()).getAMLaborTableBean();
                // clause[1] holds the expected count as text. The clause itself is the failure
                // message, so the report shows which pass failed.
                assertEquals(Integer.parseInt(clause[1]), labor.count(), clause[0]);
            }
            finally
            {
                // Deleted in finally, so a failing pass does not leave a default query that would
                // limit the labor list in the next pass or in other tests.
                sql("delete from query where clausename = 'WMSHORT'");
            }
        }
    }
}
