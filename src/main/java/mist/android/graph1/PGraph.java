package mist.android.graph1;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/*
.. class:: PGraph

	Holds a mini-graph of weekly, monthly or daily points

	:ivar points: ArrayList<GPoint>: holds all the points
	:ivar Change: String: Default change string
	:ivar maxVal: double: max value in the graph
	:ivar units: int: multiplier for `dateType`
	:ivar dateType: int: Calendar.WEEK or MONTH or DATE
	:ivar isin: String
	:ivar closeType: int:
		* 0 = regular only keep last close
		* 1 = keep last close and volume
		* 2 = volume weighted (guesswork)
	:ivar market: int: The market of the graph's underlying
	:ivar session: int: The session of the graph's underlying

 */

public class PGraph {

    public static String Change = "Graph.Change";
    ArrayList<GPoint> points = new ArrayList<>();
    Date firstDate;
    Date lastDate;
    PropertyChangeSupport mPcs = new PropertyChangeSupport(this);
    HashMap<String, String> attribs;
    GPoint changed;
    String isin;
    public int dateType = Calendar.DATE;
    double maxVal = -1;
    public int units = 1;
    int market = 1;
    int session = 1;
    int closeType = 1;



    /*
	.. method:: addPoint(close, date, volume, open, high, low, set)

		Adds a point to the graph, or merges the values into the last point
		when it has the same date.

		:param close: String: close
		:param date: Date: The date value of the point, dates regarded as equal mean that the price
			will appear at the same pixel in the graph
		:param volume: String: volume
		:param open: String: open
		:param high: String: high, 0 means the close is used
		:param low: String: low, 0 means the close is used
		:param set: int: not used

	 */

    public GPoint addPoint(String close, Date date, String volume, String open, String high, String low, int set){

        // The new point's index in points; it becomes its seq and is 0 for the first point.
        int seq = points.size();
        boolean conflated = false;

        if (seq == 0){
            firstDate = date;
            lastDate = date;
        }else{
            // A date on or before the last one is merged, never appended, so lastDate only moves
            // forward and points stays in ascending date order.
            if (date.compareTo(lastDate) <= 0){
                conflated = true;
            }
        }

        GPoint pt = null;

        if (conflated){

            // To update highs, lows, volume, close if multiple points are coming in with the same date

            pt = points.get(seq - 1);
            // A date before the last point's date is ignored
            if (date.compareTo(pt.date) != 0)
                return(pt);

            // N is the divisor for the unweighted running mean in closeType 2.
            int N = pt.incCount();
            double lastClose = pt.close;
            // Any other closeType leaves close and volume as they were; only high and low are
            // merged.
            switch (closeType){
                case 0:
                    pt.close = Double.parseDouble(close);
                    break;
                case 1:
                    pt.close = Double.parseDouble(close);						// This is now the last close
                    pt.volume = Double.parseDouble(volume);
                    break;
                case 2:
                    if (Double.parseDouble(volume)==0) {
                        // Running mean, e.g. lastClose 10, new close 13, N 3 gives 10 + 3 / 3 =
                        // 11.
                        pt.close = lastClose + ((Double.parseDouble(close) - lastClose) / N);
                    }else{
                        double oV = pt.volume;
                        double nV = Double.parseDouble(volume);
                        // Volume must be summed before the next line, which divides by the total.
                        pt.volume += nV;

                        // E.g. close 10 on volume 100 plus 13 on volume 200 gives (1000 + 2600) /
                        // 300 = 12.
                        pt.close = ((lastClose * oV) + (Double.parseDouble(close) * nV)) / pt.volume;
                    }
                    break;
            }
            double newHigh = pt.high;
            // A high of 0 falls back to the incoming close.
            double hVal = Double.parseDouble(high);
            if (hVal == 0)
                hVal = Double.parseDouble(close);
            if (hVal > newHigh)
                pt.high = hVal;
            double newLow = pt.low;
            double lVal = Double.parseDouble(low);
            if (lVal == 0)
                lVal = Double.parseDouble(close);
            // A low of 0 is always replaced
            if (newLow == 0 || lVal < newLow)
                pt.low = lVal;
            if (pt.close > maxVal)
                maxVal = pt.close;
        }else {
            // Normal add point routine
            pt = new GPoint();
            // The point joins the list only after its strings are parsed, so a non-numeric string
            // that makes parseDouble throw leaves no partly filled point behind.
            pt.seq = seq;
            pt.volume = Double.parseDouble(volume);
            pt.date = date;
            pt.close = Double.parseDouble(close);
            pt.open = Double.parseDouble(open);
            // High and low are stored as given, including 0. The fallback to the close applies
            // only when merging.
            pt.high = Double.parseDouble(high);
            pt.low = Double.parseDouble(low);
            points.add(pt);
            lastDate = date;

            // -1 means no point yet. Merged closes update maxVal above.
            if (maxVal == -1 || pt.close > maxVal) {
                maxVal = pt.close;
            }
        }

        // With old value null, PropertyChangeSupport always fires, for new and for merged points
        // alike.
        fireChange(pt);

        return(pt);

    }

    public int span(){

    /* Returns the difference in units between end points, if graph is monthly, returns diff in months
    for example.
     */
        if (points != null){
            int sz = points.size();
            // With one point, the first date is compared with itself.
            if (sz >= 1){
                GDate gDate = new GDate();
                gDate.setDate(points.get(0).date, dateType, units, market, session);
                return(gDate.diff(points.get(sz - 1).date));
            }
        }

        return (0);
    }

    public int todaySpan(){

		/*
		Returns the difference in points between start and today

		:rtype: int: int of today's point in date series starting at zero and presuming each value is a day
        :return: 0 if there are no points

		 */


        if (points != null && points.size() >= 1){
            GDate gDate = new GDate();
            gDate.setDate(points.get(0).date, dateType, units, market, session);
            return(gDate.todayDiff());
        }

        return (0);
    }

    public int seqFromDate(Date dt){

		/*
		Return sequence value of the first point on or after a given date, -1 if not found

		:param dt: Date: A date value to look up
		:rtype: int: the sequence of the point for the date

		*/

        int seq = 0;

        // The scan relies on ascending dates, so the index returned equals that point's seq. -1
        // means dt is after the last point.
        for (GPoint pt: points){
            if (dt.compareTo(pt.date) <= 0)
                return(seq);
            ++seq;
        }

        return(-1);

    }

    public GPoint pointFromDate(Date dt){

		/*
		Return GPoint for a given date in graph points, null if not found

		:param dt: Date: A date value to look up
		:rtype: GPoint: The `GPoint` with the given date
		*/

        for (GPoint pt: points){
            int diff = dt.compareTo(pt.date);
            if (diff == 0)
                return(pt);
            // Ascending order means a later point ends the search with no exact match.
            if (diff < 0)
                return(null);
        }

        return(null);

    }

    public void setWatch(PropertyChangeListener list) {

		/*
		Set a watch on the graph, which is called when a
		new point is added or one of its values updated

		:param list: PropertyChangeListener: A listener object
		*/

        mPcs.addPropertyChangeListener(Change, list);

    }

    public void removeWatch(PropertyChangeListener list) {

		/*
		Remove a watch on the graph, which is called when a
		new point is added or one of its values updated

		: param list: PropertyChangeListener: A listener object
		*/

        mPcs.removePropertyChangeListener(Change, list);

    }

    public void fireChange(GPoint pt){
        mPcs.firePropertyChange(Change, null, pt);
    }



}
