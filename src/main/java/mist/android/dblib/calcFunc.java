/*
 * Computed-column hook: SymbolData.getData calls calc with the row and the column name and returns
 * its result.
 */
package mist.android.dblib;

public abstract class calcFunc<V1, V2, RR> {
    abstract RR calc(V1 rec, V2 col);
}
