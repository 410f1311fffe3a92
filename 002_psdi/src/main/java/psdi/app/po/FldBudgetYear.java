/*
 * Validates the budget year and, when a year is set, switches the budget to year mode. It clears
 * the financial period and recalculates the calculation start and end dates from a Period built
 * for that year and organization.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * <b>Title:</b> FldBudgetYear.java <br>
 * <b>Description:</b> Validates the budget year and sets the calculation dates from it.
 */
public class FldBudgetYear extends MboValueAdapter
{

	public FldBudgetYear(MboValue mbv)
	{
		super(mbv);
	}

	public void validate() throws MXException, RemoteException
	{
		super.validate();
		// An empty year passes, while 0 or -5 fails.
		if (!getMboValue().isNull() && getMboValue().getInt() <= 0)
		{
			throw new MXApplicationException("budget", "invalidYear");
		}
	}

	public void action() throws MXException, RemoteException
	{
		super.action();
		if (getMboValue().isNull())
		{
			getMboValue("calcstart").setValueNull(MboConstants.NOACTION);
			getMboValue("calcend").setValueNull(MboConstants.NOACTION);
		}
		else
		{
			getMboValue().setFlag(MboConstants.REQUIRED, true);
			getMboValue("FINANCIALPERIOD").setFlag(MboConstants.REQUIRED, false);
			getMboValue("FINANCIALPERIOD").setValueNull(MboConstants.NOACTION);
			// The period string is read after it is cleared, so the Period is built from the
			// cleared value.
			Period per = new Period(getMboValue().toString(), getMboValue("FINANCIALPERIOD").toString(), getMboValue("orgid").toString(), null, null);
			// The end date is cleared first so that the start-date check, which returns early when
			// the end is empty, does not compare against the old end.
			getMboValue("calcend").setValueNull(MboConstants.NOACTION);
			getMboValue("calcstart").setValue(per.getStartDate(), MboConstants.NOACTION);
			getMboValue("calcend").setValue(per.getEndDate(), MboConstants.NOACTION);
		}

	}

}
