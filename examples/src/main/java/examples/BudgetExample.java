package examples;

import psdi.app.po.BudgetLineRemote;
import psdi.app.po.BudgetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/**
 * Does the asset server's part for the budget objects: opens BUDGET, adds a budget and sets its
 * year so that the field classes fill the calculation dates, adds lines, saves and prints the
 * totals that the lines compute on save.
 */
public class BudgetExample
{
	public static void main(String[] args) throws Exception
	{
		MXServer server = MXServer.getMXServer();
		MboSetRemote budgets = server.getMboSet("BUDGET", server.getSystemUserInfo());
		BudgetRemote budget = (BudgetRemote) budgets.add();
		budget.setValue("BUDGETNUM", "1001");
		budget.setValue("ORGID", "EAGLE");
		budget.setValue("DESCRIPTION", "Maintenance 2025");
		// The dates are printed straight after setting YEAR, before any save.
		budget.setValue("YEAR", 2025);
		System.out.println("Budget " + budget.getBudgetNum() + " (" + budget.getStatus() + "), year " + budget.getString("YEAR")
				+ ": calculation from " + budget.getString("CALCSTART") + " to " + budget.getString("CALCEND"));

		String[][] lines = { { "PUMPS", "12000", "3000", "9500" }, { "VALVES", "4000", "1000", "4400" } };
		for (String[] l : lines)
		{
			BudgetLineRemote line = (BudgetLineRemote) budget.getLines().add();
			line.setBudgetCode(l[0]);
			// Every budgeted field is set to 0 first, then only labour and stock material get
			// values.
			for (String f : BudgetLineRemote.BUDGETED_FIELDS)
				line.setValue(f, 0.0);
			line.setValue("BUDINTLABCOST", l[1]);
			line.setValue("BUDSTOMATCOST", l[2]);
			// Actuals go through addAmount, not setValue; for PUMPS, 9500 actual against 12000 +
			// 3000 = 15000 budgeted.
			line.addAmount("ACTINTLABCOST", Float.parseFloat(l[3]));
		}
		budgets.save();

		// A fresh set reads back what was saved; getMbo(0) is the first BUDGET row, which is the
		// one just added only if the table held no others.
		MboRemote saved = server.getMboSet("BUDGET", server.getSystemUserInfo()).getMbo(0);
		MboSetRemote savedLines = saved.getMboSet("BUDGETLINES");
		for (MboRemote line = savedLines.moveFirst(); line != null; line = savedLines.moveNext())
		{
			System.out.println("Line " + line.getString("BUDGETCODE") + ": budgeted " + line.getString("BUDTOTCOST")
					+ ", actual " + line.getString("ACTTOTCOST") + " (" + line.getString("ACTTOTPCT") + " %)");
		}
	}
}
