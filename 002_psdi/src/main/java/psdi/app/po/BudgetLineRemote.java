/*
 * Remote interface of a budget line. A line holds budgeted amounts and their totals, and gets its
 * code and description from Budget.generateBudget. Budget.updateBudget recomputes its totals, and
 * amounts are added or subtracted by type.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface BudgetLineRemote extends MboRemote
{
	/**
	 * The budgeted amounts of a line, and the totals computed from them.
	 */
	public static final String[] BUDGETED_FIELDS = { "BUDINTLABHRS", "BUDOUTLABHRS", "BUDINTLABCOST", "BUDOUTLABCOST", "BUDSTOMATCOST", "BUDDIRMATCOST", "BUDSERVCOST", "BUDTOOLCOST" };
	/**
	 * The four totals that calculateTotalFields recomputes from the eight budgeted fields.
	 */
	public static final String[] BUDGETED_TOTAL_FIELDS = { "BUDTOTLABHRS", "BUDTOTLABCOST", "BUDTOTMATCOST", "BUDTOTCOST" };

	public void calculateTotalFields() throws RemoteException, MXException;

	public String getBudgetCode() throws RemoteException, MXException;

	public void addAmount(String type, float amount) throws RemoteException, MXException;

	public void substractAmount(String type, float amount) throws RemoteException, MXException;

	public void setBudgetCode(String budgetCode) throws RemoteException, MXException;

	public void setDescription(String description) throws RemoteException, MXException;
}
