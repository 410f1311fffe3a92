package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Title: FldBudgetCalcStartDate Description: Calculation start date of a budget; clears financial
 * period and year when set.
 */
public class FldBudgetCalcStartDate extends MAXTableDomain
{
	/**
	 * Constructor
	 */
	public FldBudgetCalcStartDate(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	/**
	 * Makes the field required when it's created.
	 */
	public void init() throws MXException, RemoteException
	{
		// The field starts out required, and it stays required until a financial period or a year
		// is set.
		getMboValue().setFlag(MboConstants.REQUIRED, true);
	}

	/**
	 * Make financial period or year not required.
	 */
	public void action() throws MXException, RemoteException
	{
		super.action();
		// Clearing this date turns the period and year back to required, but only when the end
		// date is empty too.
		if (getMboValue().isNull())
		{
			if (getMboValue("calcend").isNull()) //if start date null and end also, set req
			{
				getMboValue("FINANCIALPERIOD").setFlag(MboConstants.REQUIRED, true);
				getMboValue("YEAR").setFlag(MboConstants.REQUIRED, true);
			}
		}
		else
		{
			// A set start date overrides the period and year. They are cleared and made optional
			// so the explicit dates decide the range.
			getMboValue("FINANCIALPERIOD").setValueNull(MboConstants.NOACTION);
			getMboValue("FINANCIALPERIOD").setFlag(MboConstants.REQUIRED, false);
			getMboValue("YEAR").setValueNull(MboConstants.NOACTION);
			getMboValue("YEAR").setFlag(MboConstants.REQUIRED, false);
		}
	}

	/**
	 * See if the calculation end date is before the calculation start date. Throw exception if yes.
	 */
	public void validate() throws MXException, RemoteException
	{
		// The check is skipped while either date is empty.
		MboValue calcEnd = getMboValue("calcend");
		if (calcEnd.isNull()) //date not set yet
			return;
		if (getMboValue().isNull())
			return;
		// The check rejects a start date that falls after the end date, using the same message as
		// the end-date field.
		Date endDate = calcEnd.getDate();
		Date startDate = getMboValue().getDate();
		if (endDate.before(startDate))
		{
			throw new MXApplicationException("po", "enddate");
		}
	}
}
