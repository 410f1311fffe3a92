/*
 * A day of a shift pattern, whose times and hours WorkPeriodSet.addNewDayInPattern copies into
 * work periods.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ShiftPatternDay extends Mbo
{
    public ShiftPatternDay(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
