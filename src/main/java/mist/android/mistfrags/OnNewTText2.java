/*
 * Single-method interface taking a TText2 view, a path and SymbolData, returning a boolean.
 */
package mist.android.mistfrags;

import mist.android.dblib.SymbolData;
import mist.android.mistviews.TText2;

public interface OnNewTText2 {
    boolean newTText2(TText2 newView, String path, SymbolData sd);
}
