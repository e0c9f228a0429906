/*
 * Wraps one private SharedPreferences file that each method opens by name. Writes use apply, so
 * they return at once and reach disk later. With a null context, the put methods do nothing and
 * getString returns null; getString also returns null for a missing key.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and login (authToken, username, is_user_activated ...).
 */
public class OnlineTestPreferences {

    private static final String NAME = "online_test_preferences";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            get(context).edit().putString(key, value).apply();
        }
    }

    public static String getString(Context context, String key) {
        return context == null ? null : get(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            get(context).edit().putBoolean(key, value).apply();
        }
    }

    public static void clear(Context context) {
        get(context).edit().clear().apply();
    }
}
