/*
 * Shows a ten-level order book for one symbol as a grid of four columns: ask volume, ask price,
 * bid price and bid volume, with one depth level per row. onCreate loads the shared header labels
 * and looks up the symbol's record. onCreateView then builds the header and cell views, maps each
 * field name to its cell and registers for change events. After that, propertyChange repaints only
 * the cells whose fields changed. A static block also registers a navigation group whose buttons
 * switch between this view and related ones, and onDestroy drops the watches.
 */
package mist.android.mistfrags;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.dblib.Table;
import mist.android.mistviews.TText2;
import mist.android.tflib1.ColDefs;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;

public class MarketByOrder extends TFFrag implements PropertyChangeListener,View.OnTouchListener
{
    /**
     * Record for the requested symbol; it stays null when the table or the record is missing, and
     * then onCreateView returns an empty scroll view and registers no watches.
     */
    SymbolData sd=null;
    /**
     * Field name to the cell showing it, filled in onCreateView so that propertyChange can update
     * single cells by name.
     */
    HashMap<String,TText2> map=new HashMap();
    private View mainView=null;
    private LinearLayout header=null;
    public static void loadNets(NetMan nm)
    {
        nm.addClass(fragName,MarketByOrder.class);
    }
    /**
     * Forty field names in blocks of ten: indices 0-9 are ask volumes for levels 0-9, 10-19 ask
     * prices, 20-29 bid prices and 30-39 bid volumes, so block number equals grid column.
     */
    static String cols="RegBookAskDetails0TotalVol,RegBookAskDetails1TotalVol,RegBookAskDetails2TotalVol,RegBookAskDetails3TotalVol,RegBookAskDetails4TotalVol,RegBookAskDetails5TotalVol,RegBookAskDetails6TotalVol,RegBookAskDetails7TotalVol,RegBookAskDetails8TotalVol,RegBookAskDetails9TotalVol,RegBookAskDetails0Price,RegBookAskDetails1Price,RegBookAskDetails2Price,RegBookAskDetails3Price,RegBookAskDetails4Price,RegBookAskDetails5Price,RegBookAskDetails6Price,RegBookAskDetails7Price,RegBookAskDetails8Price,RegBookAskDetails9Price,RegBookBidDetails0Price,RegBookBidDetails1Price,RegBookBidDetails2Price,RegBookBidDetails3Price,RegBookBidDetails4Price,RegBookBidDetails5Price,RegBookBidDetails6Price,RegBookBidDetails7Price,RegBookBidDetails8Price,RegBookBidDetails9Price,RegBookBidDetails0TotalVol,RegBookBidDetails1TotalVol,RegBookBidDetails2TotalVol,RegBookBidDetails3TotalVol,RegBookBidDetails4TotalVol,RegBookBidDetails5TotalVol,RegBookBidDetails6TotalVol,RegBookBidDetails7TotalVol,RegBookBidDetails8TotalVol,RegBookBidDetails9TotalVol";
    /**
     * Static, so the labels are read from the raw resource once and shared by every instance.
     */
    static String headerNames[];
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inf,parent,savedInstanceState);
        MakeWid();
        // The first child of the inflated layout is used as the header row and the second as the
        // container for the data rows.
        ViewGroup vg=(ViewGroup)inf.inflate(R.layout.glist3,null);
        header=(LinearLayout) vg.getChildAt(0);
        LinearLayout mainLayout = (LinearLayout) vg.getChildAt(1);
        // Create a ScrollView object and add the content View to it.
        ScrollView sv=new ScrollView(getActivity());
        sv.addView(vg);
        if(sd==null) return sv;
        // Row height is 40 scaled by screen density, so 40 becomes 120 pixels at density 3.
        int height=(int)(rowHeight*TFParams.getDensity());
        LinearLayout.LayoutParams params;
        int i;
        for(i=0;i<4;i++)
        {
            TText2 t1=new TText2(getActivity());
            t1.setFontSize(-1);
            t1.setText(headerNames[i]);
            // Width 0 with a weight lets the computed column widths act as proportions of the row
            // width rather than fixed sizes.
            params=new LinearLayout.LayoutParams(0,height,wid[i]);
            params.setMargins(0, 0, 0, 0);
            t1.setGravity(Gravity.CENTER);
            header.addView(t1,params);
        }
        TText2 t;
        for(i=0;i<10;i++)
        {
            LinearLayout dataRow=new LinearLayout(getActivity());

            dataRow.setLayoutParams(params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)((rowHeight)*TFParams.getDensity())));
            dataRow.setBackgroundColor(Color.BLUE);
            int cellIndex;
            for(int j=0;j<4;j++)
            {
                // Rows are built one at a time but cells are taken column-wise from colNames, e.g.
                // row 2, column 1 gives index 12, RegBookAskDetails2Price.
                cellIndex=j*10+i;
                t=new TText2(getActivity());
                t.setBackgroundColor(getColColor(j));
                t.setFontSize(-1);
                t.setPadding(2, 2, 6, 2);
                t.setType(1);
                // Columns 0 and 3 hold volumes and show whole numbers with grouping; the two price
                // columns show three decimals.
                if(j==0||j==3)
                    t.setFormat("%,.0f");
                else
                    t.setFormat("%.3f");
                String nam=colNames[cellIndex];
                map.put(nam,t);
                t.setValue(sd.getData(nam));
                params=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,wid[j]);
                params.setMargins(0,1,0,0);
                t.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                dataRow.addView(t,params);
            }
            mainLayout.addView(dataRow);
        }
        // Registering only after every cell is in map means each change event can find its target
        // cell.
        sd.setWatch(this);
        // The swipe handler exists only on small screens without navigation buttons; gs stays null
        // otherwise, which is why the touch listener is attached only here.
        if(TFParams.getScreenSize()<=2 && !useButs())
        {
            gs = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
            {
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                {
                    float dx = Math.abs(e1.getRawX() - e2.getRawX());
                    // A horizontal move of at least 50 raw pixels counts as a swipe; shorter
                    // flings return false and are not consumed.
                    if (dx >= 50) {
                        // Goes two levels up from the scroll view to the container that holds the
                        // sibling views to switch between.
                        ViewGroup vg1 = (ViewGroup) mainView.getParent();
                        vg1 = (ViewGroup) vg1.getParent();
                        View v1 = vg1.getChildAt(0);
                        View v2 = vg1.getChildAt(vg1.getChildCount() - 1);
                        // v2 was captured as the last child before the reorder, so after v1 is
                        // moved to the end it is v2, the previously front view, that gets hidden.
                        vg1.bringChildToFront(v1);
                        v1.setVisibility(View.VISIBLE);
                        vg1.invalidate();
                        v2.setVisibility(View.INVISIBLE);
                        return (true);
                    } else
                        return (false);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down keeps the gesture stream flowing to the detector so a
                    // later fling can be recognised.
                    return (true);
                }
            });
            sv.setOnTouchListener(this);
        }
        // Kept for the fling handler, which walks up from this view's parents.
        mainView=sv;
        // The wildcard watch delivers parameter changes, including the language change handled in
        // propertyChange.
        TFParams.setWatch(this,"*");
        TextView tv=getTextView();
        if(tv!=null)
        {
            // Title reads "name (id)" from the record's special fields, formatted with an English
            // locale.
            tv.setText(String.format(Locale.ENGLISH,"%s (%s)",sd.getData("$Sh_Name"),sd.getData("$id")));
        }
        return sv;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The saved state is not forwarded to the superclass.
        super.onCreate(null);
        setHeaderNames();
        Bundle b=this.getArguments();
        String ins=b.getString(EfaCons.SymbolID);
        Table tab=DataStore.getTable("MarketByOrder");
        // Without the table sd stays null and the fragment shows only an empty frame.
        if(tab!=null)
            sd=tab.getRecord(ins);
    }
    static final int rowHeight=40;
    static int col[]=new int[4],wid[]=new int[4];
    static
    {
        col[0]=Color.argb(255,139,222,254);
        col[1]=Color.argb(255,215,255,254);
        col[2]=Color.argb(255,224,254,228);
        col[3]=Color.argb(255,151,254,182);
        int i;
        // A zero in wid[0] marks the widths as not yet computed for MakeWid.
        for(i=0;i<4;i++) wid[i]=0;
    }
    // Column widths are sized to fit a run of nines as long as the field's defined size.
    static void MakeWid()
    {
        // Only wid[0] is checked, so if no totalvol definition exists the widths are recomputed on
        // every call.
        if(wid[0]>0) return;
        ColDefs.ColDef def=ColDefs.getMatch("price");
        int wd;
        if(def!=null)
        {
            int size=Integer.valueOf(def.getValue("size"));
            StringBuilder sb=new StringBuilder();
            int i;
            for(i=0;i<size;i++) sb.append('9');
            // For a size of 6 the width of "999999" is measured and used for both price columns.
            wd=TText2.sizeStr(sb.toString());
            wid[1]=wid[2]=wd;
        }
        def=ColDefs.getMatch("totalvol");
        if(def!=null)
        {
            int size=Integer.valueOf(def.getValue("size"));
            StringBuilder sb=new StringBuilder();
            int i;
            for(i=0;i<size;i++) sb.append('9');
            wd=TText2.sizeStr(sb.toString());
            wid[0]=wid[3]=wd;
        }
    }
    static int getColColor(int col1)
    {
        return(col[col1]);
    }
    public void propertyChange(final PropertyChangeEvent evt)
    {
        String name=evt.getPropertyName();
        if(name.equals("Field.Change"))
        {
            SymbolData sd1=(SymbolData)evt.getSource();
            // For field changes the event's old value carries the set of changed field names;
            // names without a cell here are skipped.
            HashSet<String> hs=(HashSet<String>)evt.getOldValue();
            for(String s:hs)
            {
                TText2 t=map.get(s);
                if(t!=null)
                    t.setValue(sd1.getData(s));
            }
        }
        else if(name.equals(TFParams.TFParams_Str_language))
        {
            if(header!=null)
            {
                int count=header.getChildCount();
                for(int i=0;i<count;i++)
                    ((TText2)header.getChildAt(i)).redisp();
            }
        }
    }
    public boolean onTouch(View v,MotionEvent event)
    {
        // gs is non-null here because this listener is only attached in the branch that creates
        // it.
        return(gs.onTouchEvent(event));
    }
    public boolean runOnce(Bundle savedInstanceState)
    {
        // Returns false only when the saved symbol id equals this record's ISIN; a missing record
        // or no saved state gives true.
        if(sd==null) return(true);
        if(savedInstanceState!=null)
        {
            String s1=savedInstanceState.getString(EfaCons.SymbolID);
            String s2=sd.getIsin();
            if(s1.equals(s2))
                return(false);
        }
        return(true);
    }
    static String fragName="MarketByOrder";
    /**
     * Static initializers run in source order, so cols is already set when it is split here.
     */
    static String[] colNames=cols.split(",");
    @Override
    public String getFragName()
    {
        return(fragName);
    }
    private GestureDetector gs=null;
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mainView=null;
        // Both watches must be removed so the parameter store and the record stop calling into a
        // destroyed fragment.
        TFParams.removeWatch(this,"*");
        if(sd!=null)
        {
            sd.removeWatch(this);
            sd=null;
        }

    }
    private void setHeaderNames()
    {
        if(headerNames!=null) return;
        Resources res = getResources();
        InputStream in_s=res.openRawResource(R.raw.mbo);
        byte[] b =new byte[0];
        try
        {
            // The buffer is sized from available() and filled by one read, then the text is split
            // on commas with the platform charset; any error leaves headerNames null.
            b = new byte[in_s.available()];
            in_s.read(b);
            headerNames = new String(b).split(",");
        } catch (Throwable e)
        {
        } finally
        {
            try { in_s.close(); } catch (Throwable e) {}
        }
    }
    static
    {
        // Runs once when the class is loaded and builds the shared "Details" navigation group with
        // six buttons.
        NetGroup netgroup = new NetGroup();
        netgroup.Name = "Details";
        netgroup.fragGroup = true;
        netMan.addNetGroup(netgroup);
        netgroup.setButColors(0.7f, 1.05f, 0.7f, 0.7f, 0.5f, 0.5f);
        NetBut netbut;
        netbut = new NetBut();
        netbut.Name = "MBO";
        netbut.labelID = R.string.mboStr;
        netbut.fragmentName = "MarketByOrder";
        // Only the first three buttons are also registered with the group by fragment name; the
        // last three are added as buttons only.
        netMan.addNetGroup(netgroup, netbut.fragmentName);
        netgroup.addNetBut(netbut);
        netbut = new NetBut();
        netbut.Name = "MBP";
        netbut.labelID = R.string.mbpStr;
        netbut.fragmentName = "MarketByPrice";
        netMan.addNetGroup(netgroup, netbut.fragmentName);
        netgroup.addNetBut(netbut);
        netbut = new NetBut();
        netbut.Name = "TBP";
        netbut.labelID = R.string.tbpStr;
        netbut.fragmentName = "TradeByPrice";
        netMan.addNetGroup(netgroup, netbut.fragmentName);
        netgroup.addNetBut(netbut);
        netbut = new NetBut();
        netbut.Name = "News";
        netbut.labelID = R.string.newsStr;
        netbut.fragmentName = "News";
        netgroup.addNetBut(netbut);
        netbut = new NetBut();
        netbut.Name = "Market";
        netbut.labelID = R.string.market;
        netbut.fragmentName = "MarketIndex";
        netgroup.addNetBut(netbut);
        netbut = new NetBut();
        netbut.Name = "Graphs";
        netbut.labelID = R.string.graphsStr;
        netbut.fragmentName = "Graphs";
        netgroup.addNetBut(netbut);
    }


}
