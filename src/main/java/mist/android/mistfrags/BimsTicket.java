/*
 * Builds and runs an order-entry ticket fragment. onCreateView inflates the ticket layout, wires
 * the radio groups, pickers and keypad dialogs, and keeps view references in fields that the other
 * methods read later. User input goes through checkOrder and makeOrder into a bimsOrder;
 * confirmText turns that order into a confirmation dialog, and sendOrder serializes it and
 * broadcasts it locally. loadOrder fills the ticket from an existing order, which sets orderID and
 * locks the side, price and date choices, while resetTicket returns the ticket to a blank
 * new-order state. The static main field holds the latest instance, so the static dialog classes
 * read and write whichever ticket was built last.
 */
package mist.android.mistfrags;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mist.android.dblib.DataStore;
import mist.android.dblib.RecordSet;
import mist.android.dblib.SymbolData;
import mist.android.mistviews.TText2;
import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;

public class BimsTicket extends TFFrag implements OnTouchListener, PropertyChangeListener {
	/**
	 * The symbol picker stages these three strings as rows are tapped. They reach the visible
	 * fields only when the picker's OK copies them, or when setStock or loadOrder sets them
	 * directly.
	 */
	String nameStr = null;
	String isinStr = null;
	String reutersStr = null;
	
	TextView isin = null;
	TextView stockname = null;
	TextView bookkeeper = null;
	TextView reuters = null;
	
	/**
	 * Bookkeeper ID kept as text, which makeOrder parses into a long. The bookkeeper picker,
	 * loadOrder and resetTicket set it.
	 */
	String bkID = null;
	String bkNameStr = null;
	
	ViewGroup ticket = null;
	/**
	 * Null while entering a new order. Once loadOrder sets it, symbol, bookkeeper and date picking
	 * are blocked, and the send button shows the modify label instead of buy or sell.
	 */
	String orderID = null;
	/**
	 * Bookkeeper whose name is displayed. It starts from BimsController.m_BkeeperID, and a name
	 * lookup is made only when the ID is positive.
	 */
	long BKeeper = 0;
	
	private View mainView=null;
	private GestureDetector gestureDetector=null;
	
	/**
	 * Maps each view ID to the string resource holding its label. switchLanguage walks this table
	 * to relabel the ticket when the language changes.
	 */
	final static HashMap<Integer, Integer> map = new HashMap<Integer,Integer>();

	/**
	 * The latest instance built is stored here, so when the system recreates the ticket, main is
	 * the one shown. The static dialogs below act on main.
	 */
	static BimsTicket main=null;
	/**
	 * Refreshed from BimsController every time confirmText builds the confirmation text.
	 */
	String userID=null;
	
	static {
		map.put(R.id.stockname, R.string.stockname);
		map.put(R.id.market, R.string.market);
		map.put(R.id.limit, R.string.limit);
		map.put(R.id.stopLoss, R.string.stopLoss);
		map.put(R.id.limitPrice, R.string.limitPrice);
		map.put(R.id.isin, R.string.isin);
		map.put(R.id.reuters, R.string.reuters);
		map.put(R.id.minPrice, R.string.minPrice);
		map.put(R.id.maxPrice, R.string.maxPrice);
		
		map.put(R.id.bookkeeper, R.string.bookkeeper);
		map.put(R.id.quantity, R.string.quantity);
		map.put(R.id.dateOther, R.string.dateOther);
		map.put(R.id.dateToday, R.string.dateToday);
		map.put(R.id.dateOpen, R.string.dateOpen);
		map.put(R.id.limitDate, R.string.limitDate);
		map.put(R.id.orderBuy, R.string.orderBuy);
		map.put(R.id.orderSell, R.string.orderSell);
		map.put(R.id.sameDay, R.string.sameDay);
		map.put(R.id.privateOrder, R.string.privateOrder);
		map.put(R.id.ticketTitle, R.string.ticketTitle);
		
		map.put(R.id.tPlusOne, R.string.tPlusOne);
	}
		
	/**
	 * Returns the most recently built ticket and creates one only when none exists yet. Because
	 * the constructor assigns main, a ticket created here also becomes main.
	 */
	public static BimsTicket getMain() {
		if(main==null) {
			main=new BimsTicket();
		}
		return main;
	}
	
	public static boolean exists() {
		return main!=null;
	}
	
	/**
	 * Each new instance overwrites main, so getMain returns the latest one.
	 */
	public BimsTicket() {
		main=this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The layout is inflated without a parent, so the root's layout params are not resolved
		// against a container. The root is stored as both ticket and mainView near the end of this
		// method for later lookups.
		final ViewGroup vv = (ViewGroup)inflater.inflate(R.layout.ticket, null);

		// Price type starts on limit with the limit price field shown. Choosing market hides the
		// price field, and limit or stop loss shows it again.
		RadioGroup rg = (RadioGroup)vv.findViewById(R.id.priceType);
		rg.check(R.id.limit);
		final View limitPriceView = vv.findViewById(R.id.limitPrice);
		limitPriceView.setVisibility(View.VISIBLE);
		
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.market) {
					// INVISIBLE rather than GONE keeps the field's space, so the rows below do not
					// shift.
					limitPriceView.setVisibility(View.INVISIBLE);
				}
				else {
					limitPriceView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Date type starts on today, with the date shown but locked against edits.
		RadioGroup rg2 = (RadioGroup)vv.findViewById(R.id.dateType);
		rg2.check(R.id.dateToday);
		final TextView limitDateView = (TextView)vv.findViewById(R.id.limitDate);
		limitDateView.setVisibility(View.VISIBLE);
		limitDateView.setEnabled(false);

		rg2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Open orders hide the date. Today rewrites the field to the current day and locks
				// it, and other date unlocks it so a tap opens the picker.
				if(checkedId==R.id.dateOpen) {
					limitDateView.setVisibility(View.INVISIBLE);
				}
				else {
					if(checkedId==R.id.dateToday) {
						GregorianCalendar calendar=new GregorianCalendar();
						// df writes a two-digit day and month followed by a four-digit year,
						// separated by hyphens.
						String newDate=df.format(calendar.getTime());
						limitDateView.setText(newDate);
						limitDateView.setEnabled(false);
					}
					else {
						limitDateView.setEnabled(true);
					}
					limitDateView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		final GregorianCalendar calendar=new GregorianCalendar();
		limitDateView.setText(df.format(calendar.getTime()));
		limitDateView.setClickable(true);
		limitDateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A loaded existing order keeps its date, so the picker is not opened.
				if(orderID!=null) return;
				String dateStr=limitDateView.getText().toString();
				GregorianCalendar calendar1=new GregorianCalendar();
				// Built from year, month and day only, so base falls at midnight and today itself
				// stays selectable once it is used as the picker's minimum.
				final Date base=new GregorianCalendar(calendar1.get(Calendar.YEAR),calendar1.get(Calendar.MONTH),calendar1.get(Calendar.DAY_OF_MONTH)).getTime();
				// The picker opens on the date currently in the field. An empty field, or text
				// that df cannot parse, leaves calendar1 on today because the caught
				// ParseException changes nothing.
				if(dateStr!=null&&dateStr.length()>0) {
					try {
						Date ticketDate=df.parse(dateStr);
						calendar1.setTime(ticketDate);
					} catch (ParseException e) {
					}
				}
				
				DatePickerDialog dlg =new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						GregorianCalendar calendar=new GregorianCalendar();
						// The picker's month is zero-based, the same as Calendar's. Only the date
						// part is formatted, so the time of day left on this calendar does not
						// matter.
						calendar.set(year,month,day);
						String newDate=df.format(calendar.getTime());
						limitDateView.setText(newDate);
					}
				}, 
				calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
				DatePicker picker=dlg.getDatePicker();
				picker.setCalendarViewShown(false);
				// dates before today cannot be picked
				picker.setMinDate(base.getTime());
				dlg. show();
				
			}
			
		});

		final RadioGroup orderGroup=(RadioGroup)vv.findViewById(R.id.orderType);
		final Button button=(Button)vv.findViewById(R.id.send);
		// The send button stays hidden until buy or sell is chosen, and again once the choice is
		// cleared.
		button.setVisibility(View.INVISIBLE);
		orderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An ID of -1 means the group was cleared, as resetTicket does with check(-1).
				button.setVisibility(checkedId==-1 ? View.INVISIBLE : View.VISIBLE);
				setTicketColor(checkedId);
				
				// The same-day and T+1 boxes appear only for sells, and each one only when its
				// controller setting allows it.
				if(BimsController.m_ShowSameDay) {
					CheckBox cb=(CheckBox)ticket.findViewById(R.id.sameDay);
					cb.setVisibility(checkedId==R.id.orderSell ? View.VISIBLE : View.INVISIBLE);
				}
				if(BimsController.allowTPlusOne()) {
					CheckBox cb1=(CheckBox)ticket.findViewById(R.id.tPlusOne);
					cb1.setVisibility(checkedId==R.id.orderSell ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
				
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing while the controller is inactive. Otherwise checkOrder returns
				// either "ok" or the message shown in the error dialog.
				if(!BimsController.isActive()) return;
				String check=checkOrder();
				if(!check.equals("ok")) {
					showError(check, "Ticket Error");
				}
				else {
					confirmOrder();
				}
			}
		});
		
		Button button1=(Button)vv.findViewById(R.id.purchasePower);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BimsController.isActive()) return;
				// Builds one line per row of the PPower table, giving account ID, value and
				// currency separated by spaces, and shows the lines in a yellow dialog.
				HashMap<String,SymbolData> data=DataStore.getTable("PPower").getData();
				StringBuilder sb=new StringBuilder();
				for(SymbolData sdata : data.values()) {
					String value=sdata.getData("Value");
					String currency=sdata.getData("CurCode");
					String accID=sdata.getData("AccountID");
					String ss=String.format(Locale.ENGLISH, "%s %s %s\n",accID,value,currency);
					sb.append(ss);
				}
				String text=sb.toString();
				String title=BimsTicket.this.getString(R.string.ppStr);
				PPDialog dlg=new PPDialog();
				dlg.mes=text;
				dlg.title=title;
				dlg.show(BimsTicket.this.getFragmentManager(), "PP");
			}
		});

		final TextView quantityView=(TextView)vv.findViewById(R.id.quantity);
		quantityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardFragment kbf=new keyboardFragment();
				kbf.setArgs(quantityView, "Quantity");
				// Quantity takes whole numbers, so its keypad has no decimal point, while the
				// limit price keypad below allows one.
				kbf.decimalPoint=false;
				kbf.show(getFragmentManager(), "Enter Quantity");
			}
		});

		final TextView limitPriceText=(TextView)vv.findViewById(R.id.limitPrice);
		limitPriceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardFragment kbf=new keyboardFragment();
				kbf.setArgs(limitPriceText, "Limit Price");
				kbf.decimalPoint=true;
				kbf.show(getFragmentManager(), "Enter Limit Price");
			}
		});
		
		isin=(TextView)vv.findViewById(R.id.isin);
		stockname=(TextView)vv.findViewById(R.id.stockname);
		reuters=(TextView)vv.findViewById(R.id.reuters);
		// One listener is shared by the ISIN, name and Reuters fields, so tapping any of them
		// opens the same symbol picker.
		OnClickListener cl=new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderID!=null) return;
				showSymbolPicker();
			}
		};
		isin.setOnClickListener(cl);
		stockname.setOnClickListener(cl);
		reuters.setOnClickListener(cl);
		
		bookkeeper=(TextView)vv.findViewById(R.id.bookkeeper);
		// The bookkeeper can be changed only when the controller's m_BkView is set; otherwise the
		// field is disabled and gets no listener.
		bookkeeper.setEnabled(BimsController.m_BkView);
		if(BimsController.m_BkView) {
			bookkeeper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(orderID!=null) return;
					showBookkeeperPicker();
				}
			});
		}
		bkNameStr = null;
		BKeeper = BimsController.m_BkeeperID;
		// A non-positive default ID skips the lookup, so setText(null) leaves the field empty.
		if(BKeeper>0) {
			String whereParam = String.format(Locale.ENGLISH, "BKEEPERID = '%d'", BKeeper);
			bkNameStr = RecordSet.lookup("BKeeper",whereParam,"$BKEEPERNAME");
		}
		bookkeeper.setText(bkNameStr);
		
		ticket=vv;
		mainView=vv;

		CheckBox cb=(CheckBox)vv.findViewById(R.id.sameDay);
		// The same-day box's starting visibility follows m_ShowSameDay. After that, the side
		// listener above shows it only for sells.
		cb.setVisibility(BimsController.m_ShowSameDay ? View.VISIBLE:View.INVISIBLE);
		if(BimsController.m_ShowSameDay) {
			// same day and T+1 exclude each other
			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb=(CheckBox)v;
					if(cb.isChecked()) {
						CheckBox cb1=(CheckBox)ticket.findViewById(R.id.tPlusOne);
						cb1.setChecked(false);
					}
				}
			});
		}
		
		CheckBox cb2=(CheckBox)ticket.findViewById(R.id.privateOrder);
		// GONE, unlike INVISIBLE, frees the box's space when private orders are not allowed.
		cb2.setVisibility(BimsController.allowPrivateOrders() ? View.VISIBLE : View.GONE);

		cb=(CheckBox)ticket.findViewById(R.id.tPlusOne);
		boolean allowTPlusOne=BimsController.allowTPlusOne();
		cb.setVisibility(allowTPlusOne ? View.VISIBLE : View.GONE);
		if(allowTPlusOne) {
			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb=(CheckBox)v;
					if(cb.isChecked()) {
						CheckBox cb1=(CheckBox)ticket.findViewById(R.id.sameDay);
						cb1.setChecked(false);
					}
				}
			});
		}
		
		// Applies the default font and the main font size to every TextView that
		// WatchList.getTextViewList collects from the layout.
		float fontSize = BimsOrders.getMainFontSize(getActivity());
		ArrayList<TextView> fonter=new ArrayList<TextView>();
		Typeface t = TText2.defFont;
		WatchList.getTextViewList(vv, fonter);
		for(TextView tv : fonter) {
			tv.setTypeface(t);
			tv.setTextSize(fontSize);
		}

		// Registers for account ID changes, which arrive in propertyChange, then shows the current
		// ID if there is one.
		BimsController.watchAccID(this);
		String accText=BimsController.getAccID();
		if(accText!=null) {
			TextView accTV=(TextView)mainView.findViewById(R.id.textExtra);
			if(accTV!=null) {
				accTV.setText(accText);
			}
		}
		
		setGesture();
		
		ViewGroup vgTitle = (ViewGroup)vv.findViewById(R.id.genTitle);
		if(vgTitle!=null) {
			// With useButs the built-in title bar is hidden and the title comes from setTitle.
			// Otherwise the title bar takes touches, so a fling on it moves to the next view.
			if(useButs()) {
				vgTitle.setVisibility(View.GONE);
				setTitle();
			}
			else {
				vgTitle.setOnTouchListener(this);
			}
		}
		
		// Watches every TFParams property, so language changes reach propertyChange.
		TFParams.setWatch(this, "*");
		return vv;
	}

	/**
	 * Checks quantity, then symbol, then the limit price, and returns the first failing message or
	 * "ok". Any quantity that parses to a nonzero long passes; text such as "abc" leaves quantity
	 * at 0 and gives "Invalid Quantity".
	 */
	String checkOrder() {
		String quantityStr=((TextView)ticket.findViewById(R.id.quantity)).getText().toString();
		if(quantityStr!=null) quantityStr=quantityStr.trim();
		if(quantityStr==null||quantityStr.length()==0) {
			return "PLease enter Quantity";
		}
		else {
			long quantity=0;
			try {
				quantity=Long.valueOf(quantityStr);
			} catch (Throwable e) {
			}
			if(quantity==0) {
				return "Invalid Quantity";
			}
		}

		String isinStr=isin.getText().toString();
		if(isinStr!=null) isinStr=isinStr.trim();
		if(isinStr==null||isinStr.length()==0) {
			return "PLease enter Symbol";
		}

		bimsOrder bo=makeOrder();
		// makeOrder is used here only to read the price type and price. Limit (1) and stop loss
		// (2) need a price, while market (0) and no selection (-1) skip this check.
		if(bo.limitPriceType>0) {
			String priceStr=bo.limitPrice;
			if(priceStr!=null) priceStr=priceStr.trim();
			if(priceStr==null||priceStr.length()==0) {
				return "PLease enter Limit Price";
			}
			else {
				double price=0;
				try {
					// For example "12.5" parses to 12.5 and passes. Text that will not parse
					// leaves price at 0 and is reported as invalid.
					price=Double.valueOf(priceStr);
				} catch (Throwable e) {
				}
				if(price==0) {
					return "Invalid Limit Price";
				}
			}
		}
		return "ok";
	}

	/**
	 * Fills the ISIN, name and Reuters fields, and their staged strings, from one symbol record,
	 * then shows that symbol's min and max prices.
	 */
	void setStock(SymbolData sd) {
		isinStr=sd.getData("SymbolID");
		nameStr=sd.getData("$Name");
		reutersStr=sd.getData("Reuters");
		
		isin.setText(isinStr);
		stockname.setText(nameStr);
		reuters.setText(reutersStr);
		fillMinMax(isinStr);
	}
		
	/**
	 * vv must be set before show. OK copies main's staged symbol strings into main's fields and
	 * refreshes main's min and max, and Cancel leaves the fields as they were.
	 */
	public static class SymbolPickerDialog extends DialogFragment {
		public View vv;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setStyle(0,Compat.alertStyle);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String title = String.format(Locale.ENGLISH, "Symbol Picker");
			builder.setTitle(title).setView(vv);

			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					main.isin.setText(main.isinStr);
					main.stockname.setText(main.nameStr);
					main.reuters.setText(main.reutersStr);
					main.fillMinMax(main.isinStr);
				}
			});
			return builder.create();
		}
	}

	void showSymbolPicker() {
		LayoutInflater factory=getActivity().getLayoutInflater();
		final View vv=factory.inflate(R.layout.symbol_picker, null);

		// Gives the picker's text the same font and size as the ticket.
		float fontSize = BimsOrders.getMainFontSize(getActivity());
		ArrayList<TextView> fonter=new ArrayList<TextView>();
		Typeface t = TText2.defFont;
		WatchList.getTextViewList((ViewGroup)vv, fonter);
		for(TextView tv : fonter) {
			tv.setTypeface(t);
			tv.setTextSize(fontSize);
		}

		SymbolPickerDialog spDialog=new SymbolPickerDialog();
		spDialog.vv=vv;
		
		// The list shows the $id and $Name columns. The adapter is registered with DataStore and
		// given the table SymbolMarketStats, the column Reuters and the condition On = 1.
		RSet rset=new RSet(getActivity(), R.layout.glist);
		rset.setViewWidth(TFParams.getSmallestScreenSizeDp());
		rset.setOverrideDefaultCols(new String[]{"$id","$Name"});
		ListView vlist = (ListView)vv.findViewById(R.id.symbolList);
		vlist.setAdapter(rset);
		DataStore.WatchOn(rset);
		rset.Watch("SymbolMarketStats", "Reuters", "On = 1");
		vlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shows the tapped row's Reuters code, last price, volume and sector inside the
				// dialog and stages its ISIN, name and Reuters on this ticket. The ticket fields
				// change only when OK is pressed.
				SymbolData sdata=(SymbolData)parent.getItemAtPosition(position);
				String reuters=sdata.getData("Reuters");
				BimsTicket.this.reutersStr = reuters;
				((TextView)vv.findViewById(R.id.reuters)).setText(reuters);
				String price=sdata.getData("LastTradePrice");
				((TextView)vv.findViewById(R.id.price)).setText(price);
				String vol=sdata.getData("TodaysVol");
				((TextView)vv.findViewById(R.id.volume)).setText(vol);
				String sector=sdata.getData("$Sector_Name");
				((TextView)vv.findViewById(R.id.sector)).setText(sector);
				BimsTicket.this.isinStr=sdata.getIsin();
				BimsTicket.this.nameStr=sdata.getData("$Name");
			}
		});
		spDialog.show(getFragmentManager(), "Symbol Picker");
	}
	
	/**
	 * vv must be set before show. OK writes main's staged bkNameStr into main's bookkeeper field.
	 */
	public static class BookkeeperDialog extends DialogFragment {
		public View vv;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setStyle(0,Compat.alertStyle);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String title = String.format(Locale.ENGLISH, "Bookkeeper Picker");
			builder.setTitle(title).setView(vv);

			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					main.bookkeeper.setText(main.bkNameStr);
				}
			});
			return builder.create();
		}
	}

	void showBookkeeperPicker() {
		LayoutInflater factory=getActivity().getLayoutInflater();
		final View vv=factory.inflate(R.layout.bk_picker, null);

		BookkeeperDialog bkDialog=new BookkeeperDialog();
		bkDialog.vv=vv;
		
		RSet rset=new RSet(getActivity(), R.layout.glist);
		rset.setViewWidth(TFParams.getSmallestScreenSizeDp());
		rset.setOverrideDefaultCols(new String[]{"BKEEPERNAME_ENG"});
		ListView vlist = (ListView)vv.findViewById(R.id.bkList);
		vlist.setAdapter(rset);
		DataStore.WatchOn(rset);
		rset.Watch("BKeeper", "BKEEPERNAME_ENG", null);
		vlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SymbolData sdata=(SymbolData)parent.getItemAtPosition(position);
				// The Arabic name is shown only inside the dialog. bkID takes effect in makeOrder
				// as soon as a row is tapped, while the ticket field's text changes only on OK.
				String bkNameArab=sdata.getData("BKEEPERNAME_ARAB");
				((TextView)vv.findViewById(R.id.nameArab)).setText(bkNameArab);
				BimsTicket.this.bkID=sdata.getData("BKEEPERID");
				BimsTicket.this.bkNameStr=sdata.getData("BKEEPERNAME_ENG");
			}
		});
		bkDialog.show(getFragmentManager(), "Bookkeeper Picker");
	}
	
	/**
	 * Reads every ticket control at call time into a new bimsOrder. checkOrder, confirmText and
	 * sendOrder each call it, so each of them sees the ticket's current state.
	 */
	bimsOrder makeOrder() {
		bimsOrder bo=new bimsOrder();
		
		// 1 = buy, 2 = sell
		bo.orderType = (((RadioGroup)ticket.findViewById(R.id.orderType)).getCheckedRadioButtonId()
                == R.id.orderBuy) ? 1 : 2;
		bo.orderID = orderID;
		bo.symbolID = isin.getText().toString();
		bo.quantity = ((TextView)ticket.findViewById(R.id.quantity)).getText().toString();
		// With no bookkeeper chosen, bkID is filled from the new bimsOrder's own bkeeper value and
		// then parsed back. Storing it in bkID means later calls reuse the same text.
		if(bkID==null) bkID=String.format(Locale.ENGLISH, "%d", bo.bkeeper);
		bo.bkeeper = Long.valueOf(bkID);
		bo.sameDay = ((CheckBox)ticket.findViewById(R.id.sameDay)).isChecked();
		bo.privateOrder = ((CheckBox)ticket.findViewById(R.id.privateOrder)).isChecked();
		bo.tPlus1=((CheckBox)ticket.findViewById(R.id.tPlusOne)).isChecked();
		
		// 0 = market, 1 = limit, 2 = stop loss
		int pc = ((RadioGroup)ticket.findViewById(R.id.priceType)).getCheckedRadioButtonId();
		// A price selection that matches none of the three buttons yields -1, which checkOrder
		// treats like market.
		bo.limitPriceType = pc==R.id.market ? 0 : 
			(pc==R.id.limit ? 1 : (pc==R.id.stopLoss ? 2 : -1));
		bo.limitPrice = ((TextView)ticket.findViewById(R.id.limitPrice)).getText().toString();

		// 0 = today, 1 = other date, 2 = open
		int dc = ((RadioGroup)ticket.findViewById(R.id.dateType)).getCheckedRadioButtonId();
		bo.dateLimitType = dc==R.id.dateToday ? 0 : 
			(dc==R.id.dateOther ? 1 : (dc==R.id.dateOpen ? 2 : -1));
		// Open orders carry no date at all, while today and other date send the field's text.
		if(bo.dateLimitType!=2)
			bo.dateLimit = ((TextView)ticket.findViewById(R.id.limitDate)).getText().toString();
		else bo.dateLimit=null;
		
		// A TFParams language of 0 is sent as lang 2; any other value is sent as 1.
		boolean arabic=TFParams.language()==0;
		if(arabic) { bo.lang = 2; } else { bo.lang = 1; }
		
		return bo;
	}
		
	/**
	 * Fills the ticket from bo. orderID is set first because setTicketColor reads it to choose the
	 * modify label. An orderType of 0 leaves the current side selection untouched.
	 */
	boolean loadOrder(bimsOrder bo) {
		orderID = bo.orderID;

		RadioGroup orderRg = (RadioGroup)ticket.findViewById(R.id.orderType);

		if(bo.orderType!=0) {
		orderRg.check(bo.orderType == 1 ? R.id.orderBuy:R.id.orderSell);
		setTicketColor(orderRg.getCheckedRadioButtonId());
		}
		isin.setText(bo.symbolID);
		nameStr=bo.getData("$Name");
		stockname.setText(nameStr);
		reutersStr=bo.getData("Reuters");
		reuters.setText(reutersStr);
		fillMinMax(bo.symbolID);
		
		((TextView)ticket.findViewById(R.id.quantity)).setText(bo.quantity);

		// Keeps the order's bookkeeper as text so that makeOrder sends the same one back.
		bkID=String.format(Locale.ENGLISH, "%d", bo.bkeeper);
		
		CheckBox cb = (CheckBox)ticket.findViewById(R.id.sameDay);
		cb.setChecked(bo.sameDay);
		// Same-day and T+1 show the order's values but stay locked until resetTicket enables them
		// again.
		cb.setEnabled(false);

		cb = (CheckBox)ticket.findViewById(R.id.privateOrder);
		// The private order box is hidden whenever an existing order is being modified.
		cb.setVisibility(orderID==null ? View.VISIBLE : View.GONE);

		cb=(CheckBox)ticket.findViewById(R.id.tPlusOne);
		cb.setChecked(bo.tPlus1);
		cb.setEnabled(false);
		
		((RadioGroup)ticket.findViewById(R.id.priceType)).check(bo.limitPriceType==0 ? R.id.market : 
			(bo.limitPriceType==1 ? R.id.limit : (bo.limitPriceType==2 ? R.id.stopLoss:-1)));

		((TextView)ticket.findViewById(R.id.limitPrice)).setText(bo.limitPrice);

		TextView limitDateView = (TextView)ticket.findViewById(R.id.limitDate);
		
		RadioGroup rg2 = (RadioGroup)ticket.findViewById(R.id.dateType);
		int dc=-1;
		// 0 selects today and locks the date, 1 selects other date and unlocks it, and 2 selects
		// open. Any other value leaves dc at -1, which clears the group.
		switch(bo.dateLimitType) {
		case 0:
			dc=R.id.dateToday;
			limitDateView.setEnabled(false);
			break;
		case 2:
			dc=R.id.dateOpen;
			break;
		case 1:
			dc=R.id.dateOther;
			limitDateView.setEnabled(true);
			break;
		}
		
		// Checking the group runs its listener, which for today rewrites the field with the
		// current day. The setText that follows must come after it so the order's own date is what
		// remains.
		rg2.check(dc);

		limitDateView.setText(dc==2 ? "" : bo.dateLimit);

		boolean arabic=TFParams.language()==0;
		if(arabic) { bo.lang = 2; } else { bo.lang = 1; }

		bkNameStr = null;
		BKeeper = bo.bkeeper;
		// A bookkeeper of -1 means the order carries none, so the controller's default is used and
		// looked up by ID. Otherwise the order's own name is shown.
		if(BKeeper==-1) {
			BKeeper = BimsController.m_BkeeperID;
			if(BKeeper>0) {
				String whereParam = String.format(Locale.ENGLISH, "BKEEPERID = '%d'", BKeeper);
				bkNameStr = RecordSet.lookup("BKeeper",whereParam,"$BKEEPERNAME");
			}
		}
		else bkNameStr = bo.bkeeperName;
		bookkeeper.setText(bkNameStr);
		
		// Radio children stay usable only for a new order. When modifying, side, date type and
		// price type are locked.
		boolean enable=orderID==null;
		
		TextView tvOrderID=(TextView)ticket.findViewById(R.id.orderID);
		tvOrderID.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
		tvOrderID.setText(orderID);
		
		setRadioTouch(R.id.orderType, enable);
		setRadioTouch(R.id.dateType, enable);
		setRadioTouch(R.id.priceType, enable);
		return true;
	}
	
	/**
	 * Selects buy or sell and recolors the ticket. The group's listener also shows the send button
	 * and the sell-only boxes.
	 */
	public void setOrderType(boolean buy) {
		RadioGroup rg = (RadioGroup)ticket.findViewById(R.id.orderType);
		rg.check(buy ? R.id.orderBuy : R.id.orderSell);
		setTicketColor(rg.getCheckedRadioButtonId());
	}

	/**
	 * Enables or disables each child button of the group so it cannot be changed; the group itself
	 * is left as it is.
	 */
	void setRadioTouch(int rgID,boolean enable) {
		RadioGroup rg = (RadioGroup)ticket.findViewById(rgID);
		int count=rg.getChildCount();
		for(int i=0;i<count;i++) {
			View v=rg.getChildAt(i);
			v.setEnabled(enable);
		}
	}
	
	/**
	 * Resets the fields to a new-order state with the default bookkeeper. State is cleared before
	 * the bookkeeper check, so a ticket whose view has not been built yet still starts fresh, then
	 * returns early.
	 */
	boolean resetTicket() {
		isinStr=reutersStr=nameStr=null;
		orderID = null;
		bkNameStr = null;
		bkID = Long.toString(BimsController.m_BkeeperID);
		BKeeper = BimsController.m_BkeeperID;
		if(BKeeper>0) {
			String whereParam = String.format(Locale.ENGLISH, "BKEEPERID = '%d'", BKeeper);
			bkNameStr = RecordSet.lookup("BKeeper",whereParam,"$BKEEPERNAME");
		}
		if(bookkeeper==null) return true;
		bookkeeper.setText(bkNameStr);
		
		RadioGroup orderRg = (RadioGroup)ticket.findViewById(R.id.orderType);
		// Clearing the side runs the listener, which hides the send button, and setTicketColor
		// then shows the idle color and the "B/S" label.
		orderRg.check(-1);
		setTicketColor(orderRg.getCheckedRadioButtonId());
		isin.setText(null);
		stockname.setText(null);
		reuters.setText(null);
		TextView min=(TextView)mainView.findViewById(R.id.minPrice);
		min.setText(null);
		TextView max=(TextView)mainView.findViewById(R.id.maxPrice);
		max.setText(null);
		((TextView)ticket.findViewById(R.id.quantity)).setText(null);
		
		((RadioGroup)ticket.findViewById(R.id.priceType)).check(R.id.limit);
		((TextView)ticket.findViewById(R.id.limitPrice)).setText(null);

		CheckBox cb = (CheckBox)ticket.findViewById(R.id.sameDay);
		cb.setChecked(false);
		cb.setEnabled(true);
		
		cb = (CheckBox)ticket.findViewById(R.id.privateOrder);
		cb.setVisibility(BimsController.allowPrivateOrders() ? View.VISIBLE :View.GONE);

		cb=(CheckBox)ticket.findViewById(R.id.tPlusOne);
		boolean tPlusOne=BimsController.allowTPlusOne();
		cb.setChecked(false);
		cb.setEnabled(true);

		RadioGroup rg2 = (RadioGroup)ticket.findViewById(R.id.dateType);
		rg2.check(R.id.dateToday);
		
		final TextView limitDateView = (TextView)ticket.findViewById(R.id.limitDate);
		final GregorianCalendar calendar=new GregorianCalendar();
		limitDateView.setText(df.format(calendar.getTime()));
		
		((RadioGroup)ticket.findViewById(R.id.priceType)).check(R.id.limit);
		((TextView)ticket.findViewById(R.id.limitPrice)).setText(null);
		
		((TextView)ticket.findViewById(R.id.orderID)).setVisibility(View.INVISIBLE);

		setRadioTouch(R.id.orderType, true);
		setRadioTouch(R.id.dateType, true);
		setRadioTouch(R.id.priceType, true);
		return true;
	}
	
	/**
	 * title, mes and color must be set before show. The message is shown in a TextView with that
	 * background color.
	 */
	public static class ErrorDialog extends DialogFragment {
		public String title;
		public String mes;
		public int color;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title)
				.setPositiveButton("OK", null) ;

			TextView tv=new TextView(getActivity());
			tv.setText(mes);
			tv.setBackgroundColor(color);
			builder.setView(tv);
			return builder.create();
		}
	}

	void showError(String mes,String title) 
	{
		ErrorDialog ed = new ErrorDialog();
		ed.color=Color.RED;
		ed.mes=mes;
		ed.title=title;
		ed.show(getFragmentManager(), "TicketError");
	}
	
	/**
	 * The message comes from main.confirmText when the dialog is created, and OK sends the order
	 * with main.sendOrder.
	 */
	public static class ConfirmDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setStyle(0,Compat.alertStyle);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String title=getString(R.string.ConfirmOrder);
			builder.setTitle(title)
			.setMessage(main.confirmText());

			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					main.sendOrder();
				}
			});
			return builder.create();
		}
	}

	void confirmOrder() {
		ConfirmDialog cf = new ConfirmDialog();
		cf.show(getFragmentManager(), getString(R.string.ConfirmOrder));
	}
	
	/**
	 * The first line marks a new order or a modified one with its ID, plus the user ID. Then come
	 * side, quantity and symbol, the stock name, a price line that depends on the type, the
	 * bookkeeper, and the date or the open-order label. For example, buy, quantity "100" and
	 * symbol "X" give the buy label followed by " 100 X".
	 */
	String confirmText() {
		StringBuilder sb=new StringBuilder();
		userID=BimsController.getUserID();
		if(orderID==null) {
			sb.append(String.format(Locale.ENGLISH, "%s (%s)\n", getString(R.string.NewOrder),userID));
		}
		else {
			sb.append(String.format(Locale.ENGLISH, "%s %s (%s)\n",getString(R.string.ModifyOrder),orderID,userID));
		}
		bimsOrder bo=makeOrder();
		// Only type 1 reads as buy. makeOrder maps both sell and no selection to 2, so both read
		// as sell here.
		sb.append(getString(bo.orderType==1 ? R.string.orderBuy:R.string.orderSell));
		sb.append(String.format(Locale.ENGLISH, " %s %s\n",bo.quantity,bo.symbolID));
		sb.append(String.format(Locale.ENGLISH, " %s\n", nameStr));
		// Market shows only its label. Limit and stop loss add the entered price, and -1 adds no
		// price line at all.
		switch(bo.limitPriceType) {
		case 0:
			sb.append(String.format(Locale.ENGLISH, "%s\n",getString(R.string.MarketPrice)));
			break;
		case 1:
			sb.append(String.format(Locale.ENGLISH, "%s %s\n",getString(R.string.LimitPrice),bo.limitPrice));
			break;
		case 2:
			sb.append(String.format(Locale.ENGLISH, "%s %s\n",getString(R.string.StopLoss),bo.limitPrice));
			break;
		}
		sb.append(String.format(Locale.ENGLISH, "%s: %s\n", getString(R.string.bookkeeper), bkNameStr));

		if(bo.dateLimitType==2) {
			sb.append(String.format(Locale.ENGLISH, "%s\n", getString(R.string.OpenOrder)));
		}
		else {
			sb.append(String.format(Locale.ENGLISH, "%s: %s\n",getString(R.string.DateLimit),bo.dateLimit));
		}
		return sb.toString();
	}
	
	/**
	 * Builds a fresh order at send time, serializes it with the controller's account ID, and
	 * broadcasts it in-process as a "bimsMessage" intent with the text in the "data" extra.
	 */
	void sendOrder() {
		
		String message = makeOrder().orderText(BimsController.m_AccID);
		
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		Intent intent = new Intent("bimsMessage");
		intent.putExtra("data", message);
		lbm.sendBroadcast(intent);
	}

	/**
	 * Every touch on the title bar is passed to the gesture detector and consumed by returning
	 * true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}
	
	/**
	 * The detector is created only once and kept across later calls.
	 */
	void setGesture() {
		if(gestureDetector==null) {
        gestureDetector=new GestureDetector(getActivity(),new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A fling that ends left of where it started gives -1, otherwise +1. The step is
				// 100, or 1 on small screens, and nextView receives it with the ticket's parent
				// and grandparent.
				int dir = e1.getRawX()>e2.getRawX() ? -1 : 1;
				View myView = (View)mainView.getParent();
				ViewGroup vg=(ViewGroup)myView.getParent();
				int size=100;
				if(TFParams.isSmallScreen()) size = 1;
				WatchList.nextView(vg, dir*size, myView);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
                return false;
			}
        });
		}
	}

	/**
	 * title and mes must be set before show. The message is shown on a yellow background.
	 */
	public static class PPDialog extends DialogFragment {
		public String title;
		public String mes;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title)
				.setPositiveButton("OK", null) ;

			TextView tv=new TextView(getActivity());
			tv.setText(mes);
			tv.setBackgroundColor(Color.YELLOW);
			builder.setView(tv);
			return builder.create();
		}
	};
	
	/**
	 * Colors the ticket by side: blue tones for buy, red tones for sell, light gray for none. The
	 * send label shows the side name for a new order, the modify text for a loaded one, and "B/S"
	 * with no side.
	 */
	void setTicketColor(int checkedId) {
		final int buyColor=Color.rgb(144, 192, 240);
		final int sellColor=Color.rgb(244, 144, 144);
		final int idleColor=Color.rgb(240, 240, 240);
		int sideColor=idleColor;
		String orderString=null;
		if(checkedId==R.id.orderBuy) {
			sideColor=buyColor;
			orderString=getString(orderID==null ? R.string.orderBuy : R.string.modify);
		}
		else if(checkedId==R.id.orderSell) {
			sideColor=sellColor;
			orderString=getString(orderID==null ? R.string.orderSell : R.string.modify);
		}
		else {
			orderString="B/S";
		}
		
		Button send=(Button)ticket.findViewById(R.id.send);
		send.setText(orderString);

		// The parents of all three radio groups get the side color.
		RadioGroup rg=(RadioGroup)ticket.findViewById(R.id.priceType);
		View rgp=(View)rg.getParent();
		rgp.setBackgroundColor(sideColor);

		rg=(RadioGroup)ticket.findViewById(R.id.dateType);
		rgp=(View)rg.getParent();
		rgp.setBackgroundColor(sideColor);

		rg=(RadioGroup)ticket.findViewById(R.id.orderType);
		rgp=(View)rg.getParent();
		rgp.setBackgroundColor(sideColor);
		
		final int[] textViewIDs={ R.id.limitPrice, R.id.limitDate };
		for(int textViewID : textViewIDs) {
			TextView tv=(TextView)ticket.findViewById(textViewID);

			// Each field gets its own StateListDrawable: light gray while pressed, the side color
			// otherwise. The pressed state is added before the wildcard because the first matching
			// state wins.
			StateListDrawable sld = new StateListDrawable();
			ColorDrawable colorDrawablePressed=new ColorDrawable(0xFFF0F0F0);
			sld.addState(new int[] { android.R.attr.state_pressed }, colorDrawablePressed);
			ColorDrawable defDrawable=new ColorDrawable(sideColor);
			sld.addState(StateSet.WILD_CARD, defDrawable);
			Compat.setBackgroundDrawable(tv, sld);
		}
	}
	
	/**
	 * Looks up the symbol in SymbolMarketStats. An unknown symbol leaves the min and max fields
	 * unchanged.
	 */
	void fillMinMax(String isinStr) {
		SymbolData sData=DataStore.getRecord("SymbolMarketStats", isinStr);
		if(sData!=null) {
			TextView min=(TextView)mainView.findViewById(R.id.minPrice);
			String minS=sData.getData("MinPrice");
			// The comparison is on exact strings, so only "0.05" for the minimum and "10000" for
			// the maximum are shown as Open.
			if(minS!=null&&minS.equals("0.05")) minS="Open";
			min.setText(minS);
			TextView max=(TextView)mainView.findViewById(R.id.maxPrice);
			String maxS=sData.getData("MaxPrice");
			if(maxS!=null&&maxS.equals("10000")) maxS="Open";
			max.setText(maxS);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives TFParams changes and the account ID changes registered in onCreateView. Other
	 * property names are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String evName=evt.getPropertyName();
		String vStr=null;
		TextView vv=null;
		ViewGroup vg=null;
		if(evName.equals(TFParams.TFParams_Str_language)) {
			// Relabels every view in map, then sets the send and purchase power buttons, which map
			// does not cover. With no side chosen, the send button gets the sell label.
			switchLanguage(mainView, map);
			RadioGroup rg=(RadioGroup)ticket.findViewById(R.id.orderType); 
			vStr=rg.getCheckedRadioButtonId()==R.id.orderBuy ? 
					getString(orderID==null ? R.string.orderBuy : R.string.modify):
					getString(orderID==null ? R.string.orderSell : R.string.modify);
			Button send=(Button)mainView.findViewById(R.id.send);
			send.setText(vStr);
			((Button)mainView.findViewById(R.id.purchasePower)).setText(getString(R.string.PurchasePower));
			setTitle();
		}
		else if(evName.equals("AccountID")) {
			vStr=(String)evt.getNewValue();
			vg=(ViewGroup) mainView;
			{
				// This relies on mainView's first child being a group whose second child is the
				// account text view.
				ViewGroup vg1=(ViewGroup) vg.getChildAt(0);
				vv=(TextView)vg1.getChildAt(1);
				vv.setText(vStr);
				if(vv.getVisibility()!=View.VISIBLE) vv.setVisibility(View.VISIBLE);
				setTitle();
			}
		}
	}	

	/**
	 * Only views found under vv are changed. A plain TextView that has a hint gets the new hint,
	 * otherwise new text. TextView subclasses such as buttons, radio buttons and checkboxes always
	 * get new text.
	 */
	static void switchLanguage(View vv,HashMap<Integer,Integer> table)
	{
		Integer resID;
		for(Map.Entry<Integer, Integer> h : table.entrySet()) {
			View zv=vv.findViewById(h.getKey());
			if(zv!=null) {
				if(TextView.class.equals(zv.getClass())) {
					TextView tzv=(TextView)zv;
					if(tzv.getHint()!=null) {
						resID=h.getValue();
						tzv.setHint(resID);
					}
					else {
						resID=h.getValue();
						tzv.setText(TFParams.getString(resID));
					}
				}
				else if(TextView.class.isInstance(zv)) {
					TextView tzv=(TextView)zv;
					resID=h.getValue();
					tzv.setText(TFParams.getString(resID));
				}
			}
		}
	}
	
	/**
	 * Registers this fragment class with the NetMan under fragName.
	 */
	public static void loadNets(NetMan nm) {
		nm.addClass(fragName, BimsTicket.class);
	}
	private static String fragName="BimsTicket";
	@Override public String getFragName() {
		return fragName;
	}

	@Override
	public void setTitle() {
		// Only when built-in buttons are used does this write the localized ticket title into the
		// title view.
		if(useButs()) {
			getTextView().setText(TFParams.getString(R.string.ticketTitle));
		}
	}
	
	/**
	 * Formats and parses the limit date field as day-month-year with English digits.
	 */
	private static final SimpleDateFormat df=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
}
