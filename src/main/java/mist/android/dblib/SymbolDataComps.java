/*
 * Chains SymbolDataComp comparators in the order they were added, for sorting on several columns.
 */
package mist.android.dblib;

import java.util.ArrayList;
import java.util.Comparator;

public class SymbolDataComps implements Comparator<SymbolData> {
	String colname;
	boolean isAsc;
	boolean isNum;
	ArrayList<SymbolDataComp> all;
	
	public SymbolDataComps() {
		all = new ArrayList<SymbolDataComp>();
	}
	
	public SymbolDataComp add(String colname, boolean isAsc, boolean isNum) {
		SymbolDataComp me = new SymbolDataComp(colname, isAsc, isNum);
		all.add(me);
		return me;
	}

	public void clear() {
		all.clear();
	}
	
	/**
	 * The first comparator that returns non-zero decides; ties on every column, or an empty list,
	 * give 0.
	 */
	@Override
	public int compare(SymbolData arg0, SymbolData arg1) {
		int ret = 0;
		for(SymbolDataComp me: all) {
			ret = me.compare(arg0,arg1);
			if(ret != 0) return ret;
		}
		return ret;
	}
	
	public int getCount() {
		return all.size();
	}
	
	/**
	 * Column names match ignoring case.
	 */
	public boolean isSortCol(String col) {
		for(SymbolDataComp me: all) {
			if(col.equalsIgnoreCase(me.colname)) return true;
		}
		return false;
	}
}
