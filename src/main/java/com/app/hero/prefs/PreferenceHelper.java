package com.app.hero.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

	public static String getString(Context context, String key) {
		// putString must use the same "hero_file" name to be read back.
		SharedPreferences preferences = context.getSharedPreferences("hero_file", Context.MODE_PRIVATE);
		return preferences.getString(key, null);// return value not
														// exist,return null
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("hero_file", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
	}
}
