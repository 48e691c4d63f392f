/*
 * Persists a single boolean flag, isGuide, in a private preferences file named "ccgo"; reading it
 * returns false when nothing has been saved.
 */
package com.example.xingfenqi.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences
 */
public class CCGOSharedPreferences {
    private SharedPreferences sharedPreferences;
    private static final String DB_NAME = "ccgo";
    private static final String KEY_IS_GUIDE = "isGuide";

    public CCGOSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
    }

    public boolean saveIsGuide(boolean isGuide) {
        // commit() writes synchronously and returns whether the write succeeded, and that result
        // is passed back to the caller.
        return sharedPreferences.edit().putBoolean(KEY_IS_GUIDE, isGuide).commit();
    }

    public boolean readIsGuide() {
        return sharedPreferences.getBoolean(KEY_IS_GUIDE, false);
    }
    public Object readUid() {
		return null;
	}
}
