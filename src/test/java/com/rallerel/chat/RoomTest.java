/*
 * Shared base for the room tests: before each test it empties the database, and it offers helpers
 * that log in through the real screens, wait for asynchronous results while running the main
 * looper, read database paths until a condition holds and find the rows showing a message.
 */
package com.rallerel.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Runs the app against the Firebase server stand-in that `mvn test` starts; each test starts on an empty database. */
@RunWith(RobolectricTestRunner.class)
public abstract class RoomTest {

    @Before
    public void emptyDatabase() throws Exception {
        // Must run before any Firebase reference is made in a test.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener set the flag.
        final boolean[] done = {false};
        db("").removeValue(new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError error, Firebase ref) {
                done[0] = true;
            }
        });
        // removeValue completes asynchronously; waiting here keeps earlier test data out of the
        // next test.
        await(() -> done[0]);
    }

    static Firebase db(String path) {
        Firebase root = new Firebase(RuntimeEnvironment.getApplication().getString(R.string.firebase_url));
        // An empty path means the root.
        return path.isEmpty() ? root : root.child(path);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Allows 15000 ms; with 20 ms sleeps, that is at most about 750 polls before the assertion
        // fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling the main looper runs callbacks posted to the UI thread, such as database
            // events and task results, which would otherwise never run on this test thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the data at path passes the check, and returns it. */
    static DataSnapshot read(String path, Predicate<DataSnapshot> check) throws InterruptedException {
        final AtomicReference<DataSnapshot> data = new AtomicReference<>();
        ValueEventListener listener = db(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Keeps only the latest snapshot; each change replaces it.
                data.set(snapshot);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        try {
            await(() -> data.get() != null && check.test(data.get()));
        } finally {
            // Removing the listener in finally detaches it even when the wait times out.
            db(path).removeEventListener(listener);
        }
        return data.get();
    }

    static boolean anyChat(DataSnapshot messages, Predicate<Chat> check) {
        for (DataSnapshot snap : messages.getChildren()) {
            // Each child is read as a Chat; an empty node gives false.
            if (check.test(snap.getValue(Chat.class))) {
                return true;
            }
        }
        return false;
    }

    /** Logs in through Login as a user would, and waits until the room has announced the user. */
    static ActivityController<MainActivity> logIn(String name) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.inputName)).setText(name);
        login.findViewById(R.id.btnLogin).performClick();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Returning only after the join notice appears means the room is already receiving
        // messages.
        await(() -> !rows(main.get(), name + " has joined.!").isEmpty());
        return main;
    }

    /** The room's rows that show the message. */
    static List<View> rows(MainActivity main, String message) {
        ListView list = (ListView) main.findViewById(R.id.list_view_messages);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Chat) list.getAdapter().getItem(i)).getMessage().equals(message)) {
                // Each match gets a freshly built view, since no view is passed in for reuse.
                rows.add(list.getAdapter().getView(i, null, list));
            }
        }
        return rows;
    }
}
