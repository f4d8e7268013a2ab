/*
 * Shows the rows of the "BimsOrders" table in a colored list and lets the user act on the selected
 * row. onCreate builds the RSet adapter, and prepare or a later table-definition event starts
 * watching the table with a where clause built from filterType. Taps, flings and the title gesture
 * detector change the selection or cycle the filter. updateButState then shows or hides the
 * "OrderSel" buttons registered in the static block. Button presses and popup items go to helpers
 * that load a ticket, broadcast a cancel message or send a private-flag command, all working on
 * the shared current row.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.util.Locale;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.mistviews.OnDrawTText2;
import mist.android.mistviews.TFViewUtil;
import mist.android.mistviews.TText2;
import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.MistShape;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;

/**
 * List fragment for the orders table; it supplies row colors, title gestures, refreshes on column
 * changes, and draws corner markers on quantity cells.
 */
public class BimsOrders  extends BimsAccounts  implements
		     ColorDelegate,  // colors 
		     View.OnTouchListener,  // gesture
		     RSet.columnChangeListener,
		     OnNewTText2, OnDrawTText2
{
	// constants for OrderState
	final static int OrderState_All 	   = 0;
	/**
	 * Values compared against the numeric OrderStatus column; filterCode lists them in the order
	 * the filter cycles through.
	 */
	final static int OrderState_Active 	   = 1;
	final static int OrderState_Filled 	   = 5;
	final static int OrderState_Cancelled 	= 4;

	/**
	 * Values compared against the numeric OrderType column; anything other than OrderType_Buy is
	 * colored as a sell.
	 */
	final static int OrderType_Buy 	   = 1;
	final static int OrderType_Sell 	   = 2;


	/**
	 * Built in onCreateView and fed only by onTouch, which is attached to the title area.
	 */
	private GestureDetector gestureDetector = null;
	private int selectedPos = -1;
	/**
	 * An index into filterCode and titleIDs, not a status code itself; reFilter keeps it between 0
	 * and filterCode.length - 1.
	 */
	private int filterType = OrderState_All;
	/**
	 * Index to status code mapping for the filter, e.g. filterType 2 selects code 5; index 3 is
	 * handled specially by getWhereStr.
	 */
	private int []filterCode = {OrderState_All, OrderState_Active, OrderState_Filled, OrderState_Cancelled}; 
	/**
	 * Filter-cycling button taken from the inflated layout once, in the first onCreateView; later
	 * calls reuse it.
	 */
	private Button flick = null;
	/**
	 * Created lazily by setTitleGroup and reused on later calls.
	 */
	private RelativeLayout titleGroup = null;  

	
	//======================================================================
	@Override
	protected void onSetTitleGroup(ViewGroup noButView) {

		// flick is only non-null after onCreateView, so it is placed here only when the view
		// already exists; it gets a fixed 15 by 20 size with no weight.
		if (useButs() && flick != null) {
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(15,20, 0);
			pars.setMargins(0, 0, 4, 0);
			pars.gravity = Gravity.CENTER_VERTICAL;

			noButView.addView(flick, pars);
		}
	}  // onSetTitleGroup
	
	
// static 
  static {
		
		// Runs once, when the class is initialized, and registers the "OrderSel" button group that
		// getSelGroupName names and updateButState walks by actionID.
		NetGroup selGroup = new NetGroup();
		selGroup.buttonType = NetGroup.buttonTypeDiamond;
		selGroup.Name = "OrderSel";
		selGroup.fragGroup = false;
		
		netMan.addNetGroup(selGroup);
		selGroup.setButColors((float)1.1, (float)1.1, 0, (float)0.7, (float)0.5, (float)0.5);

		NetBut b;

		b = new NetBut();
		b.Name = "Details";
		b.Action = "Details";
		b.labelID = R.string.detailsStr;
		b.actionID = R.id.details;
		selGroup.addNetBut(b);

		b = new NetBut();
		b.Name = "Modify";
		b.Action = "Modify";
		b.labelID = R.string.modify;
		b.actionID = R.id.modify;
		selGroup.addNetBut(b);

		b = new NetBut();
		b.Name = "Cancel";
		b.Action = "Cancel";
		b.labelID = R.string.cancelStr;
		b.actionID = R.id.cancel;
		selGroup.addNetBut(b);

		b = new NetBut();
		b.Name = "New Copy";
		b.Action = "NewCopy";
		b.labelID = R.string.NewCopy;
		b.actionID = R.id.new_copy;
		selGroup.addNetBut(b);
		
		// This button's label is resolved at display time through the owning fragment's privateID,
		// so it switches between the private and release texts for the selected row; with no
		// parent it returns 0.
		b = new NetBut()
		{
			@Override
			public int getLabelID()
			{
				BimsOrders frag;
		
				if (parent == null) return 0;
				frag = (BimsOrders) parent;
				return frag.privateID();
			}
		};
		b.Name = "Private";
		b.Action = "Private";
		b.actionID = R.id.privateOrder;
		selGroup.addNetBut(b);


		// Uses the shared drawables from getGeneralDrawables, built lazily on first use, with
		// three text colors to match the three drawables.
		b = new NetBut()
		{
			@Override
			public boolean useButDrawables()  
			{

				if (butDrawables == null) 
				{
					butDrawables = getGeneralDrawables();
					textColors = new int [] {
							Color.BLUE, 
							Color.BLUE, 
							Color.LTGRAY};

				}

				return true;

			}

		};
		b.Name = "New";
		b.Action = "New";
		b.labelID = R.string.NewOrder;
		b.actionID = R.id.neworder;
		selGroup.addNetBut(b);
		
		// The Close and both Password buttons are added only when useButs() is false at class
		// initialization; both Password buttons share R.id.password, so updateButState always
		// shows or hides them together.
		if (!useButs())
		{
			b = new NetBut()
			{
				@Override
				protected boolean doAction()
				{
					BimsController.CloseSession();
					return true;
				}
				
				@Override
				public boolean useButDrawables()  
				{

					if (butDrawables == null) 
					{
						butDrawables = getGeneralDrawables();
						textColors = new int [] {
								Color.BLUE, 
								Color.BLUE, 
								Color.LTGRAY};

					}

					return true;

				}

			};
			
			b.Name = "Close";
			b.labelID = R.string.closeStr;
			b.actionID = R.id.close;
			selGroup.addNetBut(b);
		}
		
		if (!useButs())
		{
			b = new NetBut()
			{
				@Override
				protected boolean doAction()
				{
					BimsController.changePassword();
					return true;
				}
				
				@Override
				public boolean useButDrawables()  
				{

					if (butDrawables == null) 
					{
						butDrawables = getGeneralDrawables();
						textColors = new int [] {
								Color.BLUE, 
								Color.BLUE, 
								Color.LTGRAY};

					}

					return true;

				}

			};
			b.Name = "Password";
			b.Action = "Password";
			b.labelID = R.string.password;
			b.actionID = R.id.password;
			selGroup.addNetBut(b);
		}
		
		if (!useButs())
		{
			b = new NetBut()
			{
				@Override
				protected boolean doAction()
				{
					BimsController.changePW2();
					return true;
				}
				
				@Override
				public boolean useButDrawables()  
				{

					if (butDrawables == null) 
					{
						butDrawables = getGeneralDrawables();
						textColors = new int [] {
								Color.BLUE, 
								Color.BLUE, 
								Color.LTGRAY};

					}

					return true;

				}

			};
			b.Name = "Password";
			b.Action = "Password";
			b.labelID = R.string.pw2;
			b.actionID = R.id.password;
			selGroup.addNetBut(b);
		}




	};  // static 
	
		
	/**
	 * Calling this static method initializes the class first, so the static block has already
	 * registered the "OrderSel" group before the class is added under fragName.
	 */
	public static void loadNets(NetMan netMan)
	{
		netMan.addClass(fragName,BimsOrders.class);
		return;
	}

	
	
//======================================================================
  @Override
	public void onCreate (Bundle savedInstanceState)
	{
		// Passes null rather than the saved bundle, so the superclass chain restores no saved
		// state.
		super.onCreate(null); 

		// Watching OrderStatus and the private column routes changes to columnChanged, which
		// refreshes the buttons for the selected row.
		r = new RSet(getActivity(), R.layout.glist); 
		r.setColorDelegate(this);
		r.setOnNewTText2(this);
		r.addColChangeColumn("OrderStatus");
		r.addColChangeListener(BimsOrders.privateStr, this);
		r.setDoSizeFont(false);
		
		// Six ratios, one for each of the six override columns below; getMainFontSize repeats both
		// lists and must stay in sync with them.
		r.setRatios(1, (float).6, (float).6, (float).5, (float).5, (float).1);

		String sa[] = "$id,Quantity,ExecutionQty,PriceLimit,TradePrice,SameDay".split("[,]");
		r.setOverrideDefaultCols(sa);
		
		setListAdapter(r);	


		return;
	}  //onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		float fontSize;

		// The glist2t layout holds the title area as child 0 and the column header LinearLayout as
		// child 1.
		ViewGroup mv = (ViewGroup) inflater.inflate(R.layout.glist2t, null);
		LinearLayout h = (LinearLayout) mv.getChildAt(1);
		h.setBackgroundResource(R.drawable.gradient_v);
		if (r != null)
		{
			header = h;
			r.setHeader(h);
		}
		mainView = mv;
		
		if (this.flick == null)
		{
			this.flick = (Button) mainView.findViewById(R.id.flick);
			this.flick.setText("");
			this.flick.setVisibility(View.VISIBLE);
	    	Button min = flick;
	    	if (min != null) 
	    	{
	    		
				min.setText("");
 				Drawable filterDrawables [] =  
				{ new ColorDrawable(Color.LTGRAY), new ColorDrawable(Color.GRAY),  };
 				
  				// Shows the pages icon on the button, with one gray drawable for each of its two
  				// states.
  				TFViewUtil.setTextViewIcon(min, getResources(), filterDrawables, R.drawable.pages);
	    	}
			
			flick.setOnClickListener(new View.OnClickListener()	{
				@Override
				public void onClick(View arg0) {
					reFilter(1);
				}});

				// In button mode the button is moved out of the layout into titleGroup. It keeps
				// the RelativeLayout params it had in the layout, and it is added only if
				// setTitleGroup has already built titleGroup; otherwise onSetTitleGroup adds it
				// later.
				if (useButs())
				{
					((ViewGroup) flick.getParent()).removeView(flick);
					RelativeLayout.LayoutParams fPars =  (RelativeLayout.LayoutParams) flick.getLayoutParams();
					fPars.setMargins(0, 0, 4, 0);
					if (this.titleGroup != null) this.titleGroup.addView(flick, fPars);


				};
		}  // if (this.flick == null)



		gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
			// A MotionEvent occurs when an event in the touch screen occurs. 
			// An event is when you touch down to the screen, you can have movement, 
			// and release touching the screen.
			// MotionEvent contains data about the direction of the event and the range of movement.

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// here we have only turn left/right, not up / down
				// e1 and e2 are the location that the screen was pressed when the
				// event was initiated

				boolean right;

				// use raw x because it included Title bar..
				if (e1.getRawX() > e2.getRawX())
					right= false; else right = true;

				// A fling whose finger moves left gives dir -1 and one moving right gives 1. On
				// screens that are not small, dir is scaled by 100, so a rightward fling there
				// passes 100 to WatchList.nextView with the grandparent group.
				View mainView = (View) BimsOrders.this.mainView.getParent(); 
				int dir = right ? 1 : -1; if (!TFParams.isSmallScreen()) dir *= 100;
				WatchList.nextView((ViewGroup)mainView.getParent(), dir,mainView);
				return true;
			} // onFling()


			@Override
			public void onLongPress(MotionEvent arg0)
			{
				// A long press on the title opens the password change instead of a row action.
				BimsController.changePassword();
			} // onLongPress()

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// A single tap on the title cycles the filter forward, the same as pressing flick.
				reFilter(1);
				return false;
			} // onSingleTapUp.


			@Override public boolean onDown(MotionEvent arg0) {return true;}
			@Override public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY)
			{return false;}
			@Override public void onShowPress(MotionEvent arg0) {
			}
		});

		gestureDetector.setIsLongpressEnabled(true);

		ViewGroup glist2t = mv;
		ViewGroup t = (ViewGroup) glist2t.getChildAt(0); // title area
		// Cached after the first call, so each later view reuses the same measured size.
		fontSize = getMainFontSize(getActivity());

		// In button mode the inflated title area is hidden, so setTitle writes to the titleView
		// and accountNum that setTitleGroup created.
		if (useButs()) 
		{
			t.setVisibility(View.GONE); 
			setTitle();  // change title on menu bar
		}
		else
		{
			titleView = (TextView) t.getChildAt(0); 
			titleView.setTypeface(TText2.defFont);
			titleView.setTextSize(fontSize);
		}

		String activeTitle = getString(R.string.ordersTitle);
		titleView.setText(activeTitle);
		// Registers for account-ID and start notifications; propertyChangeExtra handles table
		// definitions itself and passes every other event to the superclass.
		BimsController.watchAccID(this);
		BimsController.watchBimsStart(this);

		if (!useButs()) 
		{
			this.accountNum = (TextView) t.getChildAt(1);
			if (this.accountNum != null) 
			{
				this.accountNum.setTypeface(TText2.defFont);
				this.accountNum.setTextSize(fontSize);
				String s = BimsController.getAccID();
				if (s != null) this.accountNum.setText(s); // accID is from bims class
			}
		}

		map.put(R.id.textRight, R.string.ordersTitle);


		// watch all colChange messages
		TFParams.setWatch(this, "*");
		// Touches on the title area go to onTouch and then to the gesture detector above.
		t.setOnTouchListener(this);

		// mm is the root that updateButState and getButView search for the button space views.
		this.mm = mv;

		// Without button mode, the button groups are drawn into the layout's butSpace area.
		if (!useButs())
		{
			if (netMan != null) 
			{
				ViewGroup bv = (ViewGroup) mm.findViewById(R.id.butSpace); 

				if (bv != null)
				{
					ViewGroup [] ba = { bv };
					netMan.show(ba, this,  null);
				}

			} // if netMan
		}

		return mv;
	} // Create View

	@Override
	public void setTitle()
	{
		// titleIDs is indexed the same way as filterCode, so the title tracks the current filter.
		String s1 = getString(titleIDs[filterType]); 
		this.titleView.setText(s1);
		String s = BimsController.getAccID();
		if (s != null) this.accountNum.setText(s); // accID is from bims class
	} // setTitle()

	@Override
	protected void prepare() 
	{
		// Guard so the listener and watch are set up only once per fragment instance.
		if (this.prepareDone) return;
		this.prepareDone = true;

		this.r.addListener(this, 65535);
		String whStr = getWhereStr();
		
		// Watch returns -1 when the table definition has not arrived. In that case the fragment
		// waits for it, and propertyChangeExtra repeats this watch and the OrderStatus column
		// watch once the definition arrives.
		int i = r.Watch("BimsOrders", "Isin", whStr);
        
            if (i == -1) // table DEF not exist.
            {
                DataStore.WatchTableDef(this, "BimsOrders");
            }
            
            else
            	r.watchColumn("OrderStatus");

	}  //Prepare

	/**
	 * Parses status and type as integers, so a missing value counts as 0 and a non-numeric value
	 * throws NumberFormatException. The private flag counts only when private orders are allowed;
	 * a null, empty or "?" value counts as 0. For example, status 1, type 2, private "1" falls to
	 * default and gives rgb(195, 250, 255). Status 4 gives pink whatever the type.
	 */
	@Override
	public int getColor(SymbolData sd)
	{
		// row color by order status, order type and private flag
		int orderStatus, result_color, result_order_type;
		boolean isPrivate;
		String statusValue, typeValue;
		
		statusValue = sd.getData("OrderStatus");
		typeValue = sd.getData("OrderType");
		
		orderStatus = 0;
		if (statusValue != null) orderStatus = Integer.valueOf(statusValue);

		result_order_type = 0;
		if (typeValue != null) result_order_type = Integer.valueOf(typeValue);
		
		if (BimsController.allowPrivateOrders()) 
		{
 			String temp = sd.getData(BimsOrders.privateStr);
 			if (temp == null || temp.length() == 0 || temp.equals("?")) temp = "0";
 			isPrivate = Integer.valueOf(temp) >= 1 ? true : false;
		} // if allow private orders...
		else isPrivate = false;
		
		switch (orderStatus)
		{
			case OrderState_Filled : 
			{
				if (result_order_type == OrderType_Buy)
				{
					// buy filled order
					result_color = Color.rgb(224, 254, 228);

				}
				else
				{

					// sell filled order
					result_color = Color.rgb(215, 255, 254);
					
				}
				
				break;
			}  // case OrderState_Filled
			case OrderState_Cancelled :
			{
				// cancelled order
				result_color = Color.rgb(255, 198, 226);
			    break;
			} // case OrderState_Cancelled
			

			default : result_color = result_order_type == OrderType_Buy ? 
										isPrivate ? Color.rgb(195, 255, 200) : Color.rgb(151, 253, 182) :

										isPrivate ? Color.rgb(195, 250, 255) : Color.rgb(138, 222, 254);
									   	 
		}  // switch(orderStatus)
		
		return result_color;
	} // getColor

	@Override
	public void onGesture(RSet rSet, View view, SymbolData sd, int pos, int what) 
	{
		// Every gesture, not just a tap, makes this row current, so the buttons and menu actions
		// below act on it.
		this.current = sd;

		// A tap selects, a double tap opens the popup, flings right and left step the filter
		// forward and back, and a long press toggles the column header.
		switch (what)
		{
		
		case RSet.Gesture_Tap: 
		{
			selectedPos = pos; 
			updateButState();
			break;
		}
		
		case RSet.Gesture_DoubleTap:

			// Builds the row popup with its first item titled by the row's $Name; the selection
			// listener is attached after show, and clicks arrive later through onMenuItemClick.
			PopupMenu menu = new PopupMenu(this.getContext(), view);
			MenuInflater inflater = menu.getMenuInflater(); 
			inflater.inflate(R.menu.orders, menu.getMenu());

			// the popup's menu
			Menu m = menu.getMenu();
			MenuItem mItem = m.getItem(0); 
			mItem.setTitle(sd.getData("$Name"));

			// allow modify only for active orders 
			String orderStatus = sd.getData("OrderStatus");
			// A missing status counts as 0, so cancel and modify are kept only for rows whose
			// status is exactly 1.
			int status = orderStatus != null ? Integer.valueOf(orderStatus) : 0;
			
			if (status != OrderState_Active)
			{

				m.removeItem(R.id.cancel);
				m.removeItem(R.id.modify);
				
			}
			menu.show();

			menu.setOnMenuItemClickListener(this);
			break;

		case RSet.Gesture_FlingRight:

			this.reFilter(1);
			break;

		case RSet.Gesture_FlingLeft:

			this.reFilter(-1);
			break;
			
		case RSet.Gesture_LongPress :
		{
			
			// Long press toggles the column header that onCreateView stored.
			if (this.header.isShown()) this.header.setVisibility(View.GONE);
			else this.header.setVisibility(View.VISIBLE); 
			
			break;
		}

		default : {} 

		} // switch (what)
		return;
	} // ongesture


	// handling of the pop up menu
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Only these five ids are handled; any other item falls through, and the method always
		// returns false.
		int id = item.getItemId();
		if (id == R.id.cancel)
		{
			cancelCurrentOrder();
		}
		else if (id == R.id.neworder)
		{
			makeNewOrder();
		}
		else if (id == R.id.new_copy)
		{
			makeNewCopy();
		}
		else if (id == R.id.modify)
		{
			modifyOrder();
		}
		else if (id == R.id.privateOrder)
		{
			changePrivateOrder();
		}

		return false;
	} // call menu onMenuItemClick()

	
	@Override
	public void ShowOne2(SymbolData sd)
	{
		
		// Columns shown by the detail view, in display order.
		String [] sa = "OrderID,Orderdate,$OrderStatus,$OrderType,$Name,Quantity,ExecutionQty,PriceLimit,TradePrice,DateLimit,SameDay,Completed".split("[,]");
		
		
		useButs();

		WatchOne  watchOne = new WatchOne();
		watchOne.setContext(this.getContext()); 
		watchOne.tableName = sd.table.name;
		// The detail view is limited to rows whose OrderID matches the selected row's ID, quoted
		// as a string.
		watchOne.query = String.format(Locale.ENGLISH, "OrderID = '%s'", sd.getData("OrderID"));
		watchOne.overrideDefaultCols = sa;

		FragmentTransaction fTrans = getFragmentManager().beginTransaction();  

		// Adds the detail view to the container identified by this fragment's id and puts it on
		// the back stack, so going back returns to the list.
		fTrans.add(this.getId(), watchOne);
		fTrans.addToBackStack("Tmp_Orders");
		try { fTrans.commit();  }
		catch (Throwable e) {
			// ignore
		} 
 
		return; 
	}
  	

	// pass title touches to the gesture detector
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		// Always reports the touch as consumed, so the title area never passes it to other
		// handlers.
		gestureDetector.onTouchEvent(arg1);
		return true;
	} // onTouch()


	// create a temporary list, to get the correct size
	// so the title section size is correct.
	static float fontSize=0;
	/**
	 * Builds a throwaway RSet with the same ratios and columns as onCreate and lets setDefaultCols
	 * size the font. The result is cached in the static field; a result of 0 is not cached and
	 * would be recomputed on each call.
	 */
	static float getMainFontSize(Context context)
	{
		RSet rSet ;

		if (fontSize != 0) return fontSize;

		rSet = new RSet(context, R.layout.glist); 
		rSet.table =  DataStore.getTable("BimsOrders");
		rSet.setDoSizeFont(true);
		rSet.fontSize = TText2.mainFontSize;
		rSet.setRatios(1, (float).6, (float).6, (float).5, (float).5, (float).1);
		String sa[] = "$id,Quantity,ExecutionQty,PriceLimit,TradePrice,SameDay".split("[,]");
		rSet.setOverrideDefaultCols(sa);
	
		rSet.setDefaultCols();
		fontSize = rSet.fontSize;
		return fontSize;
	} // getMainFontSize()

	// broadcast a cancel request for the current order.
	// return false if there is no order to cancel
	boolean cancelCurrentOrder()
	{

		String orderID;


		if (current == null) return false;
		// Needs a selected row with an OrderID. A missing OrderType is formatted by String.format
		// as the text "null".
		orderID = current.getData("OrderID"); if (orderID == null) return false;

		String orderType = current.getData("OrderType"); 

		String msg = String.format(Locale.ENGLISH, "OrX:%s;%s;1;", orderID,orderType);

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Sent only as a local broadcast with the action "bimsMessage" and the formatted text in
		// the "data" extra.
		Intent intent = new Intent("bimsMessage");
		intent.putExtra("data", msg);
		broadcastManager.sendBroadcast(intent);


		return true;
	} // cancelOrder()

	boolean makeNewCopy()
	{
		bimsOrder bOrder;

		bOrder = new bimsOrder();
		// Same steps as modifyOrder except that loadOrder gets true as its second argument.
		bOrder.loadOrder(current, true);

		BimsTicket bTicket = BimsTicket.getMain();
		bTicket.loadOrder(bOrder);

		showTicket(); 
		return true; 
	}

	boolean makeNewOrder()
	{
		// Clears the shared main ticket before showing it, so no selected row is copied into it.
		BimsTicket.getMain().resetTicket();  // make it a blank ticket 

		showTicket(); 
		return true; 
	}

	boolean modifyOrder()
	{
		bimsOrder bOrder;

		bOrder = new bimsOrder();
		bOrder.loadOrder(current, false);

		BimsTicket bTicket = BimsTicket.getMain();
		bTicket.loadOrder(bOrder);

		showTicket(); 
		return true; 
	}


	void showTicket()
	{
		// In button mode the ticket is opened by a runFragment broadcast naming the ticket and the
		// "Trading" back group; otherwise the view is switched within the grandparent of mainView.
		if (useButs()) 
		{
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			Intent intent = new Intent(NetBut.runFragment);

			intent.putExtra("Name", "BimsTicket");
			intent.putExtra("backGroup", "Trading");
			broadcastManager.sendBroadcast(intent);		
			return; 
		}

		View mainView = (View) this.mainView.getParent(); 
		ViewGroup vg = (ViewGroup)mainView.getParent();
		switchView(vg,R.id.mainTicket,mainView);
	} // showTicket()
	
	@Override
	public String getFragName() { return fragName; }

	// update buttons state 
	@Override
	public void updateButState()
	{
		// Tries to look up the group once more and gives up if it is still missing.
		if (selGroup == null) getGroup(false); 
		if (selGroup == null) return; // oops
		
		if (this.mm != null)
		{
			if (!useButs()) this.mm.findViewById(R.id.butSpaceH).setVisibility(View.VISIBLE);
		}

		// With no selected row, only the filter, new-order, close and password buttons are shown,
		// and only while the session is active; otherwise every button in the group is hidden.
		if (this.current == null)
		{
			for (NetBut b : selGroup.NetButs) 
			{
				boolean vis = false;
				if (BimsController.isActive())
				{
					if (b.actionID == R.id.filter ||
							b.actionID == R.id.neworder || 
							b.actionID == R.id.close ||
							b.actionID == R.id.password) vis = true;
				} // if BimsController.active
				b.setVisibility( vis ? View.VISIBLE : View.GONE);
				
			} // for each but...
			
			return; 
		}
		

		String orderStatus = this.current.getData("OrderStatus");
		// A missing status counts as 0, so such a row is treated as not active.
		int status = orderStatus != null ? Integer.valueOf(orderStatus) : 0;
		boolean isActiveOrder = status == OrderState_Active;

		for (NetBut b : selGroup.NetButs )
		{
			
			// For a row that is not active, cancel, modify and private are hidden while details
			// and new copy stay visible. For an active row, the private button also needs
			// allowPrivateOrders, and its label comes from privateID for that row.
			if (!isActiveOrder &&  (b.actionID == R.id.cancel || 
					                b.actionID == R.id.modify ||
					                b.actionID == R.id.privateOrder)) 
				b.setVisibility(View.GONE); 
			else
			{
				if (b.actionID == R.id.privateOrder)
				{
					boolean priv = BimsController.allowPrivateOrders();
					b.setVisibility(priv ? View.VISIBLE : View.GONE);
					if (priv) b.languageChange();
				}
				else b.setVisibility(View.VISIBLE);
			} 
		}
		
	} // updateButState()



	@Override
	public boolean doAction(String butName, String action, NetBut but)
	{
		// Does nothing while the session is inactive, but still reports the action as handled.
		if (!BimsController.isActive()) return true; // closed

		int id = but.actionID;
		if (id == R.id.modify)
		{
			modifyOrder();
		}
		else if (id == R.id.cancel)
		{
			cancelCurrentOrder();
		}
		else if (id == R.id.new_copy)
		{
			makeNewCopy();
		}
		else if (id == R.id.neworder) 
		{
			makeNewOrder();
		}
		else if (id == R.id.details) 
		{
			// updateButState shows Details only when a row is selected, so current is set by the
			// time this runs.
			ShowOne2(current);
		}
		else if (id == R.id.privateOrder) 
		{
			changePrivateOrder();
		}
		else if (id == R.id.filter)
		{
			reFilter(1);
		}
		
		return true;
	} // doAction()



	@Override
	public ViewGroup getButView() 
	{
		ViewGroup rv;

		// Small screens get no button space, and neither does a fragment whose view has not been
		// created; otherwise the butSpaceH area is shown only while a row is selected.
		if (TFParams.isSmallScreen()) return null;

		if (this.mm == null) return null;
		rv = (ViewGroup) this.mm.findViewById(R.id.butSpace);
		if (this.mm != null && !useButs())
		{
			int vis;
			vis = current != null ? View.VISIBLE : View.GONE; 
			this.mm.findViewById(R.id.butSpaceH).setVisibility(vis);

		}
		return rv;
	}
	
	void reFilter(int dir)
	{
		// left / right flick on the title row will change the screen to be all, active, filled etc.
		filterType += dir;
		if (filterType >= filterCode.length)  filterType = 0;
		else if (filterType < 0) filterType = filterCode.length -1;

		String whStr = getWhereStr();
		r.Watch("BimsOrders", "Isin",whStr);
		this.current = null;
		setTitle();
		updateButState();

	} // reFilter()
	
	// get the Where str by the current filterType. 
	String getWhereStr()
	{
		String whStr;

		// Switches on the filter index. Index 0 gives null, meaning all rows, and index 3 gives
		// "OrderStatus != 1 and OrderStatus != 5". Indexes 1 and 2 give an equality test on their
		// code, e.g. "OrderStatus = 5" for 2.
		switch (filterType)
		{
		case OrderState_All : whStr = null; break;
		case 3 :
			// get all orders which are not active nor filled
			whStr = String.format(Locale.ENGLISH, "OrderStatus != %d and OrderStatus != %d", OrderState_Active, OrderState_Filled);
			break;
		default : 
			whStr = String.format(Locale.ENGLISH, "OrderStatus = %d", filterCode[filterType]);

		}
		return whStr;
	} // getWhereStr()
	
	
	/**
	 * One title per filter index, in the same order as filterCode.
	 */
	static int [] titleIDs = {
		R.string.ordersTitle,
		R.string.ordersTitle_Active,
		R.string.ordersTitle_Filled,
		R.string.ordersTitle_Invalid
	}; // titleIDs

	/**
	 * Returns the release label only when private orders are allowed and the selected row's
	 * private value is at least 1. A null, empty or "?" value counts as 0; in every other case it
	 * returns the private label.
	 */
	public int privateID()
	{
		String temp;
		int priv;

		priv = R.string.privateOrder;
		if (!BimsController.allowPrivateOrders()) return priv; 
		
		if (this.current != null)
		{
 			temp = current.getData(BimsOrders.privateStr);
 			if (temp == null || temp.length() == 0 || temp.equals("?")) temp = "0";
 			if (Integer.valueOf(temp) >= 1) priv = R.string.releasePrivate;  

 		} // this.current not null
			
		return priv; 
	} // privateID()

	
	void changePrivateOrder()
	{
		if (this.current == null) return; 
 			
		boolean isPrivate;
		String cmd;
		
		if (BimsController.allowPrivateOrders()) 
		{
 			String temp = current.getData(BimsOrders.privateStr);
 			if (temp == null || temp.length() == 0 || temp.equals("?")) temp = "0";
 			isPrivate = Integer.valueOf(temp) >= 1 ? true : false;
		} // if allow private orders...
		else isPrivate = false;

		// The prefix requests the opposite of the row's current flag, and a language digit follows
		// the order ID. For example, a private order 123 with language 0 sends "OrPr0:123;2;".
		cmd = isPrivate ? "OrPr0:" : "OrPr1:" ; 
		cmd +=  current.getData("OrderID");
 		cmd += ";";
 		
 		cmd += TFParams.language() == 0 ? "2": "0";
 		cmd += ";";
		BimsController.SendStr(cmd);
		
	} // changePrivateOrder()
	
	
	@Override
	public void columnChanged(String key, SymbolData current)
	{
		// Compares by identity, so only a change to the selected row's own data refreshes the
		// buttons, e.g. a status change from 1 to 5 hides cancel and modify.
		if (this.current != null && this.current == current)
		{
			updateButState();
		}

		return;
	} // columnChanged()
	
	
	// once the table definition arrives, start watching the orders table
	@Override
	public void propertyChangeExtra(PropertyChangeEvent ev)
	{
		String s = ev.getPropertyName();

		// Any property name that starts with "TableDef_" and has more than 9 characters retries
		// the watch. If the definition is still missing, the listener stays registered for the
		// next event; otherwise the status column is watched and the listener removed.
		if (s.length() > 9 && s.substring(0, 9).equals("TableDef_"))
		{
			String whStr = getWhereStr();
			
			int i = r.Watch("BimsOrders", "Isin",whStr);

				 
		            if (i == -1) 
		            	return; // table DEF not exist again..
		            
		            r.watchColumn("OrderStatus");
			
			// remove our listener here.
			DataStore.delWatchTableDef(this, "BimsOrders");
			return; 
		} // if table def....
		
		super.propertyChangeExtra(ev);

		return; 
	} // propertyChangeExtra()
	
	/**
	 * Name of the column that holds the private flag; it is used for the listener, the colors, the
	 * label and the toggle.
	 */
	static String  privateStr = "Private";  // column def for private order..
	
//======================static Methods ...
	public static Drawable [] getGeneralDrawables()
	{
		// Three fill colors give three shape drawables, one for each of the three text colors set
		// by the buttons that use them; small screens get smaller lh and lw.
		int [] mainColors = {0xFFC0FF00, 0xFFFF0000, 0xFFFFFFFF }; 
		MistShape ms;
		Drawable d []; 
		
		d = new Drawable [mainColors.length];
		for (int i = 0; i < d.length; i++)
		{
			ms = new MistShape();
			ms.mainColor = mainColors[i];
			if (TFParams.isSmallScreen())
			{
				ms.lh = 6; ms.lw = 6;
			}
			ms.frameColor = 0xFF00FF00;
			
			d[i] = new ShapeDrawable(ms);
		} // for i draws

		
		return d; 
	} // getGeneralDrawables()

	/**
	 * Used both to register the class in loadNets and as this fragment's name.
	 */
	static String fragName = "BimsOrders";

/**
 * Must match the group name registered in the static block.
 */
@Override
	public String getSelGroupName() {return "OrderSel";}


	@Override
	public void setTitleGroup(ViewGroup view)
	{
 		// Built on the first call only: a RelativeLayout holding a horizontal LinearLayout, where
 		// the title and account TextViews each have weight 1 and split the width. Existing title
 		// and account views are reused, and new ones get a background from the current group's
 		// first button color.
 		if (this.titleGroup == null)
 		{
 			this.titleGroup = new RelativeLayout(this.getContext());
 			LinearLayout aGroup = new LinearLayout(this.getContext());
 			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
 			
 			rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
 			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);

 			titleGroup.addView(aGroup,rl);
 			 	 
			TextView tabTitle = getTextView();
 			if (tabTitle == null)
 			{
 				tabTitle = new TextView(getContext());
 				setTextView(tabTitle);
 				tabTitle.setTextSize(NetMan.getTextSize());
 				tabTitle.setTypeface(NetMan.getTypeface());
 				Compat.setBackgroundDrawable(tabTitle, NetBut.getFilterDrawable(this.getContext(), currentGroup.butColors[0]));
 				tabTitle.setTextColor(Color.BLUE);
 				titleView = tabTitle;
 			}
 			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1);
 			tabTitle.setLayoutParams(pars);
 			tabTitle.setGravity(Gravity.CENTER);
 			aGroup.addView(tabTitle);
 			
 			
 			if (this.accountNum == null) 
 			{
 				TextView acTitle = new TextView(getContext());
 				acTitle.setTextSize(NetMan.getTextSize());
 				acTitle.setTypeface(NetMan.getTypeface());
				BitmapDrawable tFilter = NetBut.getFilterDrawable(this.getContext(), currentGroup.butColors[0])  ;
 				Compat.setBackgroundDrawable(acTitle, tFilter);
 				
 				acTitle.setTextColor(Color.BLUE);
 				this.accountNum = acTitle;
 				
 			} // if (this.accountNum == null)
 			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,(float)1.0);
 			this.accountNum.setLayoutParams(lParams);
 			this.accountNum.setGravity(Gravity.CENTER);
 		
 			aGroup.addView(this.accountNum);
 			
 		} // if (this.titleGroup == null) 

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,0);

		view.addView(this.titleGroup, p); 

		return;
	} // set TitleGroup

	
	// setting the order type flag
	@Override
	public boolean newTText2(TText2 textItem, String columnName, SymbolData sd)
	{
		String s;
		
		// Only Quantity cells get a marker. When T+1 is allowed, a positive T1Flag gives tag 1 and
		// takes priority; otherwise a positive SameDay gives tag 2. For example, T1Flag "1" and
		// SameDay "1" with T+1 allowed produce only the red marker.
		if (columnName.compareToIgnoreCase("Quantity") != 0) return false;

		if (BimsController.allowTPlusOne()) 
		{
			
			s = sd.getData("T1Flag");
			int t0 = s != null ? Integer.valueOf(s) : 0;
			if (t0 > 0)
	        {
	        	textItem.setOnDrawTText2(this, 1);
	        	  return true;
	        }
		}
		
		s = sd.getData("SameDay");
		int t1 = s != null ? Integer.valueOf(s) : 0;

		if (t1 > 0)
		{
			textItem.setOnDrawTText2(this, 2);
			return true; 
		}

		return false; 

	} // newTText2()

	@Override
	public boolean Draw(Canvas canvas, RectF rf, Object tag)
	{
		// The tag is the Integer set in newTText2. Other codes draw nothing but still return true.
		if (tag == null) return false;
		int code = (Integer) tag;

		Paint p = new Paint(); 

		p.setStyle(Paint.Style.FILL_AND_STROKE );
		float h = rf.height();

		// Both legs of the triangle equal the cell height, so the marker scales with the row.
		if (code == 1)	// red triangle in the upper left corner
		{

			Path path = new Path();
			path.moveTo(0, 0);
			path.lineTo(h, 0);
			path.lineTo(0, h);
			p.setColor(Color.RED);
			canvas.drawPath(path, p);

		}

		if (code == 2)
		{

			// on the right side we fill a triangle with blue
			Path path = new Path();
			float density = TFParams.getDensity();
			float w1;
			// The triangle sits one density unit inside the right edge, and its top-left point
			// snaps down to a multiple of density. For example, width 100, density 2 and height 20
			// give w1 = 98 and a third point at floor(78 / 2) * 2 = 78.
			w1 = rf.width() - density;
			path.moveTo(w1, 0);
			path.lineTo(w1, h);
			path.lineTo((float) (Math.floor((double) (w1 - h) / density) * density), 0);
			p.setColor(Color.BLUE);
			canvas.drawPath(path, p);
		}

		return true;
	} // Draw()

} // BimsOrders
