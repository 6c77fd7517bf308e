/*
 * Drives the chat room through the shared login helpers: refusing an empty name, placing messages
 * by sender, keeping join and leave notices out of the database, trimming old messages, detaching
 * a recreated room's old list and sending typed text.
 */
package com.rallerel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatRoomTest extends RoomTest {

    @Test
    public void anEmptyNameIsRefusedAndANameOpensTheRoom() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        // With no name, nothing may start, a toast must show and userDetails must stay empty; read
        // returns the first snapshot because its check always passes.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(read("userDetails", data -> true).exists());

        MainActivity main = logIn("ann").get();
        assertEquals("ann", Login.loggedInUser.getName());
        assertNotNull(main.findViewById(R.id.list_view_messages));
    }

    @Test
    public void earlierMessagesShowOnTheirSidesAndNoticesLeaveTheDatabase() throws Exception {
        // Both messages are stored with self set to true, so the different sides asserted below
        // cannot come from the stored flag.
        db("chats/messages").push().setValue(new Chat("bob", "hi from bob", 1, true, false, false, ""));
        db("chats/messages").push().setValue(new Chat("cal", "hi from cal", 2, true, false, false, ""));
        MainActivity main = logIn("cal").get();

        await(() -> !rows(main, "hi from cal").isEmpty());
        // Masking with START or END checks only the horizontal side, whatever vertical gravity the
        // row also has.
        assertEquals(Gravity.START, ((LinearLayout) rows(main, "hi from bob").get(0)).getGravity() & Gravity.START);
        assertEquals(Gravity.END, ((LinearLayout) rows(main, "hi from cal").get(0)).getGravity() & Gravity.END);
        TextView joined = (TextView) rows(main, "cal has joined.!").get(0).findViewById(R.id.txtMsg);
        assertEquals(Color.parseColor("#1B14E0"), joined.getCurrentTextColor());

        // The wait passes only once no join or leave notice remains, leaving just the two stored
        // messages.
        DataSnapshot messages = read("chats/messages", data -> !anyChat(data, chat -> chat.isJoined() || chat.isLeft()));
        assertEquals(2, messages.getChildrenCount());
    }

    @Test
    public void beyondTwentyMessagesOnlyTheOldestLeaveTheDatabase() throws Exception {
        for (int i = 0; i <= 20; i++) {
            // i % 20 gives positions 0 to 19 and then 0 again, so m0 and m20 share position 0, and
            // the test shows that age, not position, decides which message is removed.
            db("chats/messages").push().setValue(new Chat("bob", "m" + i, i % 20, true, false, false, ""));
        }
        logIn("eli");
        DataSnapshot messages = read("chats/messages",
                data -> !anyChat(data, chat -> chat.isJoined() || chat.getMessage().equals("m0")));
        assertTrue(anyChat(messages, chat -> chat.getMessage().equals("m20")));
    }

    @Test
    public void aRecreatedRoomNoLongerFillsTheOldList() throws Exception {
        ActivityController<MainActivity> main = logIn("gus");
        // The first room's adapter is kept to check that the recreated room no longer feeds it.
        ListAdapter old = ((ListView) main.get().findViewById(R.id.list_view_messages)).getAdapter();
        main.recreate();
        db("chats/messages").push().setValue(new Chat("bob", "after", 1, true, false, false, ""));

        await(() -> !rows(main.get(), "after").isEmpty());
        // The old adapter must not have received the message written after recreation.
        for (int i = 0; i < old.getCount(); i++) {
            assertNotEquals("after", ((Chat) old.getItem(i)).getMessage());
        }
    }

    @Test
    public void sendStoresTheTypedMessageAndAnEmptyFieldNothing() throws Exception {
        MainActivity main = logIn("dan").get();
        EditText input = (EditText) main.findViewById(R.id.inputMsg);
        // Sending with an empty field first must store nothing, which the check below covers.
        main.findViewById(R.id.btnSend).performClick();
        input.setText("hello");
        main.findViewById(R.id.btnSend).performClick();

        assertEquals("", input.getText().toString());
        DataSnapshot messages = read("chats/messages",
                data -> anyChat(data, chat -> chat.getFromName().equals("dan") && chat.getMessage().equals("hello")));
        // The snapshot that held dan's hello must hold no empty message.
        assertFalse(anyChat(messages, chat -> chat.getMessage().isEmpty()));
        await(() -> !rows(main, "hello").isEmpty());
    }
}
