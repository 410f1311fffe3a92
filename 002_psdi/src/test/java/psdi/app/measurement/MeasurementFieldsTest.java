/*
 * Tests the paired job plan and PM fields of a measure point (ULJPNUM/ULPMNUM, LLJPNUM/LLPMNUM)
 * and of a characteristic point action. Within each pair, setting one field clears the other, and
 * choosing a job plan or PM copies its priority. A PM is accepted only if it is active and belongs
 * to the point's asset or location.
 */
package psdi.app.measurement;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

class MeasurementFieldsTest
{
	@BeforeAll
	static void data() throws Exception
	{
		// M1 is active on A12 with priority 3, M2 is inactive, M3 is on another asset, M4 is at
		// location L12 with priority 5, and job plan J12 has priority 2.
		insert("PM", "PMNUM", "M1", "SITEID", "S12", "ASSETNUM", "A12", "STATUS", "ACTIVE", "PRIORITY", 3);
		insert("PM", "PMNUM", "M2", "SITEID", "S12", "ASSETNUM", "A12", "STATUS", "INACTIVE");
		insert("PM", "PMNUM", "M3", "SITEID", "S12", "ASSETNUM", "A99", "STATUS", "ACTIVE");
		insert("PM", "PMNUM", "M4", "SITEID", "S12", "LOCATION", "L12", "STATUS", "ACTIVE", "PRIORITY", 5);
		insert("JOBPLAN", "JPNUM", "J12", "STATUS", "ACTIVE", "PRIORITY", 2);
	}

	/**
	 * Adds an unsaved record in a fresh set and applies the given attribute/value pairs.
	 */
	static MboRemote newRecord(String object, Object... pairs) throws Exception
	{
		MboRemote m = MXServer.getMXServer().getMboSet(object, ui()).add();
		set(m, pairs);
		return m;
	}

	/**
	 * Applies the first record matching the where clause as if it were picked from the field's
	 * lookup.
	 */
	static void lookup(MboRemote m, String attr, String object, String where) throws Exception
	{
		((Mbo) m).getMboValue(attr).setValueFromLookup(first(object, where));
	}

	@Test
	void jobPlanAndPMPairsOfAMeasurePoint() throws Exception
	{
		MboRemote mp = newRecord("MEASUREPOINT", "SITEID", "S12", "ASSETNUM", "A12");
		// For a point on A12 only M1 is offered: M2 is inactive, M3 is on A99 and M4 is at a
		// location.
		assertEquals(1, mp.getList("ULPMNUM").count());
		assertEquals("M1", mp.getList("ULPMNUM").getMbo(0).getString("PMNUM"));

		lookup(mp, "ULJPNUM", "JOBPLAN", "jpnum = 'J12'");
		assertEquals(2, mp.getInt("ULPRIORITY"));
		// Picking PM M1 replaces the job plan's priority 2 with 3 and clears ULJPNUM; clearing the
		// PM then clears the priority.
		lookup(mp, "ULPMNUM", "PM", "pmnum = 'M1'");
		assertEquals(3, mp.getInt("ULPRIORITY"));
		assertTrue(mp.isNull("ULJPNUM"));
		mp.setValueNull("ULPMNUM");
		assertTrue(mp.isNull("ULPRIORITY"));

		// The LL pair excludes the same way with plain setValue: each new value clears the other
		// field.
		mp.setValue("LLJPNUM", "J12");
		mp.setValue("LLPMNUM", "M1");
		assertTrue(mp.isNull("LLJPNUM"));
		mp.setValue("LLJPNUM", "J12");
		assertTrue(mp.isNull("LLPMNUM"));

		MboRemote action = newRecord("CHARPOINTACTION", "SITEID", "S12", "LOCATION", "L12", "JPNUM", "J12");
		// The action takes M4's priority 5 and drops the job plan it was created with.
		lookup(action, "PMNUM", "PM", "pmnum = 'M4'");
		assertEquals(5, action.getInt("PRIORITY"));
		assertTrue(action.isNull("JPNUM"));
	}

	@Test
	void aPMThatDoesNotFitTheAssetOrLocation() throws Exception
	{
		MboRemote mp = newRecord("MEASUREPOINT", "SITEID", "S12", "ASSETNUM", "A12");
		// M3 is on another asset and M2 is inactive; both get the asset error.
		assertEquals("BadPMforMeasurePoint", assertThrows(MXException.class, () -> mp.setValue("ULPMNUM", "M3")).getErrorKey());
		assertEquals("BadPMforMeasurePoint", assertThrows(MXException.class, () -> mp.setValue("ULPMNUM", "M2")).getErrorKey());
		MboRemote atLocation = newRecord("MEASUREPOINT", "SITEID", "S12", "LOCATION", "L12");
		// A location-only point refuses M1, which is tied to an asset, and a point with neither
		// asset nor location refuses any PM.
		assertEquals("BadLocPMforMeasurePoint", assertThrows(MXException.class, () -> atLocation.setValue("LLPMNUM", "M1")).getErrorKey());
		MboRemote neither = newRecord("MEASUREPOINT", "SITEID", "S12");
		assertEquals("AssetOrLocRequired", assertThrows(MXException.class, () -> neither.setValue("LLPMNUM", "M1")).getErrorKey());
	}
}
