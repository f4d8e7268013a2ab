/*
 * Shows one symbol's data in detail; it is pushed by WatchList.ShowOne2 or configured through an
 * "ExtraParams" argument bundle. onCreate swaps in an RSet1 adapter with a fixed font, and
 * onCreateView keeps the view as mainView without a header or netMan buttons. On the first start,
 * prepare adds a back-arrow button and watches tableName with the given query and columns. Both
 * the back arrow and the Back button pop the back stack.
 */
package mist.android.mistfrags;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import mist.android.mistviews.TFViewUtil;
import mist.android.mistviews.TText2;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFButton;

public class WatchOne extends WatchList {
    static String fragName;
    static {
        // Registers the WatchOne group, also under the fragment name, with a Back button whose
        // actionID doAction recognises.
        NetGroup g=new NetGroup();
        g.Name="WatchOne";
        g.fragGroup=true;
        g.isParent=false;
        netMan.addNetGroup(g);
        g.setButColors(1.1f,0.8f,0.8f,0.7f,0.5f,0.5f);

        NetBut b1=new NetBut();
        b1.Name="WatchOne";
        b1.fragmentName="WatchOne";
        netMan.addNetGroup(g,b1.fragmentName);
        g.addNetBut(b1);

        b1=new NetBut();
        b1.Name="Back";
        b1.actionID=R.id.backBut;
        g.addNetBut(b1);

        fragName="WatchOne";
    }
    public static void loadNets(NetMan netMan)
    {
        netMan.addClass(fragName,WatchOne.class);
    }
    @Override
    public String getFragName(){ return fragName;}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // WatchList.onCreate runs first and sets an adapter, which is replaced here. ExtraParams
        // values overwrite fields set directly by the creator, and a missing key yields null.
        r =new RSet1(getActivity(), R.layout.glist_one2);
        r.setParentFragment(this);
        r.setDoSizeFont(false);
        r.fontSize = TText2.mainFontSize;
        setListAdapter(r);
        Bundle b = getArguments();
        if (b != null) {
            Bundle extraParams = b.getBundle("ExtraParams");
            if (extraParams != null) {
                tableName = extraParams.getString("TableName");
                query = extraParams.getString("Query");
                overrideDefaultCols=extraParams.getStringArray("OverrideDefaultCols");
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mm stays null here, so updateButState and getButView leave the button areas alone.
        // mainView must be set because prepare reads it.
        ViewGroup v = (ViewGroup)inflater.inflate(R.layout.glist2, null);
        mainView=v;
        return v;
    }
    protected void removeFragment(){
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
    @Override
    protected void prepare(){
        // Later starts only reset the columns to their defaults; the back button and the watch are
        // set up once.
        if(prepareDone) {
            r.setDefaultCols();
            return;
        }
        ViewGroup vg=mainView.findViewById(R.id.butSpace);
        if(vg != null) {
            ViewGroup vgh = (ViewGroup)mainView.findViewById(R.id.butSpaceH);
            if(vgh != null) vgh.setVisibility(View.VISIBLE);

            Button b = new TFButton(getActivity());
            Drawable [] ds=new Drawable[2];
            ds[0]=new ColorDrawable(Color.GRAY);
            ds[1]=new ColorDrawable(Color.DKGRAY);
            TFViewUtil.setTextViewIcon(b,getResources(),ds,R.drawable.arrowleft);
            vg.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            b.setOnClickListener(new View.OnClickListener()
                                 {
                                     @Override
                                     public void onClick(View view) {
                                         removeFragment();
                                     }
                                 }
            );
        }
        prepareDone=true;
        if(overrideDefaultCols != null){
            r.setOverrideDefaultCols(overrideDefaultCols);
        }
        // The query from ShowOne2 limits the rows to the chosen symbol.
        r.Watch(tableName, null, query);
    }
    @Override
    public boolean doAction(String action,String insParam,NetBut b)
    {
        // Every button is reported handled, but only Back does anything.
        if(b.actionID == R.id.backBut){
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
        }
        return true;
    }
}
