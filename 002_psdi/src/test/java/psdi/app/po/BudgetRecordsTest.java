/*
 * Tests budget child records. Analysis axis numbers take the budget's keys and a running sequence,
 * list unused codes, and take the lines with them when deleted; axes and lines are locked by the
 * budget status. Line totals and percentages are computed on save, a refused save can be retried,
 * and budget flags add up amounts while keeping the latest row stamp.
 */
package psdi.app.po;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.po.PoData.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;

class BudgetRecordsTest
{
	/**
	 * Adds a line with the given code, zeroes every budgeted field so none is left empty, then
	 * sets BUDINTLABCOST.
	 */
	static BudgetLineRemote line(BudgetRemote b, String code, float budgeted) throws Exception
	{
		BudgetLineRemote l = (BudgetLineRemote) b.getLines().add();
		l.setBudgetCode(code);
		for (String f : BudgetLineRemote.BUDGETED_FIELDS)
			l.setValue(f, 0.0);
		l.setValue("BUDINTLABCOST", budgeted);
		return l;
	}

	@Test
	void analysisAxisNumbers() throws Exception
	{
		insert("BUDGETANALYSISAXIS", "BUDGETANALYSISAXISNUM", "AX6", "ORGID", "BO6", "OBJECTNAME", "PO", "ATTRIBUTENAME", "PONUM", "DESCATTRIBUTENAME", "DESCRIPTION");
		insert("PO", "PONUM", "C1", "ORGID", "BO6", "SITEID", "S6", "DESCRIPTION", "Pumps");
		insert("PO", "PONUM", "C2", "ORGID", "BO6", "SITEID", "S6", "DESCRIPTION", "Valves");
		insert("PO", "PONUM", "C3", "ORGID", "BO6", "SITEID", "S7", "DESCRIPTION", "Other site");
		BudgetRemote b = budget("B6", "BO6", "S6", "DRAFT");
		MboSetRemote axes = b.getBudgetAnalysisAxes();
		BudgetAnalysisAxisNumberRemote a1 = (BudgetAnalysisAxisNumberRemote) axes.add();
		a1.setValue("BUDGETANALYSISAXISNUM", "AX6");
		BudgetAnalysisAxisNumberRemote a2 = (BudgetAnalysisAxisNumberRemote) axes.add();
		assertEquals("B6", a2.getString("BUDGETNUM"));
		assertEquals("BO6", a2.getString("ORGID"));
		assertEquals("S6", a2.getString("SITEID"));
		// Sequences follow the order the axes were added: 1, then 2.
		assertEquals(1, a1.getSequence());
		assertEquals(2, a2.getSequence());
		line(b, "C1", 10);
		// C1 is an existing PO number while X9 is not.
		line(b, "X9", 10);
		((MboRemote) b).getThisMboSet().save();

		// Only C2 is offered: C1 is already used by a line and C3 is at another site.
		assertEquals(Map.of("C2", "Valves"), a1.getBudgetCodes("BO6", "S6"));

		// Deleting an axis marks every line for deletion; after save the budget has no lines and
		// one axis.
		a2.delete();
		assertTrue(b.getLines().getMbo(0).toBeDeleted());
		assertTrue(b.getLines().getMbo(1).toBeDeleted());
		b.getThisMboSet().save();
		BudgetRemote saved = (BudgetRemote) open("BUDGET", "budgetnum = 'B6'").getMbo(0);
		assertEquals(0, saved.getLines().count());
		assertEquals(1, saved.getBudgetAnalysisAxes().count());
	}

	@Test
	void axisNumberLockedAndUndeletable() throws Exception
	{
		for (String status : new String[] { "WAPPR", "CLOSED" })
		{
			// The axis row is written with SQL so it exists under a budget already in the given
			// status.
			sql("insert into budgetanalysisaxisnumber(budgetanalysisaxisnumberid, budgetnum, orgid, sequence) values (next value for maxseq, ?, 'BO7', 1)", "B6" + status);
			MboRemote axis = budget("B6" + status, "BO7", null, status).getBudgetAnalysisAxes().getMbo(0);
			// In WAPPR and CLOSED the axis refuses edits and deletion.
			assertThrows(MXAccessException.class, () -> axis.setValue("CONDITION", "1=1"));
			MXApplicationException e = assertThrows(MXApplicationException.class, () -> axis.delete());
			assertEquals("cannotDeleteAxisNumber", e.getErrorKey());
		}
	}

	@Test
	void budgetLines() throws Exception
	{
		BudgetRemote b = budget("B7", "BO7", "S7", "DRAFT");
		BudgetLineRemote l = line(b, "L1", 200);
		// The line takes the budget's organization, number and site.
		assertEquals("BO7", l.getString("ORGID"));
		assertEquals("B7", l.getString("BUDGETNUM"));
		assertEquals("S7", l.getString("SITEID"));
		Mbo line = (Mbo) l;
		assertTrue(line.getMboValue("BUDINTLABCOST").isRequired());
		// BUDTOTCOST is computed and cannot be set.
		assertTrue(line.getMboValue("BUDTOTCOST").isReadOnly());
		assertThrows(MXAccessException.class, () -> l.setValue("BUDTOTCOST", 1.0));

		l.setValue("BUDOUTLABCOST", 100.0);
		l.setValue("BUDSERVCOST", 50.0);
		l.setValue("APPINTLABCOST", 50.0);
		l.setValue("ACTOUTLABCOST", 25.0);
		// 30 added then 10 subtracted leaves 20.
		l.addAmount("ACTINTLABCOST", 30);
		l.substractAmount("ACTINTLABCOST", 10);
		assertEquals(20.0, l.getDouble("ACTINTLABCOST"), 1e-9);
		b.getThisMboSet().save();

		MboRemote saved = open("BUDGET", "budgetnum = 'B7'").getMbo(0).getMboSet("BUDGETLINES").getMbo(0);
		// After save: BUDTOTLABCOST = 200 + 100 = 300, BUDTOTCOST = 300 + 50 = 350, ACTTOTLABCOST
		// = 20 + 25 = 45, APPINTLABPCT = 50 / 200 = 25%, ACTOUTLABPCT = 25 / 100 = 25%,
		// ACTTOTLABPCT = 45 / 300 = 15%.
		assertEquals(300.0, saved.getDouble("BUDTOTLABCOST"), 1e-9);
		assertEquals(350.0, saved.getDouble("BUDTOTCOST"), 1e-9);
		assertEquals(45.0, saved.getDouble("ACTTOTLABCOST"), 1e-9);
		assertEquals(25.0, saved.getDouble("APPINTLABPCT"), 1e-9);
		assertEquals(25.0, saved.getDouble("ACTOUTLABPCT"), 1e-9);
		assertEquals(15.0, saved.getDouble("ACTTOTLABPCT"), 1e-9);
	}

	@Test
	void refusedSaveRetried() throws Exception
	{
		MboSetRemote budgets = MXServer.getMXServer().getMboSet("BUDGET", ui());
		BudgetRemote b = (BudgetRemote) budgets.add();
		b.setValue("BUDGETNUM", "B10");
		b.setValue("ORGID", "BO10");
		b.setValue("YEAR", 2024);
		BudgetLineRemote l = line(b, "L10", 20);
		// An empty BUDSERVCOST makes the save fail; once set to 5 the same set saves, storing one
		// budget with one line totalling 20 + 5 = 25.
		l.setValueNull("BUDSERVCOST");
		assertThrows(MXApplicationException.class, () -> budgets.save());
		l.setValue("BUDSERVCOST", 5.0);
		budgets.save();
		assertEquals(1, open("BUDGET", "budgetnum = 'B10'").count());
		MboSetRemote lines = open("BUDGET", "budgetnum = 'B10'").getMbo(0).getMboSet("BUDGETLINES");
		assertEquals(1, lines.count());
		assertEquals(25.0, lines.getMbo(0).getDouble("BUDTOTCOST"), 1e-9);
	}

	@Test
	void budgetLinesFollowTheStatus() throws Exception
	{
		sql("insert into budgetline(budgetlineid, budgetnum, orgid) values (next value for maxseq, 'B8A', 'BO8')");
		// Lines of an approved budget are read-only and cannot be deleted.
		MboRemote approved = budget("B8A", "BO8", null, "APPR").getLines().getMbo(0);
		assertTrue(((Mbo) approved).getMboValue("BUDINTLABCOST").isReadOnly());
		MXApplicationException e = assertThrows(MXApplicationException.class, () -> approved.delete());
		assertEquals("cannotDeleteLines", e.getErrorKey());

		BudgetRemote waiting = budget("B8W", "BO8", null, "WAPPR");
		Mbo own = (Mbo) waiting.getLines().add();
		assertFalse(own.getMboValue("BUDINTLABCOST").isReadOnly());
		// After SUPERVISOR is changed to another person, new lines of a WAPPR budget become
		// read-only, while the line added before stays editable.
		waiting.setValue("SUPERVISOR", "OTHER", 11L);
		Mbo other = (Mbo) waiting.getLines().add();
		assertTrue(other.getMboValue("BUDINTLABCOST").isReadOnly());

		Mbo closed = (Mbo) budget("B8C", "BO8", null, "CLOSED").getLines().add();
		// Any edit of a line under a closed budget is refused.
		assertThrows(MXAccessException.class, () -> closed.setValue("DESCRIPTION", "x"));
	}

	@Test
	void budgetFlags() throws Exception
	{
		BudgetRemote b = budget("B9", "BO9", null, "DRAFT");
		BudgetFlagRemote f = (BudgetFlagRemote) b.getMboSet(BudgetRemote.BUDGET_FLAGS).add();
		// A flag takes the budget's unique ID as BUDGETID.
		assertEquals(b.getUniqueIDValue(), f.getLong("BUDGETID"));
		// Amounts add up (10.5 + 2 = 12.5) while the row stamp is replaced by the latest one.
		f.updateFlag(10.5f, "0x0001");
		f.updateFlag(2f, "0x0002");
		assertEquals(12.5f, f.getTransactionAmount());
		assertEquals("0x0002", f.getString("TRANSACTIONROWSTAMP"));
		// With mxe.db.platform set to 2, the stamp [1 2 -1] is stored as the number 1 * 65536 + 2
		// * 256 + 255 = 66303; the property is cleared in finally so later code sees the default.
		System.setProperty("mxe.db.platform", "2");
		try
		{
			f.updateFlag(-2.5f, "[1 2 -1]");
		}
		finally
		{
			System.clearProperty("mxe.db.platform");
		}
		assertEquals(10f, f.getTransactionAmount());
		assertEquals(Integer.toString((1 << 16) + (2 << 8) + 255), f.getString("TRANSACTIONROWSTAMP"));
	}
}
