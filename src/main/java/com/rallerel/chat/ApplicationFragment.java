/*
 * Shows the stored applications as a list: it binds an adapter to a list it owns, then keeps that
 * list in step with the database's applications node, rebuilding it on each change.
 */
package com.rallerel.chat;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;

public class ApplicationFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener and the adapter share this one list, so it is final and filled in place
        // rather than replaced.
        final ArrayList<Application> appArrayList = new ArrayList<Application>();
        final ApplicationFragmentAdapter adapter = new ApplicationFragmentAdapter(getActivity(), appArrayList);
        setListAdapter(adapter);
        new Firebase(getString(R.string.firebase_url)).child("applications").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change delivers the whole node, so clearing first avoids duplicates; the
                // loop then adds the children in the order the snapshot gives them.
                appArrayList.clear();
                for (DataSnapshot snap : snapshot.getChildren()) {
                    appArrayList.add(snap.getValue(Application.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }
}
