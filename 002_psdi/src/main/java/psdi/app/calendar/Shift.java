package psdi.app.calendar;

import java.rmi.RemoteException;
import java.text.DateFormatSymbols;
import java.util.Locale;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Shift extends Mbo implements ShiftRemote
{
    public Shift(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Returns the day of the week the pattern starts on (STARTDAY, e.g. MONDAY) as a
     * java.util.Calendar DAY_OF_WEEK number, or -1 when it names no day.
     */
    public int startDayToInt() throws MXException, RemoteException
    {
        // English names match STARTDAY on a server of any locale. The array is indexed by
        // DAY_OF_WEEK, and index 0 is unused.
        String[] days = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();
        String startDay = getString("STARTDAY");
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++)
        {
            // The comparison ignores case, so "monday" or MONDAY both give Calendar.MONDAY, which
            // is 2.
            if (days[i].equalsIgnoreCase(startDay))
                return i;
        }
        return -1;
    }
}
