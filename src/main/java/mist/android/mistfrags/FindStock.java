/*
 * Lets the user look up a market symbol, see its name, sector, ISIN and currency, and add it to or
 * remove it from the watch list. Static blocks register a "Maint" navigation group with Find and
 * Watch buttons, and build a map from view ids to string resources used for relabeling. In full or
 * button mode onCreateView shows a symbol list that is filtered as the user types; otherwise the
 * layout is wrapped in a ScrollView where a fling hides it and Find opens a PickSymbol dialog.
 * Both paths store the chosen SymbolData and ISIN and call updateActionStr, whose ON flag tells
 * selectStock which way to toggle.
 */
package mist.android.mistfrags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.dblib.Table;
import mist.android.mistviews.TFViewUtil;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.TFParams;
import mist.android.tflib1.TFStore;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;

@SuppressLint({"DefaultLocale", "ValidFragment"})
@SuppressWarnings("deprecation")
public class FindStock extends TFFrag implements PropertyChangeListener,View.OnTouchListener,PickSymbol.PickSymbolListener,TextWatcher,View.OnClickListener {
	View mainView = null;
	// Set by updateActionStr: true when the picked symbol's Selected field is "1", so the action
	// button removes it, and false when it adds it. It is passed as the on argument of
	// selectStock.
	private boolean ON = true;
	// ISIN of the last picked symbol. It stays null until a pick, and the action button does
	// nothing while it is null.
	private String isin = null;
	private ViewGroup parent = null;
	private GestureDetector gs = null;
	private SymbolData sd = null;
	// Read only on the first onCreateView and in onClick, so it must be set before the view is
	// built to get the full layout.
	public boolean fullMode = false;
	protected Context myContext = null;
    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
	
	static String fragName;
	
	// View ids mapped to string resource ids, handed to WatchList.switchLanguage when the language
	// changes.
	static HashMap<Integer,Integer> map;

	static {
		// Runs once when the class loads. The group is added to netMan before its buttons, and it
		// is added again under the Find button's fragment name.
		NetGroup gr = new NetGroup();
		gr.Name = "Maint";
		gr.fragGroup = true;
		gr.isParent = false;
		netMan.addNetGroup(gr);
		gr.setButColors(1.1f, 0.8f, 0.8f, 0.7f, 0.5f, 0.5f);
		NetBut nb = new NetBut();
		nb.Name = "Find";
		nb.fragmentName = "FindStock";
		netMan.addNetGroup(gr,nb.fragmentName);
		gr.addNetBut(nb);
		nb = new NetBut();
		nb.Name = "Watch";
		nb.labelID = R.string.watchStr;
		nb.fragmentName = "WatchList";
		gr.addNetBut(nb);
		fragName = "FindStock";
	}

	static {
		
		map = new HashMap<Integer,Integer>();
		
		map.put(R.id.typeReuters, R.string.reuters);
		map.put(R.id.typeName, R.string.nameStr);

		map.put(R.id.stockNameTxt, R.string.nameStr);
		map.put(R.id.stockSectorTxt, R.string.sectorStr);
		map.put(R.id.stockIsinTxt, R.string.isin);
		map.put(R.id.stockCurrencyTxt, R.string.currencyStr);
	}
	
	// Binds fragName to this class. The static block has already set fragName by the time this
	// runs.
	public static void loadNets(NetMan nm) {
		nm.addClass(fragName, FindStock.class);
		
	}
	
	@Override
	public View  onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myContext = getActivity();
		// A second call reuses the view built the first time, so its listeners and picked symbol
		// are kept. In compact mode that is the ScrollView holding it.
		if(mainView != null)
			return mainView.getParent() instanceof ScrollView ? (View) mainView.getParent() : mainView;
		// Kept so that a fling can hide the whole container.
		parent = container;
		ViewGroup v = null;
		try {
			// Inflated without a root, so the view has no parent yet and the ScrollView in compact
			// mode can take it.
			v = (ViewGroup) inflater.inflate(R.layout.find, null);
		} catch (Throwable th) {
		};
		v.setBackgroundColor(Color.YELLOW);
		
		mainView = v;

		Button b = (Button)v.findViewById(R.id.find);
		if(b != null)
			b.setOnClickListener(this);
		b = (Button)v.findViewById(R.id.action);
		if(b != null)
			b.setOnClickListener(this);

		// Without useButs() a bottom bar is shown with a back arrow. Its text is cleared so only
		// the icon shows, and a click pops the back stack.
		if(!useButs()) {
			View bl = mainView.findViewById(R.id.bottomLayout);
			Button buttonBack = (Button) mainView.findViewById(R.id.backBut);
			buttonBack.setText("");

			Drawable b1 = new ColorDrawable(0xff888888);
			Drawable b2 = new ColorDrawable(0xff444444);
			
			Drawable[] drs = new Drawable[2];
			drs[0] = b1;
			drs[1] = b2;
			TFViewUtil.setTextViewIcon(buttonBack, getResources(), drs, R.drawable.arrowleft);
			if(buttonBack != null) {
				buttonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeFragment();
					}
				} );
			}
			
			bl.setVisibility(View.VISIBLE);
		}
		
		// Only onTouch feeds this detector, and only the compact ScrollView calls onTouch. onDown
		// returns true so the rest of the gesture is tracked. A fling in any direction or at any
		// speed hides the details panel and the container.
		gs = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
	          @Override
	          public boolean onDown(MotionEvent e) {
	              return true;
	          }
	          
	          @Override
	          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        	  mainView.findViewById(R.id.stockData).setVisibility(View.GONE);
	        	  parent.setVisibility(View.GONE);
	        	  return true;
	          }
	        });

		// Full layout: typing in the reuters field reaches afterTextChanged, which replaces the
		// list adapter.
		if(fullMode || useButs()) {		
			TextView tv = (TextView) v.findViewById(R.id.reuters);
			if(tv != null)
				tv.addTextChangedListener(this);						
			
			RSet rs = new RSet(getActivity(),R.layout.glist);
			rs.setRowHeight(30);
			rs.setViewWidth(TFParams.getSmallestScreenSizeDp());

			String acols[] = { "Reuters", "$Short_Name" };

			rs.setOverrideDefaultCols(acols);
			
			((ListView) v.findViewById(R.id.symbolList2)).setAdapter(rs);
			
			// First list: symbols in a valid market that are not yet Selected and whose Reuters
			// value is not the text 'null', keyed by Reuters.
			rs.Watch("All_Symbols", "Reuters", "(ValidMarket = '1' and Selected != 1) and Reuters != 'null'");

			((ListView) v.findViewById(R.id.symbolList2)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	// List items are SymbolData. A tap fills the same fields as symbolPicked, but
		        	// it does not clear the error text or show the details panel.
		        	SymbolData sd = (SymbolData) parent.getItemAtPosition(position);
		        	FindStock.this.sd = sd;
		        	String value = sd.getData("$Name");
		        	
		        	((TextView) mainView.findViewById(R.id.stockName)).setText(value);
		        	
		        	isin = sd.getIsin();

		        	((TextView) mainView.findViewById(R.id.stockIsin)).setText(isin);

		        	value = sd.getData("$Cur_Symbol");
		        	((TextView) mainView.findViewById(R.id.stockCurrency)).setText(value);
		        	
		        	value = sd.getData("$Sec_Name");
		        	((TextView) mainView.findViewById(R.id.stockSector)).setText(value);

                    updateActionStr();
				}
			});			
			// Registers this fragment with TFParams under "*". propertyChange acts only on the
			// language property.
			TFParams.setWatch(this, "*");
			return mainView;
		} else {			
			// Compact mode: touches go to the gesture detector. No text watcher or live list is
			// set up here.
			ScrollView sv = new ScrollView(getActivity());
			sv.addView(v);
			sv.setOnTouchListener(this);
			return sv;
		}
	}

    @Override
    public void onClick(View v) {
        // Find builds a query from the typed text and the checked radio button. For example, "abc"
        // with Reuters checked gives "Reuters -~ 'abc' and ValidMarket = '1'", and any other
        // choice matches the English or Arabic short name. The text keeps its case here.
        // PickSymbol reports its result back through symbolPicked.
        if(v.getId() == R.id.find) {
            PickSymbol ps = new PickSymbol();
            ps.setListener(this);
            String rs =((EditText) mainView.findViewById(R.id.reuters)).getText().toString();
            String qs = "";
            RadioGroup rg = ((RadioGroup) mainView.findViewById(R.id.inputType));
            int id = rg.getCheckedRadioButtonId();
            if(id == R.id.typeReuters)
                qs = String.format("Reuters -~ '%s' and ValidMarket = '1'",rs);
            else
                qs = String.format("ValidMarket = '1' and (Short_Name_Eng ~ '%s' or Short_Name_Arab ~ '%s')",rs,rs);

            ps.setQuery(qs );
            ps.show(getFragmentManager(), "Symbol Picker");
        } else if(v.getId() == R.id.action) {
            // Action toggles the ISIN with the ON value left by updateActionStr. It then runs
            // symbolPicked again with the same sd to refresh the fields and the button.
            if(isin == null) return;
            FindStock.selectStock(isin, ON, getActivity());
            View v1 = mainView.findViewById(R.id.stockData);

            if(!(fullMode || useButs())) {
                v1.setVisibility(View.GONE);
            }
            FindStock.this.symbolPicked(sd);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes through the gesture detector, and its result is returned as whether the
        // touch was consumed.
        return gs.onTouchEvent(event);
	}

	// Called back by PickSymbol and reused by the action button. It stores the symbol and its
	// ISIN, clears the error text, fills the four detail fields, updates the button and shows the
	// details panel. sd must be non-null and mainView must already be built.
	public void symbolPicked(SymbolData sd) {
		this.sd = sd;
		((TextView) mainView.findViewById(R.id.errMessage)).setText("");
		((TextView) mainView.findViewById(R.id.stockName)).setText(sd.getData("$Name"));
		((TextView) mainView.findViewById(R.id.stockSector)).setText(sd.getData("$Sec_Name"));
		isin = sd.getIsin();
		((TextView) mainView.findViewById(R.id.stockIsin)).setText(isin);
		((TextView) mainView.findViewById(R.id.stockCurrency)).setText(sd.getData("$Cur_Symbol"));

        updateActionStr();
		
		mainView.findViewById(R.id.stockData).setVisibility(View.VISIBLE);		

	}

	// With on true, it removes the ISIN from the saved WatchList set, writes "98=0;" to its
	// All_Symbols row and passes "0" to changeOn. With on false, it adds the ISIN, writes "98=1;",
	// broadcasts "addSymbol" with the ISIN under EfaCons.SymbolID, and passes "1". If the table is
	// missing nothing changes, but saveAll still runs.
	public static void selectStock(String isin,boolean on,Context context) {
		if(on) {
			Table tab = DataStore.getTable("All_Symbols");
			if(tab != null) {	
				HashSet<String> ss = (HashSet<String>) TFParams.dataForKey("WatchList");
				ss.remove(isin);
				TFParams.setData(ss, "WatchList");		
				tab.setData(isin, "98=0;");
				DataStore.changeOn(isin, "0");
			}			
		} else {
			Table tab = DataStore.getTable("All_Symbols");
			if(tab != null) {	
				HashSet<String> ss = (HashSet<String>) TFParams.dataForKey("WatchList");
				ss.add(isin);
				TFParams.setData(ss, "WatchList");		

				tab.setData(isin, "98=1;");				
				
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
				Intent i = new Intent("addSymbol");
				i.putExtra(EfaCons.SymbolID, isin);
				lbm.sendBroadcast(i);				
				
				DataStore.changeOn(isin,"1");
			}			

		}
		TFStore.saveAll();		
	}
	
	@Override
	public String getFragName() {
		return fragName;
	}

	@Override
	public void afterTextChanged(Editable s) {
        // Each edit installs a new RSet adapter built from the uppercased text. For example, "abc"
        // with Name checked gives "ValidMarket = '1' and (Short_Name_Eng ~ 'ABC' or
        // Short_Name_Arab ~ 'ABC')". Unlike the first list, this query keeps symbols that are
        // already Selected.
        String rs = ((EditText) mainView.findViewById(R.id.reuters)).getText().toString().toUpperCase();
        String qs = "";
        RadioGroup rg = ((RadioGroup) mainView.findViewById(R.id.inputType));
        int id = rg.getCheckedRadioButtonId();
        if (id == R.id.typeReuters)
            qs = String.format("Reuters -~ '%s' and ValidMarket = '1'", rs);
        else
            qs = String.format("ValidMarket = '1' and (Short_Name_Eng ~ '%s' or Short_Name_Arab ~ '%s')", rs, rs);

        RSet rs1 = new RSet(getActivity(), R.layout.glist);
        rs1.setRowHeight(30);
        rs1.setViewWidth(TFParams.getSmallestScreenSizeDp());

        String acols[] = {"Reuters", "$Short_Name"};

        rs1.setOverrideDefaultCols(acols);

        ((ListView) mainView.findViewById(R.id.symbolList2)).setAdapter(rs1);

        rs1.Watch("All_Symbols", "Reuters", qs);
	}

	// Only afterTextChanged is used from TextWatcher.
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	protected void removeFragment() {
		getFragmentManager().popBackStack();
	}	

    protected void updateActionStr() {
        // Does nothing until a symbol is picked. For example, Selected "1" gives the remove label
        // and ON true; any other value gives the add label and ON false. getData("Selected") must
        // not return null here.
        if(sd == null) return;
        int sstr = 0;
        if(sd.getData("Selected").equals("1")) {
            sstr = R.string.removestockStr;
            ON = true;
        }
        else {
            sstr = R.string.addstockStr;
            ON = false;
        }

        Button bs = (Button) mainView.findViewById(R.id.action);
        bs.setText(TFParams.getString(sstr));
        bs.setVisibility(View.VISIBLE);
    }

	@Override
	public boolean hasTitle() {
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Only language changes matter. The mapped labels are switched and the button text is
		// reloaded in the new language, provided the view exists.
		if(e.getPropertyName().equals(TFParams.TFParams_Str_language)) {
			if(map != null && mainView != null) {
				WatchList.switchLanguage(mainView,map);
			}
			if(mainView != null) {
                updateActionStr();
			}
		}
	}

}
