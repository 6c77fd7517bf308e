/*
 * Maps each emoticon name from the resources to its character: the names are read as hexadecimal
 * code points when the single shared instance is first built, then looked up by name.
 */
package com.rallerel.chat;

import android.content.Context;

import java.util.HashMap;

public class EmojiParser {
    private static EmojiParser instance;
    private final HashMap<String, String> unicodes = new HashMap<String, String>();

    private EmojiParser(Context context) {
        for (String name : context.getResources().getStringArray(R.array.emoticons)) {
            unicodes.put(name, new String(Character.toChars(Integer.parseInt(name, 16))));
        }
    }

    public static EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser(context);
        }
        return instance;
    }

    public String convertToUnicode(String name) {
        // Unknown names give null.
        return unicodes.get(name);
    }
}
