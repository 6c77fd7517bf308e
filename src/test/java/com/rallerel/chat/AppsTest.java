/*
 * Checks the applications list end to end: a local HTTP server serves one icon, three applications
 * are stored, and the test opens the list from the menu, checks each row's text and icon, then
 * returns to the chat with Back.
 */
package com.rallerel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class AppsTest extends RoomTest {

    /**
     * Stores an application under the keys the list reads, with an info text of the name plus "
     * info".
     */
    static void storeApp(String name, String iconURL) {
        db("applications").push().setValue(Map.of("appName", name, "info", name + " info", "iconURL", iconURL));
    }

    /**
     * The cast assumes the row's icon was set from a bitmap.
     */
    static BitmapDrawable icon(View row) {
        return (BitmapDrawable) ((ImageView) row.findViewById(R.id.app_icon)).getDrawable();
    }

    @Test
    public void appsListsTheStoredApplicationsWithTheirIcons() throws Exception {
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/emoji_1f600.png"));
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort();
            // Only /icon.png is served, so this first app's icon download fails while the other
            // two succeed.
            storeApp("Broken", url + "/missing.png");
            storeApp("Notes", url + "/icon.png");
            storeApp("Maps", url + "/icon.png");
            MainActivity main = logIn("ivy").get();

            shadowOf(main).clickMenuItem(R.id.action_apps);
            // The menu's transaction is committed asynchronously; running it now puts the list in
            // the view tree.
            main.getSupportFragmentManager().executePendingTransactions();
            ListView list = (ListView) main.findViewById(android.R.id.list);
            // Rows arrive from the database asynchronously, so the test waits for all three; they
            // are listed in push order, which makes Broken row 0.
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            View[] rows = new View[3];
            for (int i = 0; i < 3; i++) {
                rows[i] = list.getAdapter().getView(i, null, list);
            }
            assertEquals("Maps", ((TextView) rows[2].findViewById(R.id.app_name)).getText().toString());
            assertEquals("Maps info", ((TextView) rows[2].findViewById(R.id.app_desc)).getText().toString());
            // A failed download still sets a drawable holding a null bitmap, so this wait covers
            // all three downloads.
            await(() -> icon(rows[0]) != null && icon(rows[1]) != null && icon(rows[2]) != null);
            assertEquals("Notes", ((TextView) rows[1].findViewById(R.id.app_name)).getText().toString());
            assertNotNull(icon(rows[1]).getBitmap());
            assertNotNull(icon(rows[2]).getBitmap());
            assertEquals("Broken", ((TextView) rows[0].findViewById(R.id.app_name)).getText().toString());
            assertNull(icon(rows[0]).getBitmap());

            // Back pops the transaction, so the chat fragment is shown again.
            main.onBackPressed();
            await(() -> !main.getSupportFragmentManager().findFragmentById(R.id.chat).isHidden());
        } finally {
            server.stop(0);
        }
    }
}
