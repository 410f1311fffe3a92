/*
 * Runs an asset's downtime report set through a downtime report, its date checks and a status
 * change. After each step it checks the asset's total downtime, running flag and status history.
 */
package psdi.app.asset.virtual;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

class DowntimeReportSetTest
{
	@Test
	void downtimeReportAndStatusChange() throws Exception
	{
		insert("ASSET", "ASSETNUM", "A16", "SITEID", "S16", "ISRUNNING", true);
		insert("LOCATIONS", "LOCATION", "L16", "SITEID", "S16");
		MboRemote asset = first("ASSET", "assetnum = 'A16'");
		DowntimeReportSet set = (DowntimeReportSet) asset.getMboSet("DOWNTIMEREPORT");
		// setup returns the single parameter row that execute reads.
		MboRemote param = set.setup();
		set(param, "ISDOWNTIMEREPORT", true, "STARTDATE", day("2026-02-01"), "ENDDATE", day("2026-02-03"), "DOWNTIME", 48, "CODE", "BROKEN");
		set.execute();
		// The 48 hours reported over the two days land in the asset's total downtime and add two
		// status rows.
		assertEquals("downtimerptsuccess", set.getWarnings()[0].getErrorKey());
		assertEquals(48, asset.getDouble("TOTDOWNTIME"));
		assertEquals(2, asset.getMboSet("ASSETSTATUS").count());

		set(param, "ENDDATE", day("2026-01-01"));
		// An end date before the start fails first, and with the start cleared the required-date
		// check fails instead.
		assertEquals("downtimeenddate", assertThrows(MXException.class, set::execute).getErrorKey());
		param.setValueNull("STARTDATE", 11L);
		assertEquals("downtimedatereq", assertThrows(MXException.class, set::execute).getErrorKey());

		param = set.setup();
		// A second setup replaces the earlier parameter row rather than adding one.
		assertEquals(1, set.count());
		set(param, "ISDOWNTIMEREPORT", false, "STATUSCHANGEDATE", day("2026-03-01"), "STATUSCHANGECODE", "DOWN");
		set.execute();
		// Warnings accumulate on the set, so the status change message follows the downtime one at
		// index 1.
		assertEquals("assetstatchangesuccess", set.getWarnings()[1].getErrorKey());
		assertFalse(asset.getBoolean("ISRUNNING"));
		assertEquals(3, asset.getMboSet("ASSETSTATUS").count());

		MboRemote location = first("LOCATIONS", "location = 'L16'");
		// For a location owner, setup returns null.
		assertNull(((DowntimeReportSet) location.getMboSet("$dt", "DOWNTIMEREPORT", null)).setup());
	}
}
