// Stands in for the asset server's date helpers used by work orders and calendars.
package psdi.app.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import psdi.util.MXFormat;

public class DateUtility
{
    public static Date getDate(Date date)
    {
        return MXFormat.getDateOnly(date);
    }

    public static Date getNextDayAfter(Date date, int dayOfWeek)
    {
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(date);
        do
        {
            g.add(Calendar.DATE, 1);
        }
        while (g.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
        return g.getTime();
    }

    public static Date moveDate(Date date, TimeZone fromZone, TimeZone toZone)
    {
        if (date == null)
            return null;
        long t = date.getTime();
        return new Date(t + toZone.getOffset(t) - fromZone.getOffset(t));
    }
}
