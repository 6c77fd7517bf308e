/*
 * Renders chat messages from the list shared with ChatFragment, and tapping a row lets the user
 * send a private message. getView picks a right- or left-aligned layout, colours join and leave
 * notices and private messages, and hides rows sent privately between two other users. Tapping a
 * row that has a sender label opens a dialog; its send button pushes a Chat with a recipient
 * through ChatFragment.sendMessage and shows a full-page ad on every 8th send. Login.loggedInUser
 * must be set, because every row compares names against it.
 */
package com.rallerel.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Counts private messages sent from this adapter's dialogs; it resets at 8.
     */
    int counter = 0;
    private List<Chat> messagesItems;
    private InterstitialAd fullPageAd;


    public ChatListAdapter(Context context, List<Chat> messages) {
        this.context = context;
        this.messagesItems = messages;
        // A separate ad instance from ChatFragment's, loaded only when a private message is sent.
        fullPageAd = new InterstitialAd(context);
        fullPageAd.setAdUnitId(context.getString(R.string.full_ad_unit_id));
    }

    @Override
    public int getCount() {
        return messagesItems.size();
    }

    @Override
    public Object getItem(int i) {
        return messagesItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi;
        final TextView lblFrom;

        Chat m = messagesItems.get(i);

        // convertView is never reused; every call inflates a fresh row, because the layout can
        // differ from one position to the next.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The user's own messages and all join or leave notices use the right-hand layout;
        // everyone else's messages use the left one.
        if (messagesItems.get(i).isSelf() || messagesItems.get(i).isLeft() || messagesItems.get(i).isJoined()) {
            vi = mInflater.inflate(R.layout.list_item_msg_right, viewGroup,
                    false);
        } else {
            vi = mInflater.inflate(R.layout.list_item_msg_left, viewGroup,
                    false);
        }
        lblFrom = (TextView) vi.findViewById(R.id.lblMsgFrom);
        TextView txtMsg = (TextView) vi.findViewById(R.id.txtMsg);
        if (m.isJoined()) {
            txtMsg.setTextColor(Color.parseColor("#1B14E0"));
            txtMsg.setBackgroundColor(Color.WHITE);
        }
        if (m.isLeft()) {
            txtMsg.setTextColor(Color.parseColor("#DE004E"));
            txtMsg.setBackgroundColor(Color.WHITE);
        }
        // Order matters. A private message the user sent is matched first, even one addressed to
        // the user themself; a private message received comes next; then public messages with an
        // empty recipient. Anything left is a private message between two other users, and its row
        // is hidden.
        if (!m.getFromName().isEmpty() && m.getFromName().equalsIgnoreCase(Login.loggedInUser.getName())
                && !m.getToName().isEmpty()) {
            txtMsg.setTextColor(Color.WHITE);
            txtMsg.setBackgroundColor(Color.BLUE);
            lblFrom.setText("[Pvt msg to " + m.getToName() + "]");
            txtMsg.setText(m.getMessage());
        } else if (!m.getToName().isEmpty() && m.getToName().equalsIgnoreCase(Login.loggedInUser.getName())) {
            txtMsg.setTextColor(Color.BLACK);
            txtMsg.setBackgroundColor(Color.YELLOW);
            lblFrom.setText(m.getFromName() + "[Pvt msg]");
            txtMsg.setText(m.getMessage());
        } else if (m.getToName().isEmpty()) {

            lblFrom.setText(m.getFromName());
            txtMsg.setText(m.getMessage());
        } else {
            vi.setVisibility(View.GONE);
        }

        // Rows with an empty label get no click handler, which covers notices with an empty sender
        // and hidden rows.
        if (!lblFrom.getText().toString().isEmpty()) {
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayoutInflater li = LayoutInflater.from(context);
                    View promptsView = li.inflate(R.layout.send_pm, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setView(promptsView);

                    final EditText pmText = (EditText) promptsView.findViewById(R.id.pmText);
                    // Recovers the recipient name from the label: "bob[Pvt msg]" gives "bob",
                    // "[Pvt msg to carol]" gives "carol", and a plain "bob" stays "bob".
                    final String toName = lblFrom.getText().toString().replace("[Pvt msg]", "").replace("[Pvt msg to ", "").replace("]", "");

                    // Because the dialog is not cancelable, only the two buttons can close it.
                    alertDialogBuilder.setTitle("Send private message to " + toName).setCancelable(false).setPositiveButton("Send Message",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Every send is counted. On the 8th the counter resets and an
                                    // ad shows only if one has finished loading; otherwise that
                                    // slot is skipped until the next 8 sends.
                                    counter++;
                                    if (!fullPageAd.isLoaded()) {
                                        fullPageAd.loadAd(new AdRequest.Builder().build());
                                    }
                                    if (counter == 8) {
                                        counter = 0;
                                        if (fullPageAd.isLoaded()) {
                                            fullPageAd.show();
                                        }
                                    }
                                    // Sent with position -1 and the recovered recipient name,
                                    // which is what makes getView treat the message as private.
                                    Chat chat = new Chat(Login.loggedInUser.getName(), pmText.getText().toString(), -1, true, false, false, toName);
                                    ChatFragment.sendMessage(chat);
                                    Toast t = Toast.makeText(context, "Message Sent", Toast.LENGTH_LONG);
                                    // Toast.getView can return null, so the red background is
                                    // applied only when a view exists.
                                    if (t.getView() != null) {
                                        t.getView().setBackgroundColor(Color.RED);
                                    }
                                    t.show();
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }
        return vi;
    }
}
