/*
 * Shows a five-level price book for one symbol as a grid of six columns: ask order count, ask
 * volume, ask price, bid price, bid volume and bid order count. onCreate loads the shared header
 * labels and fetches the symbol's record. onCreateView builds the header and a row of cells per
 * level, maps field names to cells and watches the record, so propertyChange can refresh only
 * changed fields. On small screens a horizontal swipe brings a sibling view to the front, and
 * onDestroy removes both watches.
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
import mist.android.mistviews.TText2;
import mist.android.tflib1.ColDefs;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;

public class MarketByPrice extends TFFrag implements PropertyChangeListener,View.OnTouchListener
{
    /**
     * Record for the requested symbol; while it is null onCreateView returns an empty scroll view
     * and sets up no cells or watches.
     */
    SymbolData sd=null;
    /**
     * Field name to the cell showing it; propertyChange looks names up here to update single
     * cells.
     */
    HashMap<String,TText2> map=new HashMap();
    private View mainView=null;
    private LinearLayout header=null;
    public static void loadNets(NetMan nm)
    {
        nm.addClass(fragName,MarketByPrice.class);
    }
    /**
     * Shared by all instances and filled once from the raw resource in setHeaderNames.
     */
    static String headerNames[];
    /**
     * Thirty field names in blocks of five, one block per grid column: ask order totals, ask
     * volumes, ask prices, bid prices, bid volumes, then bid order totals, each for levels 0-4.
     */
    static String cols="AskPriceDetails0TotalRegBook,AskPriceDetails1TotalRegBook,AskPriceDetails2TotalRegBook,AskPriceDetails3TotalRegBook,AskPriceDetails4TotalRegBook,AskPriceDetails0TotalRegVol,AskPriceDetails1TotalRegVol,AskPriceDetails2TotalRegVol,AskPriceDetails3TotalRegVol,AskPriceDetails4TotalRegVol,AskPriceDetails0Price,AskPriceDetails1Price,AskPriceDetails2Price,AskPriceDetails3Price,AskPriceDetails4Price,BidPriceDetails0Price,BidPriceDetails1Price,BidPriceDetails2Price,BidPriceDetails3Price,BidPriceDetails4Price,BidPriceDetails0TotalRegVol,BidPriceDetails1TotalRegVol,BidPriceDetails2TotalRegVol,BidPriceDetails3TotalRegVol,BidPriceDetails4TotalRegVol,BidPriceDetails0TotalRegBook,BidPriceDetails1TotalRegBook,BidPriceDetails2TotalRegBook,BidPriceDetails3TotalRegBook,BidPriceDetails4TotalRegBook";
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup parent,
                             Bundle savedInstanceState) {
        super.onCreateView(inf,parent,savedInstanceState);
        MakeWid();
        ViewGroup vg=(ViewGroup)inf.inflate(R.layout.glist3,null);
        header=(LinearLayout) vg.getChildAt(0);
        LinearLayout mainLayout = (LinearLayout) vg.getChildAt(1);
        ScrollView sv=new ScrollView(getActivity());
        sv.addView(vg);
        if(sd==null) return sv;
        // Row height is 40 scaled by density, e.g. 80 pixels at density 2.
        int height=(int)(rowHeight*TFParams.getDensity());
        int i;
        for(i=0;i<6;i++)
        {
            TText2 t1=new TText2(getActivity());
            t1.setFontSize(-1);
            t1.setText(headerNames[i]);
            // Zero width with a weight makes the computed widths act as proportions of the header
            // row.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,height,wid[i]);
            params.setMargins(0, 0, 0, 0);
            t1.setGravity(Gravity.CENTER);
            header.addView(t1,params);
        }
        for(i=0;i<5;i++)
        {
            LinearLayout dataRow=new LinearLayout(getActivity());

            dataRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)((rowHeight)*TFParams.getDensity())));	
            dataRow.setBackgroundColor(Color.BLUE);
            mainLayout.addView(dataRow);
            for(int j=0;j<6;j++)
            {
                // Cells are taken column-wise from colNames: row 3, column 4 gives index 23,
                // BidPriceDetails3TotalRegVol.
                int cellIndex=j*5+i;
                TText2 t=new TText2(getActivity());
                t.setBackgroundColor(getColColor(j));
                t.setFontSize(-1);
                t.setPadding(2, 2, 6, 2);
                t.setType(1);
                // The two middle columns are prices with three decimals; the others are counts and
                // volumes shown as grouped whole numbers.
                if(j==2||j==3)
                    t.setFormat("%.3f");
                else
                    t.setFormat("%,.0f");
                String nam=colNames[cellIndex];
                map.put(nam, t);
                // Each cell shows the record's current value at once; later changes arrive through
                // propertyChange.
                t.setValue(sd.getData(nam));
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,wid[j]);
                params.setMargins(0,1,0,0);
                t.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                dataRow.addView(t,params);
            }
        }
        // Watching starts only after map is complete, so each change event finds its cell.
        sd.setWatch(this);
        // Swipe handling is set up only on small screens without navigation buttons; elsewhere gs
        // stays null and no touch listener is attached.
        if(TFParams.getScreenSize()<=2 && !useButs())
        {
            gs = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
            {
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                {
                    float dx = Math.abs(e1.getRawX() - e2.getRawX());
                    // At least 50 raw pixels of horizontal travel counts as a swipe; shorter
                    // flings return false.
                    if (dx >= 50) {
                        ViewGroup vg = (ViewGroup) mainView.getParent();
                        vg = (ViewGroup) vg.getParent();
                        View v1 = vg.getChildAt(0);
                        View v2 = vg.getChildAt(vg.getChildCount() - 1);
                        // The last child is read before the reorder, so the view previously in
                        // front is the one hidden after v1 moves to the end.
                        vg.bringChildToFront(v1);
                        v1.setVisibility(View.VISIBLE);
                        vg.invalidate();
                        v2.setVisibility(View.INVISIBLE);
                        return (true);
                    } else
                        return (false);
                }

                @Override
                public boolean onDown(MotionEvent e)
                {
                    // Consuming the down event lets the detector keep receiving the stream and
                    // recognise the fling.
                    return (true);
                }
            });
            sv.setOnTouchListener(this);
        }
            // Stored for the fling handler, which climbs two parents from this view.
            mainView=sv;
        TFParams.setWatch(this,"*");
        TextView tv=getTextView();
        if(tv!=null)
        {
            // Title shows the record's name field followed by its id in parentheses.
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
        sd=DataStore.getTable("MarketByPrice").getRecord(ins);
    }
    static final int rowHeight=40;
    static int col[]=new int[6],wid[]=new int[6];
    static
    {
        col[0]=Color.argb(255,192,192,192);
        col[1]=Color.argb(255,139,222,254);
        col[2]=Color.argb(255,215,255,254);
        col[3]=Color.argb(255,224,254,228);
        col[4]=Color.argb(255,151,254,182);
        col[5]=Color.argb(255,192,192,192);
        // Zero widths mark that MakeWid has not measured them yet.
        for(int i=0;i<6;i++) wid[i]=0;
    }
    // Column widths are sized to fit a run of nines as long as the field's defined size.
    static void MakeWid()
    {
        // Only wid[0] is checked, so widths are measured again on each call while no regbook
        // definition exists.
        if(wid[0]>0) return;
        ColDefs.ColDef def=ColDefs.getMatch("price");
        int wd;
        if(def!=null)
        {
            // The defined size is a character count; a size of 7 measures "9999999" as the column
            // width.
            int size=Integer.valueOf(def.getValue("size"));
            StringBuilder sb=new StringBuilder();
            int i;
            for(i=0;i<size;i++) sb.append('9');
            wd=TText2.sizeStr(sb.toString());
            wid[2]=wid[3]=wd;
        }
        def=ColDefs.getMatch("vol");
        if(def!=null)
        {
            int size=Integer.valueOf(def.getValue("size"));
            StringBuilder sb=new StringBuilder();
            int i;
            for(i=0;i<size;i++) sb.append('9');
            wd=TText2.sizeStr(sb.toString());
            wid[1]=wid[4]=wd;
        }
        def=ColDefs.getMatch("regbook");
        if(def!=null)
        {
            int size=Integer.valueOf(def.getValue("size"));
            StringBuilder sb=new StringBuilder();
            int i;
            for(i=0;i<size;i++) sb.append('9');
            wd=TText2.sizeStr(sb.toString());
            wid[0]=wid[5]=wd;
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
            // The changed field names travel as the event's old value; fields not shown in this
            // grid have no cell and are ignored.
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
        // Only reached when gs exists, since the touch listener is attached in the same branch
        // that creates it.
        return(gs.onTouchEvent(event));
    }

    public boolean runOnce(Bundle savedInstanceState)
    {
        // Returns false only when the saved symbol id matches this record's ISIN; otherwise true,
        // including when no record was found.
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
    static String fragName="MarketByPrice";
    private GestureDetector gs=null;
    /**
     * Split at class initialization, after cols has been assigned above in source order.
     */
    static String[] colNames=cols.split(",");
    @Override
    public String getFragName()
    {
        return(fragName);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mainView=null;
        // Removing both watches stops the parameter store and the record from calling into a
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
        InputStream in_s=res.openRawResource(R.raw.mbp);
        byte[] b =new byte[0];
        try
        {
            // One read into a buffer sized by available() supplies the whole label text; any error
            // is swallowed and leaves headerNames null.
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

}
