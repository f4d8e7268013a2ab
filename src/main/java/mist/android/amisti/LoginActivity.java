/*
 * Runs the app's main screen. It starts a TFConnect session, picks tab or button navigation from
 * the screen size class, loads lookup tables from raw resources, registers local and connectivity
 * receivers, and opens the splash dialog, whose OK leads to the login dialog. Server lines come
 * back through Process, keyed by prefix: they fill DataStore tables, handle the two-stage login
 * and its subscriptions, and on "TablesSent" call mainStart to show the watch list. Fragments and
 * dialogs reach the activity through local broadcasts handled in onReceive. The static nested
 * dialogs share the static fields (main, session, userID, password, repeaterIP and the dialog
 * references), so main must be set before any dialog is built.
 */
package mist.android.amisti;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import mist.android.dblib.DataStore;
import mist.android.dblib.RecordSet;
import mist.android.dblib.SymbolData;
import mist.android.dblib.Table;
import mist.android.graph1.GDate;
import mist.android.graph1.GHol;
import mist.android.mistfrags.AllSymbols;
import mist.android.mistfrags.BimsAccounts;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsHolding;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.Chat;
import mist.android.mistfrags.FindStock;
import mist.android.mistfrags.GraphFragment;
import mist.android.mistfrags.MarketByOrder;
import mist.android.mistfrags.MarketByPrice;
import mist.android.mistfrags.MarketIndex;
import mist.android.mistfrags.MarketStats;
import mist.android.mistfrags.Mistmes;
import mist.android.mistfrags.NewsHeadlines;
import mist.android.mistfrags.Position;
import mist.android.mistfrags.TradeByPrice;
import mist.android.mistfrags.WatchList;
import mist.android.mistfrags.WatchOne;
import mist.android.mistfrags.WatchTwo;
import mist.android.mistviews.PosMan;
import mist.android.mistviews.TFViewUtil;
import mist.android.mistviews.TText2;
import mist.android.tflib1.ColDefs;
import mist.android.tflib1.CompMan;
import mist.android.tflib1.Compat;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.Encrypt;
import mist.android.tflib1.Helpers;
import mist.android.tflib1.Rec1;
import mist.android.tflib1.Sink;
import mist.android.tflib1.TFConnect;
import mist.android.tflib1.TFParams;
import mist.android.tflib1.TFStore;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;
import mist.android.tfnav.TFFragLink;

public class LoginActivity extends FragmentActivity implements PropertyChangeListener,Rec1.BroadcastSink,
                 TFConnect.SessionDelegate, RecordSet.RecordWatcher,TabHost.OnTabChangeListener,
                 GDate.InitOnce, WatchList.TradingSystem ,BimsController.ParentObject {

	/**
	 * Assigned first thing in onCreate; the static nested dialog fragments reach the live activity
	 * only through this reference.
	 */
	static LoginActivity main;
	/**
	 * Survives activity recreation because it is static; onCreate reattaches this same view
	 * instead of inflating the layout again.
	 */
	static View mainView;
    /**
     * Non-null only while a login dialog is open; checkInternet uses it to show the offline
     * message and to hide the login row, and a successful submit sets it back to null.
     */
    private static View LoginView;
	
	/**
	 * Read from the "amisti.server" system property, with a fallback host; "relogin" logs in here
	 * whenever no repeater address has been received yet.
	 */
	static String serverIP=System.getProperty("amisti.server", "server.example");	
    static TFConnect session;
	/**
	 * Stays null for the first login; the "UseIP" reply sets it, and from then on a "Log" OK goes
	 * on to subscriptions. A "Quit" reply resets it.
	 */
	static String repeaterIP;
	static String deviceReps;
	
	String machineID;
	/**
	 * userID, password and changePW are filled by checkLoginParams; checkChangepwParams overwrites
	 * password, and "changePW" sends it to the server.
	 */
	static String userID;
	static String password;
	static boolean changePW;
	private Rec1 broadcastSink;
	private BroadcastReceiver netReceiver;
    PopupWindow popup = null;
    boolean startQ = false;
    boolean dead = false;
    int pendingCount = 0;
    boolean logged = false;
    int Total = 0;
    /**
     * Bound to the looper of the thread that builds the activity, so posted runnables run there.
     */
    Handler handler = new Handler(Looper.myLooper());  
    public int cc = 0,tables = 0;
    Activity activity =  this;
    public int counterOne = 0, counterTwo = 0; 
    int screenSize = 0;
    /**
     * Index 0 holds the English splash text and index 1 the Arabic text, both read from raw
     * resources in onCreate.
     */
    static String[] panel = new String[2];
    /**
     * One flag per tab, so that tab's fragments are created only on its first selection in
     * onTabChanged.
     */
    boolean marketIndexDone = false,       
            newsHeadlinesDone = false,
            symbolsDone = false,
            bimsDone = false,chatDone = false,graphDone = false;
    /**
     * symbolSelected compares records by reference, so choosing the same record again does not
     * rebuild the depth fragments.
     */
    SymbolData selectedSymbol = null;
    int screenWidthDp = 0, screenHeightDp = 0;
    boolean gotConstants = false;
    Chat Chats = null; 
    Mistmes mistMes = null;
    GraphFragment graphFragment = null;
    TextView allMessages = null;
    CheckBox debugSwitch = null; 
    /**
     * Filled from "Privs" lines as type number to value; getBimsIP reads type 1, getBimsBrokerName
     * reads type 7, and type 5 is also passed to TFParams.setValidMarket.
     */
    HashMap<Integer,String> privs = new HashMap<Integer,String>();
    /**
     * Set by "AllSent" and "RunVersion"; a later "Log" OK compares its first 8 characters with the
     * server's run version to decide between a reference update and a full resend.
     */
    String runVersion = null;
    boolean sameVersion = false;
    /**
     * Set on each successful "Log" OK; shouldRelogin compares its calendar day with today.
     */
    Date lastLogin = null; 
    int [] phase = {0,2};
       
    int TradeTabNum = -1;	
	/**
	 * Maps tab tags to the index they got in makeTabs, for changeTab(String).
	 */
	HashMap<String, Integer> TabNames = new HashMap<String, Integer>();	
	
    /**
     * The sequential animation built by SplashDialog; each "splashAnimation" broadcast restarts
     * it.
     */
    static AnimatorSet splash;	
	
	NetMan netMan = NetGroup.listGroup.netMan;	
	ViewGroup butSpace = null;
	ViewGroup mainTitle = null;
	/**
	 * The three containers netMan.show works with, in this order: button space, title bar,
	 * horizontal button space; makeButtons fills them.
	 */
	ViewGroup [] vGroup = new ViewGroup[3];
	FrameLayout mainFrag = null;
	/**
	 * The frame runFragment showed last; it is hidden when another non-hidden fragment runs.
	 */
	View currentFrame = null;
	/**
	 * One argument bundle reused for every symbol selection and runFragment call; runFragment
	 * replaces its "ExtraParams" entry each time.
	 */
	Bundle paramBundle = null;
	FindStock findstock = null;
    private TFParams mainTFParams = null;
    protected CompMan CMan = new CompMan();
	
	static DialogFragment wait_dialog,test_dialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Must come before anything below: the splash dialog and the session callbacks reach this
    	// activity through main.
    	main = this;
    	
    	Helpers.IsLatin("ABC012");
    	Helpers.ToStr23(12.348, true);
    	String s = Helpers.ToStr23(12.348, false);
    	String.format("%s, %s", Helpers.ToStr23(12.348, false),
    			 Helpers.ToStr23(12.340000000000002, false)); 
    	String.format("%s, %s", Helpers.ToStr23(12.348, true),
    			 Helpers.ToStr23(12.340000000000002, true)); 	
    	s.length(); 	
    	
    	Configuration cf = getResources().getConfiguration();
    	// Keeps only the size-class bits; small and normal screens count as small and get button
    	// navigation instead of tabs.
    	int sL = cf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    	boolean smallScreen =
    			(sL == Configuration.SCREENLAYOUT_SIZE_SMALL) ||
    			(sL == Configuration.SCREENLAYOUT_SIZE_NORMAL);
    	
    	TFFrag.setUseButs(smallScreen);
    	
    	NetMan.con = this;
    	NetMan.defaultTypeface = new TText2(this).getDefFont(); 
    	if(smallScreen)
    		NetMan.setRunMode(NetMan.doMain);
    	NetMan.homeButLabelID = R.string.homeStr;
    	
        // The session is created and started before any receiver is registered, so the "relogin"
        // broadcast always finds one; this activity becomes its delegate.
        session = new TFConnect();
        session.Start(this);
        session.setDelegate(this);
        // Registers this activity with WatchList and BimsController so they can call Trade,
        // isActive, getBimsIP and startFrag back.
        WatchList.setTradingSystem(this);     
        BimsController.setParentObject(this);
    	
        // Replaces the static Typeface.DEFAULT through reflection with the bold asset font, so
        // views using the default face draw it; if the field is missing or not writable, the stack
        // trace is printed and the system default stays.
        Typeface face = Typeface.createFromAsset(getAssets(), "arialbd.ttf");
        try {
            Field staticField = Typeface.class.getDeclaredField("DEFAULT");
            staticField.setAccessible(true);
            staticField.set(null, face);

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } 
        try{
        	// The first creation inflates the layout chosen by navigation mode; a later creation
        	// detaches the kept mainView from its old parent and sets it again, keeping its
        	// fragment containers.
        	if(mainView == null){
        		setContentView(
        				TFFrag.useButs()?R.layout.activity_main:
        					R.layout.startup
        				);
        		mainView = findViewById(R.id.mainView);
        		// Reposts itself every second
        	    new Runnable() {
        	          @Override
        	          public void run() {
        	            handler.postDelayed(this, 1000);
        	          }
        	        }.run(); 
        	}
        	else{
    			((ViewGroup)mainView.getParent()).removeView(mainView);
    			setContentView(mainView);
        	}
        }
        catch(Throwable e){
        	
        }
        
    	// TFStore.Init runs before TFParams is read; both this activity and netMan watch every
    	// parameter ("*"), so propertyChange sees language changes.
    	TFStore.Init(this);
        TFParams.setWatch(this, "*");
        TFParams.setWatch(netMan, "*");
        mainTFParams = TFParams.getInstance();
        TFParams.setContext(this);
        // Language 1 is Arabic; the locale is switched before any text is loaded.
        if(TFParams.language() == 1)
        	changeLocale("ar");
        setTitle("aMisti");
        try{
        	PackageInfo pInfo = getPackageManager().getPackageInfo(
        			"mist.android.amisti", 0);
	        	int vCode;
	        	// From API 28 the long version code is cut to its low 32 bits; older systems use
	        	// the int field directly.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
	    		  vCode = (int) (pInfo.getLongVersionCode() & 0xFFFFFFFFL);
	    		else
	    		  vCode = pInfo.versionCode;
        	TFParams.setVersion(vCode, pInfo.versionName);
        }
        catch(Throwable e){}
        String ma = Build.MANUFACTURER;
        String u = Build.USER;
        String hw = Build.HARDWARE;
        String mo = Build.MODEL;
        String pr = Build.PRODUCT;
        String di = Build.DISPLAY;
        String bld = Build.VERSION.INCREMENTAL;
        String co = Build.VERSION.CODENAME;

        Properties p = System.getProperties();
        Set<String> nameSet = p.stringPropertyNames();

        for (String name : nameSet) {
          String value = System.getProperty(name);
        }
        for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet()) {
            String name = entry.getKey();
            for (String alias : entry.getValue().aliases()) {
            }
        }
        String empty = new String();
        Integer five = 5;
        if(String.class.isInstance(empty))
        	String.class.isInstance(five);
        
		Resources res = getResources();
		Configuration cfg = res.getConfiguration();
		int sSize = (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		// Maps the size class to 0 (small) through 3 (extra large); an undefined size class leaves
		// screenSize at 0.
		switch(sSize)
        {
        	case Configuration.SCREENLAYOUT_SIZE_SMALL:
        				screenSize = 0;
        				break;
        	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        				screenSize = 1;
        				break;
        	case Configuration.SCREENLAYOUT_SIZE_LARGE:
        				screenSize = 2;
        				break;				
        	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        		screenSize = 3;
				break;						
        } 
		TFParams.setScreenSize(screenSize);
		TFParams.setSmallestScreenSizeDp(cfg.smallestScreenWidthDp);
		screenWidthDp = cfg.screenWidthDp;
		screenHeightDp = cfg.screenHeightDp;
		TFParams.setDpi(res.getDisplayMetrics().densityDpi);
		TFParams.setDensity(res.getDisplayMetrics().density);
		TFParams.setXdpi(res.getDisplayMetrics().xdpi);
		Resources mistres = getResources();
		panel[1] = DataStore.stringFromResource(mistres, R.raw.panel);
		panel[0] = DataStore.stringFromResource(mistres, R.raw.panel_eng);
		// The splash dialog comes before the navigation is built; its OK button opens the login
		// dialog.
		showSplashDialog();
		if(!TFFrag.useButs())
			makeTabs();
		else
			makeButtons();
		InputMethodManager imm = (InputMethodManager) main.getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();

        final int N = mInputMethodProperties.size();

        for (int i = 0; i < N; i++) {
           InputMethodInfo imi = mInputMethodProperties.get(i);
           String id = imi.getServiceName();          
        }		
		// Local broadcasts with these actions reach onReceive below; the two navigation actions
		// are added only in button mode, the only mode that uses netMan frames.
		broadcastSink = new Rec1();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login");
		intentFilter.addAction("relogin");
		intentFilter.addAction("sendMessage");
		intentFilter.addAction("addSymbol");
		intentFilter.addAction("symbolSelected");
		intentFilter.addAction("removeSymbol");
		intentFilter.addAction("findStock");
		intentFilter.addAction("connectionState");
		intentFilter.addAction("bimsMessage");
		intentFilter.addAction("symbolNews");
		intentFilter.addAction("splashAnimation");
		intentFilter.addAction("changePW");
		intentFilter.addAction("changeTab");
		if(TFFrag.useButs()){
			intentFilter.addAction(NetBut.showGroup);
			intentFilter.addAction(NetBut.runFragment);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastSink, intentFilter);
		broadcastSink.setParent(this);
	    // Every connectivity change runs checkInternet, which updates the login dialog if it is
	    // open; onDestroy unregisters this receiver.
	    registerReceiver
	      (netReceiver = new BroadcastReceiver()
	        {
	              @Override
	              public void onReceive(Context context, Intent intent)
	              {
	                  checkInternet();
	              }
	          } , new IntentFilter ("android.net.conn.CONNECTIVITY_CHANGE"));
	    
	    ColDefs.inflate(getResources().openRawResource(R.raw.coldefs));
	    
		Resources cffRes = getResources();
		// Static lookup tables loaded into DataStore before any server data arrives.
		DataStore.tableFromResource(cffRes, R.raw.currency);
		DataStore.tableFromResource(cffRes, R.raw.marketflag);
		DataStore.tableFromResource(cffRes, R.raw.marketnames);		
		DataStore.tableFromResource(cffRes, R.raw.orderstatus);		
		DataStore.tableFromResource(cffRes, R.raw.ordertype);	
		DataStore.tableFromResource(cffRes, R.raw.sectors);	
		DataStore.tableFromResource(cffRes, R.raw.sums);	
		
		// Tab mode only: adds the BimsController fragment into its container once, skipping it if
		// a recreated activity already has one there.
		if((!TFFrag.useButs())){
//Create Bims Controller
	        FragmentManager fmg = getFragmentManager2();

	        FragmentTransaction ft = fmg.beginTransaction();

	        {
	        	Fragment fg = fmg.findFragmentById(R.id.bims);
	            if(fg == null){
	            	bimsController = new BimsController();	
	            	bimsController.setContext(this);
	                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	            	ft.add(R.id.bims,bimsController);

	            }
	        }	
	        ft.commit();	
		}

        // Each fragment class registers its navigation entries with netMan; button mode relies on
        // these in runFragment.
        WatchList.loadNets(netMan);
        MarketStats.loadNets(netMan);
        MarketIndex.loadNets(netMan);
        NewsHeadlines.loadNets(netMan);
        MarketByPrice.loadNets(netMan);
        MarketByOrder.loadNets(netMan);
        TradeByPrice.loadNets(netMan);
        FindStock.loadNets(netMan);
        BimsController.loadNets(netMan);
        BimsOrders.loadNets(netMan);
        BimsHolding.loadNets(netMan);
        BimsTicket.loadNets(netMan);
        Position.loadNets(netMan);
        GraphFragment.loadNets(netMan);
        BimsAccounts.loadNets(netMan);
        Chat.loadNets(netMan);
        Mistmes.loadNets(netMan);
        WatchOne.loadNets(netMan);
        WatchTwo.loadNets(netMan);
    }
    

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A language change redraws the selected symbol's name from its "$Name" field;
		// "Table.Insert" events come from all_symbols tables this activity watches, and each
		// insert gives CMan a new isin/symbol code pair.
		String pName = evt.getPropertyName();
		if(pName.equals(TFParams.TFParams_Str_language)){
			if(selectedSymbol != null) {
				String s = selectedSymbol.getData("$Name");
				TextView symName = (TextView) main.findViewById(R.id.symName);
				if (symName != null) {
					symName.setText(s);
				}
			}
		}
		else if(pName.equals(TFParams.TFParams_Str_IdType)){
			int idType = (Integer) (evt.getNewValue());
		}
        else if (pName.equals("TableCount")){
          
        }
        else if (pName.equals("Table.Insert")){
           Table t = (Table) evt.getSource();        
           String TN = t.name;
           TN.length();
           SymbolData spt = (SymbolData)evt.getNewValue();
            String symbol = spt.getData("SCode");
           String isin = spt.getData("isin");    
           CMan.AddSymbol(isin,symbol);     
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.m1, menu);				
		super.onCreateOptionsMenu(menu);
		// The custom action bar view holds the server time, rep name, message counter and
		// connection icons, which Process, displayProgress and onReceive fill in later.
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.sd_info);		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		View aV = actionBar.getCustomView();

		// Only extra-large screens (size 3) keep the rep name visible.
		if(screenSize <= 2){
			aV.findViewById(R.id.repName).setVisibility(View.GONE);
		}
		if(aV != null){
			Button button = (Button) aV.findViewById(R.id.params);
			if(button != null){
				button.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	TFParams.setIdType(-1);
				    }
				});
			}
		}
		if(aV != null){
			final Button b = (Button) aV.findViewById(R.id.lang);
			if(b != null){
				if(TFParams.language() == 0)
					b.setBackgroundResource(R.drawable.english_bg);
				else
					b.setBackgroundResource(R.drawable.arabic_bg);
				b.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
	    		    	
	    		    	// Toggles the language between 0 and 1 (1 + 1 = 2 wraps to 0); the locale
	    		    	// context is replaced before the new language value is stored.
	    		    	int lang = TFParams.language() + 1 ;
	    		    	if(lang > 1)
	    		    		lang = 0;
	    		    	
	    		    	int id = lang == 0?R.drawable.english_bg:
	    		    		R.drawable.arabic_bg;
	    		    	b.setBackgroundResource(id);
	    		    	String locale = lang == 0?"en":"ar";
	    		    	changeLocale(locale);
		    			TFParams.setLanguage(lang);
				    }
				});
			}
		}	    
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    boolean retVal;
	    switch(id){
	        case R.id.aboutDialog :{
	       	 displayAbout();
	       	 retVal = true;   	 
	        }
	        	break;
	        case R.id.onlineHelp :{
	       	 onlineHelp();
	       	 retVal = true;   	 
	        }
	        	break;	        	
	        case R.id.updateSoftware :{     
	        // Reads the published version from SysParams and compares it, times 100, with the
	        // installed version code; for example "2.5" gives 250, so an installed code of 249
	        // gets an offer to update. With no SysParams row it reports up to date.
	        String mistVerStr = 
	      		RecordSet.lookup("SysParams", "Name = 'Mist_Android'",
	        				  "val");
	        boolean update = false;
	        if(mistVerStr != null){
	        	double mistVerD = Double.valueOf(mistVerStr);
	        	int newVcode = (int)(mistVerD * 100);
	        	update = newVcode > TFParams.getVersionCode();
	        }
	       	  ShowUpdateDialog(update);   	 
	       	 retVal = true;   	 
	        }
	        	break;	        	
		   default:
		       retVal = false;		   
	   }
		return retVal;
	}
	
	/**
	 * The caller sets the title text and the update flag before show; with update set, OK opens
	 * the store page and a Cancel button is added, otherwise only OK is shown.
	 */
	public static class UpdateDialog extends DialogFragment {
		public String t;
		public boolean update;
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {	    
	        // Use the Builder class for convenient dialog construction
	       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	       if(update){
	       builder.setTitle(t).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   main.ShowStorePage();
	               }
	           });
	       builder.setTitle(t).setNegativeButton("Cancel", null);
	       }
	       else
	    	   builder.setTitle(t).setPositiveButton("OK", null);
	       return builder.create();
	    }  	
	}	

	void ShowUpdateDialog(boolean update){
		String t = update?"Download App update from Store?":"Your App is up-to-date";
		UpdateDialog uDlg = new UpdateDialog();
		uDlg.update = update;
		uDlg.t = t;
		uDlg.show(main.getFragmentManager2(), "Message");
	}

	/**
	 * Returns false when startActivity throws, for example when no app handles the market scheme.
	 */
	public boolean ShowStorePage(){
		boolean ret = false;
	 String urlStr = String.format("market://details?id=mist.android.amisti");
	 Intent intent = new Intent(Intent.ACTION_VIEW); 
	 intent.setData(Uri.parse(urlStr)); 
	 try{
		 startActivity(intent);
		 ret = true;
	 }
	 catch(Throwable e){} 
	 return ret;
	}
	
	/**
	 * Returns false when either news credential is missing from SysParams; the stored password is
	 * decoded with Encrypt.DecodeStr before it goes into the query string. Returns true once the
	 * intent is tried, even if no browser opens it.
	 */
	public boolean showNewsPage(String symID){
		String user = RecordSet.lookup("SysParams", "Name = 'NewsUserID'",
				"val");
		if(user == null)
			return false;
		String passW = RecordSet.lookup("SysParams", "Name = 'NewsUserPW'",
				"val");
		if(passW == null)
			return false;
		passW = new Encrypt().DecodeStr(passW); 				
		String url = String.format
		("https://news.example/news_2009/companies_misti.aspx?user=%s&pass=%s&no=%s",
			user,passW,symID);
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setData(Uri.parse(url));
		 try{
		 startActivity(intent);
		 }
		 catch(Throwable e){	}
		 return true;
		}

	/**
	 * Handles every line from the session, chosen by prefix; returns false only for prefixes it
	 * does not know.
	 */
	@Override
	public boolean Process(String pref, String data) throws InterruptedException {
		if(pref.equals("E")){
			// "E" defines a table; all_symbols tables get this activity as their watcher so their
			// inserts reach propertyChange.
			Table tobj = DataStore.setEntity(data);
			if(tobj != null){						
				if(tobj != null){
					String tableName = tobj.name;
					if(tableName.equalsIgnoreCase("all_symbols"))
						tobj.setWatch(this);
				}
			}
		}
		else if(pref.equals("T")){
			// "T" carries "tableNumber;definitions"; pos > 0 requires a non-empty number before
			// the ';', and a table not yet defined by "E" is skipped.
			int pos = data.indexOf(";");
			if(pos > 0){
				Integer tabNum = Integer.valueOf(data.substring(0,pos));
				Table tobj = DataStore.getTable(tabNum.intValue());
				if(tobj != null){
					String def = data.substring(pos + 1);
					tobj.addDefs(def);
					/*Add hard-coded columns*/
					if(tabNum == EfaCons.Ent_SymbolMarketStats){
						String columnsToAdd = String.format(Locale.ENGLISH, "%d=PercentChangeFromClose|N(6,2);" +
			            "%d=PriceChangeFromClose|N(8,2);%d=LastTradeTime|C;%d=Selected|N;",
			            EfaCons.Tag_PercentChangeFromClose,
		               EfaCons.Tag_PriceChangeFromClose  ,  
                       EfaCons.Tag_TradeDateTime ,
                       98   
						);										
						tobj.addDefs(columnsToAdd);
					}
					else if(tabNum == EfaCons.Ent_MarketStats){
						String columnsToAdd = String.format(Locale.ENGLISH, "%d=MarketNameID|N;",
		                   99   
											);						
						tobj.addDefs(columnsToAdd);						
					}
					else if(tobj.name.compareToIgnoreCase("All_Symbols") == 0){
						String columnsToAdd = String.format(Locale.ENGLISH, "%d=Selected|N;",
			            98   
							);						
						tobj.addDefs(columnsToAdd);						
					}
				}
			}
		}
		else if(pref.equals("D")){
			// "D" lines go to DataStore unchanged.
			DataStore.setData(data);
		}
		else if(pref.equals("C")){			
			// "C" lines look like "prefix;symbol|packed"; prf keeps the ';'. CMan.DecompLine
			// returns an ID type and leaves the unpacked text in CMan.result, and the line is
			// stored only when the type is positive and the text non-empty.
			int pos = data.indexOf(';');
			if(pos > 0){
				String prf = data.substring(0, pos + 1);
				String data1 = data.substring(pos+1);
				pos = data1.indexOf('|');
				if(pos > 0){
					String symbol = data1.substring(0,pos);
					String line = data1.substring(pos+1);
					int IDType = CMan.DecompLine(line);
					String newLine = CMan.result;
					if(IDType > 0 && newLine.length() > 0){
						int L = symbol.length();
						// A two-character short code (alone, followed by ';', or followed by a
						// space) is swapped for the full code from CMan.GetSymbol, along with any
						// "101=" field; e.g. "AB;x" mapped to "XYZ1" becomes "XYZ1;x", and "AB "
						// becomes "XYZ1". Unknown codes stay as sent.
						if(symbol.indexOf(';') == 2 || L == 2 || (L == 3 && symbol.charAt(2) == ' ')){
							String prefRS = symbol.substring(0, 2);
							String SCode = CMan.GetSymbol(prefRS);
							if(SCode != null){
								int spos = L>2?(symbol.charAt(2)==' '?3:2):L;								
								String rem = L>2?symbol.substring(spos):"";								
								symbol = SCode + rem;								
								String prefStr1 = "101=" + prefRS; 
								String prefStr2 = "101=" + SCode; 
								if(newLine.indexOf(prefStr1) >= 0){
									newLine = newLine.replace(prefStr1, prefStr2);									
								}
							}
						}					
						
						
						String final_line = String.format(Locale.ENGLISH,"%s%s|%s",prf,symbol,
								newLine);						
						DataStore.setData(final_line);
					}
				}		
			}		
		}
		else if(pref.equals("Log")){
			// A reply starting with "OK" means the login worked. Without a repeater this was the
			// main-server stage: the credentials become the defaults, exactly "OK*" opens the
			// password change dialog, and processing stops there until "UseIP" starts the repeater
			// login.
			if(data.substring(0,2).equals("OK")){
				BimsController.Enable();
				lastLogin = new GregorianCalendar().getTime();
				if(session != null)
					session.setLogged(true);
				if(repeaterIP == null){
					TFParams.setDefUser(userID);
					TFParams.setDefPassword(password);
					if(data.length() == 3 && data.substring(2,3).equals("*"))
						showChangePWDialog();
					return true;
				}
				// Repeater stage: subscribe to the watch list, then compare the server's run
				// version after ':' with ours over the first 8 characters.
				if(repeaterIP != null)
					sendLogonRequest();
				String sentRV = null;
				int pos = data.indexOf(':');
				if(pos > 0){
					sentRV = data.substring(pos+1);
				}
				boolean isRV = sentRV != null && runVersion != null &&
					sentRV.substring(0,8).equals(runVersion.substring(0,8));
				// A matching version sends "Update:7SetURef:" followed by DataStore's reference
				// values; otherwise "Update:7" is followed by "SendAll:0" on the first run or
				// "SendAll:-" once AllSent has set gotConstants.
				StringBuilder rcm = new StringBuilder("Update:7");
				if (isRV){
					rcm.append("SetURef:");
					DataStore.refValues(rcm);
				}
				session.sendStr(rcm.toString());				
				if(!isRV){
					if(!gotConstants)
						session.sendStr("SendAll:0");
					else
						session.sendStr("SendAll:-");
				}
				
			}
			else if(data.equals("Quit")){
				session.close();
				repeaterIP = null;
				showLoginDialog();
			}
			else{//Incorrect login
				// Any other reply is a failed login: the wait dialog closes and an error dialog
				// shows the server text; its OK reopens the login dialog.
				if(session != null)
					session.setLogged(false);
				if(wait_dialog != null)
					wait_dialog.dismiss();
				LogonErrorDialog logErr = new LogonErrorDialog();
				logErr.data = data;
			    logErr.show(main.getFragmentManager2(), "Logon Error");				
			}
		}
		else if(pref.equals("UseIP")){
			// The main server names the repeater; logging in there again without the
			// change-password flag leads to the second "Log" OK above.
			repeaterIP = data;
			newLogin(repeaterIP, false);
			return true;
		}
		else if(pref.equals("DateTime")){
			ActionBar ab = getActionBar();
			ViewGroup aV = (ViewGroup) ab.getCustomView();
			if(aV != null){
				TextView tV = (TextView) aV.findViewById(R.id.serverTime);
				if(tV != null){
					// Drops the first 11 characters; for a "yyyy-MM-dd HH:mm:ss" value this leaves
					// "HH:mm:ss".
					tV.setText(data.substring(11));
				}				
			}	
		}
		else if(pref.equals("AllSent")){
			// "AllSent" marks the constants as received, so later logins ask only for "SendAll:-".
			runVersion = data;
			initAll();
		}
		else if(pref.equals("TablesSent")){
			// The server has sent all tables, so the main watch list can be shown.
			mainStart();
		}
		else if(pref.equals("RunVersion")){
			if(data.equals(runVersion))
				sameVersion = true;
			else{
				sameVersion = false;
				runVersion = data;
			}
		}
		else if(pref.equals("RepName")){
			ActionBar ab = getActionBar();
			ViewGroup aV = (ViewGroup) ab.getCustomView();
			if(aV != null){
				TextView tV = (TextView) aV.findViewById(R.id.repName);
				if(tV != null){
					tV.setText(data);
				}				
			}	
		}
		else if(pref.equals("FDef")){
			CMan.SetFields(data);
		}		
		else if(pref.equals("DeviceReps")){
			deviceReps = data;
			session.setDeviceReps(deviceReps);
		}
		else if(pref.equals("Ums")){
			// "Ums" lines are "sender|text"; the chat fragment is taken from Chat.mainChat the
			// first time and dropped silently while none exists.
			int pos = data.indexOf('|');
			if(pos > 0) {
				String fromName = data.substring(0, pos);
				String mes = data.substring(pos+1);
				if(Chats == null)
					Chats = Chat.mainChat;	
				if(Chats != null)
					Chats.messageFromUser(mes, fromName);
			}
		}
		else if(pref.equals("Msg")){
			if(mistMes == null)
				mistMes = Mistmes.mainMes;
			if(mistMes != null)
				mistMes.message(data);
		}
		else if(pref.equals("DispMes")){
			// The first character picks the background: '!' blue, '?' yellow, '*' red, anything
			// else green. The rest is "message|title" or just a message titled "System Message";
			// e.g. "*Down|Alert" shows "Down" on red under "Alert".
			int color = Color.GREEN;
			String mark = data.substring(0,1);
			String message = data.substring(1);
			if(mark.equals("!"))
				color = Color.BLUE;
			else if(mark.equals("?"))
				color = Color.YELLOW;
			else if(mark.equals("*"))
				color = Color.RED;
			
			int pos = message.indexOf("|");
			String title = null;
			if(pos > 0) {
				title = message.substring(pos+1);
				message = message.substring(0, pos);
			}
			else
				title = "System Message";
			MessageDialog tx = new MessageDialog();
			tx.cc = color;
			tx.t = title;
			tx.mes = message;
			tx.show(main.getFragmentManager2(), "Message");										
		    // A "duplicate logon" notice also turns trading off.
		    if((message.indexOf("duplicate logon") >= 0) ){
		    	BimsController.Disable();
		    }			
		}		
		else {
			// These prefixes go straight to Sink; "G" lines are unpacked by CMan first, and a null
			// result is dropped.
			if(pref.equals("Watch") || pref.equals("Graph") || pref.equals("File") || pref.equals
					("FileImg") || pref.equals("DataImg") ||
		pref.equals("Sink")
			) 
				Sink.Direct(data, null);
			else if(pref.equals("G")){
				String line = CMan.DecompGraphLine(data);
			if(line != null) 
				Sink.Direct(line, null);				
				
			}
			else if(pref.equals("Privs")){
				// "Privs" lines are "type=value" pairs separated by '|', e.g. "7=Name|5=3"; a type
				// that is not a number throws NumberFormatException.
				String [] prs = data.split("[|]");
				for(String pS : prs){
					String [] P = pS.split("=");
					Integer tp = Integer.valueOf(P[0]);
					privs.put(tp, P[1]);
					if(tp == 5)
						TFParams.setValidMarket(Integer.valueOf(P[1]));
				}				
			}
			else return false;	
		}
		
		return true;
	}

    /**
     * The OK button broadcasts "login", which opens a fresh login dialog through onReceive.
     */
    public static class LogonErrorDialog extends DialogFragment {
        public String data;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Invalid Login").
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LocalBroadcastManager.getInstance(main).sendBroadcast(
                                    new Intent("login"));
                        }
                    }).
                    setMessage(data);

            return builder.create();
        }
    }
	
	/**
	 * cc is set as the text view's background color, t is the title and mes is the body; the
	 * caller sets all three before show.
	 */
	public static class MessageDialog extends DialogFragment {
		public int cc;
		public String t;
		public String mes;
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	        // Use the Builder class for convenient dialog construction
	       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	       builder.setTitle(t)
	              .setPositiveButton("OK", null);
	       TextView v = new TextView(main);
	       v.setText(mes);
	       v.setBackgroundColor(cc);
	       builder.setView(v);
	       return builder.create();
	    }
	}
	
	public static class AboutDialog extends DialogFragment {
		public View about;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle);    		
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("About")
			.setView(about);

			return builder.create();
		}
	}

   /**
    * Opens the help page in a browser; startActivity is not guarded here, unlike ShowStorePage.
    */
   void onlineHelp(){
	 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.
	   parse("http://help.example/aMisti/index.htm"));
	 startActivity(browserIntent);
   }
   
   void displayAbout(){
	   
	    
	   // The inflated layout is handed to AboutDialog, and its own OK button dismisses the dialog
	   // through the captured aDlg.
	   View about= main.getLayoutInflater().inflate(R.layout.about, null);
       TextView aboutView = (TextView)about.findViewById(R.id.versionStr);
       aboutView.setText(TFParams.getVersionStr());

       AboutDialog aDlg = new AboutDialog();
       aDlg.about = about;
       
       Button okButton = (Button) about.findViewById(R.id.okButton);
       okButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               aDlg.dismiss();
           }
       });
	   aDlg.show(main.getFragmentManager2(), "Login");
   }
   
	static RemoveDialog remove_dialog;
	/**
	 * The text shows the isin, then the symbol name and second code field when SymbolMarketStats
	 * has them; the dialog is kept in a static so its buttons can dismiss it.
	 */
	void showRemoveDialog(String isin){
		ViewGroup remove =(ViewGroup) getLayoutInflater().inflate(R.layout.remove, null);
		TextView ref = (TextView) remove.findViewById(R.id.reuters);	
		StringBuilder ref_name = new StringBuilder(isin); 
		SymbolData dat = 
				DataStore.getRecord("SymbolMarketStats", isin);	
		String title = null;			
		if(dat != null){
			title = dat.getData("$Name");
			if(title != null) {
				ref_name.append("\n");
				ref_name.append(title);
			}
			String reut = dat.getData("Reuters");
			if(reut != null) {
				ref_name.append("\n");
				ref_name.append(reut);
			}
		}
		ref.setText(ref_name.toString());
		remove_dialog = new RemoveDialog();
		remove_dialog.name = title;
		remove_dialog.removeView = remove ;
		remove_dialog.isin = isin;
		remove_dialog.show(main.getFragmentManager2(),  "Remove");
	}
	
	@Override
	public String getBimsIP() {
		return getPriv(1);
	}
	
	/**
	 * Returns null for a type not yet received in a "Privs" line.
	 */
	String getPriv(int prType){
		return privs.get(Integer.valueOf(prType));
	}
	
	
	
	@Override
	public String getBimsBrokerName() {
		return getPriv(7);
	}
	@Override
	public boolean startBims(int which) {
		boolean result = true;
		boolean TTicket = (which & 1) > 0;
		if(TTicket){
	//Ticket	 
	        FragmentManager fmg = getFragmentManager2();
	        {
				if(fmg.findFragmentById(R.id.bimsTicket) == null) {
					BimsTicket fg = BimsTicket.getMain();
					fg.setContext(this);
					FragmentTransaction ft = fmg.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.add(R.id.bimsTicket, fg);
					ft.commit();
				}
	        }
		}
		FragmentManager fmg = getFragmentManager2();
		
		
        FragmentTransaction ft;
        ft = fmg.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if(TTicket) {
		//Holding
		{
			{
				BimsHolding fg = new BimsHolding();	
				fg.setContext(this);
				if(fmg.findFragmentById(R.id.bimsHolding) == null)
					ft.add(R.id.bimsHolding,fg);
			}
		}
		//Orders

		{
			{
				BimsOrders fg = new BimsOrders();
				fg.setContext(this);
				if(fmg.findFragmentById(R.id.bimsOrders) == null)
					ft.add(R.id.bimsOrders,fg);
			}
		}
      }
//Accounts	  
		if((which & 2) > 0){
			View bAccView = mainView.findViewById(R.id.bimsAccounts);
			if(bAccView != null){
				bAccView.setTag(null);					
				bAccView.setVisibility(View.VISIBLE);				
			}
			BimsAccounts fg = new BimsAccounts();
			fg.setContext(this);
			if(fmg.findFragmentById(R.id.bimsAccounts) == null)
				ft.add(R.id.bimsAccounts,fg);

		}
		ft.addToBackStack("Bims");
		try{
		ft.commit();
		}
		catch(Throwable e){}
		
		return result;
	}

	/**
	 * Updates the name label; on the first selection it also sets its font size and face. A new
	 * record reuses TradeByPrice through onReDisplay, or adds one, and always replaces
	 * MarketByPrice and MarketByOrder with fresh instances carrying the symbol id and table name.
	 */
	void symbolSelected(SymbolData dat){
		String isin = dat.getIsin();
		if(dat != null){
			String name = dat.getData("$Name");
			TextView symName = (TextView) main.findViewById(R.id.symName);
			boolean changed;
			if(symName != null){
				if(selectedSymbol == null){
					symName.setTextSize(TText2.mainFontSize);
					symName.setTypeface(TText2.defFont);
				}
				if(selectedSymbol == dat)
					changed = false;
				else{
					symName.setText(name);
					selectedSymbol = dat;
					changed = true;
				}
			}
			else
				changed = true;
			if(changed){
				FragmentManager fmg = getFragmentManager2();
				FragmentTransaction ft = fmg.beginTransaction();
				Bundle arg = new Bundle();
				arg.putString(EfaCons.SymbolID, isin);
				arg.putString("TableName", dat.table.name);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				Fragment tbp = fmg.findFragmentById(R.id.tradeByPrice);
				if(tbp != null)
					((TradeByPrice) tbp).onReDisplay(arg);
				else{
					TradeByPrice tp = new TradeByPrice();
					tp.setArguments(arg);
					ft.add(R.id.tradeByPrice, tp);
				}
				MarketByPrice mbp = new MarketByPrice();
				mbp.setArguments(arg);
				mbp.setContext(this);
				Fragment oldMbp = fmg.findFragmentById(R.id.marketByPrice);
				if(oldMbp != null)
					ft.remove(oldMbp);
				ft.add(R.id.marketByPrice, mbp);
				MarketByOrder mbo = new MarketByOrder();
				mbo.setContext(this);
				mbo.setArguments(arg);
				Fragment oldMbo = fmg.findFragmentById(R.id.marketByOrder);
				if(oldMbo != null)
					ft.remove(oldMbo);
				ft.add(R.id.marketByOrder, mbo);
				try{
					ft.commit();
				}
				catch(Throwable e){}
			}
		}
		// Adds one position tile per symbol that PosMan does not have yet: a row of posWidth by
		// posWidth/2 tiles on large screens, or a grid on small ones.
		if(dat != null && !PosMan.exists(dat)){
			ViewGroup posView;
			if(!TFParams.isSmallScreen())
				posView = (ViewGroup) findViewById(R.id.Position);
			else
				posView = (ViewGroup) findViewById(R.id.PositionSmall);
			if(!posView.isShown())
				posView.setVisibility(View.VISIBLE);
			PosMan pm = new PosMan(main);
			int posWidth = TFParams.getPosWidth();
			int children = posView.getChildCount();
			if(!TFParams.isSmallScreen()){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(posWidth, posWidth / 2, 0f);
				lp.setMargins(1, 1, 1, 1);
				posView.addView(pm, lp);
			}
			else{
				int columns = ((GridLayout) posView).getColumnCount();
				// With two columns each tile goes row-major; e.g. 5 existing tiles give row 2,
				// column 1. Tag "2" marks two-column tiles, the same marker onConfigurationChanged
				// sets.
				int row = columns == 1?children:children / 2;
				int col = columns == 1?0:children % 2;
				GridLayout.LayoutParams gp = new GridLayout.LayoutParams(GridLayout.spec(row),
						GridLayout.spec(col));
				gp.setMargins(1, 1, 1, 1);
				if(columns == 2)
					pm.setTag(new String("2"));
				posView.addView(pm, gp);
			}
			// Slot 0 gets the stats record and slot 1 the MarketByPrice record when that table has
			// one.
			pm.setSymbolData(0, dat);
			Table mbpTable = DataStore.getTable("MarketByPrice");
			if(mbpTable != null){
				SymbolData mbpRec = mbpTable.getRecord(dat.getIsin());
				if(mbpRec != null)
					pm.setSymbolData(1, mbpRec);
			}
			pm.invalidateIfChanged();
		}
	}

	/**
	 * No relogin while the password change dialog is open; otherwise a relogin is needed if nobody
	 * has logged in yet or the calendar day differs. E.g. a login at 23:50 and a drop at 00:10
	 * gives true, a drop at 23:55 gives false.
	 */
	boolean shouldRelogin(){
		if(changepw_dialog != null)
			return false;
		if(lastLogin == null)
			return true;
		GregorianCalendar last = new GregorianCalendar();
		last.setTime(lastLogin);
		GregorianCalendar now = new GregorianCalendar();
		return last.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH) ||
				last.get(Calendar.MONTH) != now.get(Calendar.MONTH) ||
				last.get(Calendar.YEAR) != now.get(Calendar.YEAR);
	}

	/**
	 * Returns true even when there is no tab host, as in button mode.
	 */
	boolean changeTab(int tabNum){
		TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
		if(tabHost != null)
			tabHost.setCurrentTab(tabNum);
		return true;
	}

	boolean changeTab(String tabName){
		Integer tabNum = TabNames.get(tabName);
		if(tabNum == null)
			return false;
		return changeTab(tabNum.intValue());
	}
	
	/**
	 * Subtracts the action bar, status bar and tab strip heights from the screen height and stores
	 * the rest as the net height. The status bar height is 0 if its system dimension is not found.
	 */
	public static class LoginDialog extends DialogFragment {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {	    

	    	int actionHeight = main.getActionBar().getHeight();
	    	int tabHeight = 
	    			!TFFrag.useButs()?
	    					((TabHost) main.findViewById(R.id.tabHost)).getTabWidget().getHeight():0;
    		int statusBarHeight = 0;
    		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    		if(resourceId > 0)
    		  statusBarHeight = getResources().getDimensionPixelSize(resourceId);

	    	int h = actionHeight + statusBarHeight + tabHeight;
	    	TFParams.setNetHeight(main.screenHeightDp - h);
	    	   final View loginView = main.getLayoutInflater().inflate(R.layout.login, null);
	    	   LoginView = loginView;

	    	   // The session is marked logged out while the dialog is open; fields are pre-filled
	    	   // with the credentials saved after the last successful main-server login.
	    	   if(session != null)			
					session.setLogged(false);
	    	   setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle);
	    	   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	   builder.setTitle(String.format("Login - %s", TFParams.getVersionStr())).setView(loginView);

	    	   EditText user_id = (EditText) loginView.findViewById(R.id.user_id);	
	    	   user_id.setText(TFParams.defUser());
	    	   EditText passW = (EditText) loginView.findViewById(R.id.password);	
	    	   passW.setText(TFParams.defPassword());
           final TextView.OnEditorActionListener o = new TextView.OnEditorActionListener() {
               
               @Override
               public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	   	// Validation runs on the keyboard action and on the login button alike. On
		    	   	// success "relogin" makes onReceive show the wait dialog and call newLogin; on
		    	   	// failure the message is shown and the field whose id checkLoginParams
		    	   	// returned gets focus.
		    	   	StringBuilder mes = new StringBuilder();
		    		int errId = main.checkLoginParams(mes,loginView);
		    		if(errId == 0){ 
		    			LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("relogin"));
		    			InputMethodManager imm = (InputMethodManager) main.
		    					getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		    			login_dialog.dismiss(); 
		    			LoginView = null;
		    			return false;
		    		}
		    		else{
		    			TextView errMes = (TextView) loginView.findViewById(R.id.error_mes);
		    			errMes.setText(mes);
		    			EditText eT = (EditText) loginView.findViewById(errId);
		    			eT.requestFocus();
		    		}
		    		return true;
               }
           };				
	    	   user_id.setOnEditorActionListener(o);
	    	   passW.setOnEditorActionListener(o);
	    	   // Shows "No Internet" and hides the login row right away if the device is offline.
	    	   main.checkInternet();
	    	    Button homeButton = (Button) loginView.findViewById(R.id.button1);
	    	    homeButton.setText("Home");
	    		int [] resID = {R.drawable.arrowleft,};
	    		ColorDrawable redDrawable = 
	    				new ColorDrawable(Color.RED) {
	    				    @Override 
	    				    public int getIntrinsicWidth() {
	    				        return 32;
	    				    }
	    				    @Override 
	    				    public int getIntrinsicHeight() {
	    				        return 20;
	    				    }
	    				};
	    		ColorDrawable greenDrawable = 
	    				new ColorDrawable(Color.GREEN) {
	    				    @Override 
	    				    public int getIntrinsicWidth() {
	    				        return 64;
	    				    }
	    				    @Override 
	    				    public int getIntrinsicHeight() {
	    				        return 20;
	    				    }
	    				};				
	    		ColorDrawable blueDrawable = 
	    				new ColorDrawable(Color.BLUE) {
	    				    @Override 
	    				    public int getIntrinsicWidth() {
	    				        return 32;
	    				    }
	    				    @Override 
	    				    public int getIntrinsicHeight() {
	    				        return 20;
	    				    }
	    				};
	    		ColorDrawable grayDrawable = 
	    				new ColorDrawable(Color.GRAY) {
	    				    @Override 
	    				    public int getIntrinsicWidth() {
	    				        return 32;
	    				    }
	    				    @Override 
	    				    public int getIntrinsicHeight() {
	    				        return 20;
	    				    }
	    				};					
				
				Drawable [] dArr = new Drawable[2];
				int index = 0;		
				dArr[index++] = redDrawable;
				dArr[index++] = greenDrawable;
				Drawable gg = TFViewUtil.getIconBackground(getResources()
						,resID , dArr);
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(32,20);				
				int cW = homeButton.getWidth() ;		
	            Rect bounds = new Rect(0,	0, 32, 20);
	            gg.setBounds(bounds);
	    		Drawable [] dArr2 = new Drawable[2];
				index = 0;		
				dArr2[index++] = new ColorDrawable(Color.LTGRAY);
				dArr2[index++] = new ColorDrawable(Color.GRAY);				
				int [] rr2 = {R.drawable.pages};
				gg = TFViewUtil.getIconBackground(getResources()
						,rr2 , dArr2);	            
				gg.setBounds(new Rect(0, 0, 32, 20));
	            homeButton.setBackgroundColor(Color.GREEN);
				Button login_button = (Button) loginView.findViewById(R.id.login);	    	    
				login_button.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
				    	StringBuilder mes = new StringBuilder();
				    	int errId = main.checkLoginParams(mes,loginView);
				    	if(errId == 0){	    		
				    		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("relogin"));
				    		login_dialog.dismiss(); 
						LoginView = null;
				    	}
				    	else{
					    	TextView errMes = (TextView) loginView.findViewById(R.id.error_mes);
					    	errMes.setText(mes);
					    	EditText eT = (EditText) loginView.findViewById(errId);
					    	eT.requestFocus();
				    	}
				    }
				});
				
	            // The login button pulses between full and half opacity, 2 s each way, until the
	            // dialog is gone.
	            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(login_button, "alpha", 1f, .5f);
	            fadeAnim.setDuration(2000);
	            fadeAnim.setRepeatCount(ObjectAnimator.INFINITE);
	            fadeAnim.setRepeatMode(ObjectAnimator.REVERSE);
	            
	            fadeAnim.addListener(new Animator.AnimatorListener() {                
	                @Override
	                public void onAnimationStart(Animator animation) {
	                }
	                
	                @Override
	                public void onAnimationRepeat(Animator animation) {
	                }
	                
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                }
	                
	                @Override
	                public void onAnimationCancel(Animator animation) {
	                }
	            });

	            fadeAnim.start();    	    
	    	   return builder.create();
	    }
	}
	
	/**
	 * The English text starts visible and the Arabic one invisible; OK stops the repeat timer and
	 * opens the login dialog.
	 */
	public static class SplashDialog extends DialogFragment {
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	View mainView;
			mainView = main.getLayoutInflater().inflate(R.layout.splash, null);
	    	TextView mainText = (TextView) mainView.findViewById(R.id.mainTextEng);	
	    	TText2 mT = new TText2(main);
			mainText.setTypeface(mT.getDefFont());
			mainText.setText(panel[0]);
			final TextView mainTextAr  = (TextView) mainView.findViewById(R.id.mainTextArab);	
			mainTextAr.setTypeface(mT.getDefFont());
			mainTextAr.setText(panel[1]);
			mainTextAr.setVisibility(View.INVISIBLE);
			final Timer tx = new Timer();
			setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(String.format("aMisti - %s", TFParams.getVersionStr())).setView(mainView);
		       
			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
				tx.cancel();
				splash_dialog = null;
	    			main.showLoginDialog();
			    }});		   
//Animation
			boolean [] scale = {true,false,true,false};
			int [] delay = {3000,0,3000,0};
			TextView [] tView = {mainText,mainTextAr,mainTextAr,mainText};				
			ArrayList<Animator> aList = new ArrayList<Animator>();
			for(int i=0; i < 4;i++){
				AnimatorSet animSet = new AnimatorSet();
				Animator scX = ObjectAnimator.ofFloat(tView[i], "scaleX", scale[i]?1.0f:0f,
						scale[i]?0f:1f);
				Animator scY = ObjectAnimator.ofFloat(tView[i], "scaleY", scale[i]?1.0f:0f,
						scale[i]?0f:1f);
				animSet.playTogether(scX,scY);
				animSet.setStartDelay(delay[i]);
				aList.add(animSet);
			}
			splash = new AnimatorSet();
			splash.playSequentially(aList);
		     
			// Arabic stays invisible until its first grow step starts, then remains visible;
			// change makes this happen only once.
			aList.get(1).addListener(new Animator.AnimatorListener() {
		           boolean change = true; 
		 		@Override
				public void onAnimationCancel(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationStart(Animator animation) {
				    if(change){ 					
					mainTextAr.setVisibility(View.VISIBLE);
					change = false;
				    }
				}});		
		    // The timer thread cannot touch the views directly, so each 8 s it broadcasts
		    // "splashAnimation" and onReceive restarts the animation.
		    tx.schedule(new TimerTask() {				
			@Override
			public void run() {
			    try{	    			
				 LocalBroadcastManager.getInstance(getActivity()).
				 sendBroadcast(new Intent("splashAnimation"));
			    }
			    catch(Throwable e){}
		    }  }, 0, 8000);
			return builder.create();    
	    }
	}	
	
	
	static DialogFragment login_dialog;
	/**
	 * A new dialog each time; the static keeps the latest so its buttons can dismiss it.
	 */
	void showLoginDialog(){
		login_dialog = new LoginDialog();
		login_dialog.show(main.getFragmentManager2(), "Login");
	}	

	static View waitView; 
	void showWaitDialog(){
		 // waitView is static because WaitDialog reads it when it builds the dialog;
		 // displayProgress fills its bar, whose maximum is 2500.
		 waitView = getLayoutInflater().inflate(R.layout.wait, null);
		wait_dialog = new WaitDialog();	
		ProgressBar pBar = (ProgressBar) waitView.findViewById(R.id.progressBar1);
		if(pBar != null){
			pBar.setMax(250 * 10);
		}
		wait_dialog.show(main.getFragmentManager2(), "Login");
	}
	
	static DialogFragment splash_dialog = null;
	void showSplashDialog(){	
		View mainView;
		mainView = getLayoutInflater().inflate(R.layout.splash, null);
    	TextView mainText = (TextView) mainView.findViewById(R.id.mainTextEng);	
    	TText2 mT = new TText2(this);
		mainText.setTypeface(mT.getDefFont());
		mainText.setText(panel[0]);
		TextView mainTextAr = (TextView) mainView.findViewById(R.id.mainTextArab);	
		mainTextAr.setTypeface(mT.getDefFont());
		mainTextAr.setText(panel[1]);
		mainTextAr.setVisibility(View.INVISIBLE);
		splash_dialog = new SplashDialog();
		splash_dialog.show(main.getFragmentManager2(), "Login");
	}

	void showChangePWDialog(){
		// Only one password change dialog at a time; every way of closing it sets the static back
		// to null.
		if(changepw_dialog != null)
			return;
		changepw_dialog = new ChangePWDialog();
		changepw_dialog.show(main.getFragmentManager2(), "Change Password");
	}
	
	public static class WaitDialog extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {	    
	    	 setStyle(STYLE_NORMAL,Compat.alertStyle);
	        // Use the Builder class for convenient dialog construction
	       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	       builder .setTitle("Loading").	   
	              setView(waitView);

	       return builder.create();
	    }
	}

	public static class RemoveDialog extends DialogFragment {
		public ViewGroup removeView;
		public String isin;
		public String name;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setStyle(STYLE_NORMAL, Compat.alertStyle);
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(String.format("Remove - %s", name))
			.setView(removeView);
			Button rem = (Button) removeView.findViewById(R.id.remove);
				rem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the isin from the saved watch list, clears its Selected column
						// (98) in All_Symbols, flags the change in DataStore and saves everything;
						// nothing changes if All_Symbols is not loaded.
						Table tobj = DataStore.getTable("All_Symbols");
						if (tobj != null) {
							HashSet<String> wItems = (HashSet<String>) TFParams.dataForKey("WatchList");
							wItems.remove(isin);
							TFParams.setData(wItems, "WatchList");
							tobj.setData(isin, "98=0;");
							DataStore.changeOn(isin, "0");
							TFStore.saveAll();
						}
						remove_dialog.dismiss();							
					}
				});

			Button cancel = (Button) removeView.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						remove_dialog.dismiss();
					}
				});
			return builder.create();
		}
	}	
	
	@Override
	public String getUserID() {
		return userID;
	}
	
    /**
     * Returns 0 when the input is valid, otherwise the id of the bad field, with the reason
     * appended to mes. Rules: trimmed user id of at least 3 characters, all code points up to 127;
     * a password of exactly "*" or 6 to 10 characters, with no ';' or '|'.
     */
    int checkLoginParams(StringBuilder mes, View loginView){
    	int index = 0;
    	EditText ed = (EditText) loginView.findViewById(R.id.user_id);
    	String id = ed.getText().toString().trim();
    	ed = (EditText) loginView.findViewById(R.id.password);
    	String passS = ed.getText().toString().trim();
    	int L = id.length();
    	boolean error;
    	if(L < 3){
    		index = R.id.user_id;
    		mes.append("Please enter User ID, at least 3 chars.");
    		error = true;
    		}
    	else{
    		for(int i=0;i < L; i++){
    			if(id.charAt(i) > 127) {
    				mes.append("User ID should have no Arabic characters");
    				return R.id.user_id;
    			}
    		}    		
    		L = passS.length();
    		if(!passS.equals("*")){
        		if(L < 6 || L > 10){
        			mes.append("Password should be between 6 and 10 characters");
        			return R.id.password;        			
        		}
    		}
    		// Only a fully valid input reaches the statics; e.g. "ab" fails on the user id,
    		// ("abc", "12345") fails on length, and ("abc", "*") passes.
    		if(passS.indexOf(';') < 0 && passS.indexOf('|') < 0){
    			password = passS;
            	userID = id;
            	CheckBox checkCB = (CheckBox) loginView.findViewById(R.id.changePW);
            	changePW = checkCB.isChecked();
        		return 0;
    		}
    		else{
    			mes.append("Password should not contain ; or | characters");
        		return R.id.password;    			
    		}
    	}
    	return index;
    }

    static DialogFragment changepw_dialog;
    
    /**
     * The keyboard action on any of the three fields and the OK button run the same check; success
     * broadcasts "changePW", which sends the new password. Cancel sends "Pw:" with nothing after
     * it.
     */
    static public class ChangePWDialog extends DialogFragment {
    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {	    
    		final View win = main.getLayoutInflater()
    				.inflate(R.layout.changepw, null);
    		

    		setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle);
    		// Use the Builder class for convenient dialog construction
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		builder.setTitle(String.format("Change Password - %s", userID)).setView(win);

    		final TextView.OnEditorActionListener o = new TextView.OnEditorActionListener() {

    			@Override
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				StringBuilder mes = new StringBuilder();
    				int errId = main.checkChangepwParams(mes,win);
    				if(errId == 0){
    					LocalBroadcastManager.getInstance(main).
    					sendBroadcast(new Intent("changePW"));
    					InputMethodManager imm = (InputMethodManager) main.
    							getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    					changepw_dialog.dismiss(); 
    					changepw_dialog = null;
    					return false;
    				}
    				else{
    					TextView errMes = (TextView) win.findViewById(R.id.error_mes);
    					errMes.setText(mes);
    					EditText eT = (EditText) win.findViewById(errId);
    					eT.requestFocus();
    				}
    				return true;
    			}
    		};				
    		EditText pw = (EditText) win.findViewById(R.id.password);
    		pw.setOnEditorActionListener(o);
    		pw = (EditText) win.findViewById(R.id.confirm_password);
    		pw.setOnEditorActionListener(o);
    		pw = (EditText) win.findViewById(R.id.old_password);
    		pw.setOnEditorActionListener(o);

    		Button ok = (Button) win.findViewById(R.id.login);

    		ok.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				StringBuilder mes = new StringBuilder();
    				int errId = main.checkChangepwParams(mes,win);
    				if(errId == 0){
    					LocalBroadcastManager.getInstance(main).
    					sendBroadcast(new Intent("changePW"));
    					InputMethodManager imm = (InputMethodManager) main.
    							getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.hideSoftInputFromWindow(win.getWindowToken(), 0);
    					changepw_dialog.dismiss(); 
    					changepw_dialog = null;
    				}
    				else{
    					TextView errMes = (TextView) win.findViewById(R.id.error_mes);
    					errMes.setText(mes);
    					EditText eT = (EditText) win.findViewById(errId);
    					eT.requestFocus();
    				}
    			}
    		});
    		ok = (Button) win.findViewById(R.id.cancelBtn);
    		ok.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				InputMethodManager imm = (InputMethodManager) main
    						.getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(win.getWindowToken(), 0);
    				changepw_dialog.dismiss(); 
    				changepw_dialog = null;
    				if(session != null)
    					session.sendStr("Pw:");
    			}
    		});	    	    
//Animation for login button
    		ok = (Button) win.findViewById(R.id.login);
    		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(ok, "alpha", 1f, .5f);
    		fadeAnim.setDuration(2000);
    		fadeAnim.setRepeatCount(ObjectAnimator.INFINITE);
    		fadeAnim.setRepeatMode(ObjectAnimator.REVERSE);
    		fadeAnim.addListener(new Animator.AnimatorListener() {                
    			@Override
    			public void onAnimationStart(Animator animation) {
    			}

    			@Override
    			public void onAnimationRepeat(Animator animation) {
    			}

    			@Override
    			public void onAnimationEnd(Animator animation) {
    			}

    			@Override
    			public void onAnimationCancel(Animator animation) {
    			}
    		});

    		fadeAnim.start();    	    
    		return builder.create();
    	}
    }
	    
	  /**
	   * The old password must match the stored one exactly, untrimmed; the new one and its
	   * confirmation are trimmed, must be equal, 6 to 10 characters long and free of ';' and '|'.
	   * On success the stored password is replaced before the server answers.
	   */
	  int checkChangepwParams(StringBuilder mes, View loginView){
		  int index = 0;
		  EditText ed = (EditText) loginView.findViewById(R.id.password);
		  EditText edOld = (EditText) loginView.findViewById(R.id.old_password);
		  EditText edConf = (EditText) 
				  loginView.findViewById(R.id.confirm_password);			  
			  
	    	String oldPW = edOld.getText().toString();
			if(!password.equals(oldPW)){
	    		index = R.id.old_password;
	    		mes.append("Old password not correct");
	    		}
	    	else{	    		
	    		String newPW = ed.getText().toString().trim();  
	    		String confPW = edConf.getText().toString().trim();  
	    		if(newPW.equals(confPW)){
	    			int L = newPW.length();
	    			if(L < 6 || L > 10){
				        	mes.append("Password should be between 6 and 10 characters");
				        	return R.id.password;        			
	        		}
	    			if(newPW.indexOf(';') < 0 && newPW.indexOf('|') < 0){
	    				password = newPW;
	        			return 0;
	        		}
	    			else{
	        			mes.append("Password should not contain ; or | characters");
	            		return R.id.password;    			
	        		}  		

	    		}
	    		else{
	    			mes.append("Password is not the same as confirmed");
		    		return R.id.password;    			
	    		}
	       		
	    	}
	    	return index;
	    }
	  
	 void newLogin(String server,boolean forceChange) {      
//Send login String
		String passStr = String.format(Locale.ENGLISH,
				"Log:_%s/%s=%s@%s (IPAD !%s(%s %d-%d-%d-%d-%3.2f)) [%s]",		
				userID,password,Build.MODEL,Build.MANUFACTURER,android.os.Build.VERSION.RELEASE,
				TFParams.getVersion(),
				screenWidthDp, screenHeightDp, TFParams.getScreenSize(),
				TFParams.getDpi(),
				TFParams.getDensity(),
				TFParams.getVersion());
		if(forceChange)
			passStr = passStr + "|";
		session.newLogin(server, 1984, passStr, activity,false);  	  
	 }
	 
	 void initAll(){
		gotConstants = true; 
	 }
	 
	 /**
	  * Closes the wait dialog, then shows the watch list over SymbolMarketStats: tab mode adds it
	  * once into TList2, button mode broadcasts runFragment for "WatchList". Afterwards this
	  * activity becomes GDate's delegate and dayDiff is called for a seven-day span.
	  */
	 void mainStart(){
		 
		if(wait_dialog != null){
				wait_dialog.dismiss();
				wait_dialog = null;
		}
		if(!TFFrag.useButs()){
			FragmentManager fg = getFragmentManager2();
			if(fg.findFragmentById(R.id.TList2) == null) {
                FragmentTransaction ft = fg.beginTransaction();
                WatchList wf = new WatchList();
                wf.setContext(this);
                Bundle arg = new Bundle();
                arg.putString("TableName", "SymbolMarketStats");
                wf.setArguments(arg);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);				
				if(fg.findFragmentById(R.id.TList2) == null)
					ft.add(R.id.TList2, wf);
				else
					ft.replace(R.id.TList2, wf);	
				try{
                ft.commit();
				}
				catch(Throwable e){}
			}
		}
		else{
			LocalBroadcastManager lb = LocalBroadcastManager.getInstance(this);
			Intent it = new Intent(NetBut.runFragment);
			it.putExtra("Name", "WatchList");
			lb.sendBroadcast(it);
		}
		GDate.setDelegate(this);
		Calendar c = new GregorianCalendar();
		Date now = new Date();
		c.setTime(now);
		c.add(Calendar.DATE, 7);
		Date later = c.getTime();
		GDate.dayDiff(later, now, 1);		
	 }

	/**
	 * With no saved watch list, a built-in default set is saved and read back. One "Pass:" line
	 * with "-*" entries goes first, then one line per isin; e.g. isin X gives "Pass:8 +X|9 +X|13
	 * +X|14 +X|18 +X|". HashSet order decides the order of those lines.
	 */
	void sendLogonRequest(){
		HashSet<String> wItems = (HashSet<String>) TFParams.dataForKey("WatchList");
		if(wItems == null){
			// Default watch list when none is saved
			String[] defaults = {"EGS693V1C014", "EGS655L1C012", "EGS675S1C011", "EGS70431C019", "EGS21531C016",
					"EGS74081C018", "EGS73541C012", "EGS691S1C011", "EGS3C251C013", "EGS32221C011", "EGS3G231C011",
					"EGS69101C011", "EGS21351C019", "EGS691L1C018", "EGS60121C018", "EGS32041C013", "EGS33061C010",
					"EGS213S1C010", "EGS38251C012", "EGS47021C018", "EGS3C4L1C015"};
			HashSet<String> defSet = new HashSet<String>();
			for(int i = 0; i < defaults.length; i++)
				defSet.add(defaults[i]);
			TFParams.setData(defSet, "WatchList");
			TFStore.saveAll();
			wItems = (HashSet<String>) TFParams.dataForKey("WatchList");
		}
		if(wItems == null)
			return;
		String[] items = {"8", "9", "13", "14", "18"};
		session.sendStr("Pass:1 -*|8 -*|9 -*|13 -*|14 -*|18 -*");
		for(String isin : wItems){
			StringBuilder stb = new StringBuilder("Pass:");
			for(int i = 0; i < items.length; i++){
				stb.append(String.format("%s +%s|", items[i],isin));
			}
			session.sendStr(stb.toString());
		}
		logged = true;
	}

	/**
	 * Subscribes one symbol to the same five items with the "Pass2:" prefix and no clearing line;
	 * always returns true.
	 */
	boolean addToWatchList(String isin){
		String[] items = {"8", "9", "13", "14", "18"};			 
		StringBuilder stb = new StringBuilder();
		stb.append("Pass2:");
		for(int i = 0; i < items.length; i++){
			stb.append(String.format("%s +%s|", items[i],isin));
		}
		session.sendStr(stb.toString());
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
		// On small screens the position grid is rebuilt: portrait uses one vertical column,
		// landscape two columns row-major. E.g. 5 tiles in landscape land at (0,0), (0,1), (1,0),
		// (1,1), (2,0). Tags switch between "2" and null to match.
		if(TFParams.isSmallScreen()){
			GridLayout posGrid = (GridLayout) findViewById(R.id.PositionSmall);
			if(posGrid != null){
				int columns = portrait?1:2;
				int count = posGrid.getChildCount();
				ArrayList<View> views = new ArrayList<View>();
				for(int i = 0; i < count; i++)
					views.add(posGrid.getChildAt(i));
				posGrid.removeAllViews();
				posGrid.setColumnCount(columns);
				posGrid.setOrientation(columns == 1?GridLayout.VERTICAL:GridLayout.HORIZONTAL);
				String tag = columns == 2?"2":null;
				int row = 0, col = 0;
				for(View v : views){
					GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(row),
							GridLayout.spec(col));
					lp.setMargins(1, 1, 1, 1);
					posGrid.addView(v, lp);
					v.setTag(tag);
					if(++col >= columns){
						row++;
						col = 0;
					}
				}
				posGrid.requestLayout();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The session is told whenever the window loses or regains focus.
		if(session != null)
			session.setMessage(!hasFocus);
	}

	@Override
	public void displayProgress(String mes, int progress) {
		ViewGroup aV = (ViewGroup) getActionBar().getCustomView();
		if(aV != null){
			TextView tV = (TextView) aV.findViewById(R.id.mesCounter);
			if(tV != null)
				tV.setText(mes);
		}
		// The wait dialog is updated only while it exists; the bar's maximum of 2500 was set in
		// showWaitDialog.
		if(wait_dialog != null){
			TextView tV = (TextView) waitView.findViewById(R.id.mesCounter);
			if(tV != null)
				tV.setText(mes);
			ProgressBar pBar = (ProgressBar) waitView.findViewById(R.id.progressBar1);
			if(pBar != null)
				pBar.setProgress(progress);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Once dead is set, every broadcast is ignored.
		if(dead)
			return;
    	String action  = intent.getAction();
    	if(action.equals("newMessage") || action.equals("otherMessage")){
    	}
    	else if(action.equals("login")){
    		showLoginDialog();
    	}
    	else if(action.equals("relogin")){
    		// The first login goes to the main server with the change-password flag; once a
    		// repeater is known, logins go to it without the flag.
    		showWaitDialog();
    		if(repeaterIP == null)
    			newLogin(serverIP,changePW);
    		else
    			newLogin(repeaterIP,false);
    	}
    	else if(action.equals("sendMessage")){
    		String data = intent.getStringExtra("data");
    		session.sendStr(data);
    	}
    	else if(action.equals("addSymbol")){
    		final String isin = intent.getStringExtra(EfaCons.SymbolID);
    		addToWatchList(isin);
    	}
    	else if(action.equals("removeSymbol")){
    		final String isin = intent.getStringExtra(EfaCons.SymbolID);
    		showRemoveDialog(isin);
    	}
    	else if(action.equals("symbolSelected")){
    		// An isin missing from the symbol stats table is ignored. Tab mode rebuilds the detail
    		// fragments; button mode passes the shared paramBundle to netMan as a select message.
    		final String isin = intent.getStringExtra(EfaCons.SymbolID);
    		Table tobj = DataStore.getTable(EfaCons.Ent_SymbolMarketStats);
    		SymbolData dat = tobj != null?tobj.getRecord(isin):null;
    		if(dat != null){
    			if(!TFFrag.useButs())
    				symbolSelected(dat);
    			if(paramBundle == null)
    				paramBundle = new Bundle();
    			paramBundle.putString(EfaCons.SymbolID, dat.getIsin());
    			if(TFFrag.useButs())
    				netMan.onMessage(TFFragLink.typeSelect, paramBundle);
    		}
    	}    	
    	else if(action.equals("symbolNews")){
    		String isin = intent.getStringExtra(EfaCons.SymbolID);
    		showNewsPage(isin);
    	}
    	else if(action.equals("findStock")){
            // One FindStock instance is kept for reuse and added only while its container is
            // empty; the container is made visible every time.
            FragmentManager fmg = getFragmentManager2();

            if(fmg.findFragmentById(R.id.findStock) == null){
            	FragmentTransaction ft = fmg.beginTransaction();
    	       
				FindStock ef = findstock != null?findstock:
					   new FindStock();
					if(findstock == null)
						findstock = ef;	       
				ef.setContext(this);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.add(R.id.findStock,ef);
				ft.commit();					
            }
	       	
	       	main.findViewById(R.id.findStock).setVisibility(View.VISIBLE);
    	}
        
    	else if(action.equals("changePW")){
    		String newPW = String.format("Pw:%s",password);
    		session.sendStr(newPW);
    	}
    	else if(action.equals("changeTab")){
    		// A TabNum extra takes priority; when it is missing (-1) the TabName extra is used.
    		int tabNum = intent.getIntExtra("TabNum", -1);
    		if(tabNum != -1)
    			changeTab(tabNum);
    		else{
    			String tabName = intent.getStringExtra("TabName");
    			if(tabName != null)
    				changeTab(tabName);
    		}
    	}
    	else if(action.equals("connectionState")){
    		// Type 0 colors the main connection icon, any other type the trading icon. Only a
    		// dropped main connection, and only when shouldRelogin agrees, closes the session and
    		// asks for login again.
    		boolean state = intent.getBooleanExtra("State",false);
    		int type = intent.getIntExtra("Type",0);
    		ActionBar ab = getActionBar ();
    		View aV = ab.getCustomView ();
    		if(aV != null){
    			ImageView iV = type == 0?
    					(ImageView) aV.findViewById(R.id.connectionState):
    					(ImageView) aV.findViewById(R.id.bimsState);
    			iV.setColorFilter(state?Color.GREEN:Color.RED);
    		}
    		if(type == 0 && !state && shouldRelogin()){
    			if(session != null) {
					session.close(); 
					showLoginDialog();
				}				    				
    		}		
    	}
    	else if(action.equals("bimsMessage")){
    		String data = intent.getStringExtra("data");	
    		// bimsController is the fragment created in onCreate or the one passed to startFrag.
    		bimsController.sendStr(data);
    	}    	
    	else if(action.equals("splashAnimation")){
    		// Any exception is ignored, for example when splash has not been built yet.
    		try{
           	 	splash.start();
    		}
    		catch(Throwable e){}
    	}
    	else if(action.equals(NetBut.showGroup)){
			// A group with a default fragment runs that fragment; a group without one just shows
			// its buttons.
			String groupName = intent.getStringExtra("Name");
			String backGroupName;
			if(groupName != null){
				backGroupName = intent.getStringExtra("backGroup");
				String defFrag = netMan.getDefaultFragName(groupName);
				if(defFrag != null)
						runFragment(defFrag, backGroupName,
								intent.getBooleanExtra("Hidden", false));
				else
					netMan.show(vGroup,groupName,backGroupName);
			}
    	}
    	else if(action.equals(NetBut.runFragment)){
			// The "ExtraParams" entry is removed and then set only from this intent, so extras
			// never carry over from an earlier run.
			String fragName = intent.getStringExtra("Name");
			String backGroupName = intent.getStringExtra("backGroup");
			boolean hidden = intent.getBooleanExtra("Hidden", false);
			if(paramBundle == null)
				paramBundle = new Bundle();
			if(paramBundle.getBundle("ExtraParams") != null)
				paramBundle.remove("ExtraParams"); 
			Bundle exBundle = intent.getBundleExtra("ExtraParams");
			if(exBundle != null)
				paramBundle.putBundle("ExtraParams", exBundle);
			runFragment(fragName,backGroupName,hidden);
    	}
	}

/**
 * From API 23 any active network counts as online; earlier versions also need it connected or
 * connecting.
 */
protected boolean isOnline() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        return cm.getActiveNetwork() != null;
    }
    else{
	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	     if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	         return true;
	     }
	     return false;    	
    }
}
	
/**
 * Only changes the login dialog when one is open: offline shows "No Internet" and hides the login
 * button's parent row, online clears the message to a space.
 */
protected boolean checkInternet() {
	boolean onLine  = isOnline();
	if(LoginView != null){
		TextView errMes = (TextView) LoginView.findViewById(R.id.error_mes);
		String onS = onLine?" ":"No Internet";
		errMes.setText(onS);
		Button login_button = (Button) LoginView.findViewById(R.id.login);
		View winV = (View) login_button.getParent();
		winV.setVisibility(onLine?View.VISIBLE:View.INVISIBLE);
	}
    return onLine;
 }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    

    @Override
    protected void onStop() {
    	super.onStop();
    }
    @Override
    protected void onDestroy() {
    	// Unregisters both receivers registered in onCreate.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastSink);
    	unregisterReceiver(netReceiver);
    	super.onDestroy();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }

	@Override
	public void onBackPressed() {
	    // Only a top back-stack entry with a name other than "Bims" is popped normally; an empty
	    // stack, an unnamed entry or the "Bims" entry sends the user to the home screen and keeps
	    // the activity.
	    boolean back = true;
		FragmentManager fm = getFragmentManager2();
		int index = fm.getBackStackEntryCount();
		if(index > 0){
			FragmentManager.BackStackEntry f = 
					  fm.getBackStackEntryAt(index-1);
			String name = f.getName();
			if(name != null && !name.equals("Bims"))
				back = false;		
		}
		if(!back)
	        super.onBackPressed();
		else{
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}	
	
	static KeyEvent evt;

	/**
	 * Creates each tab's fragments on first selection. Market, News and Symbols set their flag
	 * only after the commit succeeds, so a failed commit is retried on the next visit; Chat and
	 * Graph set it first. Trading shows the controller on every visit.
	 */
	@Override
	public void onTabChanged(String tabId) {		
		if(tabId.equals("Market")){
			if(!marketIndexDone){
				FragmentManager fg = getFragmentManager2();
                FragmentTransaction ft = fg.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				Fragment mi = new MarketIndex();
				((MarketIndex) mi).setContext(this);
				if(fg.findFragmentById(R.id.marketIndex) == null)
					ft.add(R.id.marketIndex, mi);
				else
					ft.replace(R.id.marketIndex, mi);	
				Fragment mS = new MarketStats();
				((MarketStats) mS).setContext(this);
				if(fg.findFragmentById(R.id.marketStats) == null)
					ft.add(R.id.marketStats, mS);
				else
					ft.replace(R.id.marketStats, mS);					
				try{
	                ft.commit();
	                marketIndexDone = true;
				}
				catch(Throwable e){
				}
			}			
		}
		else if(tabId.equals("News")){
			if(!newsHeadlinesDone){
				FragmentManager fg = getFragmentManager2();
                FragmentTransaction ft = fg.beginTransaction();
                NewsHeadlines nh = new NewsHeadlines();
                nh.setStoryView((TextView) findViewById(R.id.newsStory));
                nh.setContext(this);				
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				if(fg.findFragmentById(R.id.newsHeadlines) == null)
					ft.add(R.id.newsHeadlines, nh);
				else
					ft.replace(R.id.newsHeadlines, nh);				
				try{
	                ft.commit();
	                newsHeadlinesDone = true;
				}
				catch(Throwable e){
				}				
			}			
		}		
		else if(tabId.equals("Symbols")){
			if(!symbolsDone){
				FragmentManager fg = getFragmentManager2();
                FragmentTransaction ft = fg.beginTransaction();
                AllSymbols as = new AllSymbols();
                as.setContext(this);    		  
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				if(fg.findFragmentById(R.id.chat) == null)
					ft.add(R.id.chat, as);
				else
					ft.replace(R.id.chat, as);				
				try{
	                ft.commit();
	                symbolsDone = true;
				}
				catch(Throwable e){
				}				
			}			
		}		
		else if(tabId.equals("Chat")){
			if(!chatDone){
				chatDone = true;
				FragmentManager fg = getFragmentManager2();
                FragmentTransaction ft = fg.beginTransaction();
                {
                	Fragment fg2 = fg.findFragmentById(R.id.chat);
                    if(fg2 == null){
        				Chats = new Chat();
        				Chats.setContext(this);    		  
        				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        				ft.add(R.id.chat, Chats);
        		        }
                }
                {
                	Fragment fg2 = fg.findFragmentById(R.id.mistMes);
                    if(fg2 == null){
        				mistMes = new Mistmes();
        				mistMes.setContext(this);
        				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        				ft.add(R.id.mistMes, mistMes);
        		        }                
                }
                ft.commit();
			}										
		}
		else if(tabId.equals("Graph")){
			if(!graphDone){
				graphDone = true;
				FragmentManager fg = getFragmentManager2();
                FragmentTransaction ft = fg.beginTransaction();
                {
                	Fragment fg2 = fg.findFragmentById(R.id.graphFrame);
                    if(fg2 == null){
        				graphFragment = new GraphFragment();
        				graphFragment.setContext(this);    		  
        				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        				ft.add(R.id.graphFrame, graphFragment);
        		        }
                }
                ft.commit();
			}										
		}		
		
		else if(tabId.equals("Trading")){
			if(!bimsDone){
				bimsDone = true;
				TFParams.isSmallScreen();
			}
			bimsController.show();																
		}			
	}
	
	/**
	 * Each tab's index is read from getTabCount before it is added, so TabNames matches the tab
	 * position; the Position tab exists only on small screens, which shifts every later index by
	 * one.
	 */
	void makeTabs(){
		TabHost tabHost=(TabHost) findViewById(R.id.tabHost);
		if(tabHost != null){
			tabHost.setOnTabChangedListener(this);			
			tabHost.setup();
			TabWidget widget = tabHost.getTabWidget();
			int children = widget.getChildCount();
			try{
				ImageView iWatch = new ImageView(this);
				iWatch.setImageResource(R.drawable.watch); 

				TabNames.put("Watch", widget.getTabCount());
				tabHost.addTab(tabHost.newTabSpec("Watch").
					  setIndicator(null, iWatch.getDrawable()).
					  setContent(R.id.tab1)); 
				
				if(TFParams.isSmallScreen()){
					ImageView iPos = new ImageView(this);
					iPos.setImageResource(R.drawable.position); 
					TabNames.put("Position", widget.getTabCount());
					tabHost.addTab(tabHost.newTabSpec("Position").
						  setIndicator(null, iPos.getDrawable()).
						  setContent(R.id.positionTab)); 					
				}				 
				//Orders
				ImageView iOrders = new ImageView(this);
				iOrders.setImageResource(R.drawable.orders); 
				TabNames.put("Orders", widget.getTabCount());
				tabHost.addTab(tabHost.newTabSpec("Orders").
					  setIndicator(null, iOrders.getDrawable()).
					  setContent(R.id.orders));
				
				ImageView iIndex = new ImageView(this);
				iIndex.setImageResource(R.drawable.index); 
				TabNames.put("Market", widget.getTabCount());
				tabHost.addTab(tabHost.newTabSpec("Market").
					  setIndicator(null, iIndex.getDrawable()).
					  setContent(R.id.tab2));		
				
				ImageView iNews = new ImageView(this);
				iNews.setImageResource(R.drawable.satellite7); 
				TabNames.put("News", widget.getTabCount());
				tabHost.addTab(tabHost.newTabSpec("News").
					  setIndicator(null, iNews.getDrawable()).
					  setContent(R.id.tab3));
				
				ImageView iChat = new ImageView(this);
				iChat.setImageResource(R.drawable.chat); 
				TabNames.put("Chat", widget.getTabCount());
				tabHost.addTab(tabHost.newTabSpec("Chat").
					  setIndicator(null, iChat.getDrawable()).
					  setContent(R.id.tab4));
				ImageView iGraph = new ImageView(this);
				iGraph.setImageResource(R.drawable.graphs); 
				TabNames.put("Graph", widget.getTabCount());
				tabHost.addTab(tabHost.newTabSpec("Graph").
					  setIndicator(null, iGraph.getDrawable()).
					  setContent(R.id.graphs));
				
				TradeTabNum = tabHost.getChildCount();
				ImageView iBims = new ImageView(this);
				iBims.setImageResource(R.drawable.bims2); 
				TabNames.put("Trading", widget.getTabCount());
				tabHost.addTab(tabHost.newTabSpec("Trading").
					  setIndicator(null, iBims.getDrawable()).
					  setContent(R.id.trading));	
				
				

			}
			catch(Throwable e){}
			// The first tab, Watch, is the one selected at start.
			widget.setCurrentTab(0);
			LinearLayout newsTab = (LinearLayout) findViewById(R.id.tab3);
			newsTab.setWeightSum(5.0f);
			TextView t1 = new TextView(this);
			t1.setText("Small");
			t1.setBackgroundColor(Color.RED);			
			newsTab.addView(t1,new LinearLayout.LayoutParams(50,30,3f));
			TextView t2 = new TextView(this);
			t2.setText("Big");
			t2.setBackgroundColor(Color.BLUE);			
			newsTab.addView(t2,new LinearLayout.LayoutParams(50,30,2f));
			newsTab.requestLayout();
		}
	}

		/**
		 * Fills vGroup in the order netMan.show expects: button space, title bar, horizontal
		 * button space.
		 */
		void makeButtons(){
			butSpace = (ViewGroup) findViewById(R.id.butSpace);			
			if(TFFrag.useButs()){
				butSpace.setBackgroundColor(Color.LTGRAY);
			}
			mainTitle = (ViewGroup) findViewById(R.id.mainTitle);
			vGroup[0] = butSpace;
			vGroup[1] = mainTitle;
			vGroup[2] = (ViewGroup)findViewById(R.id.butSpaceH);
		}
		
		/**
		 * The new frame fills the RelativeLayout space between the title bar and the horizontal
		 * button strip.
		 */
		ViewGroup addFrameView(NetGroup.listGroup obj){
			ViewGroup frameView = obj.getFrameView(this);
			RelativeLayout.LayoutParams
			linp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			ViewGroup v = (ViewGroup) mainView;
			linp.addRule(RelativeLayout.ABOVE,R.id.butSpaceH);
			linp.addRule(RelativeLayout.BELOW,R.id.mainTitle);
			v.addView(frameView,linp);
			return frameView;
		}
		
		/**
		 * Hides the current frame unless the run is hidden, then finds the fragment's frame or
		 * creates it. A hidden run on an existing frame changes nothing. A new frame, or runOnce
		 * returning true, puts a fresh fragment (tagged fragName) in place; otherwise the fragment
		 * gets onReDisplay with the shared bundle.
		 */
		void runFragment(String fragName, String backGroupName, boolean hidden){
			NetGroup.listGroup obj;
			TFFragLink next = netMan.getInstance(fragName, paramBundle);
			obj = (NetGroup.listGroup)next;
 			if(obj != null){
 				if(!hidden && currentFrame != null)
 					currentFrame.setVisibility(View.INVISIBLE); 				
 				int frag_id = next.getID();
 				boolean newView;
 				View frameView = findViewById(next.getViewID());
 				newView = frameView == null?true:false;
 				if(newView)
 					frameView = addFrameView(obj);
 				else{
 					if(hidden)
 						return; 					
 					frameView.setVisibility(View.VISIBLE);
 				}
 				if(newView || obj.runOnce(paramBundle)){
 					Fragment fg = (Fragment) obj;
 					if(paramBundle != null)
 						fg.setArguments(paramBundle);
				    FragmentManager fmg = getFragmentManager2();
				    FragmentTransaction ft = fmg.beginTransaction();			      
  					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);			      
  					if(fmg.findFragmentById(frag_id) == null){
  						ft.add(frag_id,fg, fragName);
  					}
  					else {
  						ft.replace(frag_id, fg, fragName);
  					}
  					ft.commit();
  					next.setContext(this);
  					netMan.show(vGroup,obj,backGroupName);
					// A hidden first run builds the fragment but leaves its frame invisible and
					// does not make it the current frame.
					if(hidden){
						frameView.setVisibility(View.INVISIBLE); 
						return;
					}

 					}
 			
 				else{
 					if(paramBundle != null)
 						obj.onReDisplay(paramBundle);
 					netMan.show(vGroup,obj,backGroupName);
 					}
 	 				
 				currentFrame = frameView;
 			}
		}

	@Override
	public boolean isActive() {
		return BimsController.isActive();
	}
	
	@Override
	public void Trade(SymbolData forView,boolean buy) {
		BimsController.Trade(forView, buy);
	}
	BimsController bimsController;
	@Override
	public void startFrag(BimsController sender) {
		bimsController = sender;
	}
	
	/**
	 * Builds a GHol for each row of the Market table and stores it under the row's numeric ID;
	 * returns false while that table is not loaded, and a non-numeric ID throws.
	 */
	@Override
	public boolean DoOnce() {
		SymbolData[] tableData = DataStore.getTableData("Market");
		if(tableData == null)
			return false;
		HashMap<Integer,GHol>  marketHols =  GDate.getMarketHols();
	    for(SymbolData dat: tableData ){
	    	String ID,Weekend,Session_Times,Hol_Str;
	    	ID = dat.getData("ID");
	    	Weekend = dat.getData("Weekend");
	    	Session_Times = dat.getData("Session_Times");
	    	Hol_Str = dat.getData("Hol_Str");
	    	GHol hol = new GHol();	
	    	hol.initMarket(ID, Weekend,Session_Times,Hol_Str);
	    	marketHols.put(Integer.parseInt(ID), hol);
	    }
        
		return true;
	}
	
    /**
     * Every fragment transaction in this activity goes through the support fragment manager.
     */
    private FragmentManager getFragmentManager2() {
    	return getSupportFragmentManager();
    }
    
    @SuppressWarnings("deprecation")
	private void changeLocale(String locale)
    {
        Locale myLocale = new Locale(locale);
        Configuration conf = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            conf.setLocale(myLocale);
          Context ctx  = createConfigurationContext(conf);
          TFParams.setContext(ctx);
        }
        else {
            conf.locale = myLocale;
            Resources res = getResources();    
            Configuration config = res.getConfiguration();
            config.updateFrom(conf);    	
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

	@Override
	public boolean RecordChanged(int tabNum,String recID) {		
		return false;
	}
	
}
