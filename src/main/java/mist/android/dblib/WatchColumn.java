/*
 * On a change event, reads the column named by the old value from the source row carried as the
 * new value, then writes it into destColName of every dest row the predicate selects, firing each
 * of those rows' own change events.
 */
package mist.android.dblib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.util.HashSet;

import mist.android.simple1.ParseException;
import mist.android.simple1.Simple1;
import mist.android.simple1.TAFmain;
import mist.android.simple1.TokenMgrError;

public class WatchColumn implements PropertyChangeListener {
	String colName = null;
	String destColName = null;

	String predicate = null;
	Table source = null;

	Table dest = null;
	Simple1 filter = null;

	WatchColumn() {
	}

	@Override
	public void propertyChange(PropertyChangeEvent pc) {
		SymbolData data = (SymbolData) pc.getNewValue();
		String val = data.getData((String) pc.getOldValue());
		String key = source.getIsin(data);

		// The predicate is a format string; the source row's key is substituted into it before
		// parsing.
		String p = String.format(predicate, key);

		StringReader s = new StringReader(p);
		TAFmain f = null;
		try {
			if (filter == null)
				filter = new Simple1(s);
			else
				filter.ReInit(s);
			f = filter.Value();
		} catch (ParseException pe) {
			pe.toString();
		} catch (TokenMgrError tokenMgrError) {
			tokenMgrError.toString();
		}

		// If the predicate fails to parse, f stays null and no dest row is updated.
		if (f == null)
			return;
		HashSet<SymbolData> recs = RecordSet.Query(dest.name, f);
		for (SymbolData rec : recs) {
			// Calling fireChange straight after setData lets any RecordSet watching a dest row see
			// the copied value.
			rec.setData(destColName, val);
			rec.fireChange();
		}

	}
}
