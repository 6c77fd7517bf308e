/*
 * Checks private messages: tapping a row opens a dialog addressed to someone, sending stores a
 * Chat with toName set and shows a toast, and private rows are marked and listed only for their
 * sender and recipient.
 */
package com.rallerel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PrivateMessageTest extends RoomTest {

    /** Taps the row that shows the message, types the text in the dialog that opens and sends it; returns the dialog's title. */
    static String sendFromRow(MainActivity main, String message, String text) {
        rows(main, message).get(0).performClick();
        // Takes the most recent dialog, which the tap has just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.pmText)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void tappingAMessageSendsItsSenderAPrivateMessageAndTappingThatOneRepliesToTheRecipient() throws Exception {
        db("chats/messages").push().setValue(new Chat("bob", "ping", 1, true, false, false, ""));
        MainActivity main = logIn("eve").get();
        await(() -> !rows(main, "ping").isEmpty());

        // Tapping bob's public message addresses the dialog to its sender.
        assertEquals("Send private message to bob", sendFromRow(main, "ping", "psst"));

        await(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));
        read("chats/messages", data -> anyChat(data, chat -> chat.getFromName().equals("eve")
                && chat.getMessage().equals("psst") && chat.getToName().equals("bob")));

        await(() -> !rows(main, "psst").isEmpty());
        // Eve is the sender of psst, so tapping it must address its recipient, bob, not herself.
        assertEquals("Send private message to bob", sendFromRow(main, "psst", "again"));
        read("chats/messages", data -> anyChat(data, chat -> chat.getMessage().equals("again") && chat.getToName().equals("bob")));
    }

    @Test
    public void aPrivateMessageIsListedOnlyForItsSenderAndRecipient() throws Exception {
        // Two private messages from bob; only the one with toName fay may reach fay's list.
        db("chats/messages").push().setValue(new Chat("bob", "for dan", 1, true, false, false, "dan"));
        db("chats/messages").push().setValue(new Chat("bob", "for fay", 2, true, false, false, "fay"));
        MainActivity main = logIn("fay").get();

        await(() -> !rows(main, "for fay").isEmpty());
        View row = rows(main, "for fay").get(0);
        // Private rows label the sender with a [Pvt msg] suffix and give the text a yellow
        // background.
        assertEquals("bob[Pvt msg]", ((TextView) row.findViewById(R.id.lblMsgFrom)).getText().toString());
        assertEquals(Color.YELLOW, ((ColorDrawable) row.findViewById(R.id.txtMsg).getBackground()).getColor());
        // The message for dan must be missing from fay's list entirely.
        assertTrue(rows(main, "for dan").isEmpty());
    }
}
