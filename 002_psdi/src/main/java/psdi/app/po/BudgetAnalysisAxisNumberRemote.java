/*
 * Remote view of one analysis axis attached to a budget. It exposes the axis's order, number, axis
 * record and condition, and the codes it yields, which Budget.generateBudget turns into lines,
 * passing null as the siteid for a budget without a site.
 */
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface BudgetAnalysisAxisNumberRemote extends MboRemote
{
	public int getSequence() throws RemoteException, MXException;

	public String getBudgetAnalysisAxisNum() throws RemoteException, MXException;

	public BudgetAnalysisAxisRemote getBudgetAnalysisAxis() throws RemoteException, MXException;

	public String getCondition() throws RemoteException, MXException;

	public Map<String, String> getBudgetCodes(String orgid, String siteid) throws RemoteException, MXException;
}
