/*
 * A list fragment that links itself to a network button group and keeps its ids, context and title
 * text view in a helper object. getGroup finds the group either by this fragment's name or by the
 * name of the selected group, then points that group's context and current selection back at this
 * fragment. setTitleGroup uses the current group's first button colour for the title background.
 * The scroll offset of the button row is saved on each button click and restored when a new scroll
 * view is set.
 */
package mist.android.tfnav;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import mist.android.tflib1.Compat;

/**
 *
 * A ListFragment that knows how to do network actions.
 *
 * **/

public class TFListFrag extends ListFragment implements NetGroup.listGroup, TFFragLink {
    protected NetGroup currentGroup = null; //group when this was the current frag
    protected NetGroup selGroup = null; //group when this was the selected frag

    /**
     * Holds the id, view id, context and title view; getContext is overridden to read from here,
     * so it returns whatever setContext stored, not the hosting activity.
     */
    private TFFragObject fragObject = new TFFragObject();

    protected ViewGroup scroll = null;  //scroll view holding button view
    protected int xScroll = 0; //scroll position in the button view

    @Override
    final public NetGroup getGroup(boolean isCurrent) {
        NetGroup group = null;
        if (isCurrent) {
            // While no groups are registered the lookup is skipped and the group stays null.
            if (netMan.NetGroups.size() > 0) {
                group = netMan.getNetGroup(getFragName());
                if (group != null) group.setContext(this);
            }
            // Set even when null, so a failed lookup clears the old current group, while selGroup
            // below keeps its last value.
            currentGroup = group;
            if (group != null) group.currentSelection = this;
        } else {
            // getSelGroupName returns null here, so this branch returns null unless a subclass
            // gives a name.
            String name = getSelGroupName();
            if (name != null) {
                group = netMan.getNetGroup(name);
                if (group != null) {
                    group.setContext(this);
                    selGroup = group;
                    group.currentSelection = this;
                }
            }
        }
        return group;
    }

    @Override
    public void setTitleGroup(ViewGroup fram) {
        if (!hasTitle()) return;

        TextView textView = getTextView();
        // Built once and kept in fragObject; later calls take it out of its old frame, reset its
        // layout and add it to the new frame.
        if (textView == null) {
            textView = new TextView(getContext());
            setTextView(textView);
            textView.setTextSize(15);
            // Reads currentGroup, so getGroup(true) must have found a group before the first call;
            // the colour is only applied when the view is first built.
            Compat.setBackgroundDrawable(textView,NetBut.getFilterDrawable(getContext(),currentGroup.butColors[0]));
            textView.setTextColor(Color.BLUE);
        }
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        // An Android view may have only one parent, so adding it while it is still attached
        // elsewhere would throw.
        if (textView.getParent() != null) ((ViewGroup) textView.getParent()).removeView(textView);
        fram.addView(textView);
    }

    @Override
    public ViewGroup getFrameView(Context ctx) {
        FrameLayout fram = new FrameLayout(ctx);
        // The frame's id and the stored view id are the same value, so getViewID then returns this
        // container's id.
        int fram_id = getID();
        fram.setId(fram_id);
        setViewID(fram_id);
        return fram;
    }

    @Override
    public int setID() {
        return fragObject.setID();
    }

    @Override
    public void setID(int id) {
        fragObject.setID(id);
    }

    @Override
    public int getID() {
        return fragObject.getID();
    }

    @Override
    public void setViewID(int id) {
        fragObject.setViewID(id);
    }

    @Override
    public int getViewID() {
        return fragObject.getViewID();
    }

    @Override
    public void setContext(Context ctx) {
        fragObject.setContext(ctx);
    }

    @Override
    public int nextID() {
        return fragObject.nextID();
    }

    @Override
    public Context getContext() {
        return fragObject.getContext();
    }

    @Override
    public void setTextView(TextView view) {
        fragObject.setTextView(view);
    }

    @Override
    public TextView getTextView() {
        return fragObject.getTextView();
    }

    @Override
    public void setScrollView(ViewGroup scrollView) {
        scroll = scrollView;
        // A recreated scroll view gets the offset saved at the last click.
        if (scroll != null) scroll.setScrollX(xScroll); //restore scroll
    }

    @Override
    public boolean onClick(NetBut but) {
        // Saves the offset before the click's action can rebuild the view.
        if (scroll != null) xScroll = scroll.getScrollX();
        return true;
    }

    public static boolean   useButs() {
        // Reads false when the flag was never stored.
        return mainFlags.getBoolean(useKey, false);
    }
    public static void setUseButs(boolean use) {
        mainFlags.putBoolean(useKey, use);
    }

//  place these methods in derived frags
    public static void loadNets(NetMan nm) {
    }

    @Override
    public String getFragName() {
        return null;
    }

    @Override
    public ViewGroup getButView() {
        return null;
    }

    @Override
    public String getSelGroupName() {
        return null;
    }

    @Override
    public boolean  runOnce(Bundle args) {return false;}
    @Override
    public boolean onReDisplay(Bundle args)  {return false;}
    @Override
    public boolean onMessage(int what, Bundle args) {return false;}
    @Override
    public boolean doAction(String cmd, String data, NetBut but) {return false;}
    @Override
    public void updateButState() {}
    @Override
    public void setTitle() {}
    /**
     * True by default, so setTitleGroup builds the title unless a subclass overrides this.
     */
    @Override
    public boolean hasTitle() {return true;}

}
