/*
 * Builds an in-memory work order tree in a BIMWOTREE set and queries it for top nodes, children,
 * parent, siblings and path to the top. Each query returns rows of the requested attributes, or
 * null when there are none.
 */
package psdi.app.bim.viewer.virtual;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValueData;
import psdi.server.MXServer;

class BIMWorkOrderTreeSetTest
{
	/**
	 * BIMWOTREEID comes first because ids() reads column 0 of each row.
	 */
	static final String[] ATTRS = { "BIMWOTREEID", "WONUM" };

	static String ids(MboValueData[][] rows)
	{
		if (rows == null)
			return null;
		StringBuilder s = new StringBuilder();
		for (MboValueData[] row : rows)
			s.append(s.length() > 0 ? "," : "").append(row[0].getData());
		return s.toString();
	}

	static BIMWorkOrderTreeSet tree() throws Exception
	{
		BIMWorkOrderTreeSet set = (BIMWorkOrderTreeSet) MXServer.getMXServer().getMboSet("BIMWOTREE", ui());
		// Ids 1001 to 1005 follow add order. W2 and W3 hang under 1001, W4's parent "BIM-1002" is
		// expected to resolve to node 1002, and W1 and W5 have no parent.
		String[][] nodes = { { "W1", null }, { "W2", "1001" }, { "W3", "1001" }, { "W4", "BIM-1002" }, { "W5", null } };
		for (String[] n : nodes)
		{
			MboRemote node = set.add();
			node.setValue("WONUM", n[0]);
			node.setValue("PARENT", n[1]);
		}
		return set;
	}

	@Test
	void nodesAndTheirRelatives() throws Exception
	{
		BIMWorkOrderTreeSet set = tree();
		// Top nodes and children are sorted before comparing, since the test does not rely on
		// their order.
		assertEquals("1001,1005", sortedIds(set.getTop(ATTRS, 10)));
		assertEquals("1002,1003", sortedIds(set.getChildren("BIMWOTREE", "1001", ATTRS, 10)));
		assertEquals("1002", set.getParent("BIMWOTREE", "1004", ATTRS)[0].getData());
		assertEquals("1003", ids(set.getSiblings("BIMWOTREE", "1002", ATTRS, 10)));
		assertEquals("1005", ids(set.getSiblings("BIMWOTREE", "1001", ATTRS, 10)));
		// The path runs from the node up to the root, and a limit of 2 stops after the node and
		// its parent.
		assertEquals("1004,1002,1001", ids(set.getPathToTop("BIMWOTREE", "1004", ATTRS, 10)));
		assertEquals("1004,1002", ids(set.getPathToTop("BIMWOTREE", "1004", ATTRS, 2)));
		// A leaf has no children and a root has no parent, and both give null rather than an empty
		// array.
		assertNull(set.getChildren("BIMWOTREE", "1004", ATTRS, 10));
		assertNull(set.getParent("BIMWOTREE", "1001", ATTRS));
	}

	// setup() drops the earlier tree's rows from the members too, so no old node stays in the tree.
	@Test
	void setupStartsANewTree() throws Exception
	{
		BIMWorkOrderTreeSet set = tree();
		set.setup();
		assertEquals(1, set.count());
		// The new root gets the next id, 1006.
		assertEquals("1006", ids(set.getTop(ATTRS, 10)));
		assertNull(set.getMboForUniqueId(1001));
	}

	static String sortedIds(MboValueData[][] rows)
	{
		// Sorting compares strings, which matches numeric order for these four-digit ids.
		String[] parts = ids(rows).split(",");
		java.util.Arrays.sort(parts);
		return String.join(",", parts);
	}
}
