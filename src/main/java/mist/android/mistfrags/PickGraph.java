/*
 * Dialog for choosing a symbol and a chart interval. An RSet lists SymbolMarketStats rows keyed by
 * "Reuters". Tapping a row remembers it and fills four detail fields. Six generated buttons then
 * report the symbol, a period code and a shift to the listener and close the dialog. setQuery and
 * setListener must be called before the dialog is built and clicked, because onCreateDialog reads
 * query and onClick calls parent.
 */
package mist.android.mistfrags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;

public class PickGraph extends DialogFragment implements View.OnClickListener {
    /**
     * The row tapped most recently. It stays null until a row is tapped, and interval buttons do
     * nothing until then.
     */
    protected SymbolData sd = null;
    interface PickSymbolListener {
        void symbolPicked(SymbolData sd, int period, int shift);
    }
    protected PickSymbolListener parent = null;
    protected String query = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        LayoutInflater inf = getActivity().getLayoutInflater();
        final ViewGroup vv = (ViewGroup) inf.inflate(R.layout.graph_picker, null);
        setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(Locale.ENGLISH,"Graph Picker"));
        builder.setView(vv);
        builder.setNegativeButton("Cancel", null);

        final RSet rs = new RSet(getActivity(), R.layout.glist);
        rs.setViewWidth(TFParams.getSmallestScreenSizeDp());
        // Columns shown in each list row: the Reuters code and the $Sh_Name field.
        String [] cols = new String[]{"Reuters", "$Sh_Name"};
        rs.setOverrideDefaultCols(cols);
        final ListView list = (ListView) vv.findViewById(R.id.symbolList);
        list.setAdapter(rs);
        // The list is registered with DataStore, then asked to watch SymbolMarketStats keyed by
        // Reuters using query, which is null if setQuery was never called.
        DataStore.WatchOn(rs);
        rs.Watch("SymbolMarketStats", "Reuters", query);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The adapter item is a SymbolData; its Reuters code, ISIN, currency and sector
                // fill the detail fields.
                sd = (SymbolData) parent.getItemAtPosition(pos);
                String value = sd.getData("Reuters");
                TextView tv = (TextView) vv.findViewById(R.id.reuters);
                tv.setText(value);
                value = sd.getIsin();
                tv = (TextView) vv.findViewById(R.id.stockIsin);
                tv.setText(value);
                value = sd.getData("$Curr_Symbol");
                tv = (TextView) vv.findViewById(R.id.stockCurrency);
                tv.setText(value);
                value = sd.getData("$Sector_Name");
                tv = (TextView) vv.findViewById(R.id.sector);
                tv.setText(value);

            }
        });
        setClickListeners(vv);

        return builder.create();
    }
    void setListener(PickSymbolListener listener){
        parent = listener;
    }

    void setQuery(String q_){
        query = q_;
    }

    void setClickListeners(ViewGroup v) {
        // but and buts are parallel arrays that i and j walk in step, so, for example, index 2
        // gives the graph10Min button labelled "10M".
        int []but={R.id.graphDay, R.id.graphHour, R.id.graph10Min, R.id.graph5Min, R.id.graph2Min, R.id.graph1Min};
        String [] buts = new String[]{"1D", "1H", "10M", "5M", "2M", "1M"};

        LinearLayout butParent = (LinearLayout) v.findViewById(R.id.graphButtons);
        butParent.setPadding(0, 0, 0, 0);
        butParent.setDividerPadding(0);
        butParent.setDividerDrawable(null);
        // Whatever graphButtons held in the layout is cleared before the generated buttons are
        // added.
        butParent.removeAllViews();
        for(int i=0, j=0; i<6; i++, j++) {
            int Id = but[i];
            Button newButton = new Button(getActivity());
            newButton.setId(Id);
            newButton.setText(buts[j]);
            newButton.setPadding(0, 0, 0, 0);
            newButton.setCompoundDrawables(null, null, null, null);
            Compat.setBackgroundDrawable(newButton, null);
            // Each button has weight 1, so the six buttons share the row's width equally.
            LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params_.setMargins(1,1,1,1);
            butParent.addView(newButton, params_);
            newButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(sd == null) return;
        // Day gives period 5 with shift 1, hour gives 4 with shift 1, and the minute buttons give
        // period 3 with shift 1, 2, 5 or 10; an unmatched id leaves period 0 and shift 1.
        int per = 0;
        int shift = 1;
        int id = v.getId();
        if (id == R.id.graphDay) {
            per = 5;
        } else if (id == R.id.graphHour) {
            per = 4;
        } else if (id == R.id.graph1Min) {
            per = 3;
        } else if (id == R.id.graph2Min) {
            per = 3;
            shift = 2;
        } else if (id == R.id.graph5Min) {
            per = 3;
            shift = 5;
        } else if (id == R.id.graph10Min) {
            per = 3;
            shift = 10;
        }
        parent.symbolPicked(sd, per, shift);
        dismiss();
    }


}
