/*
 * A budget record whose status checks compare the internal value of STATUS, and whose generate and
 * update operations act on its related line set. generateBudget walks each analysis axis, asks it
 * for the budget codes of the budget's organization and site, and adds one line per code, setting
 * its code and description. updateBudget then recomputes the totals line by line. With regenerate
 * set, every line is deleted before any is added.
 */
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.StatefulMbo;
import psdi.util.MXException;

/**
 * A budget of an organization: its status tests, keys and child sets.
 */
public class Budget extends StatefulMbo implements BudgetRemote
{
	public Budget(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The stored STATUS is translated to its internal value through the status list, so a synonym
	 * status still matches the internal code passed in.
	 */
	private boolean hasStatus(String maxValue) throws RemoteException, MXException
	{
		return maxValue.equals(getTranslator().toInternalString(STATUS_LISTNAME, getString(STATUS), this));
	}

	public boolean isCancelled() throws RemoteException, MXException
	{
		return hasStatus("CAN");
	}

	public boolean isClosed() throws RemoteException, MXException
	{
		return hasStatus("CLOSED");
	}

	public boolean isDraft() throws RemoteException, MXException
	{
		return hasStatus("DRAFT");
	}

	public boolean isApproved() throws RemoteException, MXException
	{
		return hasStatus("APPR");
	}

	public boolean isWaitingForApproval() throws RemoteException, MXException
	{
		return hasStatus("WAPPR");
	}

	public String getStatus() throws RemoteException, MXException
	{
		return getString(STATUS);
	}

	public String getSupervisor() throws RemoteException, MXException
	{
		return getString(SUPERVISOR);
	}

	public String getOrgID() throws RemoteException, MXException
	{
		return getString(ORGID);
	}

	public String getSiteID() throws RemoteException, MXException
	{
		return getString(SITEID);
	}

	public String getBudgetNum() throws RemoteException, MXException
	{
		return getString(BUDGETNUM);
	}

	public BudgetAnalysisAxisNumberSetRemote getBudgetAnalysisAxes() throws RemoteException, MXException
	{
		return (BudgetAnalysisAxisNumberSetRemote) getMboSet(BUDGET_ANALYSISAXIS);
	}

	public BudgetLineSetRemote getLines() throws RemoteException, MXException
	{
		return (BudgetLineSetRemote) getMboSet(BUDGET_LINES);
	}

	public BudgetRuleSetRemote getRules() throws RemoteException, MXException
	{
		return (BudgetRuleSetRemote) getMboSet(BUDGET_RULES);
	}

	public void removeAllLines() throws RemoteException, MXException
	{
		// deleteAll acts on the whole related line set, including lines added earlier in the same
		// session.
		getLines().deleteAll();
	}

	/**
	 * Adds a line for each code of each analysis axis that no line uses yet; regenerating removes
	 * the lines first.
	 */
	public void generateBudget(boolean regenerate) throws RemoteException, MXException
	{
		if (regenerate)
		{
			removeAllLines();
		}
		BudgetAnalysisAxisNumberSetRemote axes = getBudgetAnalysisAxes();
		for (MboRemote m = axes.moveFirst(); m != null; m = axes.moveNext())
		{
			// An empty SITEID is passed to the axis as null rather than as an empty string. For
			// example, a budget with no site asks for codes with a null siteid, while a budget in
			// site S1 asks with S1.
			Map<String, String> codes = ((BudgetAnalysisAxisNumberRemote) m).getBudgetCodes(getOrgID(), getSiteID().length() > 0 ? getSiteID() : null);
			for (Map.Entry<String, String> code : codes.entrySet())
			{
				// Each returned code adds one new line, and there is no check for a line that
				// already uses that code.
				BudgetLineRemote line = (BudgetLineRemote) getLines().add();
				line.setBudgetCode(code.getKey());
				line.setDescription(code.getValue());
			}
		}
	}

	/**
	 * Recomputes the totals and percentages of every line.
	 */
	public void updateBudget() throws RemoteException, MXException
	{
		BudgetLineSetRemote lines = getLines();
		// moveFirst and moveNext step through the set's current position until it returns null, so
		// every line is visited once.
		for (MboRemote m = lines.moveFirst(); m != null; m = lines.moveNext())
		{
			((BudgetLineRemote) m).calculateTotalFields();
		}
	}
}
