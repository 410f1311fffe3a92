// Stands in for the asset server's availability calculator over calendar work periods (WORKPERIOD).
package psdi.app.common;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import psdi.app.person.PersonRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class AvailCalc
{
	// The date of the first and the time of the second.
	public Date getDateTime(Date date, Date time)
	{
		GregorianCalendar d = new GregorianCalendar();
		GregorianCalendar t = new GregorianCalendar();
		d.setTime(date);
		t.setTime(time);
		d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		d.set(Calendar.SECOND, t.get(Calendar.SECOND));
		d.set(Calendar.MILLISECOND, 0);
		return d.getTime();
	}

	// The calendar (of the given calendar and organization, when given) that has a work period
	// covering the date, or null.
	public String checkAvailableCalendar(Date date, String calNum, String orgId) throws MXException, RemoteException
	{
		String sql = "select calnum, workdate, starttime, endtime from workperiod where workhours > 0 and workdate between ? and ?"
				+ (calNum == null ? "" : " and calnum = ?") + (orgId == null ? "" : " and orgid = ?");
		Date day = DateUtility.getDate(date);
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql))
		{
			int i = 1;
			ps.setTimestamp(i++, new Timestamp(day.getTime() - 86400000L));
			ps.setTimestamp(i++, new Timestamp(day.getTime()));
			if (calNum != null)
				ps.setString(i++, calNum);
			if (orgId != null)
				ps.setString(i++, orgId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Date start = getDateTime(rs.getDate(2), rs.getTime(3));
					Date end = getDateTime(rs.getDate(2), rs.getTime(4));
					if (!end.after(start))
						end = new Date(end.getTime() + 86400000L);
					if (!date.before(start) && date.before(end))
						return rs.getString(1);
				}
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { sql, e.getMessage() }, e);
		}
		return null;
	}

	public List<MboRemote> getWorkPeriods(MboSetRemote workPeriods) throws MXException, RemoteException
	{
		workPeriods.setOrderBy("starttime");
		workPeriods.reset();
		List<MboRemote> list = new ArrayList<>();
		for (MboRemote wp = workPeriods.moveFirst(); wp != null; wp = workPeriods.moveNext())
			list.add(wp);
		return list;
	}

	// One work period for the date that spans the given ones: the earliest start, the latest end
	// and their hours; null when there are none.
	public MboRemote getCompositeWP(List<MboRemote> workPeriods, Date workDate, PersonRemote person, String orgId) throws MXException, RemoteException
	{
		if (workPeriods.isEmpty())
			return null;
		if (workPeriods.size() == 1)
			return workPeriods.get(0);
		MboRemote first = workPeriods.get(0);
		Date start = null;
		Date end = null;
		double hours = 0;
		for (MboRemote wp : workPeriods)
		{
			Date s = getDateTime(workDate, wp.getDate("STARTTIME"));
			Date e = getDateTime(workDate, wp.getDate("ENDTIME"));
			if (!e.after(s))
				e = new Date(e.getTime() + 86400000L);
			start = start == null || s.before(start) ? s : start;
			end = end == null || e.after(end) ? e : end;
			hours += wp.getDouble("WORKHOURS");
		}
		MboRemote composite = MXServer.getMXServer().getMboSet("WORKPERIOD", first.getUserInfo()).add();
		composite.setValue("ORGID", orgId, 11L);
		composite.setValue("WORKDATE", workDate, 11L);
		composite.setValue("STARTTIME", start, 11L);
		composite.setValue("ENDTIME", end, 11L);
		composite.setValue("WORKHOURS", hours, 11L);
		return composite;
	}
}
