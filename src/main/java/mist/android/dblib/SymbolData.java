/*
 * Holds one table row: stored values sit in a map keyed by "_" plus the column number, while reads
 * by name go through the table's column metadata to stored values, lookup tables or computed
 * functions. setData records changed names in dirty, and fireChange passes that set to
 * Field.Change listeners, then empties it.
 */
package mist.android.dblib;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;

import mist.android.simple1.GetData;
import mist.android.tflib1.TFParams;

public class SymbolData implements GetData {
	String isin;
	public Table table;
	HashMap<String, String> data;
	HashSet<String> dirty;
	PropertyChangeSupport mPcs;

	public SymbolData() {
	}

	public SymbolData(Table t) {
		table = t;
		data = new HashMap<String, String>();
		dirty = new HashSet<String>();
		mPcs = new PropertyChangeSupport(this);
	}

	/**
	 * Names starting "_" are stored as given, then marked dirty only if they resolve to a column.
	 * Other names are stored under "_"+num, e.g. a column with num 3 goes to "_3"; a negative num
	 * is refused, and an unknown name is marked dirty only if it is a watch column.
	 */
	public boolean setData(String col, String val) {
		if (col.startsWith("_")) {
			data.put(col, val);
			TableCol tmp = table.getTableCol(col);
			if (tmp == null)
				return false;
			col = tmp.name;

		} else {
			TableCol tmp = table.getTableCol(col);
			if (tmp != null) {
				if (tmp.num < 0)
					return false;
				String colnum = "_" + String.valueOf(tmp.num);
				data.put(colnum, val);
			} else {
				if (!table.isWatchColumn(col))
					return false;
			}
		}
		dirty.add(col);
		return true;
	}

	public String getData(String col) {
		if (col.startsWith("_")) {
			if (col.equals("_Isin"))
				return isin;
		    return data.get(col);
		}
		if (col.startsWith("$")) {
			if (col.equals("$id")) 
		    	col = TFParams.IdName();
			else
				col = Table.langColName(col.substring(1));
		} else {
			TableCol tmp = table.getTableCol(col);
			if (tmp != null) {
				if (tmp.num >= 0) {
					return data.get("_" + String.valueOf(tmp.num));
				}
				if (tmp.lookupTableName != null) {
					// The resolved table is cached on the TableCol, so all rows share it.
					if (tmp.lookupTable == null) {
						tmp.lookupTable = DataStore.getTable(tmp.lookupTableName);
					}
					if (tmp.lookupTable == null) {
						return null;
					}
					return tmp.lookupTable.getData(isin, tmp.lookupCol);
				}
				if(tmp.func != null) {
					return tmp.func.calc(this, col);
				}
				return null;
			}
			return table.getLookupColumn(col, this);
		}
		return getData(col);
	}

	public void setIsin(String isin) {
		this.isin = isin;
	}

	public String getIsin() {
		return isin;
	}

	public void setWatch(PropertyChangeListener fl) {
		mPcs.addPropertyChangeListener("Field.Change", fl);
	}

	public void removeWatch(PropertyChangeListener fl) {
		mPcs.removePropertyChangeListener("Field.Change", fl);
	}

	/**
	 * Listeners must read the dirty set during the call, since it is cleared straight after.
	 */
	public void fireChange() {
		mPcs.firePropertyChange("Field.Change", dirty, this);
		dirty.clear();
	}

	public String getReuters() {
		return getData("Reuters");
	}

	public boolean equals(Object o1) {
		if(getClass() != o1.getClass()) return false;
		SymbolData o = (SymbolData)o1;
		return o.table.name.compareToIgnoreCase(table.name) == 0
		        && o.isin.compareTo(isin) == 0;
	}
}
