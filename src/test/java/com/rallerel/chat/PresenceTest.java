/*
 * Follows a user's presence entry under onlineUsers and the room's leave notices through pause,
 * resume and logout.
 */
package com.rallerel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.firebase.client.DataSnapshot;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PresenceTest extends RoomTest {

    /**
     * True when the user's node has children and its first child's isOnline equals status; only
     * that first child is checked, and a missing isOnline never matches.
     */
    static boolean online(DataSnapshot user, boolean status) {
        return user.hasChildren() && Boolean.valueOf(status).equals(user.getChildren().iterator().next().child("isOnline").getValue());
    }

    @Test
    public void pauseResumeAndLogOutAreAnnounced() throws Exception {
        ActivityController<MainActivity> controller = logIn("hal");
        MainActivity main = controller.get();
        assertEquals("hal", read("onlineUsers/hal", DataSnapshot::hasChildren).getChildren().iterator().next().child("name").getValue());

        controller.pause();
        // Each read doubles as an assertion: it fails by timeout if the state never arrives.
        read("onlineUsers/hal", user -> online(user, false));
        await(() -> rows(main, "hal has left.!").size() == 1);
        controller.resume();
        read("onlineUsers/hal", user -> online(user, true));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        read("onlineUsers/hal", user -> !user.exists());
        await(() -> rows(main, "hal has left.!").size() == 2);
        assertTrue(main.isFinishing());
        // After logout, a further pause must neither write the entry back nor add a third leave
        // notice.
        controller.pause();
        assertFalse(read("onlineUsers/hal", user -> true).exists());
        assertEquals(2, rows(main, "hal has left.!").size());
    }
}
