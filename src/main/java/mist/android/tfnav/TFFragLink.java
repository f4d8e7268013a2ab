/*
 * Defines the identity and messaging contract for objects that NetMan caches by name, covering
 * IDs, view IDs, context, title TextView and message delivery.
 */
package mist.android.tfnav;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public interface TFFragLink {
    boolean onMessage(int mstype, Bundle extra);
    int typeSelect = 1;

    int setID();
    void setID(int id);
    int getID();
    void setViewID(int ID);
    int getViewID();
    void  setContext(Context con);
    int  nextID();
    Context getContext();
    void setTextView(TextView textView);
    TextView getTextView();
}
