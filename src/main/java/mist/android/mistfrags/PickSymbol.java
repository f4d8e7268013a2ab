/*
 * Dialog for choosing a symbol from the All_Symbols table. Tapping a row in the RSet list
 * remembers it and fills the ISIN, currency and sector fields. OK reports the remembered symbol to
 * the listener. When the fragment is destroyed, every watch registration held by the list is
 * removed. setQuery must be called before the dialog is created for its value to reach the list.
 */
package mist.android.mistfrags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;

public class PickSymbol extends DialogFragment {
    protected SymbolData sd = null;

    public interface PickSymbolListener {
        void symbolPicked(SymbolData sd);
    }

    protected PickSymbolListener parent = null;
    protected String query = null;
    /**
     * Kept as a field so onDestroy can remove the watches that onCreateDialog set up.
     */
    protected RSet rs = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inf = getActivity().getLayoutInflater();
        final View vv = inf.inflate(R.layout.symbol_picker2, null);
        setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(Locale.ENGLISH, "Symbol Picker"));
        builder.setView(vv);
        builder.setNegativeButton("Cancel", null);
        // OK closes the dialog without reporting anything when no row was tapped or no listener
        // was set.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (sd != null && parent != null)
                    parent.symbolPicked(sd);
            }
        });

        rs = new RSet(getActivity(), R.layout.glist);
        rs.setViewWidth(TFParams.getSmallestScreenSizeDp());
        String[] cols = new String[]{"Reuters", "$Short_Name"};
        rs.setOverrideDefaultCols(cols);
        ListView list = (ListView) vv.findViewById(R.id.symbolList);
        list.setAdapter(rs);
        DataStore.WatchOn(rs);
        // Watches All_Symbols keyed by Reuters using query, which is null if setQuery was never
        // called.
        rs.Watch("All_Symbols", "Reuters", query);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                sd = (SymbolData) parent.getItemAtPosition(pos);
                String value = sd.getData("Reuters");
                TextView tv = (TextView) vv.findViewById(R.id.reuters);
                tv.setText(value);
                value = sd.getIsin();
                tv = (TextView) vv.findViewById(R.id.stockIsin);
                tv.setText(value);
                value = sd.getData("$Cur_Symbol");
                tv = (TextView) vv.findViewById(R.id.stockCurrency);
                tv.setText(value);
                value = sd.getData("$Sec_Name");
                tv = (TextView) vv.findViewById(R.id.sector);
                tv.setText(value);

            }
        });
        return builder.create();
    }

    // Once the dialog is gone, its list stops watching the data store, the table, its rows and
    // the parameters.
    @Override
    public void onDestroy() {
        super.onDestroy();
        DataStore.delWatchOn(rs);
        TFParams.removeWatch(rs, "*");
        if (rs.table != null) rs.table.removeWatch(rs);
        // Each listed SymbolData also has rs as a watcher, so the loop walks every current row to
        // remove it.
        for (int i = 0; i < rs.getCount(); i++) rs.getItem(i).removeWatch(rs);
    }

    void setListener(PickSymbolListener listener) {
        parent = listener;
    }

    void setQuery(String q_) {
        query = q_;
    }
}
