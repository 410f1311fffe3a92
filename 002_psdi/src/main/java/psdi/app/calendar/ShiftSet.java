/*
 * Set of shifts whose members are each created as Shift, so they can be cast to Shift to call
 * startDayToInt.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ShiftSet extends MboSet
{
    public ShiftSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Shift(ms);
    }
}
