/*
 * A work period of a calendar: when added under a calendar it takes that calendar's CALNUM and
 * ORGID, and a copy never carries CALNUM over.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

public class WorkPeriod extends Mbo implements WorkPeriodRemote
{
    public WorkPeriod(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * A work period added or copied under a calendar belongs to that calendar.
     */
    public void add() throws MXException, RemoteException
    {
        // super.add runs first, so the base defaults are in place before the calendar keys
        // overwrite them.
        super.add();
        MboRemote owner = getOwner();
        // With any other owner, or none, the keys are left as the base add set them.
        if (owner instanceof CalendarRemote)
        {
            setValue("CALNUM", owner.getString("CALNUM"), 11L);
            setValue("ORGID", owner.getString("ORGID"), 11L);
        }
    }

    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
    {
        // Only CALNUM is left out of a copy, and every other field is copied as the base class
        // does.
        return mvi.getName().equals("CALNUM");
    }
}
