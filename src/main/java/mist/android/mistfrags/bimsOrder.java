/*
 * Holds one order's fields and turns them into a semicolon-separated command string. loadOrder
 * fills the fields from a SymbolData record. It converts the date limit from yyyy-MM-dd to
 * dd-MM-yyyy and chooses between a stop-loss and a plain price limit. orderText then writes a
 * new-order command (prefix Or1, Or2 or Or3, with an optional P) when no order ID is set, or a
 * modify command (OrM) when one is. A static counter shared by all instances numbers each command
 * when useID is set, and com records which kind was last built.
 */
package mist.android.mistfrags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import mist.android.dblib.SymbolData;
import mist.android.tflib1.EfaCons;

public class bimsOrder {
	static SimpleDateFormat ddmmyyyy = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH );
	static SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH );
	/**
	 * Incremented before use, so the first numbered command carries <1>.
	 */
	static int seq = 0;
	long m_BlockLimit ;
	String symbolID		= null;
	String name			= null;
	String customerID	= null;
	String orderID		= null;
	String quantity		= null;
	int	orderType		= 0;
	long custID			= 0;
	String limitPrice	= null;
	int limitPriceType	= 0;
	boolean sameDay		= false;
	boolean useID		= true;
	boolean privateOrder= false;
	boolean tPlus1	= false;
	int lang			= 0;
	/**
	 * -1 means no custodian; orderText writes Null for any negative value.
	 */
	long bkeeper		=-1;
	String bkeeperName	=null;
	/**
	 * Set by loadOrder: 0 when the date limit is today, 1 for any other day, 2 when there is no
	 * date.
	 */
	int dateLimitType	= 0;
	String dateLimit	= null;
	int com 			= 0;
	SymbolData symbolData = null;

	String orderText(String force) {
		StringBuilder s;
		// A null or empty order ID builds a new order; any other value takes the modify branch.
		if (orderID == null || orderID.length() <= 0) {
			// Or2 is for same-day and Or3 for T+1, both only when orderType is 2; when both flags
			// are set, sameDay wins.
			if (sameDay && orderType == 2) {
				s = new StringBuilder("Or2");											
			} else if (tPlus1 && orderType == 2) {
				s = new StringBuilder("Or3");											
			} else {
				s = new StringBuilder("Or1");
			}

			if (privateOrder) s.append("P");
			s.append(":");
			// Example with privateOrder true, seq 4, force "X", orderType 1, symbol "ABC",
			// quantity "100", lang 0, price type 1 "12.5", bkeeper -1 and date type 2:
			// "Or1P:<5>X;1;ABC;100;0;12.5;Null;Null;".
			if (useID) 
				s.append(String.format(Locale.ENGLISH, "<%d>", ++seq));
			s.append(force);
			s.append(';');
			s.append(String.format(Locale.ENGLISH, "%d", orderType));
			s.append(';');
			s.append(symbolID);
			s.append(';');
			s.append(quantity);
			s.append(';');
			s.append(String.format(Locale.ENGLISH, "%d", lang));
			s.append(';');

			// Types 1 and 2 both write the price here; type 2 also adds a stop-loss tail at the
			// end.
			if (limitPriceType == 0  || limitPrice == null)
				s.append("Null");
			else
				s.append(limitPrice);
			s.append(';');
			s.append(bkeeper < 0 ? "Null" : String.format(Locale.ENGLISH, "%d",bkeeper));
			s.append(';');
			// Types 0 and 1 both write the dd-MM-yyyy date; only type 2 writes Null.
			s.append(dateLimitType == 2 ? "Null": dateLimit);
			s.append(';');
			com = 1; 
		} else { 
			// The modify command orders its fields as ID, quantity, price, date, lang, with no
			// force, order type, symbol or custodian.
			s = new StringBuilder("OrM:");
			if (useID) 
				s.append(String.format(Locale.ENGLISH, "<%d>", ++seq));

			s.append(orderID);
			s.append(';');
			s.append(quantity);
			s.append(';');
			if (limitPriceType == 0 || limitPrice == null)
				s.append("Null");
			else
				s.append(limitPrice);
			s.append(';');
			s.append(dateLimitType == 2 ? "Null" : dateLimit);
			s.append(';');
			s.append(String.format(Locale.ENGLISH, "%d", lang));
			s.append(';');

			com = 2; 
		}

		// Stop-loss orders in either branch get three extra fields, for example price "9.8"
		// appends "Null;Null;9.8;".
		if (limitPriceType == 2 && limitPrice != null) {
			s.append(String.format(Locale.ENGLISH, "Null;Null;%s;", limitPrice));
		}

		return s.toString();
	}

	/**
	 * Returns false for null data or an unparseable date. OrderType must be an integer string, or
	 * Integer.valueOf throws.
	 */
	boolean loadOrder(SymbolData symbolData,boolean force) {
		if (symbolData == null)
			return false;
		this.symbolData = symbolData;
		// force drops any stored OrderID so that orderText builds a new order rather than a
		// modification.
		if (force) orderID = null;
		else
			orderID =   symbolData.getData("OrderID");
		symbolID =		symbolData.getData(EfaCons.SymbolID);
		name	 =	    symbolData.getData("$Name");
		quantity =		symbolData.getData("Quantity");
		orderType=		Integer.valueOf(symbolData.getData("OrderType"));

		dateLimit = null;
		dateLimitType = 0;
		String dl =		symbolData.getData("DateLimit");

		if (dl != null && dl.length() > 0) {
			dl = dl.trim();
			Date d = null;
			try {
				d = yyyymmdd.parse(dl);
			} catch (ParseException e) {}
			// A non-empty date that fails to parse ends the load with false; the fields set above
			// stay as loaded.
			if (d == null) return false;
			dateLimit = ddmmyyyy.format(d);
			GregorianCalendar calendar = new GregorianCalendar();
			Date now = calendar.getTime();
			// Compares formatted strings, so only today's date keeps type 0; any past or future
			// day gives 1.
			if (ddmmyyyy.format(now).compareTo(dateLimit) != 0) 
				dateLimitType = 1;
		} else {
			dateLimit = null;
			dateLimitType = 2;
		}

		limitPriceType = 0;
		limitPrice = null;
		String priceLimit;
		String stopLossLimit = symbolData.getData("StopLossLimit");
		if (stopLossLimit != null)
			stopLossLimit = stopLossLimit.trim();
		// A non-blank StopLossLimit takes precedence; PriceLimit is read only when it is absent or
		// blank.
		if (stopLossLimit != null && stopLossLimit.length() > 0) {
			limitPriceType = 2;
			limitPrice = stopLossLimit;
		} else { 
			priceLimit = symbolData.getData("PriceLimit");
			if (priceLimit != null) priceLimit = priceLimit.trim();
			if (priceLimit != null && priceLimit.length() > 0) {
				limitPriceType = 1;
				limitPrice = priceLimit;
			}
		}

		priceLimit = symbolData.getData("SameDay");
		sameDay = false;
		// Any positive integer counts as true; a non-numeric value makes Integer.valueOf throw.
		if (priceLimit != null && priceLimit.length() > 0) {
			if (Integer.valueOf(priceLimit) > 0)
				sameDay = true;
		}


		tPlus1 = false;
		// T1Flag is read only when BimsController allows T+1; otherwise tPlus1 stays false.
		if (BimsController.allowTPlusOne()) {
			priceLimit = symbolData.getData("T1Flag");
			if (priceLimit != null && priceLimit.length() > 0) {
				if (Integer.valueOf(priceLimit) > 0)
					tPlus1 = true;
			} 
		}

		priceLimit =	symbolData.getData("Custodianid");
		// bkeeperName is refreshed only when a custodian is present, so an earlier name can remain
		// when bkeeper returns to -1.
		if (priceLimit != null && priceLimit.length() > 0) {
			bkeeper = Long.valueOf(priceLimit);
			bkeeperName  =  symbolData.getData("$BKEEPERNAME");
		} else {
			bkeeper = -1;
		}
		return true;
	}

	String getData(String fieldName) {
		return symbolData == null ? null : symbolData.getData(fieldName);
	}
}
