/*
 * Keeps one plain-text transcript per user id and exchanges messages through local broadcasts.
 * Typing an id that has no transcript shows the start button, which adds the id to the user list,
 * stores a "me:Hi" line and broadcasts a greeting. The send button appends the typed text to the
 * current user's transcript and broadcasts it the same way. Incoming text arrives through
 * messageFromUser, which creates or extends the sender's transcript. Tapping a listed user
 * switches to that transcript, and tapping the current user again offers to remove it. Language
 * property events re-read the labels.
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
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mist.android.mistviews.TFViewUtil;
import mist.android.mistviews.TText2;
import mist.android.tflib1.Compat;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFFrag;

public class Chat extends TFFrag implements AdapterView.OnItemClickListener,View.OnTouchListener,PropertyChangeListener
{
    /**
     * Transcript per user id, held as newline-terminated "sender:text" lines with "me" as the
     * sender for local messages. An id counts as started once it is a key here, which is what the
     * id-field watcher checks.
     */
    private HashMap<String,String> chats = new HashMap<String,String>();
    /**
     * Id whose transcript is shown and to whom sendChat sends. It is null until a chat starts or a
     * message arrives, and null again after the last user is removed.
     */
    private String currentUserID;
    private EditText userID;
    private EditText chatMessage;
    private TextView chatText;
    private ListView chatUsers = null;
    /**
     * User ids in the order they were added. onItemClick and RemoveDialog use positions in this
     * adapter.
     */
    private ArrayAdapter<String> chatUsersList = null;
    private Button startChat = null;
    private GestureDetector gs = null;
    protected View mainView = null;
    protected HashMap<Integer,Integer> map;
    protected TextView titleView;
    public static Chat mainChat;
    static String fragName = "Chat";

    /**
     * Runs once at class load. It builds the "Chats" group with five buttons and registers the
     * group with netMan, both alone and under "Chat" and "Message". News, Market and Graphs are
     * only added as buttons of the group.
     */
    static
    {
        NetGroup ngr = new NetGroup();
        ngr.Name = "Chats";
        ngr.fragGroup = true;
        netMan.addNetGroup(ngr);
        ngr.setButColors(1.1f, 1.1f, .8f, .7f, .5f, .5f);
        NetBut nb = new NetBut();

        nb.Name = "Chat"; nb.labelID = R.string.chats; nb.fragmentName = "Chat";
        netMan.addNetGroup(ngr,nb.fragmentName);
        ngr.addNetBut(nb);

        nb = new NetBut();
        nb.Name = "Message"; nb.labelID = R.string.messages; nb.fragmentName = "Message";
        netMan.addNetGroup(ngr,nb.fragmentName);
        ngr.addNetBut(nb);

        nb = new NetBut();
        nb.Name = "News"; nb.labelID = R.string.newsStr; nb.fragmentName = "News";
        ngr.addNetBut(nb);

        nb = new NetBut();
        nb.Name = "Market"; nb.labelID = R.string.market; nb.fragmentName = "MarketIndex";
        ngr.addNetBut(nb);

        nb = new NetBut();
        nb.Name = "Graphs"; nb.labelID = R.string.graphsStr; nb.fragmentName = "Graphs";
        ngr.addNetBut(nb);
        mainChat = null;
    }

    /**
     * Maps the name "Chat" to this class in the given NetMan.
     */
    public static void loadNets(NetMan netMan)
    {
        netMan.addClass(fragName,Chat.class);
    }

    public String getFragName() { return fragName; };

    /**
     * The map pairs view ids with string ids so the labels can be read again when the language
     * changes. Each new Chat, not a Mistmes, replaces mainChat.
     */
    public Chat()
    {
        super();
        map = new HashMap<Integer,Integer>();
        titleView = null;
        if (getClass() == Chat.class) mainChat = this;
        map.put(R.id.textRight,R.string.chatTitle);
        map.put(R.id.sendChat,R.string.sendChat);
        map.put(R.id.userID,R.string.userid);
        map.put(R.id.chats,R.string.chats);
        map.put(R.id.startChat,R.string.startChat);
    }

    /**
     * Returns the most recently constructed Chat, and creates one only when none exists yet.
     */
    public static Chat getMainChat()
    {
        if (mainChat == null)
        {
            mainChat = new Chat();
        }
        return(mainChat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup chatView = (ViewGroup)inflater.inflate(R.layout.chat, null);
        // Kept in a field because the id-field watcher and onItemClick change its visibility.
        startChat = (Button)chatView.findViewById(R.id.startChat);
        if (startChat != null)
        {
            startChat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    startChat();
                    // The id now has a transcript, so the button stays hidden until a new id is
                    // typed.
                    startChat.setVisibility(View.INVISIBLE);
                }
            });
        }
        Button sendChat = (Button)chatView.findViewById(R.id.sendChat);
        if (sendChat != null)
        {
            sendChat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    sendChat();
                }
            });
        }
        Button flick = (Button)chatView.findViewById(R.id.flick);
        flick.setText("");
        if (flick != null)
        {
            flick.setText("");
            ColorDrawable cd1 = new ColorDrawable(Color.LTGRAY);
            ColorDrawable cd2 = new ColorDrawable(Color.GRAY);
            Drawable cda[] = new Drawable[]{cd1, cd2};
            TFViewUtil.setTextViewIcon(flick, getResources(), cda, R.drawable.pages);
        }
        if (flick != null)
        {
            flick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // Climbs two levels from the layout to the container that WatchList.nextView
                    // pages through. A fling in setGesture takes the same step.
                    View vg = (View) mainView.getParent();
                    ViewGroup vgg = (ViewGroup) vg.getParent();
                    WatchList.nextView(vgg, 0, vg);
                }
            });
        }
        userID = (EditText)chatView.findViewById(R.id.userID);
        userID.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Example: typing " bob " trims to "bob", and the button shows only if "bob" has
                // no transcript yet. An empty field hides it.
                String str = s.toString().trim();
                int v = View.INVISIBLE;
                if ((str != null) && (str.length() != 0))
                {
                    if (chats.get(str) == null)
                    {
                        v = View.VISIBLE;
                    }
                }
                // Visibility is only written when it changes.
                if (startChat.getVisibility() != v)
                {
                    startChat.setVisibility(v);
                }
            }
        });
        chatMessage = (EditText)chatView.findViewById(R.id.chatMessage);
        chatText = (TextView)chatView.findViewById(R.id.chatText);
        chatUsers = (ListView)chatView.findViewById(R.id.chatUsers);
        chatUsersList = new ArrayAdapter<String>(getActivity(), R.layout.list_entry);
        try
        {
            chatUsers.setAdapter(chatUsersList);
        }
        catch (Throwable arg)
        {

        }
        chatUsers.setOnItemClickListener(this);
        mainView = chatView;
        // Every TextView that WatchList finds under the layout gets TText2's default typeface and
        // main font size.
        float sz = TText2.mainFontSize;
        Typeface font = TText2.defFont;
        ArrayList<TextView> tvl = new ArrayList<TextView>();
        WatchList.getTextViewList(chatView, tvl);
        Iterator<TextView> itr = tvl.iterator();
        while (itr.hasNext())
        {
            TextView tv = itr.next();
            tv.setTypeface(font);
            tv.setTextSize(sz);
        }
        // Registers for TFParams property events; propertyChange then handles language switches.
        TFParams.setWatch(this, "*");
        ViewGroup genTitle = (ViewGroup) chatView.findViewById(R.id.genTitle);
        // With navigation buttons in use, the layout's own title bar is hidden and the title goes
        // into titleView, which exists only once setTitleGroup has created it. Otherwise the title
        // bar stays, and touches on it go to the gesture detector.
        if (useButs())
        {
            genTitle.setVisibility(View.GONE);
            if (titleView != null)
            {
                Integer ii = map.get(R.id.textRight);
                String s = TFParams.getString(ii);
                titleView.setText(s);
            }
        }
        else
        {
            setGesture();
            if (genTitle != null)
            {
                genTitle.setOnTouchListener(this);
            }
        }
        return(chatView);
    }

    /**
     * Starts a conversation with the id in the field. A new id gets a list entry and a transcript
     * beginning "me:Hi", and it becomes current. For id "bob" the broadcast is "Ums:bob|Hi". An id
     * that already has a transcript changes nothing, not even the current user.
     */
    void startChat()
    {
        String userid = userID.getText().toString();
        String chat = chats.get(userid);
        if (chat == null)
        {
            chatUsersList.add(userid);
            chat = "me:Hi\n";
            chats.put(userid,chat);
            currentUserID = userid;
            String sendString = String.format("Ums:%s|%s",userid,"Hi");
            sendText(sendString);
        }
    }

    /**
     * Appends the typed text as a "me:" line to the current user's transcript, sends it and clears
     * the input. Nothing is sent or stored while no user is selected or the text is empty.
     */
    void sendChat()
    {
        String msgStr = chatMessage.getText().toString();
        if ((msgStr == null) || (msgStr.length() == 0))
        {
            // An empty message plays a half-second error tone instead of sending.
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            toneG.startTone(ToneGenerator.TONE_SUP_ERROR, 500);
            // The generator is released once its tone has played.
            chatMessage.postDelayed(new Runnable() { public void run() { toneG.release(); } }, 500);
            return;
        }
        if (currentUserID != null)
        {
            String chatStr = chats.get(currentUserID);
            // Example: transcript "me:Hi\n" with typed text "ok" becomes "me:Hi\nme:ok\n".
            chatStr = String.format("%sme:%s\n", chatStr, chatMessage.getText());
            chats.put(currentUserID, chatStr);
            chatText.setText(chatStr);
            String sendString = String.format("Ums:%s|%s", currentUserID, chatMessage.getText());
            // Line breaks become CR LF only in the outgoing copy; the stored transcript keeps
            // plain newlines.
            sendString = sendString.replaceAll("\n", "\r\n");
            sendText(sendString);
            chatMessage.setText("");
        }
    }

    /**
     * Hands the string to any receiver of local "sendMessage" broadcasts, under the extra "data".
     * LocalBroadcastManager delivers only inside the app's own process.
     */
    void sendText(String s)
    {
        LocalBroadcastManager bM = LocalBroadcastManager.getInstance(getActivity());
        Intent i = new Intent("sendMessage");
        i.putExtra("data",s);
        bM.sendBroadcast(i);
    }

    /**
     * Records text received from userid. The first message from an id creates its transcript and
     * list entry, and later ones append a "userid:msg" line. With no current user, the sender
     * becomes current and fills the id field. The text view is refreshed only when the sender is
     * current. Always returns true.
     */
    public boolean messageFromUser(String msg,String userid)
    {
        String chatStr = chats.get(userid);
        if (chatStr == null)
        {
            chatStr = String.format("%s:%s\n",userid,msg);
            chats.put(userid,chatStr);
            chatUsersList.add(userid);
        }
        else
        {
            chatStr = String.format("%s%s:%s\n",chatStr,userid,msg);
            chats.put(userid,chatStr);
        }
        if (currentUserID == null)
        {
            currentUserID = userid;
            userID.setText(userid);
        }
        if (currentUserID.equals(userid))
        {
            chatText.setText(chatStr);
        }
        return(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
        ListView lv = (ListView)parent;
        if (lv == chatUsers)
        {
            // The tapped id already has a transcript, so the start button is hidden. Setting the
            // id field below also runs the watcher.
            startChat.setVisibility(View.INVISIBLE);
            String uid = chatUsersList.getItem(pos);
            if (uid != null)
            {
                // A tap on another user switches to that transcript; a tap on the user already
                // current asks whether to remove it.
                if (!uid.equals(currentUserID))
                {
                    String chatStr = chats.get(uid);
                    currentUserID = uid;
                    userID.setText(uid);
                    chatText.setText(chatStr);
                }
                else
                {
                    RemoveDialog rd = new RemoveDialog();
                    rd.parent = this;
                    rd.pos = pos;
                    rd.uid = uid;
                    rd.show(getFragmentManager(), "Remove");
                }
            }
        }
    }

    /**
     * Confirms the removal of one user. onItemClick fills pos, uid and parent before show().
     * Removing deletes the list entry and the transcript. It then makes current the entry now at
     * the same position, or the new last entry, and clears the fields when the list is empty.
     */
    public static class RemoveDialog extends DialogFragment
    {
        public int pos;
        public String uid;
        public Chat parent;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            setStyle(STYLE_NORMAL, Compat.alertStyle);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(String.format("Remove %s", uid));
            final AlertDialog dialog = builder.create();
            DialogInterface.OnClickListener removeL = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogI, int which)
                {
                    parent.chatUsersList.remove(uid);
                    parent.chats.remove(uid);
                    int last = parent.chatUsersList.getCount();
                    String textStr;
                    if (last == 0)
                    {
                        parent.currentUserID = null;
                        parent.userID.setText("");
                        parent.chatText.setText("");
                    }
                    else
                    {
                        // Example: removing position 2 from [a,b,c] leaves [a,b], and last drops
                        // to 1, so nextPos clamps to 1 and b becomes current. Removing position 0
                        // keeps nextPos at 0, which is now the former second user.
                        int nextPos = pos;
                        if (nextPos > --last)
                        {
                            nextPos = last;
                        }
                        String uid = parent.chatUsersList.getItem(nextPos);
                        textStr = parent.chats.get(uid);
                        parent.currentUserID = uid;
                        parent.userID.setText(uid);
                        parent.chatText.setText(textStr);
                    }
                }
            };
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Remove", removeL);
            DialogInterface.OnClickListener cancelL = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            };
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", cancelL);
            return(dialog);
        }
    }

    /**
     * Builds the detector only once. onDown returns true so the detector keeps receiving the rest
     * of the gesture. A fling in any direction pages to the next view, just as the flick button
     * does.
     */
    protected void setGesture()
    {
        if (gs == null)
        {
            gs = new GestureDetector(this.getActivity(), new GestureDetector.OnGestureListener()
            {
                @Override
                public boolean onDown(MotionEvent e)
                {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e)
                {

                }

                @Override
                public void onLongPress(MotionEvent e)
                {

                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                {
                    float x1 = e1.getRawX();
                    float x2 = e2.getRawX();
                    View vg = (View) mainView.getParent();
                    ViewGroup vgg = (ViewGroup) vg.getParent();
                    WatchList.nextView(vgg, 0, vg);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v,MotionEvent event)
    {
        try
        {
            gs.onTouchEvent(event);
        }
        catch (Throwable arg)
        {
        }
        return(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only the language event is handled. Labels listed in map are reloaded in the view, and
        // with buttons in use the title view gets NetMan's current text size and the title string.
        String eventName = evt.getPropertyName();

        if (eventName.equals(TFParams.TFParams_Str_language))
        {
            if ((map != null) && (mainView != null))
            {
                WatchList.switchLanguage(mainView, map);
                if (useButs() == true)
                {
                    Integer ii = map.get(R.id.textRight);
                    titleView.setTextSize(NetMan.getTextSize());
                    String s = TFParams.getString(ii);
                    titleView.setText(s);
                }
            }
        }
    }

    /**
     * Adds a title text view to the given navigation layout when the fragment has a title. On the
     * first call the view is created with NetMan's size and typeface, a background filtered by the
     * group's first button colour, and blue text. It is kept in titleView so that onCreateView and
     * language changes can set its text. Later calls add the view that getTextView returns.
     */
    @Override
    public void setTitleGroup(ViewGroup viewGroup)
    {
        if (hasTitle() == false)
        {
            return;
        }
        TextView textView = getTextView();
        if (textView == null)
        {
            textView = new TextView(getContext());
            setTextView(textView);
            textView.setTextSize(NetMan.getTextSize());
            textView.setTypeface(NetMan.getTypeface());
            Compat.setBackgroundDrawable(textView, NetBut.getFilterDrawable(getContext(), currentGroup.butColors[0]));
            textView.setTextColor(Color.BLUE);
            titleView = textView;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        viewGroup.addView(textView);
    }
}
