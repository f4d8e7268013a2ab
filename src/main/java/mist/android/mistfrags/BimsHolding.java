/*
 * Lists rows of the Stocks table through an RSet with the columns $id, SdQty, Quantity and Profit,
 * and lets the user act on the selected row. A static block runs once, at class load, and
 * registers a "HoldingSel" button group with the shared netMan; loadNets then maps the fragment
 * name to this class. Row gestures first store the touched SymbolData in current. Button, menu and
 * gesture actions then read current to open an order ticket or a WatchOne detail fragment for that
 * row. newTText2 hooks the Quantity cells so that Draw paints corner markers on rows that hold T+1
 * or SdQty quantity.
 */
package mist.android.mistfrags;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import mist.android.dblib.SymbolData;
import mist.android.mistviews.OnDrawTText2;
import mist.android.mistviews.TText2;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;

/**
 * Acts as the touch listener for the button bar, as the hook that sees each new list cell, and as
 * the painter for Quantity cells.
 */
public class BimsHolding extends BimsAccounts
    implements View.OnTouchListener, OnNewTText2, OnDrawTText2 {

    /**
     * Assigned as the last step of the static block; loadNets and getFragName read it.
     */
    static String fragName;
    private GestureDetector gestureDetector = null;

    static {
        // Because this runs once per class load, the group and its buttons are added to netMan
        // only once, however many instances are created.
        NetGroup netGroup = new NetGroup() { };
        netGroup.buttonType = NetGroup.buttonTypeDiamond;
        netGroup.Name = "HoldingSel";
        netGroup.fragGroup = false;
        netMan.addNetGroup(netGroup);
        netGroup.setButColors(1.1f,1.1f,0,.7f,.5f,.5f);
        NetBut netBut = new NetBut();
        netBut.Name = "Details";
        netBut.Action = netBut.Name;
        netBut.labelID = R.string.detailsStr;
        netBut.actionID = R.id.details;
        netGroup.addNetBut(netBut);
        netBut = new NetBut();
        netBut.Name = "New Copy";
        netBut.Action = "NewCopy";
        netBut.labelID = R.string.NewCopy;
        netBut.actionID = R.id.new_copy;  
        netGroup.addNetBut(netBut);
        // The drawables are loaded the first time useButDrawables is called and are then reused,
        // because butDrawables is no longer null; the same pattern repeats in the buttons below.
        netBut = new NetBut() {
          @Override public boolean useButDrawables() {
              if (butDrawables==null) {
                  butDrawables = BimsOrders.getGeneralDrawables();
                  textColors = new int[] {Color.BLUE, Color.BLUE, Color.LTGRAY};
              }
              return true;
          }
        };
        netBut.Name = "New";
        netBut.Action = netBut.Name;
        netBut.labelID = R.string.NewOrder;
        netBut.actionID = R.id.neworder;  
        netGroup.addNetBut(netBut);
        // The Close and both password buttons exist only if useButs() is false at class load;
        // their own doAction overrides call the controller directly instead of going through the
        // fragment's doAction.
        if (!useButs()) {
            netBut = new NetBut() {
                @Override protected boolean doAction() {
                    BimsController.CloseSession();
                    return true;
                }
                @Override public boolean useButDrawables() {
                    if (butDrawables==null) {
                        butDrawables = BimsOrders.getGeneralDrawables();
                        textColors = new int[] {Color.BLUE, Color.BLUE, Color.LTGRAY};
                    }
                    return true;
                }
            } ;
            netBut.Name = "Close";
            netBut.labelID = R.string.closeStr;
            netBut.actionID = R.id.close;
            netGroup.addNetBut(netBut);
        }
        if (!useButs()) {
            netBut = new NetBut() {
                @Override protected boolean doAction() {
                    BimsController.changePassword();
                    return true;
                }
                @Override public boolean useButDrawables() {
                    if (butDrawables==null) {
                        butDrawables = BimsOrders.getGeneralDrawables();
                        textColors = new int[] {Color.BLUE, Color.BLUE, Color.LTGRAY};
                    }
                    return true;
                }
            } ;
            netBut.Name = "Password";
            netBut.Action = netBut.Name;
            netBut.labelID = R.string.password;
            netBut.actionID = R.id.password;
            netGroup.addNetBut(netBut);
        }
        if (!useButs()) { 
            netBut = new NetBut() {
                @Override protected boolean doAction() {
                    BimsController.changePW2();
                    return true;
                }
                @Override public boolean useButDrawables() {
                    if (butDrawables==null) {
                        butDrawables = BimsOrders.getGeneralDrawables();
                        textColors = new int[] {Color.BLUE, Color.BLUE, Color.LTGRAY};
                    }
                    return true;
                }
            } ;
            // This button shares the name and the actionID R.id.password with the one above, so
            // updateButState shows and hides both together.
            netBut.Name = "Password";
            netBut.Action = netBut.Name;
            netBut.labelID = R.string.pw2;
            netBut.actionID = R.id.password;
            netGroup.addNetBut(netBut);
        }
        fragName = "BimsHolding";        
    }

    /**
     * Calling this static method first runs the static initializer, so fragName is already set
     * when the class is registered under it.
     */
    static public void loadNets(NetMan netMan) {
        netMan.addClass(fragName, BimsHolding.class);    
    }
    /**
     * Builds the row set before the view exists; onCreateView gives it a header only if r was
     * created here. The four ratios line up one to one with the four columns below.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        r = new RSet(getActivity(), R.layout.glist);
        r.bg1 = Color.rgb(200, 255, 200);
        r.bg2 = Color.rgb(200, 200, 200);
        r.setDoSizeFont(false);
        String s[] = "$id,SdQty,Quantity,Profit".split("[,]");
        r.setOverrideDefaultCols(s);
        r.setRatios(1,.6f,.6f,1);       
        setListAdapter(r);
        r.setOnNewTText2(this);
    }
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // The code depends on the layout's child order: child 0 is the button bar and child 1 is
        // the column header.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.glist2t, null);
        LinearLayout header = (LinearLayout)rootView.getChildAt(1);
        header.setBackgroundResource(R.drawable.gradient_v);
        if (r!=null) {
            this.header = header;
            r.setHeader(header);
        }
        mainView = rootView;
        // This detector serves only the button bar, through onTouch. onDown returns true so that
        // the rest of each gesture still reaches the listener.
        gestureDetector =
             new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            @Override public boolean onDown(MotionEvent e) {
                return true;
            }
            @Override public void onShowPress(MotionEvent e) { 
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2,
                 float distanceX, float distanceY) {
                return false;
            }

            @Override public void onLongPress(MotionEvent e) {
                BimsController.changePassword();
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
                // A finger moving left, for example from x=300 to x=100, gives dir -1; the step is
                // then -1 on a small screen and -100 otherwise.
                int dir = e1.getRawX() > e2.getRawX() ? -1:1;
                // The parent of mainView is the view that gets paged, and its parent is the
                // container handed to nextView.
                View mainView = (View)BimsHolding.this.mainView.getParent();
                nextView((ViewGroup)mainView.getParent(),
                    TFParams.isSmallScreen()? dir:dir*100, mainView);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(true);
        ViewGroup butBar = (ViewGroup)rootView.getChildAt(0);
        float fontSize = BimsOrders.getMainFontSize(getActivity());
        // With useButs() true the local bar is hidden and the title is set through setTitle;
        // otherwise the bar's first two children serve as the title and account labels.
        if (useButs()) {
            butBar.setVisibility(View.GONE);
            setTitle();
        }
        else {
            titleView = (TextView)butBar.getChildAt(0);
            titleView.setTypeface(TText2.defFont);
            titleView.setTextSize(fontSize);
            titleView.setText(getString(R.string.holdingsTitle));
        }
        BimsController.watchAccID(this);
        if (!useButs()) {
            accountNum = (TextView)butBar.getChildAt(1);        
            if (accountNum!=null) {
                accountNum.setTypeface(TText2.defFont);
                accountNum.setTextSize(fontSize);
                String accId = BimsController.getAccID();
                if (accId!=null) accountNum.setText(accId);
            }
        }
        map.put(R.id.textRight, R.string.holdingsTitle);
        TFParams.setWatch(this, "*");
        butBar.setOnTouchListener(this);
        mm = rootView;
         // Local buttons are drawn only when the bar is in use and a netMan exists; netMan then
         // fills butSpace with this group's buttons.
         if (!useButs() && netMan!=null) {
            mm.findViewById(R.id.butSpaceH).setVisibility(View.VISIBLE);
            final ViewGroup butSpace = (ViewGroup)mm.findViewById(R.id.butSpace);
            if (butSpace!=null) {
                ViewGroup[] vgs = { butSpace };
                netMan.show(vgs, this, null);
            }
        }
        return rootView;
    }
    /**
     * The prepareDone flag makes the listener registration and the table watch happen once, even
     * if prepare is called again.
     */
    @Override protected void prepare() {
        if (prepareDone) return;
        prepareDone = true;
        r.addListener(this, 0xFFFF);
        r.Watch("Stocks", "Isin", null);
    }
    /**
     * Every gesture first makes the touched row current, so the button and menu actions that
     * follow work on that row.
     */
    @Override public void onGesture(RSet rowSet,
                                    View row, SymbolData symbolData, int pos, int gesture) {
        current = symbolData;
        switch (gesture) {
            // A tap only refreshes which buttons are visible for the newly selected row.
            case RSet.Gesture_Tap: 
                updateButState();
                break;
            case RSet.Gesture_LongPress:
                // A long press toggles the column header. The fling gestures step the view forward
                // and back by the same amounts as a fling on the bar.
                if (header.isShown()) header.setVisibility(View.GONE);
                else header.setVisibility(View.VISIBLE);
                break;
            // A row fling left advances by +1, or +100 on larger screens, and a fling right by -1
            // or -100.
            case RSet.Gesture_FlingLeft:
            {
                View mainView = (View)this.mainView.getParent();
                nextView((ViewGroup)mainView.getParent(),
                    TFParams.isSmallScreen()? 1:100, mainView);
            }
            break;
            case RSet.Gesture_FlingRight:
            {
                View mainView = (View)this.mainView.getParent();
                nextView((ViewGroup)mainView.getParent(),
                    TFParams.isSmallScreen()? -1:-100, mainView);
            }
            break;
            case RSet.Gesture_DoubleTap:
            {
                // A double tap reuses the orders menu. The first item is retitled to the symbol name,
                // and cancel and modify are removed.
                PopupMenu popmenu = new PopupMenu(getContext(), row);
                MenuInflater menuInflater = popmenu.getMenuInflater();
                menuInflater.inflate(R.menu.orders, popmenu.getMenu());
                Menu menu = popmenu.getMenu();
                menu.getItem(0).setTitle(current.getData("$Name"));
                current.getData("OrderStatus");
                menu.removeItem(R.id.cancel);
                menu.removeItem(R.id.modify);
                popmenu.show();
                popmenu.setOnMenuItemClickListener(this);
            }
            break;
        }
    }
    /**
     * Both menu items call the same helpers as the matching buttons; the click always returns
     * false.
     */
    @Override public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.neworder:
                makeNewOrder();
                break;
            case R.id.new_copy:
                makeNewCopy();
                break;
        }
        return false;
    }
    /**
     * With T+1 allowed, T1Qty is inserted after SdQty. The detail fragment reads the same table,
     * filtered on the row's Isin: for Isin "X" the query is "_Isin = 'X'". Locale.ENGLISH keeps
     * the formatting independent of the device locale.
     */
    @Override public void ShowOne2(SymbolData symbolData) {
        final String watchList = BimsController.allowTPlusOne()?
"$Name,SdQty,T1Qty,Quantity,TradePrice,TradeValue,AvgCost,Profit,Waitqty,Nrqty,Totalqty,Shortqty,Pledgqty"
           :"$Name,SdQty,Quantity,TradePrice,TradeValue,AvgCost,Profit,Waitqty,Nrqty,Totalqty,Shortqty,Pledgqty";
        String[] cols = watchList.split("[,]");
        useButs();
        WatchOne watchOne = new WatchOne();
        watchOne.setContext(getContext());
        watchOne.tableName = symbolData.table.name;
        String idx = String.format(Locale.ENGLISH, "_Isin = '%s'", symbolData.getIsin());
        watchOne.query = idx;
        watchOne.overrideDefaultCols = cols;
        // The detail view is added on top of this fragment's container and pushed on the back
        // stack, so Back removes it again.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(getId(), watchOne);
        ft.addToBackStack("Tmp_Holding");
        try {
            ft.commit();
        }
        catch (Throwable throwable) {
            // ignore exception
        }
    }

    /**
     * Every event is passed to the detector and reported as consumed.
     */
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true; 
    }
    /**
     * Resets the shared main ticket and fills in current's stock before showing it; makeNewOrder
     * does the same without a stock.
     */
    boolean makeNewCopy() {
        BimsTicket ticket = BimsTicket.getMain();
        ticket.resetTicket();
        ticket.setStock(current);
        showTicket();
        return true;
    }
    boolean makeNewOrder() {
        BimsTicket ticket = BimsTicket.getMain();
        ticket.resetTicket();
        showTicket();
        return true;
    }
    /**
     * In button mode the ticket is opened by a local broadcast naming the "BimsTicket" fragment
     * with "Trading" as its back group; otherwise the grandparent container switches to
     * R.id.mainTicket.
     */
    void showTicket() {
        if (useButs()) {
            Intent intent = new Intent(NetBut.runFragment);
            intent.putExtra("Name", "BimsTicket");
            intent.putExtra("backGroup", "Trading");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        else {
            View mainView = (View)this.mainView.getParent();
            switchView((ViewGroup)mainView.getParent(), R.id.mainTicket, mainView); 
        }
    }
    @Override public String getFragName() {
        return fragName;
    }
    /**
     * With no row selected, only buttons whose actionID is neworder, close or password stay
     * visible; once a row is selected, all of them show. The local button strip follows the same
     * rule.
     */
    @Override public void updateButState() {
        if (mm!=null && !useButs()) {
            mm.findViewById(R.id.butSpaceH).setVisibility(current!=null ?
                View.VISIBLE:View.GONE);
        }
        for (final NetBut netBut: selGroup.NetButs) {
            if (current==null) { 
                boolean enable = (netBut.actionID==R.id.neworder ||
                                  netBut.actionID==R.id.close ||
                                  netBut.actionID==R.id.password);
                netBut.setVisibility(enable ? View.VISIBLE : View.GONE);
            }
            else netBut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores every button while the controller is inactive and returns true on every path;
     * Details opens the detail view for current.
     */
    @Override public boolean doAction(String Name, String uniqueName, NetBut netBut) {
        if (!BimsController.isActive()) return true;
        switch (netBut.actionID) {
            case R.id.new_copy:
                makeNewCopy();
                break;
            case R.id.neworder:
                makeNewOrder();
                break;
            case R.id.details:
                ShowOne2(current);
                break;
        }
        return true;
    }
    @Override public String getSelGroupName() {
        return "HoldingSel";
    }
    /**
     * Returns null on small screens and before the view is created; it also syncs the button
     * strip's visibility as updateButState does.
     */
    @Override public ViewGroup getButView() {
        if (TFParams.isSmallScreen()) return null;
        if (mm==null) return null;
        final ViewGroup butView = (ViewGroup)mm.findViewById(R.id.butSpace);
        if (mm!=null && !useButs()) {
            mm.findViewById(R.id.butSpaceH).setVisibility(current!=null ?
                View.VISIBLE:View.GONE);
        }
        return butView;
    }
    @Override public void setTitle() {
        String title = TFParams.getString(R.string.holdingsTitle);
        titleView.setText(title);
        String accId = BimsController.getAccID();
        if (accId!=null) accountNum.setText(accId);
    }
    /**
     * Builds a bit mask: bit 1 is set when T+1 is allowed and T1Qty is above 0, and bit 2 when
     * SdQty is above 0. A missing value counts as 0. With neither bit set, it draws nothing and
     * returns false.
     */
    @Override public boolean Draw(Canvas canvas, RectF rect, Object v) {
        if (v==null) return false;
        SymbolData symbolData = (SymbolData)v;
        String s;
        int tBits = 0;
        final int tPlus1Bit = 1;
        final int intradayBit = 2;
        if (BimsController.allowTPlusOne()) {
            s = symbolData.getData("T1Qty");
            if ((s!=null?Integer.valueOf(s):0)>0) tBits = tPlus1Bit;
        }
        s = symbolData.getData("SdQty");
        if ((s!=null?Integer.valueOf(s):0)>0) tBits |= intradayBit;
        if (tBits==0) return false;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float h = rect.height();
        if ((tBits & tPlus1Bit)!=0) {
            // A red right triangle in the top-left corner, with both legs equal to the row height.
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(h, 0);
            path.lineTo(0, h);
            paint.setColor(Color.RED);
            canvas.drawPath(path, paint);
        }
        if ((tBits & intradayBit)!=0) {
            // A blue triangle on the right edge, with its slanted corner snapped to whole density
            // steps. For height 30, width 200 and density 2: w=198, and the corner x is
            // floor(168/2)*2=168, giving the points (198,0), (198,30) and (168,0).
            Path path = new Path();
            float density = TFParams.getDensity();
            float w = rect.width()-density;
            path.moveTo(w, 0);
            path.lineTo(w, h);
            path.lineTo((float)(Math.floor((double)(w-h)/density) * density), 0);
            paint.setColor(Color.BLUE);
            canvas.drawPath(path, paint);
        }
        return true;        
    }
    /**
     * Only the Quantity column, matched without regard to case, gets this painter, bound to the
     * row's stock; true is returned only in that case.
     */
    @Override public boolean newTText2(TText2 tText2, String colName, SymbolData stock) {
        if (colName.compareToIgnoreCase("Quantity")!=0) return false;
        tText2.setOnDrawTText2(this, stock);
        return true;
    }
}
