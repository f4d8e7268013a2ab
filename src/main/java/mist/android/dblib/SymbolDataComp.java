/*
 * Orders rows by one column's value, compared as numbers or as strings, ascending or descending.
 */
package mist.android.dblib;

import java.util.Comparator;

public class SymbolDataComp implements Comparator<SymbolData> {
	String colname;
	boolean isAsc;
	boolean isNum;

	public SymbolDataComp() {
	}

	public SymbolDataComp(String colname, boolean isAsc, boolean isNum) {
		this.colname = colname;
		this.isAsc = isAsc;
		this.isNum = isNum;
	}

	/**
	 * Missing values count as "", and in numeric mode "" counts as 0, so "" against "2.5" gives
	 * -1; any other non-numeric text makes parseDouble throw.
	 */
	@Override
	public int compare(SymbolData arg0, SymbolData arg1) {
		int ret;
		String o0 = arg0.getData(colname);
		String o1 = arg1.getData(colname);
		if (o0 == null)
			o0 = "";
		if (o1 == null)
			o1 = "";
		if (isNum) {
			double o0f = o0.length() > 0 ? Double.parseDouble(o0) : 0;
			double o1f = o1.length() > 0 ? Double.parseDouble(o1) : 0;
			if (o0f < o1f)
				ret = -1;
			else if (o0f > o1f)
				ret = 1;
			else
				ret = 0;
		} else
			ret = o0.compareTo(o1);
		return isAsc ? ret : -ret;
	}
}
