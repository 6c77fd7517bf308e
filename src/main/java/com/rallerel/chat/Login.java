/*
 * Asks for a name and opens the chat room: a tap checks the name, records the user in static
 * fields shared with the room, writes it under userDetails and starts MainActivity with the new
 * key. Firebase.setAndroidContext runs in onCreate before any database reference is made.
 */
package com.rallerel.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.firebase.client.Firebase;

public class Login extends Activity {
    static User loggedInUser;
    static boolean isJoined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Firebase.setAndroidContext(this);
        final EditText inputName = (EditText) findViewById(R.id.inputName);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = inputName.getText().toString();
                // An empty name stops here with a toast, so nothing is written and no activity
                // starts.
                if (name.isEmpty()) {
                    Toast.makeText(Login.this, "Enter your name", Toast.LENGTH_SHORT).show();
                    return;
                }
                loggedInUser = new User(name);
                isJoined = true;
                // Clearing isExit re-enables MainActivity's presence updates on pause and resume.
                MainActivity.isExit = false;
                Firebase userRef = new Firebase(getString(R.string.firebase_url)).child("userDetails").push();
                // The user goes under a further push id below userRef, while the key passed on is
                // userRef's own.
                userRef.push().setValue(loggedInUser);
                startActivity(new Intent(Login.this, MainActivity.class).putExtra("user", userRef.getKey()));
            }
        });
    }
}
