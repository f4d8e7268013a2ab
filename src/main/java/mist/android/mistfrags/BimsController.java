/*
 * Runs a broker trading session inside a navigation fragment: creating the view opens a TFConnect
 * session, a login dialog collects and checks credentials, and relogin sends a coded login string
 * to the broker host. Commands coming back from the session land in Process, which handles login
 * replies, privilege flags, second-password and security-question prompts and broker messages, and
 * hands any other command to the ParentObject. Most state is static and reached through `main`,
 * the most recently constructed instance, so static helpers such as SendStr, CloseSession,
 * showTicket and the button actions act on that instance. Once privileges arrive, startBims opens
 * the trading fragments or defers to the parent, then fires "BimsStart". closeSession wipes the
 * stored trading records, resets the mode and shows the login again; setParentObject must be
 * called before the view is created.
 */
package mist.android.mistfrags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Locale;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.tflib1.Compat;
import mist.android.tflib1.Encrypt;
import mist.android.tflib1.TFConnect;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;

/**
 * The constructor stores every new instance in the static `main` and replaces the shared
 * PropertyChangeSupport, so static entry points always act on the latest controller.
 */
public class BimsController extends TFFrag implements DialogInterface.OnDismissListener, TFConnect.SessionDelegate {

	/**
	 * Host callbacks: broker name and IP for login, the user ID embedded in the login string,
	 * startBims when navigation buttons are not in use, and Process for commands this class does
	 * not recognise.
	 */
	public interface ParentObject {
		public void startFrag(BimsController caller);
		public boolean Process(String cmdStr, String values) throws InterruptedException;

		public String getUserID();		
		public String getBimsBrokerName();  // Name
		public String getBimsIP();          // IP
		public boolean startBims(int mode);
	}

	private TFConnect session = null;
	private static ParentObject parent = null;

	/**
	 * Process sets 1 on the first privileges message unless the account mode is 2, and sets 2 on a
	 * "Quit" login reply; closeSession resets it to 0. viewsON and isActive test only for 1.
	 */
	private static int state= 0;           // 0 = uninitialized, 1 = Bims ON, 2 = Bims OFF
	private static BimsController main = null;
	/**
	 * Makes onStart call show() once per instance, so returning to the fragment later does not
	 * reopen the login.
	 */
	private boolean firstRun = true;

	// QuestionMap for changing the 3Q
	private HashMap<Integer,String> m_QMap = new HashMap<Integer,String>();

	private boolean logok = false;  // Logged in OK
	/**
	 * Filled from the parent in show() and used as the login dialog title.
	 */
	protected String  brokerName = null;
	/**
	 * Set by checkLoginParams on `main`; compared with the typed old password in
	 * checkChangepwParams and replaced by NewPassword once sendPassword sends.
	 */
	protected String  password = null;
	protected String  NewPassword = null;
	protected String  bimsIP = null;
	protected View mainView = null;
	protected boolean showButs = false;

	protected static String userID = null;
	/**
	 * These flags are filled from the "BimsPrivs" message; any field missing from it resets to 0
	 * or false.
	 */
	static long m_BkeeperID = 0;
	static String customerID = null;
	static boolean m_ShowSameDay = false;
	static boolean m_BkView = false;
	static boolean m_ChangePW = false;
	/**
	 * Parsed from the "|Ver=" field; compared with fixed thresholds in allowPrivateOrders and
	 * allowTPlusOne.
	 */
	static double m_ServerVer = 0;
	/**
	 * startBims sets it only while it is still 0, so the first mode of a session wins until
	 * closeSession resets it.
	 */
	public static int bimsMode = 0;   // 0 = not set yet; 2 shows the Accounts button

	/**
	 * Not reset when a later privileges message lacks "|Pw2=", so the previous value stays;
	 * changePW2 acts only on 3 or 4.
	 */
	public static int spw_Type = 0;   // second password type sent by the server (Pw2=)

	/**
	 * Carries the "AccountID" and "BimsStart" events; recreated in each constructor, so listeners
	 * added earlier stay on the previous object.
	 */
	static PropertyChangeSupport mPcs = null;

	/**
	 * While non-null, show() refuses to open another login; cleared on successful submit and in
	 * LoginDialog.onDismiss.
	 */
	private static LoginDialog login_dialog = null;
	/**
	 * Non-null while the change-password dialog is open, which stops showChangePWDialog from
	 * opening a second one.
	 */
	static ChangePWDialog changepw_dialog = null;

	/**
	 * Inflated in showLoginDialog and read by checkLoginParams and LoginDialog; cleared when this
	 * controller gets onDismiss.
	 */
	private static View loginView = null;
	protected static String m_AccID;
	/**
	 * When set, relogin and show return at once, so no login can be started.
	 */
	private static boolean disabled = false;

	public BimsController() {
		super();
		main = this;
		mPcs = new PropertyChangeSupport(this);
	}

	/**
	 * Shared by all instances; the static block below fills it once when the class loads.
	 */
	static NetGroup tradingGroup = new NetGroup();

	public static void setParentObject(ParentObject pobj) {
		parent = pobj;
	}

	/**
	 * The flag is set before closing, so the show() call at the end of closeSession returns
	 * without reopening the login.
	 */
	public static void Disable() {
		disabled = true;
		if (isActive())
			CloseSession();
	}

	public static void Enable() {
		disabled = false;
	}

	static {
		// Registers the "Trading" group and its buttons in display order; each fragment-backed
		// button is also mapped to this group by fragment name, while Close and both Password
		// buttons have no fragment and act through doAction.
		tradingGroup.Name = "Trading";
		tradingGroup.fragGroup = true;
		netMan.addNetGroup(tradingGroup);
		tradingGroup.setButColors(1.1f, 1.0f, 0.5f, 0.7f, 0.5f, 0.5f);
		// The entry button for this fragment has no label and is marked to be ignored by the
		// group.
		NetBut bb = new NetBut();
		bb.Name = "Bims";
		bb.fragmentName = "Bims";
		bb.setIgnore(true);
		netMan.addNetGroup(tradingGroup, bb.fragmentName);
		tradingGroup.addNetBut(bb);

		bb = new NetBut();
		bb.Name = "Orders";
		bb.labelID = R.string.ordersStr;
		bb.fragmentName = "BimsOrders";
		netMan.addNetGroup(tradingGroup, bb.fragmentName);
		tradingGroup.addNetBut(bb);

		bb = new NetBut();
		bb.Name = "Portfolio";
		bb.labelID = R.string.portfolioStr;
		bb.fragmentName = "BimsHolding";
		netMan.addNetGroup(tradingGroup, bb.fragmentName);
		tradingGroup.addNetBut(bb);

		bb = new NetBut();
		bb.Name = "Ticket";
		bb.labelID = R.string.ticketStr;
		bb.fragmentName = "BimsTicket";
		netMan.addNetGroup(tradingGroup, bb.fragmentName);
		tradingGroup.addNetBut(bb);

		// Ignores the requested visibility: the Accounts button shows only when bimsMode is 2, so
		// updateButState cannot show it in mode 1.
		bb = new NetBut() {
			public void setVisibility(int visibility) {
				if (mainBut != null) 
					mainBut.setVisibility(bimsMode == 2 ? View.VISIBLE : View.GONE);
			} 
		};			 
		bb.Name = "Accounts";
		bb.labelID = R.string.accountsStr;
		bb.fragmentName = "BimsAccounts";
		netMan.addNetGroup(tradingGroup, bb.fragmentName);
		tradingGroup.addNetBut(bb);		
		// Ends the whole session through the static CloseSession, which acts on `main`.
		bb = new NetBut() {
			protected boolean doAction() {
				CloseSession();
				return true;
			}
		};			 
		bb.Name = "Close";
		bb.labelID = R.string.closeStr;
		bb.actionID = R.id.close;
		tradingGroup.addNetBut(bb);	
		// Opens the login-password change dialog; it shares name, action and action ID with the
		// next button, which changes the second password instead.
		bb = new NetBut() {
			protected boolean doAction() {
				changePassword();
				return true;
			}
		};			 
		bb.Name = "Password";
		bb.Action = "Password";
		bb.labelID = R.string.password;
		bb.actionID = R.id.password;
		tradingGroup.addNetBut(bb);	
		bb = new NetBut() {
			protected boolean doAction() {
				changePW2();
				return true;
			}
		};			 
		bb.Name = "Password";
		bb.Action = "Password";
		bb.labelID = R.string.pw2;
		bb.actionID = R.id.password;
		tradingGroup.addNetBut(bb);	
		// Set at the end of the static block, so loadNets, which runs after class loading, always
		// sees "Bims".
		fragName = "Bims";

	}

	static String fragName;		
	/**
	 * Lets the navigation manager create this fragment by its name.
	 */
	public static void loadNets(NetMan nets) {
		nets.addClass(fragName, BimsController.class);
	}	


	@Override		 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Without a parent no view and no session are created, so sendStr later returns false for
		// this instance.
		if (parent == null)
			return null;

		parent.startFrag(this);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.bims_view, null);
		// A new session is made on every view creation; setting the delegate routes incoming
		// commands into Process.
		session = new TFConnect();
		session.setDelegate(this);
		session.Start(getActivity());
		mainView = view;
		return view;
	}

	/**
	 * Builds the login view, hides its change-password control, marks the session as not logged in
	 * and shows the dialog with this instance as its parent.
	 */
	void showLoginDialog() {
		loginView = getActivity().getLayoutInflater().inflate(R.layout.login, null);
		View tView = loginView.findViewById(R.id.changePW);
		if (tView != null) {
			tView.setVisibility(View.INVISIBLE);
		}

		if (session != null)
			session.setLogged(false);
		login_dialog = new LoginDialog();
		login_dialog.parent = this;
		login_dialog.show(getFragmentManager(), "Login");
	}

	/**
	 * Returns 0 when the input is accepted, otherwise the ID of the field to focus, with the
	 * reason appended to emessage. Both fields are trimmed: " ab " becomes "ab" and passes the
	 * two-character ID rule. A password of exactly "*" skips the 3-to-16 length check. Accepted
	 * values go to `main` and the static userID.
	 */
	int checkLoginParams(StringBuilder emessage) {
		EditText editText = (EditText) loginView.findViewById(R.id.user_id);
		String newIdText = editText.getText().toString();
		newIdText = newIdText.trim();
		editText = (EditText) loginView.findViewById(R.id.password);
		String newPwText = editText.getText().toString();
		newPwText = newPwText.trim();

		if (newIdText.length()<2) {
			emessage.append("Please enter User ID, at least 2 chars");
			return R.id.user_id;
		}
		if (!newPwText.equals("*")){
			int l = newPwText.length();
			if (l<3 || l>16) {
				emessage.append("Password should be between 3 and 16 characters");
				return R.id.password;
			}
		}
		main.password = newPwText;
		userID = newIdText;
		return 0;
	}	

	/**
	 * Reads the broker IP from the parent on each attempt, so a changed address is picked up at
	 * the next login.
	 */
	void relogin() {
		if (disabled) 
			return;

		String newBimsIP = parent.getBimsIP();
		bimsIP = newBimsIP;
		newLogin(newBimsIP);
	}

	/**
	 * Builds "$user/<hidden password>=model@manufacturer {parent user} [...] {Bims.Link;}", runs
	 * it through CodeStr and prefixes "LoG:" before handing it to the session with a fixed port.
	 */
	void newLogin(String newBimsIP) {
		// The password goes through HideChars with "=", the character that follows it in the login
		// string.
		String ePW = Encrypt.HideChars(password, "=");   // Encrypt Password
		String loginData = String.format(Locale.ENGLISH, "$%s/%s", userID, ePW);

		loginData += String.format(Locale.ENGLISH, "=%s@%s {%s} [%s p]  {Bims.Link;}", Build.MODEL,
				Build.MANUFACTURER, parent.getUserID(), "5.30");

		// encrypt with CodeStr
		Encrypt ck = new Encrypt();
		String  outStr = "LoG:" + ck.CodeStr(loginData);
		session.newLogin(newBimsIP, 4891, outStr, getActivity(), true);
	}	

	@Override
	public boolean Process(String cmdStr, String values) throws InterruptedException {
		// Login reply: the first two characters decide success; "Quit" closes the session and sets
		// state 2; any other text is shown in InvalidDialog, whose OK button reopens the login.
		if (cmdStr.equals("LoG")) {
			String good = values.substring(0,2);
			if (good.equals("OK")) {  // 'OK'
				logok = true;
				session.setLogged(true);
			} else { 
				if (values.equals("Quit")) {
					session.close();
					state = 2;
				}
				else {
					InvalidDialog invalidDialog = new InvalidDialog();
					invalidDialog.message = values;
					invalidDialog.show(getFragmentManager(), "Logon Error");
				}
			}
		} else if (cmdStr.equals("BimsPrivs")) {
			// Example: "12|1|0|ChPW=Y|Ver=2.38|Pw2=4" gives account ID 12, same-day true, view
			// false, change-password true, server version 2.38 (both version checks pass, since
			// 2.38 > 2.379) and second-password type 4.
			String[] valueset = values.split("[|]");
			int len = valueset.length;
			// Check for Account ID
			if (len > 0)
				m_BkeeperID = Long.valueOf(valueset[0]);
			else
				m_BkeeperID = 0;	
			if (len > 1)
				m_ShowSameDay = (Integer.valueOf(valueset[1])!=0);
			else
				m_ShowSameDay = false;
			if (len > 2)
				m_BkView = (Integer.valueOf(valueset[2])!=0);
			else
				m_BkView = false;
			// check for C for change password
			m_ChangePW = false;
			// Tags are searched with a leading '|' and need index above 0, so a tag at the very
			// start of the string is not read.
			int chPos = values.indexOf("|ChPW=");
			if (chPos > 0) {
				String flagStr = values.substring(chPos + 6, chPos +7);
				if (flagStr.equalsIgnoreCase("Y"))
					m_ChangePW = true;
			}
			String valID = "|Ver=";
			m_ServerVer = 0;
			chPos = values.indexOf(valID);
			if (chPos > 0) {
				// Takes the text after the tag up to the next '|', or to the end when no '|'
				// follows.
				String fver = values.substring(chPos + valID.length());
				chPos = fver.indexOf('|');
				if (chPos > 0)
					fver = fver.substring(0, chPos);
				m_ServerVer = Double.valueOf(fver);
			}
			valID = "|Pw2=";
			chPos = values.indexOf(valID);
			if (chPos > 0) {
				String fval = values.substring(chPos + valID.length());
				chPos = fval.indexOf('|');
				if (chPos > 0)
					fval = fval.substring(0, chPos);
				spw_Type = Integer.valueOf(fval);
			}

	    	// Only the first privileges message after a reset starts the trading views. A customer
	    	// ID starting with '-' or '+' picks mode 2 and shows the accounts view; in that mode
	    	// state stays 0, so later privileges messages call startBims again.
	    	if (state == 0) {  // NOT propagated yet
				String custID = customerID;
				int mode = 1;
				if ((custID != null) && (custID.charAt(0) == '-' || custID.charAt(0) == '+')) {
					mode = 2;
					View accView = mainView.findViewById(R.id.bimsAccounts);
					if (accView != null) {
						accView.setTag(null);
						accView.setVisibility(View.VISIBLE);
					}
				}
				if (mode != 2)
					state = 1;
				startBims(mode);
			}
		} else if (cmdStr.equals("CustomerID")) {
	    	// Must arrive before "BimsPrivs" to affect the mode chosen there.
	    	customerID = values;
	    } else if (cmdStr.equals("GetPW2")) {   
	    	// With more than three '|' parts the last one is a numeric key passed to the session.
	    	// The reply is "PW2:<password>"; cancelling the dialog closes the session.
	    	final String[] parts = values.split("[|]");
	    	int partsNum = parts.length;
	    	if (partsNum > 3) {         // last part is key
	    		String keyStr = parts[partsNum - 1];
	    		int key = Integer.valueOf(keyStr);
	    		session.setKey(key);
	    	} 
	    	bims_pw2v pwdialog = new bims_pw2v(this);
	    	pwdialog.start(new bims_pw2v.onEnd() {
        		public void endDialog(String pwStr) {
            		String fmt = "PW2:%s";
            		if (pwStr != null) {
	    				String outStr = String.format(Locale.ENGLISH, fmt, pwStr);
	    				sendStr(outStr);
            		} else {  // cancel - close session
            			CloseSession();
            		}
            	}
            }, parts);
	    } else if (cmdStr.equals("NewPW2")) {    // values = key
	    	// Here the whole value is the key; the dialog then asks for a new second password and
	    	// sends it the same way.
	    	int key = Integer.valueOf(values);
	    	session.setKey(key);
	    	bims_pw2 pwdialog = new bims_pw2(this);
	    	pwdialog.start(new bims_pw2.onEnd() {
        		public void endDialog(String pwStr, String ignored) {
            		String fmt = "PW2:%s";
            		if (pwStr != null) {
	    				String outStr = String.format(Locale.ENGLISH, fmt, pwStr);
	    				sendStr(outStr);
            		} else {  // cancel - close session
            			CloseSession();
            		}
            	}
            }, true);
	    } else if (cmdStr.equals("GetQA")) {   
	    	// The question text is parts[1] when the language is 0 and parts[2] otherwise.
	    	// Example: "7|Qa|Qb|123" with language 0 sets key 123, shows "Qa" and replies
	    	// "QA:7|<answer>|2"; any other language sends 1 as the last field.
	    	final String[] parts = values.split("[|]");
	    	int partsNum = parts.length;
	    	if (partsNum > 3) {         // last part is key
	    		String keyStr = parts[partsNum - 1];
	    		int key = Integer.valueOf(keyStr);
	    		session.setKey(key);
	    	} 
			int lang = TFParams.language();
	    	new bims_qa(this).start(new bims_qa.onEnd() {
        		public void endDialog(String qa) {
            		if (qa != null) {
            			int ri = (lang == 0) ? 2 : 1;
	    				String outStr = String.format(Locale.ENGLISH, "QA:%s|%s|%d", parts[0], qa, ri);
	    				sendStr(outStr);
            		} else {  // cancel - close session
            			CloseSession();
            		}
            	}
            }, parts[((lang == 0) ? 1 : 2)]);
	    } else if (cmdStr.equals("Data3Q")) {   
	    	// now fill in or change the Questions that came
	    	String[] parts = values.split("[|]");
	    	// Stores "q1|q2" under the numeric ID in the first part, so a repeated ID replaces the
	    	// earlier pair; the map feeds the question dialogs.
	    	int partsNum = parts.length;
	    	if (partsNum > 3) {         // last part is key
	    		String keyStr = parts[partsNum - 1];
	    		int key = Integer.valueOf(keyStr);
	    		session.setKey(key);
	    	} 
	    	int id = Integer.valueOf(parts[0]);
	    	String savedQ = String.format(Locale.ENGLISH, "%s|%s", parts[1], parts[2]);
	    	m_QMap.put(id,savedQ);
	    } else if  (cmdStr.equals("New3Q")) {
	    	// Asks the user to define questions; the reply or a cancel is handled in new3Q.
	    	new3Q(values);
	    } else if  (cmdStr.equals("Edit3Q")) {   // values = 3rd Question selection
			// Only a confirmed choice reaches edit3Q; cancelling sends nothing and keeps the
			// session.
			int lang = TFParams.language();
	    	new bims_3qedit(this).start(new bims_3qedit.onEnd() {
        		public void endDialog(Integer optNum, String qa) {
            		if (optNum != null) {
            			edit3Q(optNum, qa);
            		}
            	}
            }, values, m_QMap, lang);
	    } else if (cmdStr.equals("Err")) {    // display Error messages
	    	// An optional "<code>" prefix is removed and the code must parse as an integer. Then
	    	// "ok:" gives green text without the prefix, exactly "ok" gives green "Done", and
	    	// anything else stays red. Example: "<12> ok:Saved" becomes green "Saved".
	    	String message = values;
	    	int color = Color.RED;
	    	if (values.substring(0,1).equals("<")) {
	    		int epos = values.indexOf('>');
	    		String rest = values.substring(epos + 1);
	    		String scode = values.substring(1, epos);
	    		Integer.valueOf(scode);   // the code must be a number
	    		message = rest;
	    	}
	    	message = message.trim();
	    	if (message.length() >= 3) {
		    	if (message.substring(0,3).equals("ok:")) {
		    		color = Color.GREEN;
		    		message = message.substring(3);
		    	}
	    	} else { 
	    		if ((message.length() == 2) && message.substring(0,2).equals("ok")) {
	    			color = Color.GREEN;
	    			message = "Done";
	    		}
	    	}
   			BrokerDialog bdialog = new BrokerDialog();
   			bdialog.mes = message;
   			bdialog.color = color;
   			bdialog.show(getFragmentManager(), "Message");

        } else {		    	
		   	// Unknown commands return the parent's result; every command handled above returns
		   	// true.
		   	return parent.Process(cmdStr, values);
		}
		return true;
	}

	/**
	 * Returns false only when this instance has no session; otherwise it returns true after
	 * handing over the text, whatever happens after that.
	 */
	public boolean sendStr(String inStr) {
		if (session == null)
			return false;
		session.sendStr(inStr);
		return true;
	}

	/**
	 * Opens the login only when not disabled, no session is started, no login dialog is showing
	 * and the parent already has a broker name.
	 */
	public void show() {
		if (disabled)
			return;

		if (session.isStarted() || (login_dialog != null)) {
			return;
		}
		brokerName = parent.getBimsBrokerName();
		if (brokerName == null)
			return;   // no Bims yet
		showLoginDialog();
	}

	@Override
	public void onDismiss(DialogInterface d) {
		loginView = null;
	}

	static String getUserID() {
		return userID;
	};

	/**
	 * True only in state 1, so mode 2 sessions report their views as off.
	 */
	static boolean viewsON() {
		return state == 1;
	}

	/**
	 * The old value is always passed as null, so listeners are notified on every call, including
	 * the null set by closeSession.
	 */
	static void setAccID(String accID) {
		m_AccID = accID;
		mPcs.firePropertyChange("AccountID", null, accID);
	}

	static String getAccID() {
		return m_AccID;
	}

	static void watchAccID(PropertyChangeListener listener) {
		mPcs.addPropertyChangeListener("AccountID", listener);
	}

	/**
	 * startBims fires this with 0 then 1; the values differ, so each start reaches every listener.
	 */
	static void watchBimsStart(PropertyChangeListener listener) {
		// let property changer know when Bims becomes ON
		mPcs.addPropertyChangeListener("BimsStart", listener);
	}

	/**
	 * Uses the static loginView and login_dialog. The Enter key and the login button run the same
	 * check; on success the keyboard is hidden, the dialog dismissed and cleared, and relogin
	 * sends the credentials; on failure the reason is shown and the bad field focused.
	 */
	static public class LoginDialog extends DialogFragment {		 
		public BimsController parent;		

		@Override		 
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle); 
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(String.format(Locale.ENGLISH, "Broker - %s", parent.brokerName)).setView(loginView);			      
			EditText idField = (EditText) loginView.findViewById(R.id.user_id);
			EditText pwField = (EditText) loginView.findViewById(R.id.password);

			TextView.OnEditorActionListener enterAction = new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					StringBuilder emessage = new StringBuilder();
					int newFocus = parent.checkLoginParams(emessage);
					if (newFocus == 0) {  // OK!
						// Hide the SoftKeyboard
						InputMethodManager imm = (InputMethodManager)  
								getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						login_dialog.dismiss();
						login_dialog = null;
						parent.relogin();
						// Returns false after a successful submit and true after showing an error,
						// for every editor action ID.
						return false;
					}
					TextView mes = (TextView) loginView.findViewById(R.id.error_mes);
					mes.setText(emessage);
					EditText focus = (EditText) loginView.findViewById(newFocus);
					focus.requestFocus(); 
					return true;
				}
			};
			idField.setOnEditorActionListener(enterAction);
			pwField.setOnEditorActionListener(enterAction);
			Button okButton = (Button) loginView.findViewById(R.id.login);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StringBuilder emessage = new StringBuilder();
					int newFocus = parent.checkLoginParams(emessage);
					if (newFocus == 0) {  // OK!
						// Hide the SoftKeyboard
						InputMethodManager imm = (InputMethodManager)  
								getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
						login_dialog.dismiss(); 
						login_dialog = null;
						parent.relogin();
					} else {  // bad data - tell user what to fix
						TextView mes = (TextView) loginView.findViewById(R.id.error_mes);
						mes.setText(emessage);
						EditText focus = (EditText) loginView.findViewById(newFocus);
						focus.requestFocus();
					}
				}
			});
			return builder.create();
		}		 

		/**
		 * Clears login_dialog when the dialog goes away without a submit, so show() can open a new
		 * one; after a submit it is already null.
		 */
		public void onDismiss(DialogInterface dialog) {
			if (login_dialog != null) {
				login_dialog.dismiss();
				login_dialog = null;
			}
		}		 
	}

	/**
	 * Refuses, returning false, when the dialog is already open or the session has not started.
	 */
	boolean showChangePWDialog() {
		if (changepw_dialog != null)   // cannot have two of those
			return false;
		if (!session.isStarted())
			return false;

		View pwView = getActivity().getLayoutInflater().inflate(R.layout.changepw,null);
		changepw_dialog = new ChangePWDialog();
		changepw_dialog.pwView = pwView;
		changepw_dialog.show(getFragmentManager(), "Change Password");
		return true;
	}

	/**
	 * The old password must match the stored one exactly, without trimming. The new one is
	 * trimmed, must equal the trimmed confirmation, be 3 to 16 characters long and contain no '|',
	 * the field separator of the "Pw:" message. Returns 0 or the field ID to focus.
	 */
	int checkChangepwParams(StringBuilder emessage, View v) {
		EditText editText = (EditText) v.findViewById(R.id.password);
		EditText oldField = (EditText) v.findViewById(R.id.old_password);
		EditText confirmField = (EditText) v.findViewById(R.id.confirm_password);
		String pw_old = oldField.getText().toString();
		if (!password.equals(pw_old)) {
			emessage.append("Old password not correct");
			return R.id.old_password;
		}
		String pw_new =editText.getText().toString();
		pw_new = pw_new.trim();
		if (!pw_new.equals(confirmField.getText().toString().trim())) {
			emessage.append("Password is not the same as confirmed");
			return R.id.password;			
		}

		int l = pw_new.length();
		if (l<3 || l>16) {
			emessage.append("Password should be between 3 and 16 characters");
			return R.id.password;
		}
		if (pw_new.indexOf('|') >= 0) {
			emessage.append("Password should not contain '|' characters");
			return R.id.password;
		}
		main.NewPassword = pw_new;
		return 0;
	}	

	/**
	 * Sends "Pw:user|old|new" with both passwords passed through HideChars with '|'. The stored
	 * password changes only when sendStr returned true, which means a session existed, not that
	 * the broker accepted it.
	 */
	boolean sendPassword() {
		String oldPW = Encrypt.HideChars(password, "|");
		String newPW = Encrypt.HideChars(NewPassword, "|");
		String outStr = String.format(Locale.ENGLISH, "Pw:%s|%s|%s", userID, oldPW, newPW);
		boolean res = sendStr(outStr);
		if (res) 
			password = NewPassword;
		return res;
	}


	/**
	 * Runs the same check from the Enter key and the OK button through `main`; sendPassword runs
	 * before the dialog is dismissed, and Cancel dismisses without sending.
	 */
	static public class ChangePWDialog extends DialogFragment {		 
		public View pwView;

		@Override		 
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setStyle(DialogFragment.STYLE_NORMAL, Compat.alertStyle); 
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(String.format(Locale.ENGLISH, 
					"Change Broker Password for %s", userID)).setView(pwView);			      
			TextView.OnEditorActionListener enterAction = new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					StringBuilder emessage = new StringBuilder();
					int newFocus = main.checkChangepwParams(emessage, pwView);
					if (newFocus == 0) {  // OK!
						main.sendPassword();
						// Hide the SoftKeyboard
						InputMethodManager imm = (InputMethodManager)
								getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						changepw_dialog.dismiss();
						changepw_dialog = null;
						return false;
					}
					TextView mes = (TextView) pwView.findViewById(R.id.error_mes);
					mes.setText(emessage);
					EditText focus = (EditText) pwView.findViewById(newFocus);
					focus.requestFocus(); 
					return true;
				}
			};
			EditText editText = (EditText) pwView.findViewById(R.id.password);
			editText.setOnEditorActionListener(enterAction);
			editText = (EditText) pwView.findViewById(R.id.confirm_password);
			editText.setOnEditorActionListener(enterAction);
			editText = (EditText) pwView.findViewById(R.id.old_password);
			editText.setOnEditorActionListener(enterAction);
			Button okButton = (Button) pwView.findViewById(R.id.login);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StringBuilder emessage = new StringBuilder();
					int newFocus = main.checkChangepwParams(emessage, pwView);
					if (newFocus == 0) {  // OK!
						main.sendPassword();
						// Hide the SoftKeyboard
						InputMethodManager imm = (InputMethodManager)  
								getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pwView.getWindowToken(), 0);
						changepw_dialog.dismiss(); 
						changepw_dialog = null;
					} else {  // bad data - tell user what to fix
						TextView mes = (TextView) pwView.findViewById(R.id.error_mes);
						mes.setText(emessage);
						EditText focus = (EditText) pwView.findViewById(newFocus);
						focus.requestFocus();
					}
				}
			});
			Button cancelBtn = (Button) pwView.findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						// Hide the SoftKeyboard
						InputMethodManager imm = (InputMethodManager)
								getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pwView.getWindowToken(), 0);
						changepw_dialog.dismiss(); 
						changepw_dialog = null;
				}	
			});
			return builder.create();
		}		 

	}

	/**
	 * Pressing OK reopens the login through `main`, so the user can retry.
	 */
	static public class InvalidDialog extends DialogFragment {		 
		public String message;

		@Override		 
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Invalid Login")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					main.showLoginDialog();
				}
			})
			.setMessage(message);
			return builder.create();
		}		 

	}

	/**
	 * The background colour comes from the "Err" handling: green for "ok" messages, red otherwise.
	 */
	static public class BrokerDialog extends DialogFragment {		 
		public String mes; 
		public int color;

		@Override		 
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Broker Message")
			.setPositiveButton("OK", null);

			TextView mesView = new TextView(getActivity());
			mesView.setText(mes);
			mesView.setBackgroundColor(color);
			builder.setView(mesView);

			return builder.create();
		}		 

	}

	/**
	 * Static route used by other trading fragments; returns false when no controller exists yet.
	 */
	public static boolean SendStr(String inStr) {
		if (main == null)
			return false;
		return main.sendStr(inStr);
	}	

	/**
	 * Both checks use the version from "|Ver="; before any privileges message it is 0, so both are
	 * false.
	 */
	public static boolean allowPrivateOrders() {
		return (m_ServerVer > 2.345);
	}

	public static boolean allowTPlusOne() {
		return (m_ServerVer > 2.379);
	}

	static boolean changePassword() {
		if (main == null)
			return false;
		return main.showChangePWDialog();
	}

	/**
	 * Type 3 opens the new-password dialog; type 4 first sends "Edit3Q:" and then opens it; every
	 * other type returns true without doing anything. The reply is "PW2Mod:user|<hidden question
	 * answer>|password|2|" for language 0, with 1 in that field otherwise.
	 */
	static boolean changePW2() {
		if (main == null)
			return false;

		// only types 3 and 4 can change the second password; 4 also asks to edit the 3Q
		if (spw_Type != 3) {
			if (spw_Type != 4)
				return true;
			BimsController.SendStr("Edit3Q:");
		}
		new bims_pw2(main).start(new bims_pw2.onEnd() {
        	public void endDialog(String newpw, String qaStr) {
	    		if (newpw != null) {
	    			int ri = (TFParams.language() == 0) ? 2 : 1;
					String outStr = String.format(Locale.ENGLISH, "PW2Mod:%s|%s|%s|%s|", userID, 
							Encrypt.HideChars(qaStr, "|"), newpw, ri);
	    			BimsController.main.sendStr(outStr);
	    		}
	    	}
	    }, false);
		return true;
	}

	/**
	 * True only with a controller, state 1 and a created ticket fragment.
	 */
	public static boolean isActive() {
		if (main == null)
			return false;
		if (state != 1)
			return false;
		return (BimsTicket.main != null);
	}


	/**
	 * Resets the ticket before filling in the symbol and order type, so fields from an earlier
	 * order do not carry over.
	 */
	public static boolean Trade(SymbolData sd, boolean stSelection) {
		BimsTicket ticket = BimsTicket.getMain();
		ticket.resetTicket();
		ticket.setStock(sd);
		ticket.setOrderType(stSelection);
		showTicket();
		return true;
	}
	
	/**
	 * Marks the buttons as shown and keeps the first mode. With navigation buttons it creates a
	 * hidden ticket when none exists, refreshes the buttons, then opens Orders for mode 1 or
	 * Accounts for mode 2 with "WatchList" as the back group; without them it hands the mode to
	 * the parent. Listeners get "BimsStart" last.
	 */
	void startBims(int mode) {
		showButs = true;
		if (bimsMode == 0)
			bimsMode = mode;
		if (useButs()) {
			Context  context = getActivity();
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
			if (!BimsTicket.exists()) {
				Intent intent = new Intent(NetBut.runFragment);
				intent.putExtra("Name", "BimsTicket");
				intent.putExtra("Hidden", true);
				bManager.sendBroadcast(intent);
			}
	        // Runs after the ticket broadcast so the buttons are refreshed with the ticket
	        // requested.
	        updateButState();	   // AFTER Ticket created
			if (mode == 1) {
			   Intent intent = new Intent(NetBut.runFragment);
			   intent.putExtra("Name", "BimsOrders");
			   intent.putExtra("backGroup", "WatchList");
			   bManager.sendBroadcast(intent);
			} else {
				Intent intent = new Intent(NetBut.runFragment);
				intent.putExtra("Name", "BimsAccounts");
				intent.putExtra("backGroup", "WatchList");
				bManager.sendBroadcast(intent);
			}
		} else {
			parent.startBims(mode);
		}
        updateButState();
		mPcs.firePropertyChange("BimsStart", 0, 1);
	}

	/**
	 * With buttons it broadcasts a request to run the ticket fragment. Otherwise it swaps the
	 * first visible accounts or orders view for the ticket in the layout, then asks for the
	 * "Trading" tab.
	 */
	static void showTicket() {
		if (useButs()) {
			Context  context = main.getActivity();
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
			Intent intent = new Intent(NetBut.runFragment);
			   intent.putExtra("Name", "BimsTicket");
			   intent.putExtra("backGroup", "WatchList");
			   bManager.sendBroadcast(intent);
		} else {	
			View ticketView = main.mainView.findViewById(R.id.bimsTicket);		
			if ((ticketView != null) && (ticketView.getVisibility() != View.VISIBLE)) {
				int [] views = {R.id.bimsAccounts, R.id.bimsOrders};	
				for (int vid:views) {
			    	View prevView = main.mainView.findViewById(vid);
				    if ((prevView != null) && (prevView.getVisibility() == View.VISIBLE)) {
					     WatchList.switchView((ViewGroup)(prevView.getParent()), R.id.mainTicket, prevView);
				         break;
				    }
				}
			}	
			// turn to TRADING (Bims) tab
			Context  context = main.getActivity();
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
			Intent intent = new Intent("changeTab");
			intent.putExtra("TabName", "Trading");
			bManager.sendBroadcast(intent);
		}
	}

	/**
	 * Replies "NewQA:<chosen slot>|<question>|<language field>", where the language field is 2 for
	 * language 0 and 1 otherwise; cancelling closes the session.
	 */
	protected void new3Q(String values) {
		final int lang = TFParams.language();
		(new bims_3qdef(this)).start(new bims_3qdef.onEnd() {
    		public void endDialog(String newq, int curq) {
        		if (newq != null) {
    				int ri = (lang == 0) ? 2 : 1;
					String outStr = String.format(Locale.ENGLISH, "NewQA:%d|%s|%d", curq, newq, ri);
    				sendStr(outStr);
        		} else {  // cancel - close session
        			CloseSession();
        		}
        	}
        }, values, m_QMap, lang);
	}  	

	/**
	 * Like new3Q but prefixes the chosen option ID ("ModQA:id|slot|question|language field");
	 * cancelling sends nothing and keeps the session open.
	 */
	protected void edit3Q(Integer optNum, String values) {
		final int lang = TFParams.language();
		int id = optNum.intValue();
		(new bims_3qdef(this)).start(new bims_3qdef.onEnd() {
    		public void endDialog(String newq, int curq) {
        		if (newq != null) {
    				int ri = (lang == 0) ? 2 : 1;
					String outStr = String.format(Locale.ENGLISH, "ModQA:%d|%d|%s|%d", id, curq, newq, ri);
    				sendStr(outStr);
        		} 
        	}
        }, values, m_QMap, lang);
	}  	
	
	@Override
	public String getFragName() {
		return fragName;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the button layout opens the login from here, and only on the first start of this
		// instance.
		if (useButs()) {
			if (firstRun) {
				firstRun = false;
				show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns false after trying to open the login again.
	 */
	@Override
	public boolean onReDisplay(Bundle args) {
		show();
		return false;
	}


	/**
	 * While buttons are shown, each button in the current group is visible unless bit 1 of its
	 * flags is set; otherwise all are hidden. The Accounts button applies its own rule.
	 */
	@Override
	public void updateButState() {		
		if (currentGroup == null)
			return;
		for (NetBut nb:currentGroup.NetButs) {
			if (showButs) {
				int nf = nb.flags;
				nb.setVisibility(((nf & 1) != 0) ? View.GONE : View.VISIBLE);
			} else
				nb.setVisibility(View.GONE);
		}
	}


	public static void CloseSession() {
		main.closeSession();
	}

	@Override
	public void displayProgress(String str, int len) {
	}

	/**
	 * Order matters: account records are deleted only when an account was chosen, the account ID
	 * is cleared (notifying listeners), order, stock and power tables are emptied, and the session
	 * is closed before show(), which returns early while the session reports started.
	 */
	public void closeSession() {
		showButs = false;
		state = 0;
		if (m_AccID != null)
			DataStore.delAllRecords("BimsAccounts");
		setAccID(null);
        DataStore.delAllRecords("BimsOrders");
        DataStore.delAllRecords("Stocks");
        DataStore.delAllRecords("PPower");
		session.close();
		BimsTicket ticket = BimsTicket.getMain();
		if (ticket != null)
			ticket.resetTicket();
		tradingGroup.currentSelection = null;
        updateButState();
		customerID = null;
		bimsMode = 0;  // reset
   	    show();
	}

}
