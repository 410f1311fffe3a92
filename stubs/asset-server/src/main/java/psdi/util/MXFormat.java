// Stands in for the asset server's conversions between values and their text.
package psdi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MXFormat
{
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	public static int stringToInt(String s) throws MXException
	{
		try
		{
			return (int) Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e)
		{
			throw new MXApplicationException("system", "invalidnumber", new Object[] { s });
		}
	}

	public static double stringToDouble(String s) throws MXException
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e)
		{
			throw new MXApplicationException("system", "invalidnumber", new Object[] { s });
		}
	}

	public static Date stringToDate(String s) throws MXException
	{
		String t = s.trim();
		try
		{
			return new SimpleDateFormat(t.length() > 10 ? DATETIME_PATTERN : DATE_PATTERN).parse(t);
		}
		catch (ParseException e)
		{
			throw new MXApplicationException("system", "invaliddate", new Object[] { s });
		}
	}

	/**
	 * The locale is ignored here, so only the fixed patterns are read; the real class reads dates
	 * in the locale's format.
	 */
	public static Date stringToDate(String s, Locale locale) throws MXException
	{
		return stringToDate(s);
	}

	public static Date getDateOnly(Date d)
	{
		if (d == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	// Hours as h:mm, e.g. 7.5 gives 7:30.
	public static String doubleToDuration(double hours, Locale locale)
	{
		long minutes = Math.round(hours * 60);
		return String.format(locale, "%d:%02d", minutes / 60, minutes % 60);
	}

	public static String getDisplayNoValue(Locale locale)
	{
		return "N";
	}

	public static String dateTimeToString(Date d)
	{
		return new SimpleDateFormat(DATETIME_PATTERN).format(d);
	}

	public static String dateToString(Date d)
	{
		return new SimpleDateFormat(DATE_PATTERN).format(d);
	}

	public static boolean stringToBoolean(String s)
	{
		return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("Y"));
	}

	public static boolean stringToBoolean(String s, Locale locale)
	{
		return stringToBoolean(s);
	}

	public static String intToString(int i)
	{
		return String.valueOf(i);
	}

	public static String longToString(long l)
	{
		return String.valueOf(l);
	}

	public static String doubleToString(double d)
	{
		return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
