/*
 * Keeps one TText2 showing a single column of one symbol's record. init queries the table, shows
 * the value and registers as a watcher of the record. changeColumn swaps the column shown.
 * Field.Change events refresh the text only when the changed set names the watched column.
 */
package mist.android.mistfrags;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;

import mist.android.dblib.RecordSet;
import mist.android.dblib.SymbolData;
import mist.android.mistviews.TText2;

public class ColumnWatch implements PropertyChangeListener
{
    protected TText2 text = null;
    protected SymbolData sd = null;
    protected String ColName = null;

    /**
     * Drops any earlier watch first. Returns false, registering nothing, when the query finds zero
     * or several records.
     */
    boolean init(String tableName,String symbol,String column,TText2 tText)
    {
        if (sd != null)
        {
            sd.removeWatch(this); sd = null;
        }
        text = tText;
        ColName = column;
        SymbolData[] sds = RecordSet.Query(tableName,null,symbol);
        if (sds.length != 1)
        {
            return(false);
        }
        String columnVal = (sd = sds[0]).getData(ColName);
        text.setValue(columnVal);
        sd.setWatch(this);
        return(true);
    }

    boolean changeColumn(String column)
    {
        // The same column name, ignoring case, is a no-op. sd is read below, so init must have
        // succeeded first.
        if (column.equalsIgnoreCase(ColName) == true)
        {
            return(true);
        }
        ColName = column;
        String columnVal = sd.getData(ColName);
        text.setValue(columnVal);
        return(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("Field.Change") == true)
        {
            // The event's old value carries the set of changed column names.
            HashSet hs = (HashSet)evt.getOldValue();
            if (hs.contains(ColName) == true)
            {
                String columnVal = sd.getData(ColName);
                text.setValue(columnVal);
            }
        }
    }
}
