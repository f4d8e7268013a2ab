/*
 * Describes one column: its storage slot in the row map, its type, and an optional lookup table or
 * computed function.
 */
package mist.android.dblib;

public class TableCol {
	public String name;
	public int seq;
	/**
	 * A non-negative num means SymbolData stores the value under "_"+num; otherwise getData tries
	 * the lookup, then func.
	 */
	public int num;
	public String type;
	Table lookupTable = null;
	String lookupCol = null;
	String lookupTableName = null;
	calcFunc<SymbolData,String,String> func = null;

	public TableCol(String name, int num, int seq, String type) {
		this.name = name;
		this.seq = seq;
		this.num = num;
		this.type = type;
	}

	public boolean setLookup(Table t, String cout, String tname) {
		lookupTable = t;
		lookupCol = cout;
		lookupTableName = tname;
		return true;
	}
	
	public boolean isNumeric() {
		return type.substring(0, 1).equals("N");
	}
	
	public void setFunc(calcFunc<SymbolData,String,String> f) {
		func = f;
	}
}
