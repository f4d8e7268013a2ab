/*
 * Holds a date at a chosen step size and converts between dates and step counts through the
 * per-market calendar in the shared static map. That map is filled lazily by the delegate given to
 * setDelegate, so one must be registered before any conversion runs.
 */
package mist.android.graph1;

import java.util.Date;
import java.util.HashMap;

public class GDate {	
	public interface InitOnce {
		boolean DoOnce();
	}
	
	static InitOnce delegate;
	public int dateType;// 3 = minutes within a session, 4 = hours within a session, 5 = days
	public int units = 0;
	public int session = 0;
	public Date date;
	public int market = 1;
	protected GHol hols = null; // local reference to hols	
	static HashMap<Integer,GHol>marketHols = new HashMap<Integer,GHol>();

	public static HashMap<Integer, GHol> getMarketHols() {
		return marketHols;
	}

	public static boolean setDelegate(InitOnce init) {
		delegate = init;
		return true;
	}	
	/**
	 * Returns true at once when any market is loaded; otherwise it defers to the delegate, or
	 * returns false when none is set.
	 */
	static boolean initOnce() {
		if (marketHols.size() > 0) {
			return true;
		}
		if (delegate == null) {
			return false;
		}
		return delegate.DoOnce();					
	}	
	
	// static function
	static public int dayDiff(Date date1, Date date2, int market) {
		if (marketHols.size() == 0) {
			initOnce();
		}
		GHol hol = marketHols.get(market);
		if (hol == null) {
			return GHol.BadNum;
		}		
		return hol.dayDiff(date1, date2);
	}
	
	boolean setDate(Date d1, int type, int units, int market, int session) {
		dateType = type;
		this.units = units;
		this.market = market;		
		this.session = session;
		hols = marketHols.get(market);
		// Only types outside 0 to 4, such as 5 for days, are moved to the session start, which
		// needs this market's calendar already loaded.
		if (type != 0 && type != 1 && type != 2 && type != 3 && type != 4) {
			date = hols.startSession(d1, type, session);
		}
		else {
			date = d1;
		}
		return true;
	}
		
	Date add(int x) {
		if (marketHols.size() == 0) {
			initOnce();
		}
		if (hols == null) {
			hols = marketHols.get(market);
		}		
		return hols.add(units * x, date, dateType,session);
	}
	
	int diff(Date d1) {
		if (marketHols.size() == 0) {
			initOnce();
		}
		if (hols == null) {
			hols = marketHols.get(market);
		}		
		int n = hols.diff(d1, date, dateType,session);		
		if (n != GHol.BadNum) {
			// Turns base steps into steps of units size, e.g. 30 minutes with units 5 gives 6.
			return (n / units);
		}
		return n;
	}
	
	int sessionSpan() {
		switch (dateType) {
		case 5:
			return 1;
		case 4:
			return (hols.sessionSpan(session) /(units * 60));
		default:
			break;
		}		
		return (hols.sessionSpan(session) /units);
	}	
	
	int todayDiff() {
		return diff(hols.today());
	}
	
}
