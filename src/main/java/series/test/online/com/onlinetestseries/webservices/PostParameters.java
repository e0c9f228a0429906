/*
 * Builds the form maps that requests send from getParams. withLogin starts each authenticated map
 * with the stored authToken under login and leaves that key out when none is stored, as after
 * takeUserToLogin clears the preferences. Each caller then adds its own field. Every call returns
 * a new HashMap, so callers may add to it.
 */
package series.test.online.com.onlinetestseries.webservices;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

/**
 * Form fields of the requests that send more than their own values; "login" is the stored token.
 */
public class PostParameters {

    public static Map<String, String> hitGetDigitalContentApi(Context context, String from) {
        Map<String, String> params = withLogin(context);
        params.put("from", from);
        return params;
    }

    /**
     * Starts from a plain map, so no login field is sent.
     */
    public static Map<String, String> forgetPassword(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    public static Map<String, String> updateVerificationDetails(Context context, String details) {
        Map<String, String> params = withLogin(context);
        params.put("details", details);
        return params;
    }

    public static Map<String, String> enthuseRankResults(Context context, String packageId) {
        Map<String, String> params = withLogin(context);
        // A null id leaves package_id out instead of sending an empty value.
        if (packageId != null) {
            params.put("package_id", packageId);
        }
        return params;
    }

    private static Map<String, String> withLogin(Context context) {
        Map<String, String> params = new HashMap<>();
        String login = OnlineTestPreferences.getString(context, "authToken");
        if (login != null) {
            params.put("login", login);
        }
        return params;
    }
}
