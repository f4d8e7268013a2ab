/*
 * Provides a base Fragment that acts as both a navigation listGroup and a TFFragLink. The ID, view
 * ID and title TextView are delegated to a private TFFragObject. getGroup looks up the screen's
 * groups in the shared netMan and registers this fragment as their owner and current selection,
 * which NetMan.show then follows. Subclasses override the name, action and title hooks, whose
 * defaults here do nothing, return null or return false. The horizontal scroll position is saved
 * on click and restored when the scroll view is set again.
 */
package mist.android.tfnav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mist.android.tflib1.Compat;

public class TFFrag extends Fragment implements NetGroup.listGroup,TFFragLink {

    @Override
    public int setID() {
        return fragObject.setID();
    }

    @Override
    public void setID(int ID) {
        fragObject.setID(ID);
    }

    @Override
    public int getID() {
        return fragObject.getID();
    }

    @Override
    public void setViewID(int viewID) {
        fragObject.setViewID(viewID);
    }

    @Override
    public int getViewID() {
        return fragObject.getViewID();
    }

    @Override
    public void setContext(Context con) {
        fragObject.setContext(con);
    }

    @Override
    public int nextID() {
        return fragObject.nextID();
    }

    /**
     * Overrides Fragment.getContext. The value comes from TFFragObject, which returns the context
     * held by TFParams rather than the fragment's host.
     */
    @Override
    public Context getContext() {
        return fragObject.getContext();
    }

    @Override
    public void setTextView(TextView textView) {
        fragObject.setTextView(textView);
    }

    @Override
    public TextView getTextView() {
        return fragObject.getTextView();
    }

    protected NetGroup currentGroup=null;
    protected NetGroup selGroup=null;
    private TFFragObject fragObject = new TFFragObject();

    /**
     * The flag lives in the shared mainFlags Bundle under useKey and defaults to false.
     */
    public static boolean useButs() {
        return mainFlags.getBoolean(useKey,false);
    }
    public static void setUseButs(boolean use) {
        mainFlags.putBoolean(useKey,use);
    }

    public static void loadNets(NetMan netMan) {
    }

    public boolean doAction(String group, String dest, NetBut but) {
        return false;
    }

    /**
     * Saves the scroll position so that the next setScrollView can restore it after the bar is
     * rebuilt.
     */
    @Override
    public boolean onClick(NetBut but) {
        if (scroll != null) {
            xScroll = scroll.getScrollX();      /* to reinstall scrolls position */
        }
        return true;
    }

    @Override
    public String getSelGroupName() {
        return null;
    }

    /**
     * With fragPart true, the lookup runs by getFragName, and only when groups are registered.
     * currentGroup is set even when the result is null. With fragPart false, the lookup runs by
     * getSelGroupName. A group that is found gets this fragment as its owner and current
     * selection.
     */
    @Override
    public final NetGroup getGroup(boolean fragPart) {

        if (fragPart) {
            NetGroup ret = null;
            if (netMan.NetGroups.size() > 0) {
                ret = netMan.getNetGroup(getFragName());
                if (ret != null) {
                    ret.setContext(this);
                }
            }
            currentGroup = ret;
            if (ret != null) {
                ret.currentSelection = this;
            }
            return ret;
        }
        String selName = getSelGroupName();
        if (selName != null) {
            NetGroup ret = netMan.getNetGroup(selName);
            if (ret != null) {
                ret.setContext(this);
                selGroup = ret;
                ret.currentSelection = this;
                return ret;
            }
        }
        return null;
    }

    @Override
    public String getFragName() {
        return null;
    }

    @Override
    public void setTitle() {
    }

    @Override
    public boolean hasTitle() {

        return true;
    }

    @Override
    public void setTitleGroup(ViewGroup group) {
        if (!hasTitle()) {
            return;
        }
        // The TextView is created once and then reused, taken out of the frame it was last added
        // to. On first creation, currentGroup must already be set by getGroup(true).
        TextView tView = getTextView();
            if (tView == null) {
            tView = new TextView(getContext());
            setTextView(tView);
            tView.setTextSize(15);
            // currentGroup's row 0 colors tint the title background once, when the TextView is
            // first created.
            Drawable dr = NetBut.getFilterDrawable(getContext(),currentGroup.butColors[0]);
            Compat.setBackgroundDrawable(tView,dr);
            tView.setTextColor(Color.BLUE);
        }
        LinearLayout.LayoutParams tbutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tView.setLayoutParams(tbutParams);
            tView.setGravity(Gravity.CENTER);
            if (tView.getParent() != null) {
                ((ViewGroup) tView.getParent()).removeView(tView);
            }
            group.addView(tView);
    }

    /**
     * The frame's view ID equals the fragment ID and is recorded as viewID, so NetMan.getInstance
     * can pass it on to a replacement instance.
     */
    @Override
    public ViewGroup getFrameView(Context con) {
        FrameLayout groupFrame = new FrameLayout(con);
        int ID = getID();
        groupFrame.setId(ID);
        setViewID(ID);
        return groupFrame;
    }

    @Override
    public boolean onReDisplay(Bundle extra) {
        return false;
    }

    public boolean onMessage(int mstype, Bundle extra) {
        return false;
    }

    @Override
    public void setScrollView(ViewGroup group) {
        scroll = group;
        if (scroll != null) {
            scroll.setScrollX(xScroll);
        }
    }
    protected ViewGroup scroll=null;
    protected int xScroll=0;

    @Override
    public ViewGroup getButView() {
        return null;        /* use default decorations */
    }

    /**
     * Returning false lets NetMan.getInstance keep reusing the cached instance.
     */
    @Override
    public boolean runOnce(Bundle extra) {
        return false;
    }
    public void updateButState () {

    }
}
