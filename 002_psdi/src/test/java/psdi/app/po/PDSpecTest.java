/*
 * Tests that a PO line's specification record takes its reference, item, class and use-with
 * settings from the line and from its class or item specification. It also checks that a copy
 * re-points to the target line and that the line description is rebuilt from the class description
 * and the filled values. A last case shows a per-use mandatory setting blocking the save of an
 * empty value. Each test builds its own PO through lines, with a distinct PO number so other
 * tests' rows do not match its queries, and adds specifications with spec.
 */
package psdi.app.po;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.po.PoData.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;

class PDSpecTest
{
	/**
	 * A PO with a classified line per number, a specification of SIZE for the class, used with
	 * PO lines as mandatory at sequence 3.
	 */
	static MboSetRemote lines(String ponum, int... lineNums) throws Exception
	{
		// Site PS and organization PORG are the values the specification is expected to copy; the
		// first test checks SITEID is PS.
		insert("PO", "PONUM", ponum, "SITEID", "PS", "ORGID", "PORG");
		for (int n : lineNums)
			insert("POLINE", "PONUM", ponum, "SITEID", "PS", "ORGID", "PORG", "POLINENUM", n, "ITEMNUM", "IT" + n, "CLASSSTRUCTUREID", "CS" + ponum);
		insert("CLASSSTRUCTURE", "CLASSSTRUCTUREID", "CS" + ponum, "DESCRIPTION", "Pump");
		// The class specification is kept so its unique ID can link the use-with row below; the
		// attribute ID ends with the PO number to keep it apart from other tests' attributes.
		MboRemote cs = insert("CLASSSPEC", "CLASSSTRUCTUREID", "CS" + ponum, "ASSETATTRID", "SIZE" + ponum);
		insert("CLASSSPECUSEWITH", "CLASSSPECID", cs.getUniqueIDValue(), "OBJECTNAME", "POLINE", "SEQUENCE", 3, "MANDATORY", true);
		insert("ASSETATTRIBUTE", "ASSETATTRID", "SIZE" + ponum, "DATATYPE", "ALN");
		// The lines are reached through the PO's POLINE relationship, so the PO is their owner,
		// which the first test compares with PDOWNERID; ordering by polinenum makes getMbo(0) the
		// lowest line number.
		MboSetRemote pos = open("PO", "ponum = '" + ponum + "'");
		MboSetRemote lines = pos.getMbo(0).getMboSet("POLINE");
		lines.setOrderBy("polinenum");
		return lines;
	}

	/**
	 * Adds a specification to the line's PDSPEC set and fills it from the first CLASSSPEC row
	 * matching either the new row's attribute or the line's class, so the query can match through
	 * the class. A null value leaves ALNVALUE empty, which the description and mandatory tests
	 * rely on.
	 */
	static PDSpec spec(MboRemote line, String value) throws Exception
	{
		PDSpec s = (PDSpec) line.getMboSet("PDSPEC").add();
		s.addDetailInfor(line, open("CLASSSPEC", "assetattrid = '" + s.getString("ASSETATTRID") + "' or classstructureid = '" + line.getString("CLASSSTRUCTUREID") + "'").getMbo(0));
		if (value != null)
			s.setValue("ALNVALUE", value, 11L);
		return s;
	}

	@Test
	void addFillsTheReferenceFromTheLine() throws Exception
	{
		MboSetRemote lines = lines("PD1", 1, 2);
		MboRemote line = lines.getMbo(0);
		PDSpec s = spec(line, "2in");
		assertEquals(line.getOwner().getUniqueIDValue(), s.getLong("PDOWNERID"));
		assertEquals(line.getUniqueIDValue(), s.getLong("REFOBJECTID"));
		assertEquals("POLINE", s.getString("REFOBJECTNAME"));
		assertEquals(1, s.getInt("REFOBJECTLINENUM"));
		assertEquals("IT1", s.getString("ITEMNUM"));
		assertEquals("ADMIN", s.getString("CHANGEBY"));
		assertFalse(s.isNull("CHANGEDATE"));
		assertEquals("SIZEPD1", s.getString("ASSETATTRID"));
		assertEquals("CSPD1", s.getString("CLASSSTRUCTUREID"));
		assertEquals("PS", s.getString("SITEID"));
		// DISPLAYSEQUENCE 3 and MANDATORY true come from the POLINE use-with row that lines
		// creates.
		assertEquals(3, s.getInt("DISPLAYSEQUENCE"));
		assertTrue(s.getBoolean("MANDATORY"));

		MboRemote copy = s.copy(lines.getMbo(1).getMboSet("PDSPEC"));
		assertEquals(lines.getMbo(1).getUniqueIDValue(), copy.getLong("REFOBJECTID"));
		assertEquals(2, copy.getInt("REFOBJECTLINENUM"));
		assertEquals("IT2", copy.getString("ITEMNUM"));
		assertEquals("2in", copy.getString("ALNVALUE"));
	}

	/**
	 * An item specification for the line's item takes precedence over the class use: sequence 7,
	 * not mandatory and value 5in are expected, along with the class specification it points to.
	 */
	@Test
	void specificationOfTheItem() throws Exception
	{
		MboRemote line = lines("PD5", 1).getMbo(0);
		MboRemote cs = first("CLASSSPEC", "assetattrid = 'SIZEPD5'");
		insert("ITEMSPEC", "ITEMNUM", line.getString("ITEMNUM"), "ASSETATTRID", "SIZEPD5", "CLASSSPECID", cs.getUniqueIDValue(), "DISPLAYSEQUENCE", 7, "MANDATORY", false, "ALNVALUE", "5in");
		PDSpec s = (PDSpec) line.getMboSet("PDSPEC").add();
		s.addDetailInfor(line, first("ITEMSPEC", "itemnum = 'IT1' and assetattrid = 'SIZEPD5'"));
		assertEquals(7, s.getInt("DISPLAYSEQUENCE"));
		assertFalse(s.getBoolean("MANDATORY"));
		assertEquals(cs.getUniqueIDValue(), s.getLong("CLASSSPECID"));
		assertEquals("5in", s.getString("ALNVALUE"));
	}

	@Test
	void descriptionOfTheLineFromItsSpecifications() throws Exception
	{
		MboRemote line = lines("PD2", 1).getMbo(0);
		// The middle specification has no value and is expected to be skipped, so no empty entry
		// appears between 2in and SS.
		PDSpec first = spec(line, "2in");
		spec(line, null);
		spec(line, "SS");
		// updateDesc is called on one specification, but the expected text joins the class
		// description and all of the line's values with commas: Pump, then 2in, then SS.
		first.updateDesc();
		assertEquals("Pump,2in,SS", line.getString("DESCRIPTION"));
	}

	@Test
	void deletedSpecificationDoesNotStopTheDescription() throws Exception
	{
		MboSetRemote lines = lines("PD3", 1, 2);
		MboRemote line = lines.getMbo(1);
		PDSpec first = spec(line, "3in");
		// The deleted PVC specification must be left out of the rebuilt description, which gives
		// Pump,3in.
		spec(line, "PVC").delete();
		first.updateDesc();
		assertEquals("Pump,3in", line.getString("DESCRIPTION"));
	}

	@Test
	void valueRequiredByTheClassUse() throws Exception
	{
		MboRemote line = lines("PD4", 1).getMbo(0);
		PDSpec s = spec(line, null);
		// With MANDATORY cleared on the row, the empty value saves.
		s.setValue("MANDATORY", false, 11L);
		s.getThisMboSet().save();
		// With this property set to 1, saving the same empty value is expected to fail with
		// valueIsRequired and name SIZEPD4 as the second parameter, although the row's MANDATORY
		// is false.
		System.setProperty("mxe.app.assetcat.mandatoryPerClassSpecUseWith", "1");
		try
		{
			// CHANGEBY is changed so the row has a pending change for the save below.
			s.setValue("CHANGEBY", "X", 11L);
			MXApplicationException e = assertThrows(MXApplicationException.class, () -> s.getThisMboSet().save());
			assertEquals("valueIsRequired", e.getErrorKey());
			assertEquals("SIZEPD4", e.getParameters()[1]);
			s.setValue("ALNVALUE", "4in", 11L);
			s.getThisMboSet().save();
		}
		finally
		{
			// A system property applies to the whole JVM, so it is cleared even when an assertion
			// fails.
			System.clearProperty("mxe.app.assetcat.mandatoryPerClassSpecUseWith");
		}
	}
}
