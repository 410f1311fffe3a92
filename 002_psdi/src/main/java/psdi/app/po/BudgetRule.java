package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Calendar;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.CombineWhereClauses;
import psdi.util.MXException;

/**
 * A budget rule: the transactions of an object that a budget takes, chosen by a where clause and
 * dated by DATEATTRIBUTE.
 */
public class BudgetRule extends Mbo implements BudgetRuleRemote
{
	public BudgetRule(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public String getObjectName() throws RemoteException, MXException
	{
		return getString("OBJECTNAME");
	}

	/**
	 * The rule's where clause, bound from the owning budget, for the transactions dated in the
	 * period that no flag of this rule and budget marks yet.
	 */
	public String getWhereClause4UnFlaggedTransactions(Period period) throws RemoteException, MXException
	{
		// The budget is the owner of the rule set. Without one, the where clause stays unbound and
		// the flag test uses budget id 0.
		MboRemote budget = getThisMboSet().getOwner();
		String object = getObjectName();
		// The name of the object's unique id column, which is matched against
		// budgetflag.transactionid.
		String uid = MXServer.getMXServer().getMboSetInfo(object).getUniqueIDName();
		CombineWhereClauses c = new CombineWhereClauses(budget == null ? getString("WHERECLAUSE") : new SqlFormat(budget, getString("WHERECLAUSE")).format());

		String dateAttr = getString("DATEATTRIBUTE");
		// The range is half-open so the whole end day is included. An end at midnight on the 31st
		// gives "< the 1st of the next month".
		SqlFormat dates = new SqlFormat(getUserInfo(), dateAttr + " >= :1 and " + dateAttr + " < :2");
		Calendar end = Calendar.getInstance();
		end.setTime(period.getEndDate());
		// Calendar.add rolls over month and year ends.
		end.add(Calendar.DAY_OF_MONTH, 1);
		dates.setDate(1, period.getStartDate());
		dates.setDate(2, end.getTime());
		c.addWhere(dates.format());

		// The object name serves as the table qualifier, so the rule's where clause must select
		// from that object.
		SqlFormat flags = new SqlFormat(getUserInfo(), "not exists (select 1 from budgetflag where budgetflag.transactionobject = :1 and budgetflag.transactionid = "
				+ object + "." + uid + " and budgetflag.budgetruleid = :2 and budgetflag.budgetid = :3)");
		flags.setObject(1, "BUDGETFLAG", "TRANSACTIONOBJECT", object);
		flags.setLong(2, getUniqueIDValue());
		flags.setLong(3, budget == null ? 0 : budget.getUniqueIDValue());
		c.addWhere(flags.format());
		return c.getWhereClause();
	}
}
