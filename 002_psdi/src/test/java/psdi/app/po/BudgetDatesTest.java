package psdi.app.po;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXFormat;

class BudgetDatesTest
{
	static MboRemote newBudget(String num) throws Exception
	{
		MXServer server = MXServer.getMXServer();
		MboRemote b = server.getMboSet("BUDGET", server.getSystemUserInfo()).add();
		b.setValue("BUDGETNUM", num);
		b.setValue("ORGID", "ORG1");
		return b;
	}

	static Date day(String s) throws Exception
	{
		return MXFormat.stringToDate(s);
	}

	@Test
	void yearSetsTheCalculationDates() throws Exception
	{
		MboRemote b = newBudget("P1");
		b.setValue("FINANCIALPERIOD", "X", 11L);
		b.setValue("YEAR", 2024);
		assertTrue(b.isNull("FINANCIALPERIOD"));
		assertEquals(day("2024-01-01"), b.getDate("CALCSTART"));
		assertEquals(day("2024-12-31"), b.getDate("CALCEND"));

		MXApplicationException e = assertThrows(MXApplicationException.class, () -> b.setValue("YEAR", 0));
		assertEquals("invalidYear", e.getErrorKey());
		assertEquals(2024, b.getInt("YEAR"));

		b.setValueNull("YEAR");
		assertTrue(b.isNull("CALCSTART"));
		assertTrue(b.isNull("CALCEND"));
	}
}
