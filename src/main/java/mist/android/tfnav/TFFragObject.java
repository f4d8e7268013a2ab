/*
 * Holds the state behind TFFragLink for TFFrag, which delegates to it. IDs stay -1 until setID()
 * takes one from MainCounter.getID() or setID(int) copies one. getContext returns the context held
 * by TFParams, not the stored con. onMessage always returns false.
 */
package mist.android.tfnav;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import mist.android.tflib1.TFParams;

public class TFFragObject  implements TFFragLink{
    protected Context con = null;
    protected TextView textView = null;
    protected  NetGroup currentGroup =null;

    public int setID() {
        ID = MainCounter.getID();
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public int getID() {
        return ID;
    }

    protected int ID = -1;
    protected int viewID = -1;

    public void setViewID(int viewID) {
        this.viewID = viewID;
    }

    public int getViewID() {
        return viewID;
    }

    public void setContext(Context con) {
        this.con = con;
    }

    @Override
    public int nextID() {
        return MainCounter.getID();
    }

    @Override
    public Context getContext() {
        return TFParams.getContext();
    }

    @Override
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    @Override
    public boolean onMessage(int mstype, Bundle extra) {
        return false;
    }
}
