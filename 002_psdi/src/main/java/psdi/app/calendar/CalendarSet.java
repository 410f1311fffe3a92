/*
 * Set of calendar records that creates each member as a Calendar and holds the constants for the
 * kinds of non-work time.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class CalendarSet extends MboSet
{
    // Internal values of the NONWORK domain: the kinds of non-work time.
    public static final String HOLIDAY = "HOLIDAY";
    public static final String OTHER = "OTHER";
    public static final String VACATION = "VACATION";
    public static final String SICK = "SICK";
    public static final String PERSONAL = "PERSONAL";

    public CalendarSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The set framework calls this for each record it loads or adds, so the returned class decides
     * the type of every member.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Calendar(ms);
    }
}
