/*
 * Checks the emoticon panel: the emoticon button toggles it, a tapped emoticon is inserted at the
 * cursor as text with one image span, and the panel's delete button removes it.
 */
package com.rallerel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

public class EmoticonTest extends RoomTest {

    @Test
    public void thePanelPutsAnEmoticonAtTheCursorAndDeletesIt() throws Exception {
        MainActivity main = logIn("gus").get();
        ViewGroup panel = (ViewGroup) main.findViewById(R.id.message_layout_emotes);
        EditText input = (EditText) main.findViewById(R.id.inputMsg);
        main.findViewById(R.id.btnEmo).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        input.setText("ab");
        // The cursor sits between a and b, so the emoticon must land at index 1.
        input.setSelection(1);
        panel.getChildAt(0).performClick();
        String smile = new String(Character.toChars(0x1f600));
        assertEquals("a" + smile + "b", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        // The last child is the Del button that EmoticonView adds after all the images.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        assertEquals("ab", input.getText().toString());
        main.findViewById(R.id.btnEmo).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
