/*
 * Builds one site with six locations, a plain system SYS1 (L1 > L2 > L3), a network NET1 (L1 >
 * L2), the matching ancestor rows, and an asset naming L5 as its repair facility. The tests check
 * which parents a hierarchy record may take and when a location's repair-facility flag may be
 * changed.
 */
package psdi.app.location;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXException;

class LocationFieldsTest
{
	@BeforeAll
	static void data() throws Exception
	{
		for (String loc : new String[] { "L1", "L2", "L3", "L4", "L5", "L6" })
			insert("LOCATIONS", "LOCATION", loc, "SITEID", "S13", "STATUS", "OPERATING", "ISREPAIRFACILITY", loc.equals("L5") || loc.equals("L6"));
		insert("LOCSYSTEM", "SYSTEMID", "SYS1", "SITEID", "S13", "NETWORK", false);
		insert("LOCSYSTEM", "SYSTEMID", "NET1", "SITEID", "S13", "NETWORK", true);
		// SYS1: L1 > L2 > L3; NET1: L1 > L2
		String[][] links = { { "L1", null, "SYS1" }, { "L2", "L1", "SYS1" }, { "L3", "L2", "SYS1" }, { "L1", null, "NET1" }, { "L2", "L1", "NET1" } };
		for (String[] l : links)
			insert("LOCHIERARCHY", "LOCATION", l[0], "PARENT", l[1], "SYSTEMID", l[2], "SITEID", "S13");
		// Each location is listed with itself and every ancestor per system, e.g. L3 in SYS1 has
		// L3, L2 and L1.
		String[][] ancestors = { { "L1", "L1", "SYS1" }, { "L2", "L2", "SYS1" }, { "L2", "L1", "SYS1" }, { "L3", "L3", "SYS1" }, { "L3", "L2", "SYS1" },
				{ "L3", "L1", "SYS1" }, { "L1", "L1", "NET1" }, { "L2", "L2", "NET1" }, { "L2", "L1", "NET1" } };
		for (String[] a : ancestors)
			insert("LOCANCESTOR", "LOCATION", a[0], "ANCESTOR", a[1], "SYSTEMID", a[2], "SITEID", "S13");
		insert("ASSET", "ASSETNUM", "A13", "SITEID", "S13", "REPAIRFACILITY", "L5");
	}

	/**
	 * Adds an unsaved hierarchy record in a fresh set; the system may be null.
	 */
	static MboRemote link(String location, String system) throws Exception
	{
		MboRemote h = MXServer.getMXServer().getMboSet("LOCHIERARCHY", ui()).add();
		set(h, "LOCATION", location, "SYSTEMID", system, "SITEID", "S13");
		return h;
	}

	/**
	 * Returns the error key of the MXException raised when PARENT is set, and fails the test if
	 * none is raised.
	 */
	static String refused(MboRemote h, String parent)
	{
		return assertThrows(MXException.class, () -> h.setValue("PARENT", parent, 2L)).getErrorKey();
	}

	@Test
	void parentOfAHierarchyRecord() throws Exception
	{
		MboRemote h = link("L4", "SYS1");
		// L4 is not yet in SYS1 and may hang below its last location L3.
		h.setValue("PARENT", "L3", 2L);
		assertEquals("L3", h.getString("PARENT"));
		// The parent list holds the three locations of SYS1: L1, L2 and L3.
		assertEquals(3, h.getList("PARENT").count());

		// Refusals: a location as its own parent; a parent not in SYS1; no system at all; L1 under
		// its own descendant L3; a location that does not exist.
		assertEquals("selfParentSameValue", refused(link("L2", "SYS1"), "L2"));
		assertEquals("locationIsNotInSystem", refused(link("L3", "SYS1"), "L4"));
		assertEquals("parentNotInAnySystem", refused(link("L3", null), "L4"));
		assertEquals("childExists", refused(link("L1", "SYS1"), "L3"));
		assertEquals("invalidlocation", refused(link("L3", "SYS1"), "L9"));

		MboRemote l1 = first("LOCATIONS", "location = 'L1' and siteid = 'S13'");
		MboSetRemote children = l1.getMboSet("CHILDREN");
		MboRemote networkLink = children.add();
		set(networkLink, "LOCATION", "L3", "SYSTEMID", "NET1", "SITEID", "S13");
		// The same childExists refusal is expected for a record added through a location's
		// CHILDREN set in the network NET1.
		assertEquals("childExists", refused(networkLink, "L2"));

		// Records added through LOCHIERLOCONLY get a read-only PARENT.
		MboRemote own = l1.getMboSet("LOCHIERLOCONLY").add();
		assertTrue(((Mbo) own).getMboValue("PARENT").isReadOnly());
	}

	@Test
	void repairFacilityFlag() throws Exception
	{
		MboSetRemote locs = open("LOCATIONS", "siteid = 'S13'");
		locs.setOrderBy("location");
		// Ordered by location, index 0 is L1, index 4 is L5 (named by asset A13) and index 5 is
		// L6; L1 is not a repair facility and its flag is read-only.
		assertTrue(((Mbo) locs.getMbo(0)).getMboValue("ISREPAIRFACILITY").isReadOnly());
		MboRemote referred = locs.getMbo(4);
		MboRemote free = locs.getMbo(5);
		assertFalse(((Mbo) free).getMboValue("ISREPAIRFACILITY").isReadOnly());
		// Clearing the flag on L5 is refused while an asset still points at it, and the value
		// stays true; L6 has no such reference and can be cleared.
		assertThrows(MXAccessException.class, () -> referred.setValue("ISREPAIRFACILITY", false));
		assertTrue(referred.getBoolean("ISREPAIRFACILITY"));
		free.setValue("ISREPAIRFACILITY", false);
		assertFalse(free.getBoolean("ISREPAIRFACILITY"));
	}
}
