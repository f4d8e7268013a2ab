/*
 * Keeps its own list of row views indexed by position instead of recycling convertView.
 * getView(int) returns the cached view or asks getNewView, a hook subclasses override, to build
 * one. dMap records which view was last stored at each position; when a new view takes a position,
 * the view previously recorded there is followed through dMap, with viewMoved called for each.
 * Subclasses must size views with one entry, possibly null, per position, since positions beyond
 * it get no view.
 */
package mist.android.mistviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class TAdapt<T> extends ArrayAdapter<T> 
                       implements PropertyChangeListener {

  protected Vector<View> views = new Vector<View>();
  protected HashSet<TText2> ttext = new HashSet<TText2>();
  protected HashMap<Integer, View> dMap = new HashMap<Integer, View>();
  protected View selected = null;
  protected View toselect = null;
  protected View.OnTouchListener tlis = null;
  private int hilite_col1, hilite_col2;

  protected int viewWidth;
  protected Context con;
  
  public TAdapt(Context context, int textResourceId) {
    super(context, textResourceId);
    hilite_col1 = 0xFFB0B0FF; // light blue
    hilite_col2 = 0xFF8080FF;
    viewWidth = 0;
    con = context;
  }

  /**
   * Linear search by equals; returns the view cached at that item's position, or null.
   */
  public View getView(T item) {
    for (int nr = 0; nr < views.size(); nr++) {
      if (item.equals(getItem(nr)))
        return views.get(nr);
    }
    return null;
  }

  /**
   * Remeasures and lays out every cached view at the new width and refreshes the list; returns
   * false when the width is unchanged.
   */
  public boolean setViewWidth(int width) {
    if (width != viewWidth) {
      viewWidth = width;
      for (View v: views)
        if (v != null) {
          v.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
          v.layout(0, 0, viewWidth, 40);
        }
      notifyDataSetChanged();
      return true;
    } else return false;
  }
  
  public void onSelected(int position) {
  }
  
  protected boolean viewMoved(View view) {
    return false;
  }

  @Override
  public int getItemViewType(int position) {
    // Returning -1 tells the list not to recycle these views, which matters because they are
    // cached here.
    return -1; // ignored view type
  }
  
  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  public void addData() {
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    if (position >= views.size()) {
      return null;
    }
    view = views.get(position);
    if (view != null) return view;
    // allocate new view
    if ((view = getNewView(position, convertView, parent)) == null) // no data
      return null;
    // reorganise views
    try {
      View moved = dMap.get(position); // this is entry that may be moved
      views.setElementAt(view, position);
      dMap.put(position, view);
      // Example: a new view takes position 3, displacing the view recorded there; if that view now
      // sits at index 5, dMap[5] becomes it and the view formerly at 5 is followed next, until one
      // is no longer in views.
      while (moved != null) { // one of views has to be moved
        viewMoved(moved);
        int nr = views.indexOf(moved);
        if (nr < 0) break;
        View next = dMap.get(nr);
        dMap.put(nr, moved);
        moved = next;
      }
    } catch (Exception e) {}
    return view;
  }
  
  public View getNewView(int position, View convertView, ViewGroup parent) {
    return null;
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent evt) {}
  
  
}
