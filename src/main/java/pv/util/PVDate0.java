package pv.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates packed into an int as year<<9 | (month-1)<<5 | day, 0 for no date,
 * and the names of days and months.
 */
public class PVDate0
{
	public static int pack(Date date)
	{
		if (date == null)
			return 0;

		Calendar c = new GregorianCalendar();
		c.setTime(date);
		return pack0(c);
	}

	public static int pack0(Calendar c)
	{
		if (c == null)
			return 0;

		return (c.get(Calendar.YEAR) << 9) | (c.get(Calendar.MONTH) << 5) |
			   c.get(Calendar.DAY_OF_MONTH);
	}

	public static Date unpack(int n)
	{
		Calendar c = unpack0(n);
		return (c == null) ? null : c.getTime();
	}

	public static Calendar unpack0(int n)
	{
		if (n == 0)
			return null;

		return new GregorianCalendar(n >> 9, (n >> 5) & 15, n & 31);
	}

	/** Answers the number of days of the zero based month of the year. */
	public static int maxDay(int year, int month)
	{
		if (month == 1)
			return new GregorianCalendar().isLeapYear(year) ? 29 : 28;

		return (month == 3 || month == 5 || month == 8 || month == 10) ? 30 : 31;
	}

	/** Answers the name of the day of the week, 0 is Sunday. */
	public static String dow(int i, boolean bShort, boolean bLocale)
	{
		DateFormatSymbols s = symbols(bLocale);
		return (bShort ? s.getShortWeekdays() : s.getWeekdays())[i + 1];
	}

	/** Answers the name of the month, 0 is January. */
	public static String month(int i, boolean bShort, boolean bLocale)
	{
		DateFormatSymbols s = symbols(bLocale);
		return (bShort ? s.getShortMonths() : s.getMonths())[i];
	}

	// the names of the default locale, or else the English ones
	static DateFormatSymbols symbols(boolean bLocale)
	{
		return DateFormatSymbols.getInstance(bLocale ? Locale.getDefault() : Locale.US);
	}
}
