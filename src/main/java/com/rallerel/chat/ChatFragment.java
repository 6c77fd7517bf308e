/*
 * Runs a shared chat room backed by a Firebase messages node. onCreateView wires everything
 * together: it loads the current user's record, registers the user as online and posts a join
 * notice, and it sends typed text. It also keeps the node trimmed to the newest 20 entries and
 * appends each incoming message the user may see to the list adapter, showing a full-page ad on
 * every 20th visible message. The static fields chatRef, onlineRef and loggedInUser are shared
 * with the static sendMessage, logIn, logOut and setStatus helpers, so those helpers need
 * onCreateView and the user listener to have run first. onDestroyView detaches the three listeners
 * added in onCreateView.
 */
package com.rallerel.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment implements EmoticonView.OnEmoticonTapListener {
    /**
     * Set to true when the message listener shows an interstitial; while it is true, logOut and
     * setStatus skip all of their work.
     */
    public static boolean isAdShowing = false;
    Context context;
    static Firebase firebaseRef;
    EditText inputMsg;
    private ChatListAdapter adapter;
    private List<Chat> listMessages;
    private ListView listViewMessages;
    static String oKey = null;
    static User loggedInUser;
    /**
     * Points at onlineUsers/<lowercased user name>; it stays null until the user record arrives,
     * and setStatus checks for that.
     */
    static Firebase onlineRef = null;
    static Firebase chatRef = null;
    private InterstitialAd fullPageAd;
    Toolbar toolbar;
    /**
     * Counts visible ordinary messages; when it reaches 20 an ad is offered and the count starts
     * again.
     */
    int counter = 0;
    private EmoticonView mEmoView;
    /**
     * Position stamped on outgoing messages and kept in 0..19; each incoming non-join message
     * overwrites it, so the next send continues from the latest value received.
     */
    private int curr_position = 0;
    private Firebase firebaseUserRef;
    /**
     * Both listeners are kept so that onDestroyView can detach exactly these instances.
     */
    private ChildEventListener userListener, chatListener;
    private ValueEventListener chatValueListener;

    public ChatFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        View chatView = inflater.inflate(R.layout.fragment_chat, container, false);
        // The ad is only created here; it is loaded later, on demand, inside the message listener.
        fullPageAd = new InterstitialAd(context);
        fullPageAd.setAdUnitId(getString(R.string.full_ad_unit_id));


        EmojiParser.getInstance(context);
        mEmoView = (EmoticonView) chatView.findViewById(R.id.message_layout_emotes);
        mEmoView.init(context, this, context.getResources());


        // The Android context must be set before any Firebase reference is created on the next
        // line.
        Firebase.setAndroidContext(context);
        firebaseRef = new Firebase(getString(R.string.firebase_url));

        String usrId = MainActivity.getUserKey();
        // Starts as the login screen's user and is replaced once the userDetails record loads
        // below.
        loggedInUser = Login.loggedInUser;
        inputMsg = (EditText) chatView.findViewById(R.id.inputMsg);
        chatRef = firebaseRef.child("chats").child("messages");

        firebaseUserRef = new Firebase(getString(R.string.firebase_url) + "/userDetails/" + usrId);
        // Each child under userDetails/<id> is read as a User. That replaces loggedInUser, points
        // onlineRef at the user's lowercased name and announces the login, so this runs once for
        // every child already present and again for each child added later.
        userListener = firebaseUserRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                loggedInUser = dataSnapshot.getValue(User.class);
                onlineRef = firebaseRef.child("onlineUsers").child(loggedInUser.getName().toLowerCase());
                logIn();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        Button btnSend = (Button) chatView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empty input is ignored, so no blank message is ever pushed.
                if (!inputMsg.getText().toString().isEmpty()) {
                    // Increment, then wrap: 18 becomes 19, while 19 becomes 20 and is reset to 0,
                    // so sent positions stay within 0..19.
                    curr_position++;
                    if (curr_position >= 20) {
                        curr_position = 0;
                    }
                    // The empty last argument leaves the recipient blank, which makes this a
                    // public message from the current user.
                    Chat chat = new Chat(loggedInUser.getName(), String.valueOf(inputMsg.getText()), curr_position, true, false, false, "");
                    chatRef.push().setValue(chat);

                    inputMsg.setText("");
                }
            }
        });
        // Tapping the text field closes the emoticon panel if it is open.
        inputMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mEmoView.getVisibility() == View.VISIBLE) {
                    mEmoView.setVisibility(View.GONE);
                }
            }
        });

        Button btnEmo = (Button) chatView.findViewById(R.id.btnEmo);
        btnEmo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the panel between VISIBLE and GONE; a panel in the INVISIBLE state is
                // left unchanged.
                if (mEmoView.getVisibility() == View.VISIBLE) {
                    mEmoView.setVisibility(View.GONE);
                } else if (mEmoView.getVisibility() == View.GONE) {
                    mEmoView.setVisibility(View.VISIBLE);
                }
            }
        });


        listViewMessages = (ListView) chatView.findViewById(R.id.list_view_messages);

        // The adapter holds this same list object, so adding to it and then calling
        // notifyDataSetChanged refreshes the view.
        listMessages = new ArrayList<Chat>();
        adapter = new ChatListAdapter(context, listMessages);
        listViewMessages.setAdapter(adapter);

        chatValueListener = chatRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A pending join flag from the login screen is consumed here: one join notice is
                // pushed and the flag is cleared, so later changes don't post it again.
                if (Login.isJoined) {
                    Chat chat = new Chat("", loggedInUser.getName() + " has joined.!", -1, true, true, false, "");
                    chatRef.push().setValue(chat);
                    Login.isJoined = false;
                }
                // extra is the number of entries over 20. With 23 children it is 3, so the first
                // three children in snapshot order are removed; with 20 or fewer it is zero or
                // negative and nothing is trimmed. Each removal fires this listener again, but by
                // then the count is already within the limit.
                long extra = snapshot.getChildrenCount() - 20;
                for (DataSnapshot snap : snapshot.getChildren()) {
                    Chat msg = snap.getValue(Chat.class);
                    // The post-decrement tests the old value, so exactly extra children are
                    // removed.
                    if (extra-- > 0) {
                        Firebase msgRef = chatRef.child(snap.getKey());
                        msgRef.removeValue();
                    } else if (msg.isJoined() || msg.isLeft()) {
                        Firebase msgRef = chatRef.child(snap.getKey());
                        msgRef.removeValue();
                    }
                }

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Toast.makeText(context, firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        chatListener = chatRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Chat newMessage = dataSnapshot.getValue(Chat.class);
                // Join notices are skipped. Every other message, leave notices included, sets the
                // next outgoing position from its stored value, so a leave notice's -1 makes the
                // next send use 0.
                if (!newMessage.isJoined()) {
                    curr_position = Integer.parseInt(newMessage.getPosition());
                }
                // Marks the user's own messages as self, comparing names case-insensitively; the
                // list adapter uses this flag to choose the right-hand layout.
                if (newMessage.getFromName().equalsIgnoreCase(loggedInUser.getName().toLowerCase())) {
                    newMessage.setSelf(true);

                } else {
                    newMessage.setSelf(false);

                }
                // A message is visible when its sender or recipient is empty or matches the
                // current user. A message from bob to carol is hidden from alice, while every
                // public message and every notice is shown.
                boolean toSee = false;
                if (!newMessage.getFromName().isEmpty()) {
                    if (newMessage.getFromName().equalsIgnoreCase(loggedInUser.getName())) {
                        toSee = true;

                    }
                } else {
                    toSee = true;
                }
                if (!newMessage.getToName().isEmpty()) {
                    if (newMessage.getToName().equalsIgnoreCase(loggedInUser.getName())) {
                        toSee = true;

                    }
                } else {
                    toSee = true;
                }
                if (toSee) {
                    // Only ordinary messages count toward the ad threshold; join and leave notices
                    // do not.
                    if (!newMessage.isJoined() && !newMessage.isLeft()) {
                        counter++;
                    }
                    // A new ad is requested whenever none is loaded, so one may be ready by the
                    // time the count reaches 20.
                    if (!fullPageAd.isLoaded()) {
                        fullPageAd.loadAd(new AdRequest.Builder().build());
                    }
                    // On the 20th counted message the counter resets even if no ad has loaded, in
                    // which case that ad slot is simply skipped.
                    if (counter == 20) {
                        counter = 0;
                        if (fullPageAd.isLoaded()) {
                            isAdShowing = true;
                            fullPageAd.show();
                        }
                    }

                    listMessages.add(newMessage);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Toast.makeText(context, firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        return chatView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These refs and listeners are assigned in onCreateView, so this relies on that method
        // having run.
        firebaseUserRef.removeEventListener(userListener);
        chatRef.removeEventListener(chatValueListener);
        chatRef.removeEventListener(chatListener);
    }

    /**
     * ChatListAdapter calls this for private messages; it needs chatRef to have been set by
     * onCreateView.
     */
    public static void sendMessage(Chat chat) {
        chatRef.push().setValue(chat);
    }

    public static void logOut() {
        if (!isAdShowing) {
            // Removes the user's online entry before the leave notice is pushed; onlineRef and
            // loggedInUser must already be set.
            onlineRef.removeValue();
            MainActivity.isExit = true;
            Chat chat = new Chat("", loggedInUser.getName() + " has left.!", -1, true, false, true, "");
            chatRef.push().setValue(chat);
        }
    }

    /**
     * Only acts once onlineRef exists and no ad is showing. The listener fires for every existing
     * child of the online node and again for each later one; each time it writes the status flag
     * and pushes a join or leave notice.
     */
    public static void setStatus(final Boolean status) {
        if ((onlineRef != null) && (!isAdShowing)) {
            onlineRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Writes the flag to <child key>/isOnline under the user's online node.
                    onlineRef.child(dataSnapshot.getKey() + "/isOnline").setValue(status);
                    Chat chat = null;
                    if (status) {
                        chat = new Chat("", loggedInUser.getName() + " has joined.!", -1, true, true, false, "");
                        Login.isJoined = false;
                    } else {
                        chat = new Chat("", loggedInUser.getName() + " has left.!", -1, true, false, true, "");
                    }
                    chatRef.push().setValue(chat);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
        }
    }


    public static void logIn() {
        // Registers the user under a generated key in the online node; onlineRef must be set, as
        // the user listener does before calling this.
        onlineRef.push().setValue(loggedInUser);
        Chat chat = new Chat("", loggedInUser.getName() + " has joined.!", -1, true, true, false, "");
        chatRef.push().setValue(chat);
        Login.isJoined = false;
    }


    @Override
    public void onEmoticonTap(String emoticon) {
        Editable editable = inputMsg.getText();
        int selectionEnd = inputMsg.getSelectionEnd();
        // The emoticon name is turned into unicode text, and an image span drawn from the drawable
        // emoji_<name> is laid over it; that drawable must exist for the lookup to succeed.
        String e = EmojiParser.getInstance(context).convertToUnicode(emoticon);
        SpannableStringBuilder builder = new SpannableStringBuilder(e);
        int i = getResources().getIdentifier("emoji_" + emoticon,
                "drawable", context.getPackageName());
        Drawable d = getResources().getDrawable(i);
        // The image is drawn at 30 by 30 pixels in place of the unicode characters it covers.
        d.setBounds(0, 0, 30, 30);
        ImageSpan span = new ImageSpan(d);
        builder.setSpan(span, 0, e.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Inserts the emoticon at the cursor when the cursor is inside the text; otherwise it is
        // appended at the end.
        if (selectionEnd < inputMsg.length()) {
            editable.insert(selectionEnd, builder);
        } else
            editable.append(builder);
        // Moves the cursor just past the inserted characters.
        inputMsg.setSelection(selectionEnd + e.length());
    }

    @Override
    public void onEmoticonDel() {
        // Sends a down and then an up DEL key event, so the field deletes text just as a keyboard
        // backspace would.
        inputMsg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        inputMsg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

}
