package mist.android.graph1;

import java.util.Date;

// One point of a graph: the period's date, prices and volume
public class GPoint {
	int seq;
	Date date;
	public double open, close, high, low, volume;
	// Number of values merged into this point
	int count = 1;

	int incCount() {
		return ++count;
	}
}
