/*
 * Checks the rule number against the BUDGETRULE records of the same organization and fills
 * "sqlexample" with a preview query. The query covers the rule's unflagged transactions in the
 * owning budget's period. Both init and action build the same text: they read the budget's year,
 * financial period, orgid and calculation dates, wrap them in a Period, and ask the first related
 * rule for its where clause.
 */
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * Title: FldBudgetRuleProcRuleNum Description: Relationship to BUDGETRULE object based on
 * BUDGETRULENUM condition.
 */
public class FldBudgetRuleProcRuleNum extends MAXTableDomain
{
	/**
	 * Lookup relationship to BUDGETRULE object based on BUDGETRULENUM condition.
	 */
	public FldBudgetRuleProcRuleNum(MboValue mbv)
	{
		super(mbv);

		String targetAttrs[] =
		{ "budgetrulenum" };
		String localAttrs[] =
		{ "budgetrulenum" };
		// The where clause also filters on orgid, but the lookup key map pairs only budgetrulenum.
		setRelationship("BUDGETRULE", "budgetrulenum = :budgetrulenum and orgid = :orgid");
		setLookupKeyMapInOrder(targetAttrs, localAttrs);
		setErrorMessage("budget", "invalidBudgetVarNum");
	}

	public void init() throws MXException, RemoteException

	{
		// A record that loads with no rule number keeps whatever "sqlexample" already holds.
		if (!getMboValue().isNull())
		{
			MboRemote mboThis = getMboValue().getMbo();
			BudgetRemote mboBg = (BudgetRemote) mboThis.getOwner();
			MboSetRemote ruleSet = mboThis.getMboSet("BUDGETRULE");
			// Only the first rule the relationship returns is used; with none, no query is built.
			BudgetRuleRemote ruleMbo = (BudgetRuleRemote) ruleSet.getMbo(0);

			if ((mboBg != null) && (ruleMbo != null))
			{
				String year, financialPeriod, orgid, condition;
				Date datestart, dateend;
				year = mboBg.getString("year");
				financialPeriod = mboBg.getString("financialperiod");
				orgid = mboBg.getString("orgid");
				datestart = mboBg.getDate("calcstart");
				dateend = mboBg.getDate("calcend");
				condition = "SELECT * FROM " + ruleMbo.getObjectName() + " WHERE ";
				// The rule's own set is given the budget as owner before the where clause is
				// requested.
				ruleMbo.getThisMboSet().setOwner(mboBg);
				condition += ruleMbo.getWhereClause4UnFlaggedTransactions(new Period(year, financialPeriod, orgid, datestart, dateend));
				mboThis.setValue("sqlexample", condition, MboConstants.NOACCESSCHECK);

			}

		}

	}

	public void action() throws MXException, RemoteException

	{
		super.action();
		MboRemote mboThis = getMboValue().getMbo();
		BudgetRemote mboBg = (BudgetRemote) mboThis.getOwner();
		MboSetRemote ruleSet = mboThis.getMboSet("BUDGETRULE");
		BudgetRuleRemote ruleMbo = (BudgetRuleRemote) ruleSet.getMbo(0);

		if ((mboBg != null) && (ruleMbo != null))
		{
			String year, financialPeriod, orgid, condition;
			Date datestart, dateend;
			year = mboBg.getString("year");
			financialPeriod = mboBg.getString("financialperiod");
			orgid = mboBg.getString("orgid");
			datestart = mboBg.getDate("calcstart");
			dateend = mboBg.getDate("calcend");
			condition = "SELECT * FROM " + ruleMbo.getObjectName() + " WHERE ";
			ruleMbo.getThisMboSet().setOwner(mboBg);
			condition += ruleMbo.getWhereClause4UnFlaggedTransactions(new Period(year, financialPeriod, orgid, datestart, dateend));
			// NOACCESSCHECK lets the preview be written even when the field is read-only to the
			// user.
			mboThis.setValue("sqlexample", condition, MboConstants.NOACCESSCHECK);

		}
		else if (getMboValue().isNull())
		{
			mboThis.setValueNull("sqlexample", MboConstants.NOACCESSCHECK);
		}

	}
}
