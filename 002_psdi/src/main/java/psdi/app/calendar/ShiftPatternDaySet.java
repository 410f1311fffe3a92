/*
 * Set of shift pattern days: getMboInstance makes each member a ShiftPatternDay, so callers may
 * cast members to that class.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ShiftPatternDaySet extends MboSet
{
    public ShiftPatternDaySet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ShiftPatternDay(ms);
    }
}
