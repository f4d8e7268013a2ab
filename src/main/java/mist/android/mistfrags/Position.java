/*
 * Fragment that shows a grid of PosMan panels, one per symbol. A static block registers the
 * "Position" navigation group with Market and News buttons, and loadNets maps the fragment name to
 * this class. A symbol id arrives through the creation arguments or a typeSelect message and is
 * looked up in the SymbolMarketStats table. The matching MarketByPrice record, found by ISIN,
 * becomes the panel's second data source. A symbol that already has a panel is skipped.
 */
package mist.android.mistfrags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.dblib.Table;
import mist.android.mistviews.PosMan;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;

public class Position extends TFFrag {
    static String fragName = "Position";

    static {
        NetGroup net = new NetGroup();
        net.Name = "Position";
        net.fragGroup = true;
        netMan.addNetGroup(net);
        net.setButColors(1.1f, 1.1f, 0.8f, .7f, .5f, .5f);

        NetBut nt = new NetBut();
        nt.Name = "Market";
        nt.labelID = R.string.market;
        nt.Action = "Market";
        net.addNetBut(nt);

        nt = new NetBut();
        nt.Name = "News";
        nt.labelID = R.string.newsStr;
        nt.fragmentName = "News";
        net.addNetBut(nt);
    }

    public static void loadNets(NetMan net) {
        net.addClass(fragName, Position.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass is given null, so it never sees a saved state.
        super.onCreate(null);
    }

    protected ViewGroup mainView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (ViewGroup) inflater.inflate(R.layout.vert_pos, null);

        Bundle dt = getArguments();
        if (dt != null) {
            addSymbol(dt);
        }
        return mainView;
    }

    /**
     * Stops without adding anything when the id is missing, the table is absent or no record
     * matches.
     */
    void addSymbol(Bundle dt) {
        String SymbolID = dt.getString(EfaCons.SymbolID);
        if (SymbolID != null) {
            Table t = DataStore.getTable(EfaCons.Ent_SymbolMarketStats);
            if (t != null) {
                SymbolData symb = t.getRecord(SymbolID);
                if (symb != null)
                    addSymbol(symb);
            }
        }
    }

    public boolean addSymbol(SymbolData symb) {
        if (symb == null) return false;
        if (PosMan.exists(symb)) return false;
        ViewGroup posLayout = mainView.findViewById(R.id.PositionSmall);
        if (!posLayout.isShown())
            posLayout.setVisibility(View.VISIBLE);

        PosMan man = new PosMan(getActivity());
        TFParams.getPosWidth();
        // New panels fill the grid row by row. With two columns, child count y goes to row y/2,
        // column y%2, so y=4 lands at row 2, column 0 and y=5 at row 2, column 1. With one column,
        // each panel gets its own row.
        int y = posLayout.getChildCount();
        int cols = ((GridLayout) posLayout).getColumnCount();
        int r = cols == 1 ? y : y / 2;
        int c = cols == 1 ? 0 : y % 2;
        GridLayout.LayoutParams p = new GridLayout.LayoutParams(GridLayout.spec(r), GridLayout.spec(c));
        p.setMargins(1, 1, 1, 1);
        // The tag "2" marks panels placed in a two-column grid.
        if (cols == 2)
            man.setTag("2");
        posLayout.addView(man, p);
        man.setSymbolData(0, symb);
        Table t = DataStore.getTable("MarketByPrice");
        if (t != null) {
            // getRecord may find no MarketByPrice row for this ISIN; whatever it returns is still
            // passed to slot 1.
            man.setSymbolData(1, t.getRecord(symb.getIsin()));
        }
        man.invalidateIfChanged();
        return true;
    }

    @Override
    public String getFragName() {
        return fragName;
    }

    @Override
    public boolean onMessage(int msg, Bundle bundle) {
        // typeSelect asks to open the symbol given in the bundle
        if (msg == typeSelect) {
            addSymbol(bundle);
        }
        // Returns true for every message, not only typeSelect.
        return true;
    }
}
