/*
 * Builds press-sensitive drawables and applies them to text views. When no background pair is
 * given, a transparent color is the normal background and gray the pressed one; otherwise bg[0] is
 * normal and bg[1] is pressed. setTextViewIcon with a background sets it before attaching the
 * icon.
 */
package mist.android.mistviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import mist.android.tflib1.Compat;
import mist.android.tfnav.TFButton;

public class TFViewUtil {
	  	/**
	  	 * Each icon gets a state list with its own pressed and normal layers, added as level i, so
	  	 * setLevel(i) on the result shows the i-th icon; the two background drawables are shared
	  	 * by every level.
	  	 */
	  	public static Drawable getIconBackground( Resources res, int[] icons,Drawable[] bg) {
			int[] pressed = new int[]{android.R.attr.state_pressed};
			int[] def = new int[]{0};
			Drawable normalBg= (bg==null)?(new ColorDrawable(0)):bg[0];
			Drawable pressedBg= (bg==null)?(new ColorDrawable(Color.GRAY)):bg[1];
			
		    LevelListDrawable levelList = new LevelListDrawable();
		    int i=0;
		    for (int iconId : icons) {
		    	Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);		    
				Drawable icon = new BitmapDrawable(res, bitmap);
				LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[] { pressedBg,icon});
				LayerDrawable unpressedDrawable = new LayerDrawable(new Drawable[] { normalBg,icon});

				final StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(pressed, pressedDrawable);
				// The pressed state is added first because a state list uses the first matching
				// entry, and the spec {0} matches any state.
				stateListDrawable.addState(def, unpressedDrawable);
				
			    levelList.addLevel(i, i, stateListDrawable);		    
			    i++;
			}	 
		    return levelList;
		}	
	  	public static Drawable getBackground(Resources res,Drawable[] bg) {
			int[] pressed = new int[]{android.R.attr.state_pressed};
			int[] def = new int[]{0};
			Drawable normalBg= (bg==null)?(new ColorDrawable(0)):bg[0];
			Drawable pressedBg= (bg==null)?(new ColorDrawable(Color.GRAY)):bg[1];
		    
			final StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(pressed, pressedBg);
			stateListDrawable.addState(def, normalBg);				
		    return stateListDrawable;
		}	
		  
	  	public static void setTextViewIcon(TextView tv,Resources res,Drawable[] bg,int iconId){
		    
		    Compat.setBackgroundDrawable(tv, getBackground(res,bg));			
		    setTextViewIcon(tv,res,iconId);
		}
	  	public static void setTextViewIcon(TextView tv,Resources res,int iconId){
		    Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);
		    // A TFButton receives the raw bitmap in its bm field instead of a compound drawable.
		    if(TFButton.class.isInstance(tv)){
		    	TFButton b=(TFButton)tv;
		    	b.bm=bitmap;
		    }else{
			    // setCompoundDrawables draws nothing for a drawable with empty bounds, so the
			    // bounds are set to the bitmap's pixel size; the icon goes on the left.
			    Drawable  icon = new BitmapDrawable(res, bitmap);		    
			    icon.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));		
			    tv.setCompoundDrawables(icon,null,null,null);

		    }
		}

}
