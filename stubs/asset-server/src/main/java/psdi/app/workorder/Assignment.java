// Stands in for the asset server's assignment of labor or a crew to a work order.
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.app.common.AvailCalc;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Assignment extends Mbo
{
	public Assignment(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// The assignment manager opens assignments from a labor or crew record, not a work order.
	public boolean calledFromAssignmentManager() throws MXException, RemoteException
	{
		MboRemote owner = getOwner();
		return owner != null && !owner.isBasedOn("WORKORDER");
	}

	// FINISHDATE is SCHEDULEDATE plus the LABORHRS.
	public void calcFinishDate() throws MXException, RemoteException
	{
		Date start = getDate("SCHEDULEDATE");
		setValue("FINISHDATE", new Date(start.getTime() + Math.round(getDouble("LABORHRS") * 3600000)), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}

	// The end of a work period that starts at wpStart; an end time not after the start time is on
	// the next day.
	public Date getWPEndDateTime(MboRemote workPeriod, Date wpStart, GregorianCalendar cal, AvailCalc availCalc) throws MXException, RemoteException
	{
		Date end = availCalc.getDateTime(workPeriod.getDate("WORKDATE"), workPeriod.getDate("ENDTIME"));
		if (!end.after(wpStart))
		{
			cal.setTime(end);
			cal.add(Calendar.DATE, 1);
			end = cal.getTime();
		}
		return end;
	}
}
