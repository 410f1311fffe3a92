package psdi.app.calendar;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class WorkPeriodSet extends MboSet implements WorkPeriodSetRemote
{
    public WorkPeriodSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new WorkPeriod(ms);
    }

    /**
     * Adds the work period of the given calendar on the given date, with the times and hours of
     * the pattern day. A pattern day without work hours is a day off and adds nothing.
     */
    public void addNewDayInPattern(ShiftPatternDay patternDay, Date workDate, String calNum)
            throws MXException, RemoteException
    {
        // Only a null WORKHOURS marks a day off; a zero value still adds a period.
        if (patternDay.isNull("WORKHOURS"))
            return;
        // When the set's owner is a calendar, WorkPeriod.add already sets CALNUM and ORGID, and
        // the values below then replace them.
        MboRemote wp = add();
        // CALNUM comes from the argument rather than the pattern day, so the same pattern day can
        // be added to any calendar.
        wp.setValue("CALNUM", calNum, 11L);
        wp.setValue("ORGID", patternDay.getString("ORGID"), 11L);
        wp.setValue("SHIFTNUM", patternDay.getString("SHIFTNUM"), 11L);
        // The time part of workDate is dropped; the times come from the pattern day.
        wp.setValue("WORKDATE", MXFormat.getDateOnly(workDate), 11L);
        wp.setValue("STARTTIME", patternDay.getDate("STARTTIME"), 11L);
        wp.setValue("ENDTIME", patternDay.getDate("ENDTIME"), 11L);
        wp.setValue("WORKHOURS", patternDay.getDouble("WORKHOURS"), 11L);
    }
}
