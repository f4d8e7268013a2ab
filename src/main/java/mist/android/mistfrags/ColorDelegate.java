/*
 * Supplies an int colour for a given SymbolData record.
 */
package mist.android.mistfrags;

import mist.android.dblib.SymbolData;

public interface ColorDelegate
{
    public int getColor(SymbolData sd);
}
