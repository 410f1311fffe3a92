package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * Title: FldBudgetFinancialPeriod Description: Relationship to FINANCIALPERIODS object based on
 * FINANCIALPERIOD and ORGID condition.
 */
public class FldBudgetFinancialPeriod extends MAXTableDomain
{
	/**
	 * Relationship is done on the financial periods of the organization.
	 */
	public FldBudgetFinancialPeriod(MboValue mbv)
	{
		super(mbv);
		String targetAttrs[] =
		{ "FINANCIALPERIOD", "ORGID" };
		String localAttrs[] =
		{ "financialperiod", "orgid" };
		setRelationship("FINANCIALPERIODS", "financialperiod=:financialperiod and orgid=:orgid");
		// The lookup list shows only periods that belong to the record's organization.
		setListCriteria("orgid = :orgid");
		setLookupKeyMapInOrder(targetAttrs, localAttrs);
		setErrorMessage("budget", "invalidFinancialPeriod");
	}

	/**
	 * Clears the year and sets the calculation dates from the financial period.
	 */
	public void action() throws MXException, RemoteException
	{
		super.action();
		// Clearing the period also clears the derived calculation dates.
		if (getMboValue().isNull())
		{
			getMboValue("calcstart").setValueNull(MboConstants.NOACTION);
			getMboValue("calcend").setValueNull(MboConstants.NOACTION);
		}
		else
		{
			getMboValue().setFlag(MboConstants.REQUIRED, true);
			// The period and the year exclude each other. The year is cleared before the Period is
			// built, so the dates come from the period alone.
			getMboValue("YEAR").setFlag(MboConstants.REQUIRED, false);
			getMboValue("YEAR").setValueNull(MboConstants.NOACTION);
			// With the start and end dates passed as null, the Period works out its own dates from
			// the year, period and organization.
			Period per = new Period(getMboValue("YEAR").toString(), getMboValue().toString(), getMboValue("orgid").toString(), null, null);
			getMboValue("calcend").setValueNull(MboConstants.NOACTION);
			getMboValue("calcstart").setValue(per.getStartDate(), MboConstants.NOACTION);
			getMboValue("calcend").setValue(per.getEndDate(), MboConstants.NOACTION);
		}

	}
}
