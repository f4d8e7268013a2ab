/*
 * A navigation button that builds its Android Button lazily and caches it in mainBut, giving it a
 * three-state background and text colors. On click it asks the parent group first, then broadcasts
 * runFragment or showGroup through LocalBroadcastManager on NetMan.con. Static helpers load the
 * shared grad2 background, make color-filtered copies of it, and build the three-drawable arrays
 * that subclasses can use in place of the caller's drawables. Subclasses change behavior by
 * overriding useButDrawables, doAction and getLabelID.
 */
package mist.android.tfnav;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;

/**
 * network action button
 */

public class NetBut implements View.OnClickListener
	{
	/**
	 * Intent action names that onClick broadcasts; receivers register for these strings.
	 */
	public static String runFragment="runFragment";
	public static String showGroup="showGroup";
	
	public static final int drawableTypeDiamond=1;
	public static final int drawableTypeRectangle=2;
	public static final int drawableTypeMist=3;

	public String Name=null;
	public String Action=null;
	public String fragmentName=null;
	public int color=0;								// button color
	public NetGroup.listGroup parent=null;
	/**
	 * Shared by all buttons and loaded from grad2 the first time any button or helper needs it.
	 */
	public static BitmapDrawable butBG=null;		// background drawable
	protected Button mainBut=null;					// the button in the layout
	public int actionID=-1;							// action id, -1 if none
	protected StateObj stateObj=null;				// group state navigation
	protected boolean ignore=false;					// ignore states
	public int labelID=0;							// id of the label string
	protected Drawable[] butDrawables=null;			// button's own drawables
	public int flags=0;								// special flags
	public int iconID=0;							// bitmap icon id to draw on the button
	private Drawable iconDrawable=null;
	/**
	 * When set, replaces the colors argument of makeButton and makeButton2; entries are ordered
	 * pressed, enabled, other.
	 */
	public int[] textColors=null;

	/**
	 * Once a button exists, later calls return it unchanged and ignore their arguments. Drawable
	 * arrays are indexed enabled, pressed, other, while color arrays are indexed pressed, enabled,
	 * other.
	 */
	public Button makeButton(Drawable[] draw,int[] colors)
		{
		if(mainBut!=null) return(mainBut);
		Context con=NetMan.con;
		TFButton but=new TFButton(con);
		but.setTextSize(NetMan.getTextSize());
		but.setTypeface(NetMan.getTypeface());

		if(butBG==null)butBG=getDrawable(R.drawable.grad2);

        StateListDrawable sld=new StateListDrawable();
		int[] enabledState={android.R.attr.state_enabled};
		int[] pressedState={android.R.attr.state_pressed};
		int[] otherState={0};
		boolean useOwn=useButDrawables();
		// The first matching state wins, so pressed is added before enabled, and {0} is added last
		// as the catch-all.
		sld.addState(pressedState,useOwn?butDrawables[1]:draw[1]);
		sld.addState(enabledState,useOwn?butDrawables[0]:draw[0]);
		sld.addState(otherState,useOwn?butDrawables[2]:draw[2]);
		Compat.setBackgroundDrawable(but,sld);

		// setCompoundDrawables draws nothing without bounds, so the icon is given its natural
		// bitmap size and placed left of the text.
		if(iconID!=0)
			{
			Resources r=con.getResources();
			Bitmap bitmap=BitmapFactory.decodeResource(r,iconID);
			BitmapDrawable brd=new BitmapDrawable(r,bitmap);
			Rect rc=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
			brd.setBounds(rc);
			but.setCompoundDrawables(brd,null,null,null);
			}

		String str=getLabel();
		if(str!=null) but.setText(str);

		// Row order must match the cols indices: pressed, enabled, other.
		int[][] states=new int[][]{new int[]{android.R.attr.state_pressed},
				                          new int[]{android.R.attr.state_enabled},
				                          new int[]{0}
				                         };
		int[] cols=textColors!=null?textColors:colors;
		ColorStateList csl=new ColorStateList(states,cols);
		but.setTextColor(csl);

		but.setOnClickListener(this);
		mainBut=but;
		return(but);
		}

	/**
	 * true if the button uses its own drawables instead of the given ones
	 */
	public boolean useButDrawables()
		{
		return(false);
		}
	public static interface DrawableProvider
		{
		Drawable[] getDrawables();
		}


	/**
	 * Same as makeButton, but the provider is asked for drawables only when the button does not
	 * use its own. The icon bitmap is handed to TFButton's bm field instead of being set as a
	 * compound drawable.
	 */
	public Button makeButton2(int[] colors,DrawableProvider bFactory)
		{
		if(mainBut!=null) return(mainBut);
		Context con=NetMan.con;
		TFButton but=new TFButton(con);
		but.setTextSize(NetMan.getTextSize());
		but.setTypeface(NetMan.getTypeface());

		Drawable[] draw=null;
		if(butBG==null)butBG=getDrawable(R.drawable.grad2);
		boolean useOwn=useButDrawables();
		if(!useOwn) 
			{
			draw=bFactory.getDrawables();
			}

		StateListDrawable sld=new StateListDrawable();
		int[] enabledState={android.R.attr.state_enabled};
		int[] pressedState={android.R.attr.state_pressed};
		int[] otherState={0};
		sld.addState(pressedState,useOwn?butDrawables[1]:draw[1]);
		sld.addState(enabledState,useOwn?butDrawables[0]:draw[0]);
		sld.addState(otherState,useOwn?butDrawables[2]:draw[2]);
		Compat.setBackgroundDrawable(but,sld);

		if(iconID!=0)
			{
			Resources r=con.getResources();
			Bitmap bitmap=BitmapFactory.decodeResource(r,iconID);
			but.bm=bitmap;
			}

		String str=getLabel();
		if(str!=null) but.setText(str);

		int[][] states=new int[][]{
								   new int[]{android.R.attr.state_pressed},
				                   new int[]{android.R.attr.state_enabled},
				                   new int[]{0}
				                  };
		int[] cols=textColors!=null?textColors:colors;
		ColorStateList csl=new ColorStateList(states,cols);
		but.setTextColor(csl);

		but.setOnClickListener(this);
		mainBut=but;
		return(but);
		}

	/**
	 * returns the shared button background drawable
	 */
	public static BitmapDrawable getDrawable(Context con)
		{
		if(con==null) con=NetMan.con;
		if(butBG==null)butBG=getDrawable(R.drawable.grad2);
		return(butBG);
		}

	@SuppressWarnings("deprecation")
	private static BitmapDrawable getDrawable(int res)
		{
		Context con=NetMan.con;
		// API 21 and later use the two-argument form with no theme. The cast requires the resource
		// to be a bitmap drawable.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			return((BitmapDrawable)con.getResources().getDrawable(res,null));
		return((BitmapDrawable)con.getResources().getDrawable(res));
		}
	public BitmapDrawable getDrawable()
		{
		return(getDrawable(NetMan.con));
		}

	/**
	 * get filtered drawable 
	 * @param bd drawable to be filtered
	 * @param cols filter r,g,b factors
	 * @return filtered bitmap drawable
	 */
	public static BitmapDrawable getFilterDrawable(BitmapDrawable bd,float[] cols) 
		{
        // A 4x5 ColorMatrix in which a[0], a[6] and a[12] scale red, green and blue, a[18]=1 keeps
        // alpha, and all offsets are zero. Example: cols {1, 0.5, 0} turns a pixel (200,100,80)
        // into (200,50,0).
        float[] a=
			{
			0,0,0,0,0,
			0,0,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0
			};
  		a[0]=cols[0];
  		a[6]=cols[1];
  		a[12]=cols[2];
  		ColorMatrixColorFilter cf=new ColorMatrixColorFilter(new ColorMatrix(a));
  		// The filter is set on bd itself and stays attached to it after this method returns.
  		bd.setColorFilter(cf);

        Bitmap b1=bd.getBitmap();
        // The filtered image is drawn over a mutable copy of the original pixels, and the copy is
        // wrapped in a new drawable; b1 itself is not drawn into.
        Bitmap b2=b1.copy(b1.getConfig(),true);
        bd.setBounds(0,0,b1.getWidth(),b1.getHeight());
        bd.draw(new Canvas(b2));

        BitmapDrawable bd2=new BitmapDrawable(NetMan.con.getResources(),b2);
        return(bd2);
		}
	
	/**
	 * get filtered background drawable. uses NetMan.con if no context is given
	 * @param con active context
	 * @param cols r,g,b factors
	 * @return filter drawable
	 */
	public static BitmapDrawable getFilterDrawable(Context con,float[] cols) 
		{
		if(con==null) con=NetMan.con;
		// bd is the shared butBG, so the color filter set below remains on the background that
		// every caller of getDrawable receives.
		BitmapDrawable bd=getDrawable(con);
        float[] a=
			{
			0,0,0,0,0,
			0,0,0,0,0,
			0,0,0,0,0,
			0,0,0,1,0
			};
  		a[0]=cols[0];
  		a[6]=cols[1];
  		a[12]=cols[2];
  		ColorMatrixColorFilter cf=new ColorMatrixColorFilter(new ColorMatrix(a));
  		bd.setColorFilter(cf);

        Bitmap b1=bd.getBitmap();
        Bitmap b2=b1.copy(b1.getConfig(),true);
        bd.setBounds(0,0,b1.getWidth(),b1.getHeight());
        bd.draw(new Canvas(b2));

        BitmapDrawable bd2=new BitmapDrawable(con.getResources(),b2);
        return(bd2);
		}
	

	/**
	 * The parent can veto the click. With neither Action nor actionID set, a runFragment broadcast
	 * goes out only if fragmentName is set. Otherwise doAction, then the parent's doAction, can
	 * consume the click before showGroup is broadcast. The button's tag is cast to String and
	 * forwarded as backGroup.
	 */
	public void onClick(View view)
		{
		if(parent!=null)
			{
			if(!parent.onClick(this)) return;
			}
		LocalBroadcastManager bmgr=LocalBroadcastManager.getInstance(NetMan.con);
		if((Action==null)&&(actionID==-1))
			{
			if(fragmentName!=null)
				{
				Intent intent=new Intent(runFragment);
				intent.putExtra("Name",fragmentName);
				Button b=(Button)view;
				String str=(String)b.getTag();
				if(str!=null)
					intent.putExtra("backGroup",str);
				bmgr.sendBroadcast(intent);
				}
			}
		else
			{
			// Example: actionID 3 with Action null reaches this branch and, if nothing handles it,
			// broadcasts showGroup with a null Name.
			if(doAction()) return;

			Button b=(Button)view;
			String str=(String)b.getTag();

			if((parent!=null)&&(parent.doAction(Action,str,this)))return;

			Intent intent=new Intent(showGroup);
			intent.putExtra("Name",Action);
			if(str!=null) intent.putExtra("backGroup",str);
			bmgr.sendBroadcast(intent);
			}
		}

	/**
	 * Actions UI can handle
	 */
	protected boolean doAction()
		{
		return(false);
		}

	public void setStateObj(StateObj obj)
		{
		stateObj=obj;
		}

	/**
	 * Returns false when no StateObj is attached; otherwise the StateObj decides this button's
	 * visibility within the given group.
	 */
	public boolean setState(NetGroup.listGroup parent)
		{
		if(stateObj==null) return(false);
		stateObj.setVis(this,parent);
		return(true);
		}

	public void setVisibility(int vis)
		{
		if(mainBut!=null) mainBut.setVisibility(vis);
		}

	public void setIgnore(Boolean flag)
		{
		ignore=flag;
		}

	/**
	 * 0 means no label resource, and getLabel then falls back to Name.
	 */
	public int getLabelID()
		{
		if(labelID!=0)return(labelID);
		return(0);
		}
	public String getLabel()
		{
		int id=getLabelID();
		if(id==0) return(Name);
		return(TFParams.getString(id));
		}
	/**
	 * Only buttons with a label resource get new text; Name labels stay as they are. The text size
	 * is refreshed in both cases.
	 */
	public void languageChange()
		{
		if(mainBut==null) return;
		int labelID=getLabelID();
		if(labelID!=0)
			{
			String s=TFParams.getString(labelID);
			mainBut.setText(s);
			}
		mainBut.setTextSize(NetMan.getTextSize());
		}
	
	int getTextLength()
		{
		if(mainBut==null) return(0);
		String str=mainBut.getText().toString();
		if(str==null) return(0);
		return(str.length());
		}
	
	/**
	 * Stores the array that subclasses returning true from useButDrawables supply, and returns
	 * false for an unknown type.
	 */
	protected boolean makeDrawables(int type,int[] colors)
		{
		butDrawables=makeDrawableArray(type,colors);
		return(butDrawables!=null);
		}

	/**
	 * colors needs at least three entries; slot i uses colors[i] and follows makeButton's order of
	 * enabled, pressed, other. An unknown type returns null.
	 */
	public static Drawable[] makeDrawableArray(int type,int[] colors)
		{
		Drawable[] d=new Drawable[3];
		Drawable d2=null;
		switch(type)
			{
			case drawableTypeDiamond:
				for(int i=0;i<3;i++)
					{
					// The diamond and rectangle cases use identical SFRound settings and differ
					// only in the shape.
					d2=new ShapeDrawable(new DiamondShape());
					SFRound sfr=new SFRound(colors[i]);
					sfr.frac=0;
					sfr.mode=1;
					sfr.bg=Color.GRAY;
					((ShapeDrawable)d2).setShaderFactory(sfr);
					d[i]=d2;
					}
				break;
			case drawableTypeRectangle:
				for(int i=0;i<3;i++)
					{
					d2=new ShapeDrawable(new RectShape());
					SFRound sfr=new SFRound(colors[i]);
					sfr.frac=0;
					sfr.mode=1;
					sfr.bg=Color.GRAY;
					((ShapeDrawable)d2).setShaderFactory(sfr);
					d[i]=d2;
					}
				break;
			case drawableTypeMist:
				for(int i=0;i<3;i++)
					{
					MistShape ms=new MistShape();
					ms.mainColor=colors[i];
					// The values set here equal MistShape's defaults, so small screens get the
					// same shading depth.
					if(TFParams.isSmallScreen())
						{
						ms.lh=6;
						ms.lw=6;
						}
					d[i]=new ShapeDrawable(ms);
					}
				break;
			default:
				d=null;
			}
		return(d);
		} 
	}
