/*
 * Sends and receives text messages. sendMessage packs the user id, title and body into a
 * pipe-delimited "Msg:" string and sends it as a local broadcast. message parses an incoming
 * "key=value|..." string, adds a title line to the list and stores the body in allMess under that
 * same title string. Clicking a row shows that message; clicking the row already shown opens
 * MessageDialog, which removes it from both the list and allMess. The constructor stores the
 * instance in mainMes and maps view ids to string resources for labels.
 */
package mist.android.mistfrags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mist.android.mistviews.TFViewUtil;
import mist.android.mistviews.TText2;
import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetMan;

public class Mistmes extends Chat {
        
	static String fragName = "Message";
	public String getFragName() { return fragName; }
    
	public static void loadNets(NetMan netMan) {
		netMan.addClass(fragName, Mistmes.class);
	}
	/**
	 * Holds the most recently constructed instance, since the constructor assigns it.
	 */
	public static Mistmes mainMes;

	public Mistmes() {	
		mainMes = this;
		// onCreateView reads the textRight entry back to set the title text when buttons are used.
		map.put(R.id.textRight, R.string.messTitle);
		
		
		map.put(R.id.sendMess, R.string.sendChat);
		map.put(R.id.userID, R.string.userid);
		map.put(R.id.messages, R.string.messages);
		map.put(R.id.messTitle, R.string.messageTitle);
		
	}
	
	private EditText userID;
	private EditText messTitle;
	private EditText messToSend;
	private TextView messText;
	private String currentUserID;
	/**
	 * Keyed by the full title line; if two messages share a title, the list shows both rows but
	 * only the later body is kept.
	 */
	private HashMap<String, String> allMess = new HashMap<String, String>();
	private ListView messTitles = null;
	private ArrayAdapter<String> messTitlesList = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.mistmes, null);
		
		Button sendButton = (Button)v.findViewById(R.id.sendMess);
		if (sendButton != null) {
			
			sendButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					sendMessage();
				}
			});
		}
		
		Button flick = (Button)v.findViewById(R.id.flick);
		flick.setText("");

		if (flick != null) {
			flick.setText("");
			Drawable[] drawables = new Drawable[] { 
					new ColorDrawable(Color.LTGRAY), new ColorDrawable(
							Color.GRAY) };
			TFViewUtil.setTextViewIcon(flick, getResources(), drawables,
					R.drawable.pages);
		}
		
		if (flick != null) {
			flick.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					View vv = (View) mainView.getParent();
					ViewGroup vg = ((ViewGroup) vv.getParent());
					WatchList.nextView(vg, 0, vv);
				}
			});
		}
		userID = (EditText) v.findViewById(R.id.userID);
		messTitle = (EditText) v.findViewById(R.id.messTitle);
		messToSend = (EditText) v.findViewById(R.id.messToSend);
		messText = (TextView) v.findViewById(R.id.messText);
		messTitles = (ListView) v.findViewById(R.id.messUsers);
		messTitlesList = new ArrayAdapter<String>(getActivity(),
				R.layout.list_entry);
		try {
			messTitles.setAdapter(messTitlesList);
		} catch (Throwable ex) {
		}

		// Row clicks come to this fragment's onItemClick.
		messTitles.setOnItemClickListener(this);

		mainView = v;
		
		float fontSize = TText2.mainFontSize;
		Typeface font = TText2.defFont;
		
		ArrayList<TextView> ltv = new ArrayList<TextView>();
		// Every text view that getTextViewList collects from the inflated tree gets the shared
		// font and size.
		WatchList.getTextViewList(v, ltv);
		for (TextView tv: ltv) {
			tv.setTypeface(font);
			tv.setTextSize(fontSize);
		}

		TFParams.setWatch(this, "*"); // detect language change etc.

		ViewGroup vgt = (ViewGroup)v.findViewById(R.id.genTitle);
		// With buttons, the title strip is hidden and its text goes to titleView instead; without
		// them, the strip gets the swipe gesture set up by setGesture.
		if (useButs()) {
			vgt.setVisibility(View.GONE);
			if (titleView != null) {
				Integer i = map.get(R.id.textRight);
				titleView.setText(TFParams.getString(i.intValue()));
			}
		} else {
			setGesture();
			if (vgt != null) vgt.setOnTouchListener(this); 
		}
		return v;
	} // onCreateView
	
	void sendMessage() {
		String send1 = messToSend.getText().toString();
		// Fields 3 and 4 carry the title and body, the same keys message reads. User "u1", title
		// "Hi" and body "x" give "Msg:u1|3=Hi|4=x|".
		String send = String.format(Locale.ENGLISH, "Msg:%s|3=%s|4=%s|", userID.getText(), messTitle.getText(), send1);
		// Each line feed in the whole string becomes CR LF, so "a\nb" is sent as "a\r\nb".
		send = send.replaceAll("\n", "\r\n");
		sendText(send);	
		messToSend.setText("");
	} // sendMessage
	
	void sendText(final String data) {

        // Delivery is left to whatever receiver is registered for the "sendMessage" action; the
        // text is in the "data" extra.
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("sendMessage").putExtra("data", data));
	} // sendText
	

	public boolean message(String mstr) {
		HashMap<String, String> me = parse(mstr, "[|]");
		
		String message = me.get("1");
		String subject = me.get("2");
		String title = me.get("3");
		String text = me.get("4");
		
		// Keys 1 and 2 form the first line and key 3 the second; a missing key prints as "null".
		// With 1=u1, 2=s and 3=Hi the row reads "u1 s\nHi".
		title = String.format(Locale.ENGLISH, "%s %s\n%s", message, subject, title);
		messTitlesList.add(title);
		allMess.put(title, text);

		return true;
	}
	
	/**
	 * delimit is a regex. Only pieces that split into exactly two parts on '=' are kept, and a
	 * later duplicate key overwrites an earlier one. "Msg:u1|1=a|x|b=c=d|e=" gives just {1=a}: "x"
	 * has no '=', "b=c=d" has three parts, and "e=" loses its empty trailing part.
	 */
	static HashMap<String, String> parse(String req, String delimit) {
		HashMap<String,String> hm = new HashMap<String,String>();
		String[] splits = req.split(delimit);
		for (String s: splits) {
			String[] splits2 = s.split("[=]");
			if (splits2.length == 2) hm.put(splits2[0], splits2[1]);
		}
		return hm;
	} // parse
	

	/**
	 * parent is the target fragment and tt the "tt" argument, so both come back when the activity
	 * is recreated. Remove deletes tt from the list and from allMess and clears the shown message,
	 * so the next click on any row displays it.
	 */
	public static class MessageDialog extends DialogFragment {
		public String tt = null;
		public Mistmes parent = null;
		
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			parent = (Mistmes) getTargetFragment();
			tt = getArguments().getString("tt");
			setStyle(STYLE_NORMAL, Compat.alertStyle);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String xtitle = String.format(Locale.ENGLISH, "Remove %s", tt);
			builder.setTitle(xtitle);
			AlertDialog d = builder.create();
			d.setButton(AlertDialog.BUTTON_POSITIVE, "Remove" ,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ArrayAdapter.remove drops only the first row whose text equals tt.
							parent.messTitlesList.remove(tt);
							parent.allMess.remove(tt);
							int co = parent.messTitlesList.getCount();
							parent.currentUserID = null;
							parent.userID.setText("");
							parent.messText.setText("");
							parent.messTitle.setText("");
						} });
			d.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						// Cancel closes the dialog without changing anything.
						public void onClick(DialogInterface dialog, int which) {
						} });
			return d;
		} // onCreateDialog
	} // MessageDialog

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView lv = (ListView)parent;
		if (lv == messTitles) {
			// change what's displayed under messText to this message and show this title
			String title = messTitlesList.getItem(position);
			// The user id is the text before the first space: "u1 s\nHi" gives "u1".
			String user = title.split(" ")[0];
			if (user != null) {
				// Rows are matched by title text, so clicking any row whose title equals the one
				// shown opens the remove dialog rather than showing it again.
				if (!title.equals(currentUserID)) { // new user
					String s = allMess.get(title);
					currentUserID = title;
					userID.setText(user);
					messText.setText(s);
					int ix = title.indexOf('\n');
					// The part after the first line feed goes into the title field: "u1 s\nHi"
					// gives "Hi".
					if (ix > 0) messTitle.setText(title.substring(ix+1));
				} else { // remove this title
					MessageDialog md = new MessageDialog();
					// The target fragment is how MessageDialog reaches this instance in
					// onCreateDialog.
					md.setTargetFragment(this, 0);
					Bundle args = new Bundle();
					args.putString("tt", title);
					md.setArguments(args);
					md.show(getFragmentManager(), "Remove");
					
				}
			}
		} // choose userID
	}// onItemClick

} // class Mistmes
