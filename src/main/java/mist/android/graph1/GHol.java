/*
 * Builds a trading calendar for one market and converts dates to and from running step numbers. A
 * static block numbers every calendar day in GMT from the first day of startYear to 30 days after
 * start-up, keyed by Date, by yMMdd string and by number. initMarket then parses session times and
 * fills dates2 with a working-day number for each day, skipping weekends and holidays, and
 * numToDate maps those numbers back. dateValue and add build on both to count and add minutes,
 * hours or days. Most methods set one of the shared static calendars before reading it.
 */
package mist.android.graph1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class GHol {
	public int market = 1;
	/**
	 * The default is replaced by initMarket; for example 65 would mark Sunday and Saturday.
	 */
	public int weekend = 100; // bit mask of weekend days: bit 0 = sunday ... bit 6 = saturday,
							  // allows for different definitions of the weekend
	public ArrayList<Integer>times = null; // gives session starts and end times
	/**
	 * Times are stored as HHMM integers, with the start and end of session s at indices 2s and
	 * 2s+1; sessSpan holds each session's length in minutes, rounded up to a multiple of 5.
	 */
	int[] sessSpan = new int[2];
	/**
	 * Indexed by calendar-day number: -1 is a holiday, -2 a weekend, and otherwise the value is
	 * that day's working-day number.
	 */
	int [] dates2 = null;
	HashMap<Integer,Date>numToDate = new HashMap<Integer,Date>();
	
	static SimpleDateFormat dateFormatter = new SimpleDateFormat ("yMMdd",Locale.ENGLISH);
	static Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.UK);
	static Calendar calendar2 = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.UK);
	
	static int startYear = 2004;
	static int totalDays = 0;
	/**
	 * Returned when a date lies outside the numbered range.
	 */
	public static int BadNum = 1000000;
	
	static HashMap<String,Integer> strToDays = new HashMap<String,Integer>();
	static HashMap<Date,Integer> dateToDays = new HashMap<Date,Integer>();
	static HashMap<Integer, Date> daysToDate = new HashMap<Integer,Date>();

	static
	{
		dateFormatter.setTimeZone(calendar.getTimeZone());
		// number every day from the start of startYear until 30 days from now
		Date dDate = new Date();
		calendar.setTime(dDate);
		calendar.add(Calendar.DAY_OF_MONTH,30);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		Date edate = calendar.getTime();

		// initial date at 1 January of startYear
		calendar.set(startYear,0,1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date sdate = calendar.getTime();
		int days = 0;
		while (sdate.compareTo(edate) < 0) {
			String ds = dateFormatter.format(sdate);
			Integer i = days;
			dateToDays.put(sdate,i);
			strToDays.put(ds,i);
			daysToDate.put(i,sdate);
			calendar.add(Calendar.DAY_OF_MONTH,1);
			sdate = calendar.getTime();
			days++;
		}
		totalDays = days;
	}

	
	public GHol() {
		sessSpan[0] = sessSpan[1] = 0; 
	}
	
	public boolean initMarket(String market, String strweekend, String strtimes, String strHols) {

		this.market = Integer.parseInt(market);
		this.weekend = Integer.parseInt(strweekend);
		
		// Parsed only once per instance: "08:00|16:30" yields 800 and 1630, and pieces without
		// exactly one colon are skipped.
		if (times == null) { // times not set
			String tarr[] = strtimes.split("[|]");
			times = new ArrayList<Integer>();
			int currInd = 0;
			for (String s : tarr) {
				String tarr2[] = s.split(":");		
				if (tarr2.length == 2) {
					Integer i = 0;
					i = i + ((Integer.parseInt(tarr2[0]) * 100));
					i = i + Integer.parseInt(tarr2[1]);
					times.add(currInd++,i);
				}
			}
			// Session spans are set only when exactly four times, two sessions, were parsed.
			if (times.size() == 4) {
				for (int n = 0; n < 2; n++) {
					int index = n * 2;
					int currTime = times.get(index);
					int nextTime = times.get(index + 1);
					int currTot = (currTime / 100) * 60 + (currTime % 100);
					int nextTot = nextTime / 100 * 60 + (nextTime % 100);
					int diff = nextTot - currTot;
					sessSpan[n] = diff;
					// Example: 08:00 to 16:33 is 513 minutes, rounded up to 515.
					if (diff % 5 != 0) {
						sessSpan[n] = ((diff / 5) + 1) * 5;
					}
				}
			}
		}
		
		// initialise dates with holidays and weekends

		if (dates2 == null) {
			Date nowdate = new Date();
			calendar.setTime(nowdate);
			
			dates2 = new int[totalDays];
			// initial date at 1 January of startYear
			calendar.set(Calendar.YEAR,startYear);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			Date sdate = calendar.getTime();
				
			// now add some more hols to the date array
			String holarr[];
			if (strHols != null) {
				// Holidays are ;-separated yMMdd strings, marked -1 before the weekend pass;
				// strings outside the numbered range are ignored.
				holarr = strHols.split(";");
				for (String s : holarr) {
					int n = dateOffset(s);
					if (n >= 0) {
						dates2[n] = -1;
					}
				}
			}
			Date nextDate = new Date();
			calendar.setTime(nextDate);
			calendar.add(Calendar.DAY_OF_MONTH,30);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			Date ndate = calendar.getTime();

			calendar.setTime(sdate);  // restore calendar state
			try {
				// day is a one-bit weekday mask, shifted left each day and wrapping from Saturday
				// (64) back to Sunday (1).
				int day = getDayOfWeek (sdate);
				int numberOfWorkingDays = 0;
				for (int days = 0; days < totalDays; days++) {
					// The weekend test comes first, so a holiday on a weekend day becomes -2.
					if ((day & weekend) != 0) {
						dates2[days] = -2;
					}
					else if (dates2[days] == 0) { // this slot not initialised as anything non zero
						Integer in = days;
						Date dd = daysToDate.get(in);
						// Holidays keep -1 and take no number, so working-day numbers run on
						// without gaps.
						dates2[days] = numberOfWorkingDays;
						numToDate.put(numberOfWorkingDays, dd);
						numberOfWorkingDays++;
					}
					// move on to the next day of the week
					day = day<<1 & 127;
					if (day == 0) {
						day = 1;
					}
				}
			}
			catch (Throwable e) {
				e.getMessage().length();
			}
		}
		return true;
	}
	
	void setDates2Days(Date d, int type) {
		int offset = dateOffset(d);
		// Dates outside the numbered range are ignored.
		if ((offset) >= 0 && offset < dates2.length) {
			dates2[offset] = type;
		}
	}
	
	int getDates2Days(Date d) {
		int offset = dateOffset(d);
		if ((offset) >= 0 && offset < dates2.length) {
			return dates2[offset];
		}
		return BadNum;
	}

	static int dateOffset(Date d)
	{
		// Time of day is cleared in GMT so the key matches the midnight dates stored by the static
		// block; unknown dates give -1.
		calendar2.setTime(d);
		calendar2.set(Calendar.HOUR_OF_DAY,0);
		calendar2.set(Calendar.MINUTE,0);
		calendar2.set(Calendar.SECOND,0);
		calendar2.set(Calendar.MILLISECOND,0);
		Date nd = calendar2.getTime();
		Integer n = dateToDays.get(nd);

		if (n == null) {
			return -1;
		}
		return n.intValue();
	}
	
	static int dateOffset(String sDate)
	{
		Integer n = strToDays.get(sDate);
		if (n == null) {
			return -1;
		}
		return n.intValue();
	}
	
	public boolean isWorkingDay(Date date) {
		return ((isHoliday(date) == false)?true:false);
	}
	
	boolean isHoliday(Date d) {
		int dateIndex = dateOffset(d);
		if (dates2 == null || dateIndex < 0) {
			return false;
		}
		// Weekends and holidays both count as non-working; dates outside the range count as
		// working.
		return ((dates2[dateIndex] < 0)?true:false);				
	}
	
	int dayDiff(Date d1, Date d2) {
		Date dt = d1;
		// d1 rolls forward to the next working day, and d2 does the same inside dateValue, so the
		// result is a count of working days.
		while (isWorkingDay(dt) == false) {
			dt = incDate (dt,Calendar.DAY_OF_MONTH,1);
		}
		Integer n1 = getDates2Days(dt);
		if (n1 == null) {
			return BadNum;
		}
		Integer n2 = dateValue(d2);
		if (n2 == null) {
			return BadNum;
		}
		return n1.intValue() - n2.intValue();
	}
	
	int diff(Date d1, Date d2, int dateType, int session) {
		int n2 = dateValue(d2, dateType,session);
		int n1 = dateValue(d1, dateType,session);
		return n1 - n2;
	}	
	
	int dateValue(Date d, int dateType, int session) {
		int n = dateValue(d);
		int nextPos,i,nextTime;
		switch (dateType) {
		case 3: // minutes
			// Example: working day 10, span 510, time 09:15 and session start 08:00 give 10 * 510
			// + 75 = 5175.
			n = n * sessionSpan(session);
			calendar.setTime(d);
			int min = calendar.get(Calendar.HOUR_OF_DAY);
			min *= 60;
			min += calendar.get(Calendar.MINUTE);				
			nextPos = (session * 2);
			nextTime = times.get(nextPos);
			i = ((nextTime / 100) * 60) + (nextTime % 100);
			min = min - i;
			n += min;
			break;
		case 4:
			nextPos = (session * 2);
			int timeStart = times.get(nextPos);
			int timeEnd = times.get(nextPos + 1);
			// Hours per session are the end hour rounded up minus the start hour, so 08:00 to
			// 16:30 gives 17 - 8 = 9.
			int a = timeEnd / 100;
			if ((timeEnd % 100) > 0) {
				a++;
			}
			a -= (timeStart / 100);
			n = n * a;
			calendar.setTime(d);
			min = calendar.get(Calendar.HOUR_OF_DAY);				
			n += (min - (timeStart / 100));
			break;						
		default:
			break;
		}
		return n;
	}

	/**
	 * A non-working day maps to the number of the next working day; a date outside the range gives
	 * BadNum.
	 */
	int dateValue(Date d) {
		Date dt = d;
		while (isWorkingDay(dt) == false) {
			dt = incDate (dt,Calendar.DAY_OF_MONTH,1);
		}
		Integer n = getDates2Days(dt);
		if (n == null) {
			return BadNum;
		}
		return n.intValue();
	}
	
	/**
	 * Inverse of dateValue: adds the steps to the date's value and maps the result back to a date,
	 * giving null when that day number has no date or the type is not 3, 4 or 5.
	 */
	Date add(int addage,Date dsource, int type, int session) {
		int n = dateValue(dsource, type,session);
		n += addage;
		Date ret = null;
		switch (type) {
		case 5: // days
			Integer i1 = n;	
			ret = numToDate.get(i1);
			break;
		case 4: // hours
			int nextPos = (session * 2);
			int timeStart = times.get(nextPos);
			int timeEnd = times.get(nextPos + 1);
			int a = timeEnd / 100;
			if ((timeEnd % 100) > 0) {
				a++;
			}
			a -= (timeStart / 100);
			int days = n / a;
			i1 = days;
			int hours = n % a;
			Date ndate = numToDate.get(i1);
			if (ndate == null)
				break;
			calendar.setTime(ndate);
			hours += ((times.get(nextPos) / 100));
			calendar.set(Calendar.HOUR_OF_DAY, hours);				
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			ret = calendar.getTime();
			break;
		case 3: // minutes
			int sessTime = sessSpan[session];
			// Example: value 5175 with span 510 gives working day 10 and 75 minutes, so 08:00 + 75
			// = 09:15.
			int rem1 = n % sessTime;
			days = n / sessTime;					
			i1 = days;	
			Date day1 = numToDate.get(i1);
			if (day1 == null)
				break;
			calendar.setTime(day1);
			nextPos = (session * 2);
			int currTime = times.get(nextPos);
			int m = ((currTime / 100) * 60) + (currTime % 100);
			m += rem1;						
			int hour = m / 60;
			int minutes = m % 60;
			calendar.set(Calendar.HOUR_OF_DAY, hour);				
			calendar.set(Calendar.MINUTE, minutes);
			calendar.set(Calendar.SECOND, 0);				
			ret = calendar.getTime();
			break;
		}

		return ret;
	}	
	
	int sessionSpan(int session) {
		// Only sessions 0 and 1 exist; any other gives 0.
		if (session <= 1 && session >= 0) {
			return sessSpan[session];
		}
		return 0;
	}
	
	/**
	 * Type 5 snaps to midnight, type 4 to the session's start hour on the hour, and any other type
	 * to its start hour and minute.
	 */
	Date startSession(Date d, int type, int session) {
		int nextPos = (session * 2);
		calendar.setTime(d);
		if (type == 5) {
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE, 0);
		}
		else { // hours and minutes
			int timeStart = times.get(nextPos);
			calendar.set(Calendar.HOUR_OF_DAY,(timeStart / 100));
			if (type == 4) {
				calendar.set(Calendar.MINUTE, 0);
			}
			else {
				calendar.set(Calendar.MINUTE, (timeStart % 100));
			}
		}
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);			
		return calendar.getTime();
	}	
	
	/**
	 * Fixed at 18:00 GMT on the current day.
	 */
	public Date today() {
		Date ndate = new Date();
		calendar.setTime(ndate);
		calendar.set(Calendar.HOUR_OF_DAY, 18);				
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND, 0);			

		return calendar.getTime();
	}
	
	// 1 = sunday, 2, monday , 64 = saturday
	static int getDayOfWeek(Date d) {
		calendar.setTime(d);
		// DAY_OF_WEEK is 1 for Sunday, so Sunday maps to bit 0.
		return (1<<(calendar.get(Calendar.DAY_OF_WEEK) - 1));
	}
	
	
	static Date incDate(Date d, int type, int diff)
	{
		calendar.setTime(d);
		calendar.add(type, diff);
		return calendar.getTime();
	}	
}
