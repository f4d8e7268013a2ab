/*
 * Keeps a grid packed: after a child is removed, the remaining children are re-added in their old
 * order, filling each row left to right with 1-pixel margins.
 */
package mist.android.mistviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class TGridLayout extends GridLayout{

	public TGridLayout(Context context) {		
		super(context);
	}
	public TGridLayout(Context context,AttributeSet attrs) {		
		super(context,attrs);
	}
	public TGridLayout(Context context,AttributeSet attrs,int defStyle) {		
		super(context,attrs,defStyle);
	}
	@Override
	public void removeView(View view) {
		super.removeView(view);
		int cols=this.getColumnCount();
		if(cols<=1)return;
		int count=this.getChildCount();

		ArrayList<View> list=new ArrayList<View>();
		// Children are copied first because removeAllViews empties what getChildAt reads.
		for(int x=0;x<count;x++)list.add(this.getChildAt(x));
		this.removeAllViews();
		int col=0;
		int row=0;
		String tag=null;
		   
		if(cols==2){
			tag="2";
		}
        
        for (Iterator<View> iterator = list.iterator(); iterator.hasNext();) {        	
			GridLayout.LayoutParams params=new LayoutParams(this.spec(row),this.spec(col));
			params.setMargins(1,1,1,1);			
			View child=iterator.next();
			this.addView(child,params);
			child.setTag(tag);
			col++;
			// With 3 columns, five children land at (0,0), (0,1), (0,2), (1,0) and (1,1); each
			// child is tagged "2" only in a two-column grid.
			if(col>=cols){
				col=0;
				row++;
			}
		}	

	}	
	
}
