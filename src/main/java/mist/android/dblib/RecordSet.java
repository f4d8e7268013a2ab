/*
 * Static Query and lookup parse filter text into a TAFmain predicate with a Simple1 parser, test
 * every row of a DataStore table and return the matches, optionally sorted. An instance does the
 * same once in Watch, then keeps its records list current from property events and reports to a
 * RecordWatcher. Watch must run before Sort, get or size, since it sets table and fills records.
 */
package mist.android.dblib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import mist.android.simple1.ParseException;
import mist.android.simple1.Simple1;
import mist.android.simple1.TAFmain;
import mist.android.simple1.TokenMgrError;

/**
 * Live, filtered and optionally sorted view of one table. It is kept current through Table.Insert,
 * Table.Delete and Field.Change events; every row of the table is watched, so a row that comes to
 * match the filter joins the view and one that stops matching leaves it.
 */
public class RecordSet implements PropertyChangeListener {
	Table table;
	String sortCol = null;
	boolean sortAsc;
	RecordWatcher w;
	Simple1 filter = null;
	TAFmain filterFunc;
	SymbolDataComp sortComp;

	/**
	 * idx -1 with an empty column means rows were added, removed or reordered; otherwise idx is
	 * the row's position in records and Col one changed column. Shown callers ignore the returned
	 * boolean.
	 */
	public interface RecordWatcher {
		public boolean RecordChanged(int idx, String Col);
	};

	ArrayList<SymbolData> records;

	/**
	 * One parser shared by all static Query calls, reset with ReInit on each call.
	 */
	static Simple1 Filter = null;

	public RecordSet() {
		records = new ArrayList<SymbolData>(100);
	}

	/**
	 * Returns Col of the only matching row; a missing table, no match, or two or more matches all
	 * give null.
	 */
	public static String lookup(String Table, String Filter, String Col) {
		SymbolData[] r = Query(Table, null, Filter);
		if (r == null)
			return null;
		if (r.length != 1)
			return null;
		return r[0].getData(Col);
	}

	/**
	 * A filter that fails to parse leaves f null, so every row is returned rather than none; rows
	 * whose Eval throws are dropped silently. Without a resolvable SortCol the result keeps
	 * HashSet iteration order; a sort here is always ascending.
	 */
	public static SymbolData[] Query(String Table, String SortCol, String FilterText) {
		Table t = DataStore.getTable(Table);
		if (t == null) {
			return null;
		}
		Object[] vals = t.getData().values().toArray();

		HashSet<SymbolData> r = new HashSet<SymbolData>();
		TAFmain f;
		if (FilterText != null) {
			try {
				StringReader s = new StringReader(FilterText);
				if (Filter == null)
					Filter = new Simple1(s);
				else
					Filter.ReInit(s);
				f = Filter.Value();
			} catch (ParseException pe) {
				pe.toString();
				f = null;
			} catch (TokenMgrError tokenMgrError) {
				tokenMgrError.toString();
				f = null;
			}
		} else
			f = null;

		int cnt = 0;
		int jx = 0;
		for (Object o : vals) {
			SymbolData w = (SymbolData) o;
			try {
				if (f == null || f.Eval(w) == true) {
					r.add(w);
					cnt++;
				}
			} catch (Throwable t1) {
			}
		}

		SymbolData[] db = new SymbolData[cnt];
		Iterator<SymbolData> setItr = r.iterator();
		while (setItr.hasNext()) {
			db[jx++] = setItr.next();
		}
		if (SortCol != null) {
			TableCol tmp = t.getTableCol(SortCol);
			if (tmp != null) {
				Arrays.sort(db, new SymbolDataComp(SortCol, true, tmp.isNumeric()));
			}

		}

		return db;
	}

	/**
	 * Takes an already parsed predicate; a null f keeps every row, and a missing table gives null
	 * rather than an empty set.
	 */
	public static HashSet<SymbolData> Query(String Table, TAFmain f) {
		HashSet<SymbolData> r;
		Table t = DataStore.getTable(Table);
		if (t == null) {
			return null;
		}
		HashMap<String, SymbolData> map = t.getData();
		r = new HashSet<SymbolData>();

		for (SymbolData o : map.values()) {
			try {
				if (f == null || f.Eval(o) == true) {
					r.add(o);
				}
			} catch (Throwable t1) {
			}
		}
		return r;
	}

	/**
	 * Returns -1 when the table is missing, else the number of matching rows; as in Query, a parse
	 * failure admits every row.
	 */
	public int Watch(String Table, String Orderby, String Filter, RecordWatcher w) {
		Table t = DataStore.getTable(Table);
		this.table = t;
		if (t == null) {
			return -1;
		}
		this.w = w;
		Object[] vals = t.getData().values().toArray();

		HashSet<SymbolData> r = new HashSet<SymbolData>();
		filterFunc = null;

		if (Filter != null) {
			try {
				StringReader s = new StringReader(Filter);
				if (filter == null)
					filter = new Simple1(s);
				else
					filter.ReInit(s);
				filterFunc = filter.Value();
			} catch (ParseException pe) {
				pe.toString();
				filterFunc = null;
			} catch (TokenMgrError tokenMgrError) {
				tokenMgrError.toString();
				filterFunc = null;
			}
		} else {
			filter = null;
		}

		int cnt = 0;
		int jx = 0;
		for (Object o : vals) {
			SymbolData w1 = (SymbolData) o;
			try {
				if (filterFunc == null || filterFunc.Eval(w1) == true) {
					r.add(w1);
					cnt++;
				}
			} catch (Throwable t1) {
			}
		}

		records.clear();

		SymbolData[] db = new SymbolData[cnt];
		Iterator<SymbolData> setItr = r.iterator();
		while (setItr.hasNext()) {
			db[jx++] = setItr.next();
		}
		// Every row gets this listener, not just matches, so a later Field.Change can bring a
		// non-matching row into the view.
		for (SymbolData data : t.getData().values()) {
			data.setWatch(this);
		}
		if (Orderby != null) {
			TableCol tmp = table.getTableCol(Orderby);
			if (tmp != null) {
				// sortCol stays unset here, so a later Sort on this same column starts ascending
				// instead of toggling.
				Arrays.sort(db, sortComp = new SymbolDataComp(Orderby, true, tmp.isNumeric()));
			}
		}
		records.addAll(Arrays.asList(db));
		table.setWatch(this);
		return records.size();
	}

	public void propertyChange(PropertyChangeEvent pc) {
		String ev = pc.getPropertyName();
		if (ev.equals("Table.Insert")) {
			SymbolData data = (SymbolData) pc.getNewValue();
			try {
				data.setWatch(this);
				// A new matching row is appended at the end; the current sort order is not
				// reapplied.
				boolean newRec = filterFunc == null || filterFunc.Eval(data) == true;
				if (newRec) {
					records.add(data);
					if (w != null) {
						w.RecordChanged(-1, "");
					}
				}
			} catch (Throwable t1) {
			}
		}
		if (ev.equals("Field.Change")) {
			SymbolData data = (SymbolData) pc.getSource();
			int ix = records.indexOf(data);
			boolean oldRec = ix >= 0;
			boolean newRec;
			try {
				newRec = filterFunc == null || filterFunc.Eval(data) == true;
			} catch (Throwable t1) {
				newRec = false;
			}
			if (newRec == true) {
				if (oldRec == false) {
					records.add(data);
					if (w != null) {
						w.RecordChanged(-1, "");
					}
				}
				else {
					if(w != null) {
						// The old value is the row's dirty column set from fireChange; one
						// callback per column, all at index ix.
						HashSet<String> dirty = (HashSet<String>) pc.getOldValue();
						for(String fld: dirty) {
							w.RecordChanged(ix, fld);
						}
					}
				}
			} else if (oldRec == true) {
				records.remove(ix);
				if (w != null) {
					w.RecordChanged(-1, "");
				}
			}
		}
		if (ev.equals("Table.Delete")) {
			SymbolData data = (SymbolData) pc.getNewValue();
			// Stop listening to a deleted row so it sends no further Field.Change here.
			data.removeWatch(this);
			if (records.remove(data) && w != null) {
				w.RecordChanged(-1, "");
			}
		}
		return;
	}

	SymbolData get(int ix) {
		return records.get(ix);
	}

	int size() {
		return records.size();
	}

	/**
	 * The same column as last time flips direction and a new column starts ascending, e.g.
	 * Sort("Price") twice gives ascending then descending; an unknown column changes nothing. w is
	 * called without a null check, so a watcher must have been given to Watch.
	 */
	public void Sort(String Orderby) {
		TableCol tmp = table.getTableCol(Orderby);
		if (tmp != null) {
			if (sortCol != null && sortCol.equals(Orderby))
				sortAsc = !sortAsc;
			else {
				sortCol = Orderby;
				sortAsc = true;
			}
			sortComp = new SymbolDataComp(Orderby, sortAsc, tmp.isNumeric());
			SymbolData[] tmps = new SymbolData[records.size()];
			tmps = records.toArray(tmps);
			Arrays.sort(tmps, sortComp );
			records.clear();
			records.addAll(Arrays.asList(tmps));
			w.RecordChanged(-1, "");
		}
	}
}
