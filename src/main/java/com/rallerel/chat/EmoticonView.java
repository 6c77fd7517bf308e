/*
 * Builds a tap panel of emoticon images followed by a delete button, forwarding taps to a
 * listener; init must be called once after inflation, since the constructor adds no children.
 */
package com.rallerel.chat;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class EmoticonView extends LinearLayout {

    public interface OnEmoticonTapListener {
        void onEmoticonTap(String emoticon);

        void onEmoticonDel();
    }

    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, final OnEmoticonTapListener listener, Resources res) {
        for (final String name : res.getStringArray(R.array.emoticons)) {
            ImageView emoticon = new ImageView(context);
            // Each image is the drawable named emoji_ plus the name, found at run time; the name
            // itself, not the image, is what reaches the listener.
            emoticon.setImageResource(res.getIdentifier("emoji_" + name, "drawable", context.getPackageName()));
            emoticon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEmoticonTap(name);
                }
            });
            addView(emoticon);
        }
        // The button is added after every image, so it is always the panel's last child.
        Button del = new Button(context);
        del.setText("Del");
        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEmoticonDel();
            }
        });
        addView(del);
    }
}
