/*
 * Tests the extended date of a PM. Only PM10 (a next date, no forecast) may take one; PM11 has a
 * forecast and PM12 has no next date. A date within the 30-day cycle moves the earliest due date
 * and flags the asset, while a later date raises a yes/no question whose posted answer decides
 * whether the date is kept or cleared.
 */
package psdi.app.pm;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;

class FldPMExtdateTest
{
	@Test
	void extendedDateAsksBeyondTheCycleAndFlagsTheAsset() throws Exception
	{
		insert("ASSET", "ASSETNUM", "A10", "SITEID", "S10", "ORGID", "O10");
		insert("PM", "PMNUM", "PM10", "SITEID", "S10", "ASSETNUM", "A10", "STATUS", "ACTIVE", "NEXTDATE", day("2026-01-10"), "FREQUENCY", 30, "FREQUNIT", "DAYS");
		insert("PM", "PMNUM", "PM11", "SITEID", "S10", "STATUS", "ACTIVE", "NEXTDATE", day("2026-01-10"));
		insert("PM", "PMNUM", "PM12", "SITEID", "S10", "STATUS", "ACTIVE");
		insert("PMFORECAST", "PMNUM", "PM11", "SITEID", "S10");

		UserInfo ui = ui();
		// The same UserInfo is used later to post answers, so the PM set must be opened with it.
		ui.setInteractive(true);
		MboSetRemote pms = MXServer.getMXServer().getMboSet("PM", ui);
		pms.setWhere("siteid = 'S10'");
		pms.setOrderBy("pmnum");
		PM pm = (PM) pms.getMbo(0);
		assertFalse(pm.getMboValue("EXTDATE").isReadOnly());
		assertTrue(((PM) pms.getMbo(1)).getMboValue("EXTDATE").isReadOnly());
		assertTrue(((PM) pms.getMbo(2)).getMboValue("EXTDATE").isReadOnly());

		// 2026-01-20 lies within 30 days of the 2026-01-10 next date, so it is taken as the
		// earliest due date and the asset's PLUSCPMEXTDATE is set.
		pm.setValue("EXTDATE", day("2026-01-20"));
		assertEquals(day("2026-01-20"), pm.getDate("EARLIESTNEXTDUEDATE"));
		assertTrue(pm.getMboSet("ASSET").getMbo(0).getBoolean("PLUSCPMEXTDATE"));

		// 2026-03-01 lies 50 days after the next date, beyond the 30-day cycle, so a question is
		// raised and EXTDATE keeps its old value.
		MXApplicationYesNoCancelException asked = assertThrows(MXApplicationYesNoCancelException.class, () -> pm.setValue("EXTDATE", day("2026-03-01")));
		assertEquals("spanextended", asked.getErrorKey());
		assertEquals(day("2026-01-20"), pm.getDate("EXTDATE"));

		// With answer 8 posted under spancycle, the same date is accepted.
		MXServer.getMXServer().postUserInput(ui, "spancycle", 8);
		pm.setValue("EXTDATE", day("2026-03-01"));
		assertEquals(day("2026-03-01"), pm.getDate("EARLIESTNEXTDUEDATE"));

		// With answer 4, the date is dropped, ADJNEXTDUE is cleared and locked, and the earliest
		// due date falls back to NEXTDATE.
		MXServer.getMXServer().postUserInput(ui, "spancycle", 4);
		pm.setValue("EXTDATE", day("2026-04-01"));
		assertTrue(pm.isNull("EXTDATE"));
		assertFalse(pm.getBoolean("ADJNEXTDUE"));
		assertTrue(pm.getMboValue("ADJNEXTDUE").isReadOnly());
		assertEquals(day("2026-01-10"), pm.getDate("EARLIESTNEXTDUEDATE"));
		// Posted answers are cleared so they do not leak into later calls on this session.
		MXServer.getMXServer().clearUserInput(ui);
	}
}
