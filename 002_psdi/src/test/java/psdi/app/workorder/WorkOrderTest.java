/*
 * Tests work order behaviour around the parent field and task IDs, the inspection form lookup, and
 * the appointment helpers for dates, status and time zones. It also covers the repair location
 * availability window and assignment scheduling against a labor calendar. Fixed rows are written
 * with plain SQL, either once in data before all tests or at the start of a test. New work orders
 * come from newWO, which adds to an empty set as the system user. The tests share one database, so
 * each test uses its own work order numbers and keys.
 */
package psdi.app.workorder;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.day;
import static psdi.app.Records.sql;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.tivoli.maximo.skd.app.SKDProject;

import psdi.app.workorder.util.WOAppointmentUtil;
import psdi.app.workorder.virtual.AssignLocSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;

class WorkOrderTest
{
	/**
	 * Set in data before any test; every helper and test reads its sets through it.
	 */
	static MXServer server;

	static void wo(String wonum, String parent, Integer taskId, int isTask, String woClass) throws Exception
	{
		// Every row lands in site WSITE and organization WORG with status WAPPR and historyflag 0;
		// parent and taskId may be null, and isTask is 1 or 0.
		sql("insert into workorder(workorderid, wonum, siteid, orgid, parent, taskid, istask, woclass, historyflag, status) values (next value for maxseq, ?, 'WSITE', 'WORG', ?, ?, ?, ?, 0, 'WAPPR')",
				wonum, parent, taskId, isTask, woClass);
	}

	/**
	 * The where clause is put into the query as given, so callers pass only fixed literals.
	 */
	static MboSetRemote workOrders(String where) throws Exception
	{
		MboSetRemote set = server.getMboSet("WORKORDER", server.getSystemUserInfo());
		set.setWhere(where);
		return set;
	}

	static MboRemote newWO(String wonum) throws Exception
	{
		// The clause 1=0 matches no row, so the set starts empty and holds only the added record.
		MboRemote wo = workOrders("1=0").add();
		wo.setValue("WONUM", wonum);
		wo.setValue("SITEID", "WSITE");
		wo.setValue("ORGID", "WORG");
		wo.setValue("WOCLASS", "WORKORDER");
		return wo;
	}

	@BeforeAll
	static void data() throws Exception
	{
		server = MXServer.getMXServer();
		// WP1 is inserted as a task with the child task WP1-10 at task ID 10, WP2 and WD1 are
		// plain work orders and WC1 has class CHANGE; the parent test relies on these differences.
		wo("WP1", null, null, 1, "WORKORDER");
		wo("WP1-10", "WP1", 10, 1, "WORKORDER");
		wo("WP2", null, null, 0, "WORKORDER");
		wo("WD1", null, null, 0, "WORKORDER");
		wo("WC1", null, null, 0, "CHANGE");
		// Links WD1 and WT2 in the ancestor table; the parent test expects WD1 to be left out of
		// WT2's parent list.
		sql("insert into woancestor values (next value for maxseq, 'WD1', 'WT2', 'WSITE', 1)");
		// F1 is ACTIVE and F2 is DRAFT, so only F1 is expected in the inspection form list.
		sql("insert into inspectionform values (next value for maxseq, 'F1', 'WORG', 'Pump check', 'ACTIVE'), (next value for maxseq, 'F2', 'WORG', 'Draft', 'DRAFT')");
	}

	@Test
	void parentKeepsTheTaskIdsAndListsWorkOrdersOfTheClass() throws Exception
	{
		MboRemote wo = newWO("WT2");
		wo.setValue("ISTASK", true);
		// A parent number with no matching work order is rejected with NotValidParentWo.
		MXApplicationException e = assertThrows(MXApplicationException.class, () -> wo.setValue("PARENT", "NOPE"));
		assertEquals("NotValidParentWo", e.getErrorKey());

		// WP1 already holds task ID 10 through WP1-10, and the new task is expected to get 20.
		wo.setValue("PARENT", "WP1");
		assertEquals(20, wo.getInt("TASKID"));
		MboRemote parent = wo.getMboSet("PARENT").getMbo(0);
		// The parent read through the relationship is expected not to be a task, although WP1 was
		// inserted with istask 1.
		assertFalse(parent.getBoolean("ISTASK"));

		// WN1 is saved first to show that a newly saved work order appears among the possible
		// parents.
		newWO("WN1").getThisMboSet().save();
		MboSetRemote list = wo.getList("PARENT");
		StringBuilder listed = new StringBuilder();
		for (MboRemote m = list.moveFirst(); m != null; m = list.moveNext())
			listed.append(m.getString("WONUM")).append(' ');
		// The list must include WP2 and WN1, and exclude WC1 of another class, the task WP1-10 and
		// WD1, which the ancestor row ties to WT2.
		assertTrue(listed.toString().contains("WP2 ") && listed.toString().contains("WN1 "), listed.toString());
		assertFalse(listed.toString().contains("WC1") || listed.toString().contains("WP1-10") || listed.toString().contains("WD1"), listed.toString());

		// Clearing the parent is expected to clear TASKID and ISTASK, after which TASKID is
		// read-only and setting it throws MXAccessException.
		wo.setValueNull("PARENT");
		assertTrue(wo.isNull("TASKID"));
		assertFalse(wo.getBoolean("ISTASK"));
		assertThrows(MXAccessException.class, () -> wo.setValue("TASKID", 30));

		// The application link follows the parent's class: the CHANGE parent WC1 links to change,
		// the WORKORDER parent WP2 to wotrack.
		wo.setValue("PARENT", "WC1", 11L);
		assertArrayEquals(new String[] { "change" }, new FldWOParent(((WO) wo).getMboValue("PARENT")).getAppLink());
		wo.setValue("PARENT", "WP2", 11L);
		assertArrayEquals(new String[] { "wotrack" }, new FldWOParent(((WO) wo).getMboValue("PARENT")).getAppLink());
	}

	@Test
	void inspectionFormIsAnActiveFormAndLockedOnceSaved() throws Exception
	{
		MboRemote wo = newWO("WI1");
		// Only the ACTIVE form F1 is listed, and F9, which has no row, is rejected.
		MboSetRemote forms = wo.getList("INSPFORMNUM");
		assertEquals(1, forms.count());
		assertEquals("F1", forms.getMbo(0).getString("INSPFORMNUM"));
		assertThrows(MXApplicationException.class, () -> wo.setValue("INSPFORMNUM", "F9"));
		wo.setValue("INSPFORMNUM", "F1");
		wo.getThisMboSet().save();

		// After the save the record is read again, and its form is expected to be read-only.
		MboRemote saved = workOrders("wonum = 'WI1'").getMbo(0);
		assertThrows(MXAccessException.class, () -> saved.setValue("INSPFORMNUM", "F2"));
		// WP2 was saved with no form, and it still accepts one.
		workOrders("wonum = 'WP2'").getMbo(0).setValue("INSPFORMNUM", "F1");
	}

	@Test
	void appointmentDatesStatusAndTimeZones() throws Exception
	{
		wo("WA1", null, null, 0, "WORKORDER");
		// WA1-1 is a child of WA1, so the time zone conversion can be checked on the children as
		// well.
		wo("WA1-1", "WA1", null, 0, "WORKORDER");
		sql("update workorder set schedstart = ? where wonum = 'WA1-1'", day("2026-04-01 08:00:00"));
		// WA1 gets one dated and one undated assignment; the undated one is expected to stay
		// without a SCHEDULEDATE.
		sql("insert into assignment(assignmentid, wonum, siteid, orgid, scheduledate, finishdate) values (next value for maxseq, 'WA1', 'WSITE', 'WORG', ?, ?),"
				+ " (next value for maxseq, 'WA1', 'WSITE', 'WORG', null, null)", day("2026-03-30 08:00:00"), day("2026-03-30 10:00:00"));
		MboRemote wo = workOrders("wonum = 'WA1'").getMbo(0);

		// Setting the SCHEDULE dates writes SCHEDSTART and SCHEDFINISH and is expected to move the
		// dated assignment's FINISHDATE to the new finish, 12:00.
		WOAppointmentUtil.setWorkOrderDates(wo, "SCHEDULE", day("2026-04-01 08:00:00"), day("2026-04-01 12:00:00"));
		assertEquals(day("2026-04-01 08:00:00"), wo.getDate("SCHEDSTART"));
		assertEquals(day("2026-04-01 12:00:00"), wo.getDate("SCHEDFINISH"));
		MboSetRemote assignments = wo.getMboSet("SHOWASSIGNMENT");
		assertEquals(day("2026-04-01 12:00:00"), assignments.getMbo(0).getDate("FINISHDATE"));
		assertTrue(assignments.getMbo(1).isNull("SCHEDULEDATE"));

		// COMP is applied from WAPPR, but once the work order is CLOSE the INPRG change is
		// expected to leave it CLOSE.
		WOAppointmentUtil.setWorkOrderStatus(wo, "COMP", false);
		assertEquals("COMP", wo.getString("STATUS"));
		wo.setValue("STATUS", "CLOSE", 11L);
		WOAppointmentUtil.setWorkOrderStatus(wo, "INPRG", false);
		assertEquals("CLOSE", wo.getString("STATUS"));
		MboRemote fresh = newWO("WA2");
		// With true, the INPRG change on a new work order is expected to fill ACTSTART.
		WOAppointmentUtil.setWorkOrderStatus(fresh, "INPRG", true);
		assertFalse(fresh.isNull("ACTSTART"));

		// Converting from UTC to GMT+02:00 adds 2 × 3,600,000 ms, so 08:00 becomes 10:00 on the
		// work order, its dated assignment and its child WA1-1.
		WOAppointmentUtil.updateWorkOrderDateTimes(wo, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("GMT+02:00"));
		long twoHours = 2 * 3600000L;
		assertEquals(day("2026-04-01 08:00:00").getTime() + twoHours, wo.getDate("SCHEDSTART").getTime());
		assertEquals(day("2026-04-01 08:00:00").getTime() + twoHours, assignments.getMbo(0).getDate("SCHEDULEDATE").getTime());
		assertEquals(day("2026-04-01 08:00:00").getTime() + twoHours, wo.getMboSet("CHILDREN").getMbo(0).getDate("SCHEDSTART").getTime());
		assertTrue(wo.isNull("SNECONSTRAINT"));
	}

	@Test
	void repairLocationsAvailableInTheWindow() throws Exception
	{
		// R1, R2 and R3 are repair facilities and RTOP is not; in system WSYS, RTOP is the parent
		// of R1.
		sql("insert into locations(locationsid, location, siteid, orgid, isrepairfacility) values (next value for maxseq, 'R1', 'WSITE', 'WORG', 1),"
				+ " (next value for maxseq, 'R2', 'WSITE', 'WORG', 1), (next value for maxseq, 'R3', 'WSITE', 'WORG', 1), (next value for maxseq, 'RTOP', 'WSITE', 'WORG', 0)");
		sql("insert into locsystem(locsystemid, systemid, siteid, orgid) values (next value for maxseq, 'WSYS', 'WSITE', 'WORG')");
		sql("insert into lochierarchy(lochierarchyid, location, parent, systemid, siteid, orgid) values (next value for maxseq, 'R1', 'RTOP', 'WSYS', 'WSITE', 'WORG'),"
				+ " (next value for maxseq, 'RTOP', null, 'WSYS', 'WSITE', 'WORG')");
		// R1 is booked from 10:00 to 14:00, R2 all day: the window is 08:00 to 12:00.
		sql("insert into assignreploc(assignreplocid, repairlocation, replocsiteid, startdate, finishdate, status) values (next value for maxseq, 'R1', 'WSITE', ?, ?, 'ASSIGNED'),"
				+ " (next value for maxseq, 'R2', 'WSITE', ?, ?, 'ASSIGNED')", day("2026-04-01 10:00:00"), day("2026-04-01 14:00:00"), day("2026-04-01 06:00:00"), day("2026-04-01 20:00:00"));

		// The availability window is a record in the ASSIGNLOC set of a new booking, from 08:00 to
		// 12:00.
		MboRemote booking = server.getMboSet("ASSIGNREPLOC", server.getSystemUserInfo()).add();
		AssignLocSet window = (AssignLocSet) booking.getMboSet("ASSIGNLOC");
		MboRemote w = window.add();
		w.setValue("FROMDATE", day("2026-04-01 08:00:00"));
		w.setValue("TODATE", day("2026-04-01 12:00:00"));
		MboSetRemote locations = window.getLocationSet();

		MboRemote r1 = null, r3 = null;
		// R2, booked all day, and RTOP, not a repair facility, must not be listed; R1 and R3 are
		// kept for the checks below.
		for (MboRemote l = locations.moveFirst(); l != null; l = locations.moveNext())
		{
			assertNotEquals("R2", l.getString("LOCATION"));
			assertNotEquals("RTOP", l.getString("LOCATION"));
			r1 = l.getString("LOCATION").equals("R1") ? l : r1;
			r3 = l.getString("LOCATION").equals("R3") ? l : r3;
		}
		// R1 is free from 08:00 until its 10:00 booking, which gives 2 hours starting at 08:00,
		// and its parent RTOP comes from the hierarchy; R3 has no booking, so all 4 hours of the
		// window are available.
		assertEquals(2.0, r1.getDouble("AVAILABILITY"), 1e-9);
		assertEquals(day("2026-04-01 08:00:00"), r1.getDate("STARTTIME"));
		assertEquals("RTOP", r1.getString("PARENT"));
		assertEquals(4.0, r3.getDouble("AVAILABILITY"), 1e-9);
		// The first date minus the second in hours: 12:30 minus 11:00 gives 1.5.
		assertEquals(1.5, window.getDatesDiff(day("2026-04-01 12:30:00"), day("2026-04-01 11:00:00")));

		// From a scheduler project, only the locations that work on its calendar in one of its shifts.
		sql("insert into locoper(locoperid, location, siteid, orgid, calnum, shiftnum) values (next value for maxseq, 'R1', 'WSITE', 'WORG', 'SCAL', 'S2'),"
				+ " (next value for maxseq, 'R3', 'WSITE', 'WORG', 'SCAL', 'S3'), (next value for maxseq, 'R3', 'WSITE', 'WORG', 'OTHER', 'S1')");
		// The project uses calendar SCAL with shifts S1 and S2. R1 works SCAL in S2 and is kept,
		// while R3 works SCAL only in S3 and works S1 only on OTHER, so it is dropped and one
		// location remains.
		SKDProject project = (SKDProject) server.getMboSet("SKDPROJECT", server.getSystemUserInfo()).add();
		project.setValue("CALNUM", "SCAL");
		project.setValue("SHIFTNUM", "S1,S2");
		window.setFromSKD(true);
		window.setSKDProject(project);
		locations = window.getLocationSet();
		assertEquals(1, locations.count());
		assertEquals("R1", locations.getMbo(0).getString("LOCATION"));
	}

	@Test
	void scheduleDateSetsFinishWorkOrderStartAndWorkDate() throws Exception
	{
		wo("WS1", null, null, 0, "WORKORDER");
		// Labor WLAB, person WPERS, works calendar WCAL, shift WDAY, which has one work period
		// from 08:00 to 16:00 on 2026-04-06.
		sql("insert into person(personuid, personid, displayname, status) values (next value for maxseq, 'WPERS', 'Fitter', 'ACTIVE')");
		sql("insert into labor(laborid, laborcode, personid, orgid) values (next value for maxseq, 'WLAB', 'WPERS', 'WORG')");
		sql("insert into personcal(personcalid, personid, calnum, shiftnum, orgid) values (next value for maxseq, 'WPERS', 'WCAL', 'WDAY', 'WORG')");
		sql("insert into workperiod(workperiodid, calnum, orgid, shiftnum, workdate, starttime, endtime, workhours) values (next value for maxseq, 'WCAL', 'WORG', 'WDAY', ?, '08:00:00', '16:00:00', 8)",
				day("2026-04-06"));
		MboRemote wo = workOrders("wonum = 'WS1'").getMbo(0);
		MboSetRemote assignments = wo.getMboSet("ASSIGNMENT");
		// Two labor hours from 09:00 give FINISHDATE 11:00, the work order start follows to 09:00,
		// and WORKDATE is the period's day.
		MboRemote a1 = assignment(assignments, "2026-04-06 09:00:00");
		assertEquals(day("2026-04-06 11:00:00"), a1.getDate("FINISHDATE"));
		assertEquals(day("2026-04-06 09:00:00"), wo.getDate("SCHEDSTART"));
		assertEquals(day("2026-04-06"), a1.getDate("WORKDATE"));

		// Ending inside the work period is enough; a start with no work period leaves no work date.
		MboRemote a2 = assignment(assignments, "2026-04-06 07:00:00");
		// A 07:00 start, earlier than the 09:00 one, moves the work order start back to 07:00.
		assertEquals(day("2026-04-06 07:00:00"), wo.getDate("SCHEDSTART"));
		assertEquals(day("2026-04-06"), a2.getDate("WORKDATE"));
		MboRemote a3 = assignment(assignments, "2026-04-07 03:00:00");
		assertTrue(a3.isNull("WORKDATE"));

		// With mxe.skd.syncwodates at 0, moving a2 to 10:00 still gives FINISHDATE 12:00 but
		// leaves the work order start at 07:00.
		System.setProperty("mxe.skd.syncwodates", "0");
		try
		{
			a2.setValue("SCHEDULEDATE", day("2026-04-06 10:00:00"));
			assertEquals(day("2026-04-06 07:00:00"), wo.getDate("SCHEDSTART"));
			assertEquals(day("2026-04-06 12:00:00"), a2.getDate("FINISHDATE"));
		}
		finally
		{
			// Cleared even when an assertion fails, because the property is JVM-wide.
			System.clearProperty("mxe.skd.syncwodates");
		}
	}

	/**
	 * Adds a two-hour assignment for WS1 with labor WLAB; SCHEDULEDATE is set last, once the labor
	 * code and the hours that the finish date is expected to follow are in place.
	 */
	static MboRemote assignment(MboSetRemote assignments, String start) throws Exception
	{
		MboRemote a = assignments.add();
		a.setValue("WONUM", "WS1");
		a.setValue("SITEID", "WSITE");
		a.setValue("ORGID", "WORG");
		a.setValue("LABORCODE", "WLAB");
		a.setValue("LABORHRS", 2);
		a.setValue("SCHEDULEDATE", day(start));
		return a;
	}

	@Test
	void schedulerAssignmentWithoutWorkOrder() throws Exception
	{
		MboSetRemote set = server.getMboSet("ASSIGNMENT", server.getSystemUserInfo());
		// In the RLASSIGN application, an assignment whose work order number has no row is
		// expected to get no FINISHDATE from its schedule date.
		set.setApp("RLASSIGN");
		MboRemote a = set.add();
		a.setValue("WONUM", "NOWO");
		a.setValue("SITEID", "WSITE");
		a.setValue("SCHEDULEDATE", day("2026-04-06 09:00:00"));
		assertTrue(a.isNull("FINISHDATE"));
	}
}
