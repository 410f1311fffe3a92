/*
 * Feeds Sync XML for the MXPO structure to StructureToFlat and checks the flat rows it returns. It
 * gives one list per primary record and one column map per child row. The converter also exposes
 * each primary record's action and the message's transLanguage, and both must reflect only the
 * latest message converted.
 */
package psdi.iface.intertables;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StructureToFlatTest
{
	static byte[] xml(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Two POs: the first has two POLINE children, one with a nested GLDEBITACCT VALUE, and the
	 * second has no lines, so it is expected to give a single row.
	 */
	static final byte[] TWO_POS = xml("<SyncMXPO transLanguage=\"EN\"><MXPOSet>"
		+ "<PO action=\"AddChange\"><PONUM>P100</PONUM><SITEID>S1</SITEID><REMARK>rush</REMARK>"
		+ "<POLINE><POLINENUM>1</POLINENUM><DESCRIPTION>Pump</DESCRIPTION><GLDEBITACCT><VALUE>6000-200</VALUE></GLDEBITACCT></POLINE>"
		+ "<POLINE><POLINENUM>2</POLINENUM><DESCRIPTION>Seal</DESCRIPTION></POLINE></PO>"
		+ "<PO action=\"Delete\"><PONUM>P101</PONUM><SITEID>S1</SITEID></PO>"
		+ "</MXPOSet></SyncMXPO>");

	/**
	 * Returns null for a column that is absent from the row, so a missing column can be told from
	 * one that is present.
	 */
	static String value(Map<String, ColumnInfo> row, String col)
	{
		return row.containsKey(col) ? row.get(col).getColumnValue() : null;
	}

	@Test
	void flattensEachPrimaryRecordIntoRowsPerChild() throws Exception
	{
		StructureToFlat stf = new StructureToFlat();
		List<List<Map<String, ColumnInfo>>> nouns = stf.convertToFlat("MXPO", TWO_POS);

		assertEquals(2, nouns.size());
		List<Map<String, ColumnInfo>> first = nouns.get(0);
		assertEquals(2, first.size());
		Map<String, ColumnInfo> line1 = first.get(0);
		assertEquals("P100", value(line1, "PONUM"));
		assertEquals("1", value(line1, "POLINENUM"));
		assertEquals("Pump", value(line1, "POLINE_DESCRIPTION"));
		assertEquals("6000-200", value(line1, "GLDEBITACCT"));
		assertEquals(13, line1.get("GLDEBITACCT").getMboValueInfo().getTypeAsInt());
		assertEquals("rush", value(line1, "REMARK"));
		assertEquals(9, line1.get("REMARK").getMaxType());
		Map<String, ColumnInfo> line2 = first.get(1);
		// Header columns such as PONUM are copied onto each child row; the second line has no
		// GLDEBITACCT, so that column is absent rather than blank.
		assertEquals("P100", value(line2, "PONUM"));
		assertEquals("Seal", value(line2, "POLINE_DESCRIPTION"));
		assertNull(value(line2, "GLDEBITACCT"));

		assertEquals(1, nouns.get(1).size());
		assertEquals("P101", value(nouns.get(1).get(0), "PONUM"));
		assertEquals(List.of("AddChange", "Delete"), stf.getActionsForPrimaryTable());
		assertEquals("EN", stf.getTransLanguage());
	}

	@Test
	void valuesAreTrimmed() throws Exception
	{
		List<List<Map<String, ColumnInfo>>> nouns = new StructureToFlat().convertToFlat("MXPO",
			xml("<SyncMXPO><PO><PONUM>\n  P102 </PONUM><SITEID>S1</SITEID></PO></SyncMXPO>"));
		assertEquals("P102", value(nouns.get(0).get(0), "PONUM"));
	}

	@Test
	void aSecondMessageKeepsNothingOfTheFirst() throws Exception
	{
		StructureToFlat stf = new StructureToFlat();
		// The first conversion fills the converter's state, which the second must replace rather
		// than add to.
		stf.convertToFlat("MXPO", TWO_POS);
		List<List<Map<String, ColumnInfo>>> nouns = stf.convertToFlat("MXPO",
			xml("<SyncMXPO transLanguage=\"DE\"><PO action=\"Add\"><PONUM>P103</PONUM></PO></SyncMXPO>"));
		assertEquals(1, nouns.size());
		assertEquals(List.of("Add"), stf.getActionsForPrimaryTable());
		assertEquals("DE", stf.getTransLanguage());
	}

	@Test
	void malformedXmlIsRefused() throws Exception
	{
		assertEquals("parse_error_while_getting_value",
			assertThrows(psdi.util.MXException.class, () -> new StructureToFlat().convertToFlat("MXPO", xml("<PO><PONUM>P1</PO>"))).getErrorKey());
	}
}
