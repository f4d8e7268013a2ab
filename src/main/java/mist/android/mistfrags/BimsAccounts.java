/*
 * Shows the accounts of the BimsAccounts table as a two-column RSet list and makes a tapped
 * account the active one. onCreate builds the RSet before onCreateView, which attaches the header
 * only when that RSet exists, and prepare registers the listener and the watch once. Tapping an
 * account other than the active one stores its ID with BimsController, empties the BimsOrders and
 * Stocks records, broadcasts an ImpAcc message, then either steps to a sibling view or asks for
 * the BimsOrders fragment. Flings step between sibling views and a long press toggles the header.
 */
package mist.android.mistfrags;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.util.Locale;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.mistviews.TText2;
import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetMan;

/*
Lists the Bims accounts and switches the active account on click
 */

public class BimsAccounts extends WatchList implements View.OnTouchListener{

    private GestureDetector gestureDetector = null;
    static String  fragName = "BimsAccounts";
    /**
     * Both labels come either from the top bar layout or, in button mode, from setTitleGroup.
     */
    protected TextView titleView = null;
    protected TextView accountNum = null;

    public static void loadNets(NetMan nm){
        nm.addClass(fragName, BimsAccounts.class);
    }

    public String getFragName(){
        return(fragName);
    }

    public void onCreate (Bundle savedInstanceState){

        super.onCreate(null);

        // The RSet must exist before onCreateView, which only attaches the header when r is
        // non-null.
        r = new RSet(getActivity(), R.layout.glist);
        r.bg1 = Color.rgb(160, 255, 255);
        r.bg2 = Color.rgb(200, 200, 200);
        r.setDoSizeFont(false);

        // Splitting on the comma gives two column names that replace the RSet's default columns.
        String defaultCols = "AccountID,$CustomerName";
        String names[] = defaultCols.split("[,]");

        r.setOverrideDefaultCols(names);
        r.setRatios(0.60f, 3f);

        setListAdapter(r);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup account2View = (ViewGroup) inflater.inflate(R.layout.glist2t, null);
        // Child 1 of the inflated layout is the column header row; child 0, used further down, is
        // the top bar.
        LinearLayout linear = (LinearLayout) account2View.getChildAt(1);
        linear.setBackgroundResource(R.drawable.gradient_v);

        if (r != null){
            header = linear;
            r.setHeader(linear);
        }
        mainView = account2View;

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return(true);
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings on the top bar do nothing unless BimsController reports views on, but the
                // gesture is still reported as handled.
                if (BimsController.viewsON()) {
                    float x1 = e1.getRawX();
                    float x2 = e2.getRawX();

                    // A swipe that starts at raw x 300 and ends at 100 moves leftward and gives
                    // -1, then -100 after the scaling below when the screen is not small.
                    int turn = x1 > x2 ? -1 : 1;

                    // The parent of mainView holds this fragment's layout, and its own parent is
                    // the container passed with it to nextView.
                    View mainView = (View) BimsAccounts.this.mainView.getParent();
                    ViewGroup parent = (ViewGroup) mainView.getParent();
                    // When the screen is not small the step becomes ±100, matching the
                    // Gesture_FlingLeft and Gesture_FlingRight cases.
                    boolean bigScreen = !TFParams.isSmallScreen();
                    if (bigScreen)
                        turn *= 100;
                    nextView(parent, turn, mainView);
                }
                return(true);
            }
        });
        gestureDetector.setIsLongpressEnabled(true);

        ViewGroup topBar = (ViewGroup) account2View.getChildAt(0);
        float mainFontSize = BimsOrders.getMainFontSize(getActivity());

        // In button mode the top bar is hidden; setTitle then writes to titleView, which in that
        // mode is created by setTitleGroup.
        if (useButs()){
            topBar.setVisibility(View.GONE);
            setTitle();
        }else{

            titleView = (TextView) topBar.getChildAt(0);
            titleView.setTypeface(TText2.defFont);
            titleView.setTextSize(mainFontSize);
            titleView.setText(getString(R.string.subAccounts));

        }

        BimsController.watchAccID(this);
        if (!useButs()) {
            // The top bar may have no second child, so the account label stays null in that case.
            accountNum = (TextView) topBar.getChildAt(1);
            if (accountNum != null) {
                accountNum.setTypeface(TText2.defFont);
                accountNum.setTextSize(mainFontSize);
            }
        }
        map.put(R.id.textRight, R.string.subAccounts);
        TFParams.setWatch(this, "*");
        topBar.setOnTouchListener(this);
        return(account2View);
    }

    protected void prepare(){

        // The guard stops the listener and the watch from being registered again on later calls.
        if (prepareDone)
            return;

        prepareDone = true;
        r.addListener(this, 65535);

        r.Watch("BimsAccounts", "AccountID", null);

    }

    @Override
    public void onGesture(RSet rSet, View v, SymbolData sd, int seq, int type) {
        current = sd;
        switch(type){
            case RSet.Gesture_Tap:
                String data = sd.getData("AccountID");
                String curr = BimsController.getAccID();
                // A tap on the account that is already active does nothing; a null active ID
                // counts as a change.
                if (curr == null || !curr.equals(data)){
                    BimsController.setAccID(data);
                    // For an account ID of A7 the broadcast data is ImpAcc:A7; Locale.ENGLISH
                    // keeps the format independent of the device locale.
                    String mess = String.format(Locale.ENGLISH, "ImpAcc:%s", data);
                    // The BimsOrders and Stocks records are emptied before the switch is
                    // announced.
                    DataStore.delAllRecords("BimsOrders");
                    DataStore.delAllRecords("Stocks");
                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());
                    Intent intent = new Intent("bimsMessage");
                    intent.putExtra("data", mess);
                    mgr.sendBroadcast(intent);
                    if  (!useButs()) {
                        View mainView = (View) BimsAccounts.this.mainView.getParent();
                        ViewGroup parent = (ViewGroup) mainView.getParent();
                        // On a big screen the first visible sibling other than mainView is spared
                        // and later visible ones are hidden; on a small screen all are hidden.
                        // With siblings A visible, mainView, B visible and C gone, a big screen
                        // keeps A, hides B and leaves C alone.
                        int beforeSkip = !TFParams.isSmallScreen() ? 1 : 0;
                        int sub = parent.getChildCount();
                        for (int q = 0; q < sub; q++) {
                            View fragView = parent.getChildAt(q);
                            if (fragView != mainView && fragView.getVisibility() == View.VISIBLE) {
                                if (beforeSkip == 0)
                                    fragView.setVisibility(View.GONE);
                                else
                                    --beforeSkip;
                            }
                        }
                        boolean isSmall = TFParams.isSmallScreen();
                        // After the hiding, nextView is called with a step of 1, or 100 when the
                        // screen is not small.
                        int turn = isSmall ? 1 : 100;
                        nextView(parent, turn, mainView);
                    }else{
                        // In button mode the switch instead asks, through a runFragment broadcast,
                        // for the BimsOrders fragment with WatchList as its back group.
                        Intent intent2 = new Intent(NetBut.runFragment);
                        intent2.putExtra("Name", "BimsOrders");
                        intent2.putExtra("backGroup", "WatchList");
                        mgr.sendBroadcast(intent2);
                    }
                }
                break;
            case RSet.Gesture_LongPress:
                if (header.isShown())
                    header.setVisibility(View.GONE);
                else
                    header.setVisibility(View.VISIBLE);
                break;
            // Flings on the list step by -1 for right and +1 for left, scaled by 100 when the
            // screen is not small, and only while views are on.
            case RSet.Gesture_FlingRight:
                if (BimsController.viewsON()) {
                    View mainView = (View) this.mainView.getParent();
                    ViewGroup parent = (ViewGroup) mainView.getParent();
                    boolean isSmall = TFParams.isSmallScreen();
                    int turn = isSmall ? -1 : -100;
                    nextView(parent, turn, mainView);
                }
                break;
            case RSet.Gesture_FlingLeft:
                if (BimsController.viewsON()) {
                    View mainView = (View) this.mainView.getParent();
                    ViewGroup parent = (ViewGroup) mainView.getParent();
                    boolean isSmall = TFParams.isSmallScreen();
                    int turn = isSmall ? 1 : 100;
                    nextView(parent, turn, mainView);
                }
                break;

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's own result is ignored; returning true keeps the top bar receiving the
        // rest of each gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void propertyChangeExtra(PropertyChangeEvent evt){

        String name = evt.getPropertyName();

        // A new account ID is shown in the label, which is made visible; current is cleared and
        // the buttons are shown again.
        if (name.equals("AccountID")){
            String id = (String) evt.getNewValue();
            accountNum.setText(id);
            if (accountNum.getVisibility() != View.VISIBLE)
                accountNum.setVisibility(View.VISIBLE);
            current = null;
            updateButState();
        }else if (name.equals("BimsStart")){
            updateButState();
        }
    }

    /**
     * Makes every button of the current group visible; does nothing when there is no current
     * group.
     */
    public void updateButState(){

        java.util.ArrayList<NetBut> buts;

        if (currentGroup != null) {
            buts = currentGroup.NetButs;
            for (NetBut but: buts){
                but.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setTitleGroup(ViewGroup titler) {

        // The title view is reused when one is already held; otherwise it is built, stored through
        // setTextView and kept in the titleView field.
        TextView titleView = getTextView();

        if (titleView == null) {

            titleView = new TextView(getContext());
            setTextView(titleView);
            titleView.setTextSize(NetMan.getTextSize());
            titleView.setTypeface(NetMan.getTypeface());
            BitmapDrawable drawable = NetBut.getFilterDrawable(getContext(), currentGroup.butColors[0]);
            // The background setter is chosen by API level: setBackground from Jelly Bean on, the
            // Compat helper before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
                titleView.setBackground(drawable);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
                Compat.setBackgroundDrawable(titleView, drawable);

            titleView.setTextColor(Color.BLUE);
            this.titleView = titleView;

        }

        // Zero width with weight 1 for both the title and the account label splits the row's width
        // equally between them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

        titler.addView(titleView);

        if (accountNum == null) {

            accountNum = new TextView(getContext());
            accountNum.setTextSize(NetMan.getTextSize());
            accountNum.setTypeface(NetMan.getTypeface());
            BitmapDrawable drawable = NetBut.getFilterDrawable(getContext(), currentGroup.butColors[0]);
            Compat.setBackgroundDrawable(accountNum, drawable);
            accountNum.setTextColor(Color.BLUE);

        }

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        accountNum.setLayoutParams(params);
        accountNum.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        titler.addView(accountNum);

    }

    public void setTitle() {
        String title = getString(R.string.subAccounts);
        titleView.setText(title);
    }

    protected void onSetTitleGroup(ViewGroup titler){

    }

}
