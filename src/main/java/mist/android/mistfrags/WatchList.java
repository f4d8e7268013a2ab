/*
 * Shows a live table of market symbols as a list fragment. It reads rows through an RSet adapter:
 * onCreate builds it, onCreateView attaches it to the header, and prepare starts watching the
 * table on the first onStart. The static block registers two button groups with netMan: a
 * navigation group and a "WatchSel" group whose buttons carry action IDs. Row gestures store the
 * row in current, and popup menu picks and WatchSel buttons then act on it through doAction(int).
 * That method pushes a detail or search fragment onto the back stack, calls the shared
 * TradingSystem, or sends local broadcasts keyed by the symbol's ISIN.
 */
package mist.android.mistfrags;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.StateObj;
import mist.android.tfnav.TFListFrag;

public class WatchList extends TFListFrag implements PropertyChangeListener,RSet.OnGestureListener,PopupMenu.OnMenuItemClickListener {
    /**
     * Hook for placing orders. Buy and sell are offered only when one is set and isActive()
     * returns true; Trade receives the selected symbol, with Buy true for a buy.
     */
    public interface TradingSystem {
        boolean isActive();
        void Trade(SymbolData current,boolean Buy);
    }

    static String fragName;
    static int[] colors;

    protected RSet r = null;
    public String tableName = null;
    protected LinearLayout header=null;
    public String query=null;

    public String []overrideDefaultCols=null;

    protected boolean prepareDone=false;
    ViewGroup mm=null;
    protected HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
    protected View mainView = null;
    protected SymbolData current=null;
    protected FindStock findStockFrag=null;

    /**
     * Static, so one trading system is shared by every WatchList instance and subclass; null
     * disables buy and sell in both the popup menu and the buttons.
     */
    static TradingSystem tradingSystem=null;
    public static void setTradingSystem(TradingSystem _tradingSystem){ tradingSystem=_tradingSystem;}

    static
    {
        // Visibility rule for the Details button: it is shown only while the fragment has a
        // selected symbol.
        StateObj so = new StateObj()
                {
                    @Override
                    public boolean setVis(NetBut b,NetGroup.listGroup frag)
                {
                    b.setVisibility(((WatchList)frag).current != null ? View.VISIBLE : View.GONE);
                    return false;
                }
                };
        NetGroup g=new NetGroup();
        g.Name="WatchList";
        g.fragGroup=true;
        netMan.addNetGroup(g);
        g.setButColors(1.1f,0.8f,0.8f,0.7f,0.5f,0.5f);

        NetBut b=new NetBut();
        b.Name="Find";
        b.labelID=R.string.findStr;
        b.fragmentName="FindStock";
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Market";
        b.labelID=R.string.market;
        b.Action="Market";
        g.addNetBut(b);

        b=new NetBut();
        b.Name="News";
        b.labelID=R.string.newsStr;
        b.fragmentName="News";
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Position";
        b.labelID=R.string.positionStr;
        b.fragmentName="Position";
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Graphs";
        b.labelID=R.string.graphsStr;
        b.fragmentName="Graphs";
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Chats";
        b.labelID=R.string.chats;
        b.Action= "Chats";
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Details";
        b.labelID=R.string.detailsStr;
        b.Action="Details";
        b.setStateObj(so);
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Bims";
        b.labelID=R.string.tradingStr;
        b.Action="Trading";
        g.addNetBut(b);


        // This group holds per-symbol actions. Each button's actionID is what doAction(int)
        // switches on, so a new button needs a matching branch there.
        g=new NetGroup();
        g.buttonType=NetGroup.buttonTypeDiamond;
        g.Name="WatchSel";
        g.fragGroup=false;
        netMan.addNetGroup(g);
        g.setButColors(1.1f,1.1f,0.0f,0.7f,0.5f,0.5f);

        b=new NetBut();
        b.Name="More";
        b.Action= "More";
        b.labelID=R.string.detailsStr;
        b.actionID=R.id.details;
        g.addNetBut(b);

        b=new NetBut();
        b.Name="News";
        b.Action= "News";
        b.labelID=R.string.newsStr;
        b.actionID=R.id.news;
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Remove";
        b.Action= "Remove";
        b.labelID=R.string.remove;
        b.actionID=R.id.remove;
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Buy";
        b.Action= "Buy";
        b.labelID=R.string.orderBuy;
        b.actionID=R.id.buy;
        g.addNetBut(b);

        b=new NetBut();
        b.Name="Sell";
        b.Action= "Sell";
        b.labelID=R.string.orderSell;
        b.actionID=R.id.sell;
        g.addNetBut(b);

        // This extra Find button exists only when NetMan.doMain() is false. While no symbol is
        // selected, updateButState shows only the buttons labelled findStr in selGroup.
        if(!NetMan.doMain())
        {
            b=new NetBut()
            {
                @Override
                public boolean useButDrawables()
                {
                    makeDrawables(drawableTypeMist, new int[]{Color.GREEN, Color.RED, Color.WHITE});
                    textColors=new int[]{Color.BLUE,Color.BLUE,Color.LTGRAY};
                    return true;
                }
            };
            b.Name="Find";
            b.labelID=R.string.findStr;
            b.actionID=R.id.find;
            g.addNetBut(b);
        }

        fragName= "WatchList";
        colors = new int[]{
                Color.rgb(192, 192, 192),
                Color.rgb(210, 255, 210),
                Color.rgb(145, 196, 251)

        };

    }
    /**
     * Registers the class under "WatchList" so netMan can create it by name. fragName is already
     * set, because the static block runs before any static method is called.
     */
    public static void loadNets(NetMan netMan)
    {
        netMan.addClass(fragName, WatchList.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null, so the superclass gets no saved state. A tableName set directly on the
        // instance wins, then the "TableName" argument, then the default table; ShowOne2 relies on
        // setting the field directly.
        super.onCreate(null);
        r = new RSet(getActivity(), R.layout.glist);
        if(tableName == null){
            Bundle b=getArguments();
            if(b != null) tableName = b.getString("TableName");
            if(tableName == null) tableName="SymbolMarketStats";
        }
        r.setViewWidth(TFParams.getSmallestScreenSizeDp());
        setListAdapter(r);
    }


    /**
     * Runs once per instance. Later onStart calls return at once, so the adapter is not registered
     * or watched twice.
     */
    protected void prepare(){
        if(prepareDone) return;
        prepareDone=true;
        DataStore.WatchOn(r);
        r.setRatios(1.0f,0.6f,0.6f, 1.0f);
        r.addListener(this,65535);
        r.setParentFragment(this);
        // The last argument is the row condition; WatchOne passes its SymbolID query in the same
        // slot.
        r.Watch(tableName,"Reuters", "On = 1");
        // set title
        TextView tvTitle= getTextView();
        if(tvTitle != null) tvTitle.setText(getString(R.string.marketWatchStr));
    }

    @Override
    public void onStart(){
        super.onStart();
        prepare();
    }

    @Override public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup v = (ViewGroup)inflater.inflate(R.layout.glist2,null);
        // The first child of the inflated layout serves as the column header; it is attached only
        // if onCreate has already built r.
        LinearLayout head=(LinearLayout)v.getChildAt(0);
        if(r != null){
            header=head;
            r.setHeader(header);
        }
        mm=v;
        TFParams.setWatch(this,"*");
        // When the fragment does not use its own buttons, netMan renders the button groups into
        // butSpace.
        if(! useButs() && netMan != null){
            ViewGroup vg=(ViewGroup) mm.findViewById(R.id.butSpace);
            if(vg != null){
                ViewGroup [] vgs={vg};
                netMan.show(vgs,this,null);
            }
        }
        return v;
    }
    @Override
    public void onGesture(RSet rs, View v,SymbolData symbol,int position,int gesture) {
        // Every gesture, including unhandled ones, replaces the selected symbol first, so later
        // menu picks and buttons act on this row.
        current=symbol;
        switch (gesture ) {
            case RSet.Gesture_DoubleTap: {
                // popup menu for the symbol
                PopupMenu popup = new PopupMenu(getContext(), v);
                // The first menu item is relabelled with the symbol's $Sh_Name value, and buy and
                // sell are disabled without an active trading system; picks arrive in
                // onMenuItemClick.
                popup.getMenuInflater().inflate(R.menu.watch_list, popup.getMenu());
                Menu menu=popup.getMenu();
                menu.getItem(0).setTitle(symbol.getData("$Sh_Name"));
                if(tradingSystem == null || ! tradingSystem.isActive()){
                    menu.findItem(R.id.buy).setEnabled(false);
                    menu.findItem(R.id.sell).setEnabled(false);
                }

                popup.show();
                popup.setOnMenuItemClickListener(this);
            }
            break;
            case RSet.Gesture_Tap: {
                // to update symbol dependent buttons
                updateButState();
                LocalBroadcastManager mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
                Intent intent = new Intent("symbolSelected");
                intent.putExtra(EfaCons.SymbolID, symbol.getIsin());
                mBroadcaster.sendBroadcast(intent);
            }
            break;
            case RSet.Gesture_LongPress: {
                // show news for the symbol
                LocalBroadcastManager mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
                Intent intent = new Intent("symbolNews");
                intent.putExtra(EfaCons.SymbolID, symbol.getIsin());
                mBroadcaster.sendBroadcast(intent);
            }
            break;
            case RSet.Gesture_FlingRight:{
                // A right fling sends the same removal broadcast as the Remove button.
                sendRemoveStock(symbol);
            }
            break;
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item){
        // Routes the picked item's id through doAction(int); returning false reports the click as
        // not consumed.
        doAction(item.getItemId());
        return false;
    }

    /**
     * Removes nothing itself: it only sends "removeSymbol" with the ISIN, and ignores a null
     * symbol.
     */
    void sendRemoveStock(SymbolData symbol)
    {
        if(symbol == null) return;
        String isin=symbol.getIsin();
        LocalBroadcastManager mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
        Intent intent = new Intent("removeSymbol");
        intent.putExtra(EfaCons.SymbolID, isin);
        mBroadcaster.sendBroadcast(intent);
    }
    /**
     * Opens a detail view for one symbol: a WatchOne when TFParams.getScreenSize() is 0, otherwise
     * a WatchTwo. It is configured with the symbol's table, a query on its SymbolID and the fixed
     * column list below, then added into this fragment's container id under back-stack name
     * "Tmp_Watch".
     */
    public void ShowOne2(SymbolData item) {
        String []cols={"Reuters","$Sh_Name","SymbolID","$Sector_Name",
                "Yestclose", "ClosePrice", "PercentChangeFromClose",
                "LastTradePrice", "TodaysVol", "TradeTime",
                "AskPrice", "BidPrice",
                "TotalAskCount", "TotalBidCount", "TotalAskVolume", "TotalBidVolume",
                "Dailyhighprice","Dailylowprice", "MaxPrice","MinPrice",
                "wk52HighPrice","wk52LowPrice","MarketCap","TodaysValue",
                "Yield","PERatio"
        };

        useButs();
        WatchList watchList=TFParams.getScreenSize() == 0 ? new WatchOne() :new WatchTwo();

        watchList.setContext(getContext());

        watchList.tableName=item.table.name;
        // Locale.ENGLISH keeps the formatting independent of the device locale; for an ISIN v the
        // query reads SymbolID = 'v'.
        watchList.query=String.format(Locale.ENGLISH,"SymbolID = '%s'",item.getIsin());

        watchList.overrideDefaultCols=cols;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.add(getId(), watchList);
        ft.addToBackStack("Tmp_Watch");
        // Any Throwable from commit is caught and dropped, so the method simply returns.
        try {
            ft.commit();
        }
        catch (Throwable e) {}
    }
    /**
     * Creates the search fragment on first use and reuses that same instance afterwards, pushing
     * it over this fragment as "Tmp_Find".
     */
    public void findStock()
    {
        if(findStockFrag == null){
            findStockFrag=new FindStock();
            findStockFrag.setContext(getContext());
            findStockFrag.fullMode=true;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.add(getId(), findStockFrag);
        ft.addToBackStack("Tmp_Find");
        try {
            ft.commit();
        }
        catch (Throwable e) {}

    }
    /**
     * Changes which child of vg is shown. Children with a non-null tag are never chosen, and
     * stepping wraps from the last index to 0 and from 0 to the last. A dir of 100 or -100 steps
     * one child forward or back from start, and hides start only if a hidden untagged child is
     * found. A dir of 0 takes the first hidden untagged child from index 0. Any other dir hides
     * start first, then searches.
     */
    public static void nextView(ViewGroup vg,int dir,View start)
    {
        int n=vg.getChildCount();
        int ic;
        int i;
        if(Math.abs(dir) == 100)
        {
            dir /= 100;
            for(ic=0;ic < n;ic++) if(vg.getChildAt(ic) == start){
                break;
            }
            // A start that is not a child of vg leaves every visibility unchanged.
            if(ic >= n) ic = -1;
            if(ic >= 0) {
                ic += dir;
                if(ic >= n) ic = 0;
                else if(ic < 0) ic = n-1;
                View view;
                // At most n-1 candidates are checked, so the search never comes back round to
                // start itself.
                for(i=0;i < n-1;i++){
                    view=vg.getChildAt(ic);
                    if(view.getVisibility() != View.VISIBLE && view.getTag() == null){
                        start.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                        break;
                    }
                    ic += dir;
                    if(ic >= n) ic = 0;
                    else if(ic < 0) ic = n-1;
                }
            }
        }
        else
            if(dir == 0)
        {
            for(i=0;i < n;i++){
                View view=vg.getChildAt(i);
                if(view.getVisibility() != View.VISIBLE && view.getTag() == null){
                    start.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    view.postInvalidate();
                    break;
                }
            }
        }
            else
        for(i=0;i < n;i++){
            View view=vg.getChildAt(i);
            if(view == start){
                view.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);
                ic=i+dir;
                if(ic >= n) ic = 0;
                else if(ic < 0) ic = n-1;
                while (ic != i){
                    view=vg.getChildAt(ic);
                    if(view.getVisibility() != View.VISIBLE && view.getTag() == null){
                        view.setVisibility(View.VISIBLE);
                        break;
                    }
                    ic += dir;
                    if(ic >= n) ic = 0;
                    else if(ic < 0) ic = n-1;
                }
                break;
            }
        }
        vg.requestLayout();
    }
    /**
     * On small screens, other visible children become INVISIBLE and the child containing id becomes
     * VISIBLE. The loop stops after two changes. On larger screens, the last visible child other
     * than info is swapped with the target. Nothing changes when the target is already visible or
     * either side is missing.
     */
    public static void switchView(ViewGroup vg,int id,View info)
    {
        int c;
        int n=vg.getChildCount();
        if(TFParams.isSmallScreen()) {
            int nv=0;
            for (c=0;c < n;c++) {
                View child=vg.getChildAt(c);
                if (child.getVisibility() == View.VISIBLE && child.findViewById(id) == null) {
                    child.setVisibility(View.INVISIBLE);
                    nv++;
                } else if (child.findViewById(id) != null) {
                    child.setVisibility(View.VISIBLE);
                    nv++;
                }
                // Example: children X visible, T hidden and holding id, Y visible. X becomes
                // INVISIBLE, T becomes VISIBLE, and the loop stops with Y still visible.
                if(nv > 1) break;
            }
        }
        else{
            View srcView=null;
            View dstView=null;
            for (c=0;c < n;c++) {
                View child=vg.getChildAt(c);
                if (child.findViewById(id) != null) {
                    if (child.getVisibility() == View.VISIBLE) return;
                    dstView = child;
                }
                else if (child.getVisibility() == View.VISIBLE && child != info) {
                    srcView = child;
                }
            }
            if (srcView != null && dstView != null) {
                srcView.setVisibility(View.GONE);
                dstView.setVisibility(View.VISIBLE);
            }
        }
        vg.requestLayout();
    }
    /**
     * map pairs view ids with string resource ids. A view whose class is exactly EditText gets the
     * resource as its hint; any other TextView, EditText subclasses included, gets its text from
     * TFParams.getString. Ids not found under mainView are skipped.
     */
    static public void switchLanguage(View mainView,HashMap<Integer,Integer> map)
    {
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            View tv=mainView.findViewById(entry.getKey());
            if(tv != null) {
                if (EditText.class.equals(tv.getClass())) {
                    ((TextView) tv).setHint((int)entry.getValue());
                }
                else
                    if (TextView.class.isInstance(tv)) ((TextView) tv).setText(TFParams.getString((int)entry.getValue()));
            }
        }
    }
    /**
     * Depth-first: TextViews are appended to lst in child order and nested ViewGroups are searched
     * recursively. vg itself is never added, and lst is not cleared first.
     */
    public static void getTextViewList(ViewGroup vg,ArrayList<TextView> lst)
    {
        int n=vg.getChildCount();
        for(int i=0;i < n;i++){
            View v=vg.getChildAt(i);
            if(TextView.class.isInstance(v)) {
                lst.add((TextView)v);
            }
            else
                if(ViewGroup.class.isInstance(v)) getTextViewList((ViewGroup)v,lst);
        }
    }

    /**
     * Hook for subclasses; it receives every property change except the language one and does
     * nothing here.
     */
    public void propertyChangeExtra(PropertyChangeEvent e){}

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals(TFParams.TFParams_Str_language)) {
            // Relabelling is skipped while map or mainView is null; WatchOne sets mainView in
            // onCreateView.
            if(map == null || mainView == null)return;
            switchLanguage(mainView,map);
        }
        else propertyChangeExtra(e);
    }
    @Override
    public String getFragName()
    {
        return fragName;
    }
    // setbutstate


    @Override
    public void updateButState()
    {
        if(currentGroup != null)
        {
            for(NetBut b : currentGroup.NetButs)     b.setState(this);
        }
        if(mm != null && ! useButs())
        {
            ViewGroup vg=mm.findViewById(R.id.butSpaceH);
            vg.setVisibility((! NetMan.doMain() || current != null) ? View.VISIBLE : View.GONE);
        }

        if(current == null) {
            for (NetBut b : selGroup.NetButs) {
                if (b.labelID == R.string.findStr) {
                    b.setVisibility(View.VISIBLE);
                } else b.setVisibility(View.GONE);
            }
            return;
        }
        // With a symbol selected, every button shows except buy and sell, which stay hidden unless
        // tradingSystem is set and active.
        boolean mustHide = tradingSystem == null || ! tradingSystem.isActive();
        for(NetBut b : selGroup.NetButs) {
            if (current == null && b.actionID != 0) b.setVisibility(View.GONE);
            else if (mustHide && (b.actionID == R.id.buy || b.actionID == R.id.sell)) b.setVisibility(View.GONE);
            else b.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public boolean doAction(String action,String insParam,NetBut b)
    {
        // A button whose actionID is -1 is reported unhandled. Any other button goes through
        // doAction(int) and is reported handled, even if no branch there matches its id.
        if(b.actionID == -1) return false;
        doAction(b.actionID);
        return true;
    }
    /**
     * Dispatches the action IDs shared by the popup menu and the WatchSel buttons; every branch
     * except find acts on current.
     */
    void doAction(int actionID)
    {
        if(actionID == R.id.buy) tradingSystem.Trade(current,true);
        else if(actionID == R.id.sell) tradingSystem.Trade(current,false);
        else if(actionID == R.id.details)
        {
            // Details open only while the back stack is empty, so a detail view is never pushed
            // over another back-stack entry.
            if(getFragmentManager().getBackStackEntryCount() == 0) ShowOne2(current);
        }
        else if(actionID == R.id.news){
            LocalBroadcastManager mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
            Intent intent = new Intent("symbolNews");
            intent.putExtra(EfaCons.SymbolID, current.getIsin());
            mBroadcaster.sendBroadcast(intent);

        }
        else if(actionID == R.id.remove){
            sendRemoveStock(current);
        }
        else if(actionID == R.id.find){
            findStock();
        }
    }
    /**
     * Left empty, so this fragment adds no context menu items; row actions come from the popup
     * menu and the buttons.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }
    @Override
    public ViewGroup getButView()
    {
        // Returns no container on small screens or before onCreateView sets mm. Otherwise it
        // returns butSpace and, as a side effect, shows the horizontal area only while a symbol is
        // selected.
        if(TFParams.isSmallScreen() || mm == null) return null;
        ViewGroup vg=(ViewGroup)mm.findViewById(R.id.butSpace);
        if(mm != null && ! useButs())
        {
            ViewGroup vgh=mm.findViewById(R.id.butSpaceH);
            vgh.setVisibility((current != null) ? View.VISIBLE : View.GONE);
        }
        return vg;
    }
    @Override
    public String getSelGroupName() {
        // Names the group built in the static block that holds the per-symbol action buttons.
        return "WatchSel";
    }
    @Override
    public void setTitle(){
        TextView tvTitle= getTextView();
        if(tvTitle != null) tvTitle.setText(getString(R.string.marketWatchStr));
    }
}
