package psdi.app.po;

import psdi.app.Records;

/**
 * Test records of the budgets.
 */
class PoData extends Records
{
	/**
	 * A saved budget of 2024 with the given status, read back from the database.
	 */
	static BudgetRemote budget(String num, String org, String site, String status) throws Exception
	{
		// The calculation window spans the whole of YEAR 2024.
		insert("BUDGET", "BUDGETNUM", num, "ORGID", org, "SITEID", site, "STATUS", status, "SUPERVISOR", "ADMIN", "YEAR", 2024,
				"CALCSTART", day("2024-01-01"), "CALCEND", day("2024-12-31"));
		return (BudgetRemote) open("BUDGET", "budgetnum = '" + num + "'").getMbo(0);
	}
}
