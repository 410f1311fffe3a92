/*
 * Fixes a budget's start and end dates once, in the constructor, and offers no way to change them
 * afterwards. It tries three sources in order: an explicit start and end, then the named financial
 * period of the organization, then the calendar year. When none of them is given, both dates stay
 * null.
 */
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The date range of a budget: the given dates, else the dates of the financial period in the
 * organization, else the span of the year.
 */
public class Period
{
	private Date startDate;
	private Date endDate;

	public Period(String year, String financialPeriod, String orgid, Date start, Date end) throws MXException, RemoteException
	{
		// A single given date is ignored, because both must be non-null for this branch to apply.
		if (start != null && end != null)
		{
			startDate = start;
			endDate = end;
		}
		else if (financialPeriod != null && financialPeriod.length() > 0)
		{
			MXServer server = MXServer.getMXServer();
			MboSetRemote periods = server.getMboSet("FINANCIALPERIODS", server.getSystemUserInfo());
			SqlFormat sqf = new SqlFormat(server.getSystemUserInfo(), "financialperiod = :1 and orgid = :2");
			sqf.setObject(1, "FINANCIALPERIODS", "FINANCIALPERIOD", financialPeriod);
			sqf.setObject(2, "FINANCIALPERIODS", "ORGID", orgid);
			periods.setWhere(sqf.format());
			MboRemote period = periods.getMbo(0);
			// A period name not found for the organization is an error, and the year is not used
			// in its place.
			if (period == null)
			{
				throw new MXApplicationException("budget", "invalidFinancialPeriod");
			}
			startDate = period.getDate("PERIODSTART");
			endDate = period.getDate("PERIODEND");
		}
		else if (year != null && year.length() > 0)
		{
			Calendar c = Calendar.getInstance();
			// clear resets every field, including the time of day, so for year Y the start is
			// January 1 of Y at midnight and the end is December 31 of Y at midnight. BudgetRule
			// adds one day to the end so that the last day is included. A year that is not a
			// number makes parseInt throw NumberFormatException.
			c.clear();
			c.set(Integer.parseInt(year), Calendar.JANUARY, 1);
			startDate = c.getTime();
			c.set(Calendar.MONTH, Calendar.DECEMBER);
			c.set(Calendar.DAY_OF_MONTH, 31);
			endDate = c.getTime();
		}
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}
}
