/*
 * Tests the calendar record. Applying shifts and non-work time creates work periods, and work
 * hours, availability, down time and monthly hours are computed from them. The tests also cover
 * deletion, duplication, date checks and organization boundaries. The DAY and NIGHT shifts are
 * inserted once with SQL, and each test builds a fresh calendar in CORG.
 */
package psdi.app.calendar;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.day;
import static psdi.app.Records.sql;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;

class CalendarTest
{
	/**
	 * Set in shifts() before any test runs, and used by newCalendar and periods.
	 */
	static MXServer server;

	/**
	 * Inserts by column order: id, shift, organization CORG, day sequence, start, end and hours;
	 * sequence 1 is the shift's starting day, Monday.
	 */
	static void patternDay(String shift, int seq, String start, String end, Double hours) throws Exception
	{
		sql("insert into shiftpatternday values (next value for maxseq, ?, 'CORG', ?, ?, ?, ?)", shift, seq, start, end, hours);
	}

	@BeforeAll
	static void shifts() throws Exception
	{
		server = MXServer.getMXServer();
		// DAY: Monday to Friday 08:00-16:00, the weekend off; NIGHT: every day 22:00-06:00.
		sql("insert into shift values (next value for maxseq, 'DAY', 'CORG', 'Day', 'MONDAY')");
		sql("insert into shift values (next value for maxseq, 'NIGHT', 'CORG', 'Night', 'MONDAY')");
		for (int i = 1; i <= 7; i++)
		{
			// Days 6 and 7 of DAY get null times and hours.
			patternDay("DAY", i, i <= 5 ? "08:00:00" : null, i <= 5 ? "16:00:00" : null, i <= 5 ? 8.0 : null);
			patternDay("NIGHT", i, "22:00:00", "06:00:00", 8.0);
		}
	}

	static Calendar newCalendar() throws Exception
	{
		MboSetRemote set = server.getMboSet("CALENDAR", server.getSystemUserInfo());
		Calendar cal = (Calendar) set.add();
		cal.setValue("ORGID", "CORG", 2L);
		return cal;
	}

	static int periods(Calendar cal, String from, String to) throws Exception
	{
		// Counts the calendar's work period rows whose workdate falls in the inclusive range.
		return Integer.parseInt(server.queryString("select count(*) from workperiod where calnum = ? and workdate between ? and ?", cal.getString("CALNUM"), from, to));
	}

	@Test
	void calendarWithShiftsNonWorkTimeAndHours() throws Exception
	{
		Calendar cal = newCalendar();
		// A new calendar defaults to the whole of 2026 and gets a CALNUM at once.
		assertEquals(day("2026-01-01"), cal.getDate("STARTDATE"));
		assertEquals(day("2026-12-31"), cal.getDate("ENDDATE"));
		assertFalse(cal.isNull("CALNUM"));

		// From Sunday 1 March: the pattern starts on Monday 2 March, two weeks of five days.
		cal.applyShift("DAY", day("2026-03-01"), day("2026-03-15"));
		cal.getThisMboSet().save();
		cal.applyNonWorkTime("HOLIDAY", "Closed", day("2026-03-04"), day("2026-03-04"));
		cal.getThisMboSet().save();
		// The holiday keeps its period row, so the count stays at ten, and only its hours drop to
		// 0.
		assertEquals(10, periods(cal, "2026-03-01", "2026-03-15"));
		assertEquals(8.0, cal.calculateWorkHours(day("2026-03-03")));
		assertEquals(0.0, cal.calculateWorkHours(day("2026-03-04")));
		assertEquals(0.0, cal.calculateWorkHours(day("2026-03-07")));
		MboRemote holiday = cal.getWorkPeriodSet(day("2026-03-04")).getMbo(0);
		// The holiday's period is read-only for WORKHOURS.
		assertThrows(MXAccessException.class, () -> holiday.setValue("WORKHOURS", 8.0));
		// Sunday 8 March has no period set at all.
		assertNull(cal.getWorkPeriodSet(day("2026-03-08")));

		// Monday 2 to Friday 6 March is five 8-hour days minus the 8-hour holiday: 40 - 8 = 32.
		assertEquals(32.0, cal.calculateAvailability(day("2026-03-02"), day("2026-03-06 23:00:00")), 1e-9);
		// The later time is passed first, and the 3 hours are 09:00 to 12:00 inside the
		// 08:00-16:00 shift.
		assertEquals(3.0, cal.getDownTime(day("2026-03-03 12:00:00"), day("2026-03-03 09:00:00")), 1e-9);

		com.ibm.icu.util.Calendar month = com.ibm.icu.util.Calendar.getInstance();
		month.setTime(day("2026-03-10"));
		String[][] hours = cal.getMonthsAvailableHours(month);
		assertEquals(31, hours.length);
		// Row i is day i + 1: index 2 is 3 March, index 3 is the holiday with its description, and
		// index 6 is Saturday 7 March with no hours.
		assertEquals("8:00", hours[2][0]);
		assertEquals("0:00", hours[3][0]);
		assertEquals("Closed", hours[3][1]);
		assertNull(hours[6][0]);
		// A second call over the same month gives equal results.
		assertArrayEquals(hours, cal.getMonthsAvailableHours(month));

		assertTrue(cal.isAvailable(day("2026-03-03 10:00:00")));
		// 17:00 is after the 16:00 end of the shift.
		assertFalse(cal.isAvailable(day("2026-03-03 17:00:00")));

		cal.deleteWorkPeriod(day("2026-03-09"), day("2026-03-15"));
		cal.getThisMboSet().save();
		// Removing the second week's periods leaves the five of the first week.
		assertEquals(5, periods(cal, "2026-03-01", "2026-03-15"));

		Calendar copy = (Calendar) cal.duplicate();
		// The duplicate gets its own CALNUM and, once saved, its own copy of the five periods.
		assertNotEquals(cal.getString("CALNUM"), copy.getString("CALNUM"));
		copy.getThisMboSet().save();
		assertEquals(5, periods(copy, "2026-03-01", "2026-03-15"));
	}

	@Test
	void guards() throws Exception
	{
		Calendar cal = newCalendar();
		cal.setValue("STARTDATE", day("2026-05-01"));
		cal.setValue("ENDDATE", day("2026-04-01"));
		// A start date after the end date fails on save, not on setValue.
		MXAccessException e = assertThrows(MXAccessException.class, () -> cal.getThisMboSet().save());
		assertEquals("startenddate", e.getErrorKey());
		cal.setValue("ENDDATE", day("2026-06-01"));

		// Applying the same shift twice replaces its periods.
		cal.applyShift("DAY", day("2026-05-04"), day("2026-05-10"));
		cal.getThisMboSet().save();
		cal.applyShift("DAY", day("2026-05-04"), day("2026-05-10"));
		cal.getThisMboSet().save();
		// The second application leaves five periods, not ten.
		assertEquals(5, periods(cal, "2026-05-04", "2026-05-10"));
		assertEquals(8.0, cal.calculateWorkHours(day("2026-05-05")));

		sql("insert into workorder(workorderid, wonum, siteid, orgid, calendar) values (next value for maxseq, 'CALWO', 'CSITE', 'CORG', ?)", cal.getString("CALNUM"));
		e = assertThrows(MXAccessException.class, () -> cal.delete());
		// A work order that uses the calendar blocks its deletion, and the error names the
		// referencing table.
		assertEquals("cannotdeletecalendar", e.getErrorKey());
		assertEquals("workorder", e.getParameters()[0]);
	}

	@Test
	void combineDateTimeKeepsTheDayOfAnAfternoonDate() throws Exception
	{
		Calendar cal = newCalendar();
		// The day comes from the first argument and the time of day from the second.
		assertEquals(day("2026-03-02 14:00:00"), cal.combineDateTime(day("2026-03-02 15:30:00"), day("1970-01-01 14:00:00")));
	}

	@Test
	void downTimeInATimeZoneHasWholeHours() throws Exception
	{
		Calendar cal = newCalendar();
		cal.applyShift("DAY", day("2026-06-01"), day("2026-06-07"));
		cal.getThisMboSet().save();
		// On Tuesday 2 June, 07:00 to 12:00 overlaps the shift from 08:00, giving 4 hours.
		assertEquals(4.0, cal.getDownTime(day("2026-06-02 12:00:00"), day("2026-06-02 07:00:00"), TimeZone.getDefault()));
	}

	@Test
	void nightShiftIsCountedOnce() throws Exception
	{
		Calendar cal = newCalendar();
		cal.applyShift("NIGHT", day("2026-03-16"), day("2026-03-22"));
		cal.getThisMboSet().save();
		// Only 01:00-06:00 of Monday's night falls between 01:00 and 10:00 on Tuesday.
		assertEquals(5.0, cal.calculateAvailability(day("2026-03-17 01:00:00"), day("2026-03-17 10:00:00")), 1e-9);
	}

	@Test
	void anotherOrganizationsCalendarOfTheSameNumberIsLeftAlone() throws Exception
	{
		Calendar cal = newCalendar();
		cal.applyShift("DAY", day("2026-07-06"), day("2026-07-12"));
		cal.getThisMboSet().save();
		// A row of organization OORG with the same CALNUM and 4 hours on Tuesday 7 July.
		sql("insert into workperiod(workperiodid, calnum, orgid, shiftnum, workdate, starttime, endtime, workhours) values (next value for maxseq, ?, 'OORG', 'DAY', ?, '08:00:00', '12:00:00', 4)",
				cal.getString("CALNUM"), day("2026-07-07"));
		// Still 8, so OORG's 4 hours are not added.
		assertEquals(8.0, cal.calculateWorkHours(day("2026-07-07")));
		cal.deleteWorkPeriod(day("2026-07-06"), day("2026-07-12"));
		cal.getThisMboSet().save();
		// deleteWorkPeriod leaves OORG's row in place.
		assertEquals("1", server.queryString("select count(*) from workperiod where calnum = ? and orgid = 'OORG'", cal.getString("CALNUM")));
	}

	@Test
	void nonWorkTimeAcrossTheYearEnd() throws Exception
	{
		Calendar cal = newCalendar();
		cal.getThisMboSet().save();
		MboSetRemote nwt = server.getMboSet("NONWORKTIME", server.getSystemUserInfo());
		MboRemote holiday = nwt.add();
		holiday.setValue("STARTDATE", day("2026-12-30"));
		holiday.setValue("ENDDATE", day("2027-01-02"));
		holiday.setValue("TYPE", "HOLIDAY");
		holiday.setValue("DESCRIPTION", "Year end");
		// The set overload gets the holiday as a selected row of the NONWORKTIME set.
		holiday.select();
		assertTrue(cal.applyNonWorkTime(nwt));
		cal.getThisMboSet().save();
		// One period for each of the four days, including the two after the calendar's default end
		// date.
		assertEquals(4, periods(cal, "2026-12-30", "2027-01-02"));
		// A second holiday over the same days is refused with a warning.
		assertFalse(cal.applyNonWorkTime(nwt));
		assertEquals("shiftAlreadyExists", ((MboSet) cal.getThisMboSet()).getWarnings()[0].getErrorKey());
	}
}
