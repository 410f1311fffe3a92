/*
 * Tests the date fields of a budget header and the SQL of a budget rule. YEAR and FINANCIALPERIOD
 * exclude each other and each sets CALCSTART and CALCEND, while a direct calculation date clears
 * YEAR and an end before the start is refused. The supervisor must be a person. A rule process
 * writes a select over the rule's object that keeps only unflagged transactions inside the budget
 * window.
 */
package psdi.app.po;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.po.PoData.*;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

class BudgetFieldsTest
{
	/**
	 * Adds an unsaved budget NEW at site S1 in the given organization.
	 */
	static MboRemote newBudget(String org) throws Exception
	{
		MboRemote b = MXServer.getMXServer().getMboSet("BUDGET", ui()).add();
		b.setValue("BUDGETNUM", "NEW");
		b.setValue("ORGID", org);
		b.setValue("SITEID", "S1");
		return b;
	}

	/**
	 * Returns the error key of the MXException thrown by run, failing the test if none is thrown.
	 */
	static String errorKey(org.junit.jupiter.api.function.Executable run)
	{
		return assertThrows(MXException.class, run).getErrorKey();
	}

	@Test
	void yearSetsTheCalculationDates() throws Exception
	{
		MboRemote b = newBudget("FO1");
		// A period is set first so the YEAR step can be seen to clear it.
		b.setValue("FINANCIALPERIOD", "Q1", 11L);
		b.setValue("YEAR", 2024);
		assertTrue(b.isNull("FINANCIALPERIOD"));
		// Year 2024 gives 2024-01-01 to 2024-12-31.
		assertEquals(day("2024-01-01"), b.getDate("CALCSTART"));
		assertEquals(day("2024-12-31"), b.getDate("CALCEND"));

		// Zero and negative years are refused and the year stays 2024.
		assertEquals("invalidYear", errorKey(() -> b.setValue("YEAR", 0)));
		assertEquals("invalidYear", errorKey(() -> b.setValue("YEAR", -3)));
		assertEquals(2024, b.getInt("YEAR"));

		// Clearing the year clears both calculation dates.
		b.setValueNull("YEAR");
		assertTrue(b.isNull("CALCSTART"));
		assertTrue(b.isNull("CALCEND"));
	}

	@Test
	void financialPeriodOfTheOrganization() throws Exception
	{
		insert("FINANCIALPERIODS", "FINANCIALPERIOD", "Q2", "ORGID", "FO2", "PERIODSTART", day("2024-04-01"), "PERIODEND", day("2024-06-30"));
		insert("FINANCIALPERIODS", "FINANCIALPERIOD", "Q3", "ORGID", "FO2", "PERIODSTART", day("2024-07-01"), "PERIODEND", day("2024-09-30"));
		// Q4 belongs to organization FOX, so the lookup for FO2 shows only Q2 and Q3, and Q4 is
		// refused like the unknown Q9.
		insert("FINANCIALPERIODS", "FINANCIALPERIOD", "Q4", "ORGID", "FOX", "PERIODSTART", day("2024-10-01"), "PERIODEND", day("2024-12-31"));
		MboRemote b = newBudget("FO2");
		b.setValue("YEAR", 2024);
		b.setValue("FINANCIALPERIOD", "Q2");
		// Choosing a period clears YEAR and takes the period's start and end.
		assertTrue(b.isNull("YEAR"));
		assertEquals(day("2024-04-01"), b.getDate("CALCSTART"));
		assertEquals(day("2024-06-30"), b.getDate("CALCEND"));
		assertEquals(2, b.getList("FINANCIALPERIOD").count());

		assertEquals("invalidFinancialPeriod", errorKey(() -> b.setValue("FINANCIALPERIOD", "Q9")));
		assertEquals("invalidFinancialPeriod", errorKey(() -> b.setValue("FINANCIALPERIOD", "Q4")));
		assertEquals("Q2", b.getString("FINANCIALPERIOD"));

		b.setValueNull("FINANCIALPERIOD");
		assertTrue(b.isNull("CALCSTART"));
		assertTrue(b.isNull("CALCEND"));
	}

	@Test
	void laterYearAndPeriod() throws Exception
	{
		insert("FINANCIALPERIODS", "FINANCIALPERIOD", "FY31A", "ORGID", "FO6", "PERIODSTART", day("2031-01-01"), "PERIODEND", day("2031-06-30"));
		MboRemote b = newBudget("FO6");
		b.setValue("YEAR", 2026);
		// The later year replaces the earlier one's dates, and a period then replaces the year's
		// dates.
		b.setValue("YEAR", 2030);
		assertEquals(day("2030-01-01"), b.getDate("CALCSTART"));
		assertEquals(day("2030-12-31"), b.getDate("CALCEND"));
		b.setValue("FINANCIALPERIOD", "FY31A");
		assertEquals(day("2031-01-01"), b.getDate("CALCSTART"));
		assertEquals(day("2031-06-30"), b.getDate("CALCEND"));
	}

	@Test
	void calculationDates() throws Exception
	{
		MboRemote b = newBudget("FO3");
		Mbo budget = (Mbo) b;
		// Both calculation dates are required from the start.
		assertTrue(budget.getMboValue("CALCSTART").isRequired());
		assertTrue(budget.getMboValue("CALCEND").isRequired());
		b.setValue("YEAR", 2024);

		// Setting the start by hand clears YEAR, which stops being required, and keeps the year's
		// end 2024-12-31.
		b.setValue("CALCSTART", day("2024-03-01"));
		assertTrue(b.isNull("YEAR"));
		assertFalse(budget.getMboValue("YEAR").isRequired());
		assertEquals(day("2024-12-31"), b.getDate("CALCEND"));

		// An end of 2024-02-01 before the 2024-03-01 start, or a start of 2025-01-01 after the
		// 2024-12-31 end, is refused.
		assertEquals("enddate", errorKey(() -> b.setValue("CALCEND", day("2024-02-01"))));
		assertEquals("enddate", errorKey(() -> b.setValue("CALCSTART", day("2025-01-01"))));
		b.setValue("CALCEND", day("2024-03-31"));
		assertEquals(day("2024-03-31"), b.getDate("CALCEND"));
	}

	@Test
	void responsibilityIsAPerson() throws Exception
	{
		insert("PERSON", "PERSONID", "RESP1", "DISPLAYNAME", "Ann");
		insert("PERSON", "PERSONID", "RESP2", "DISPLAYNAME", "Bob");
		MboRemote b = newBudget("FO4");
		b.setValue("SUPERVISOR", "RESP1");
		// SUPERVISOR must name an existing person; choosing one from the lookup also works.
		assertEquals("invalidResponsibility", errorKey(() -> b.setValue("SUPERVISOR", "NOBODY")));

		MboSetRemote persons = b.getList("SUPERVISOR");
		persons.setWhere("personid = 'RESP2'");
		((Mbo) b).getMboValue("SUPERVISOR").setValueFromLookup(persons.getMbo(0));
		assertEquals("RESP2", b.getString("SUPERVISOR"));
	}

	@Test
	void ruleWritesTheSqlOfUnflaggedTransactions() throws Exception
	{
		BudgetRemote b = budget("R5", "FO5", "S5", "DRAFT");
		// The rule covers POs of the budget's site by orderdate; RULEX belongs to another
		// organization.
		MboRemote rule = insert("BUDGETRULE", "BUDGETRULENUM", "RULE5", "ORGID", "FO5", "OBJECTNAME", "PO", "WHERECLAUSE", "siteid = :siteid", "DATEATTRIBUTE", "orderdate");
		insert("BUDGETRULE", "BUDGETRULENUM", "RULEX", "ORGID", "FOX", "OBJECTNAME", "PO", "DATEATTRIBUTE", "orderdate");
		insert("PO", "PONUM", "T1", "SITEID", "S5", "ORDERDATE", day("2024-05-01 10:00:00"));
		insert("PO", "PONUM", "T2", "SITEID", "S5", "ORDERDATE", day("2024-12-31 18:00:00"));
		insert("PO", "PONUM", "T3", "SITEID", "S5", "ORDERDATE", day("2023-12-31"));
		insert("PO", "PONUM", "T4", "SITEID", "S6", "ORDERDATE", day("2024-05-01"));
		// Of these POs only T1 and T2 should match: T3 is outside the budget window, T4 is at S6
		// while :siteid stands for S5, and T5 is excluded by the flag saved below; T2 at 18:00 on
		// the last day is still inside.
		MboRemote flagged = insert("PO", "PONUM", "T5", "SITEID", "S5", "ORDERDATE", day("2024-06-01"));
		MboSetRemote flags = b.getMboSet("FLAGS");
		MboRemote flag = flags.add();
		flag.setValue("BUDGETRULEID", rule.getUniqueIDValue());
		flag.setValue("TRANSACTIONOBJECT", "PO");
		flag.setValue("TRANSACTIONID", flagged.getUniqueIDValue());
		flags.save();

		MboRemote proc = b.getMboSet("BUDGETRULEPROC").add();
		proc.setValue("BUDGETNUM", "R5");
		proc.setValue("ORGID", "FO5");
		// An unknown rule and a rule of another organization give the same error.
		assertEquals("invalidBudgetVarNum", errorKey(() -> proc.setValue("BUDGETRULENUM", "NORULE")));
		assertEquals("invalidBudgetVarNum", errorKey(() -> proc.setValue("BUDGETRULENUM", "RULEX")));
		proc.setValue("BUDGETRULENUM", "RULE5");

		String sql = proc.getString("SQLEXAMPLE");
		assertTrue(sql.startsWith("SELECT * FROM PO WHERE "), sql);
		List<String> found = new ArrayList<>();
		// The generated SQL is run directly against the database to prove it is valid and returns
		// the expected rows.
		try (Statement st = MXServer.getMXServer().getDBConnection().createStatement(); ResultSet rs = st.executeQuery(sql + " order by ponum"))
		{
			while (rs.next())
				found.add(rs.getString("PONUM"));
		}
		assertEquals(List.of("T1", "T2"), found);
	}
}
