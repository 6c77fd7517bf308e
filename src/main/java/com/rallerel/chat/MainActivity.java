/*
 * Hosts the chat room and the applications list: it takes the user key from the starting intent,
 * reports presence through ChatFragment on resume and pause unless isExit is set, and from the
 * menu either swaps in the applications list or logs out.
 */
package com.rallerel.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends FragmentActivity {
    static boolean isExit = false;
    /**
     * Set in onCreate from the "user" extra, so getUserKey returns null before then.
     */
    private static String userKey;

    public static String getUserKey() {
        return userKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userKey = getIntent().getStringExtra("user");
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isExit) {
            ChatFragment.setStatus(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isExit) {
            ChatFragment.setStatus(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_apps) {
            FragmentManager fm = getSupportFragmentManager();
            // Hiding rather than replacing keeps the chat fragment alive, and the back stack entry
            // makes Back undo both steps.
            fm.beginTransaction().hide(fm.findFragmentById(R.id.chat))
                    .add(R.id.container, new ApplicationFragment()).addToBackStack(null).commit();
            return true;
        }
        if (item.getItemId() == R.id.action_logout) {
            ChatFragment.logOut();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
