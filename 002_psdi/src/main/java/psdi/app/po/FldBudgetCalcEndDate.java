package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Title: FldBudgetCalcEndDate Description: Calculation end date of a budget; clears financial period
 * and year when set.
 */
public class FldBudgetCalcEndDate extends MAXTableDomain
{


	/**
	 * Constructor
	 */
	public FldBudgetCalcEndDate(MboValue mbv) throws MXException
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
		// Clearing this date turns the period and year back to required, but only when the start
		// date is empty too. One set date is still enough to define the range.
		if (getMboValue().isNull())
		{
			if (getMboValue("calcstart").isNull()) //if end date null and start also, set req
			{
				getMboValue("FINANCIALPERIOD").setFlag(MboConstants.REQUIRED, true);
				getMboValue("YEAR").setFlag(MboConstants.REQUIRED, true);
			}
		}
		else
		{
			// A set end date overrides the period and year. They are cleared and made optional so
			// the explicit dates decide the range.
			getMboValue("FINANCIALPERIOD").setValueNull(MboConstants.NOACTION);
			getMboValue("FINANCIALPERIOD").setFlag(MboConstants.REQUIRED, false);
			getMboValue("YEAR").setValueNull(MboConstants.NOACTION);
			getMboValue("YEAR").setFlag(MboConstants.REQUIRED, false);
		}
	}

	/**
	 * See if Calculation end date is bfor the calculation start date. 
	 */
	public void validate() throws MXException, RemoteException
	{
		MboValue mbvThis = getMboValue();
		// The check is skipped until both dates are present. An empty date on either side never
		// raises an error.
		if (mbvThis.isNull()) //date not set yet
			return;
		if (getMboValue("calcstart").isNull())
			return;
		// The check rejects an end date earlier than the start date.
		Date endDate = mbvThis.getDate();
		Date startDate = getMboValue("calcstart").getDate();
		if (endDate.before(startDate))
		{
			throw new MXApplicationException("po", "enddate");
		}
	}
}
