/*
 * Receives comma-separated records and adds each as a point on one shared graph. Field 1 is parsed
 * as a GMT date, including minutes when it holds a colon, and fields 2 to 6 go to addPoint.
 * newGraph sets the step type and units on that same graph.
 */
package mist.android.graph1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import mist.android.tflib1.Sink;

public class GraphData extends Sink {	
    static SimpleDateFormat dateFormatter = new SimpleDateFormat ("y-MM-dd",Locale.UK);	
    static SimpleDateFormat dateFormatter2 = new SimpleDateFormat ("y-MM-dd HH:mm",Locale.UK);
    public PGraph pg = null;
    static Calendar utcCalendar;
    
    static {
    	// create a UTC Calendar to use when creating dates
    	utcCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.UK);
    	dateFormatter.setCalendar(utcCalendar);   	
    	dateFormatter2.setCalendar(utcCalendar);
    }

	public GraphData() {
		m_Command = "Graph?";
	}
	
	@Override
	public boolean Drain (String text) {
    	String tarr[] = text.split(",");
    	boolean containsTime = false;
    	Date date = null;
    	try {
    		int n = tarr[1].indexOf(':');
    		if (n > 0) {
    			containsTime = true;
    		}
    		if (containsTime == true) {
    			date = dateFormatter2.parse(tarr[1]);
    		}
    		else {
    			date = dateFormatter.parse(tarr[1]);
    		}
    	}
    	catch (Throwable e) {
    	}
		// An unparsable date or a record with under two fields returns false.
		if (date == null) {
			return false;
		}
    	if (pg == null) {
    		pg = new PGraph();
    	}
    	// A failure in addPoint, including fewer than seven fields, is ignored and the record
    	// still counts as accepted.
    	try {
    	    pg.addPoint (tarr[5], date, tarr[6], tarr[2], tarr[3], tarr[4],0);
    	}
    	catch (Exception e) {    		
    	}
	    return true;
	}

    public PGraph newGraph(int dateX, int units) {
    	if (pg == null) {
    		pg = new PGraph();
    	}
    	pg.dateType = dateX;
    	pg.units = units;

    	return pg;
    }
}
