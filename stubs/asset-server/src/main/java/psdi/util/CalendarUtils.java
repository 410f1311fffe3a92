// Stands in for the asset server's calendar utility: ICU calendars of a zone, locale and calendar type.
package psdi.util;

import java.util.Locale;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

public class CalendarUtils
{
	public static Calendar getICUCalendar(TimeZone timeZone, Locale locale, String calType)
	{
		ULocale ul = ULocale.forLocale(locale);
		if (calType != null && !calType.equals(""))
		    ul = ul.setKeywordValue("calendar", calType);
		return Calendar.getInstance(timeZone, ul);
	}
}
