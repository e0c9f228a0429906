/*
 * Holds two checks. validateObject accepts any non-null value whose toString is not empty.
 * validateVolleyResponse passes any reply that has a status key, whatever its value; otherwise it
 * reports the reply's msg through VolleyResponseErrorHandler, falling back to error_msg when msg
 * is empty and a context exists.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;

public class ValidationUtils {

    public static boolean validateObject(Object object) {
        return object != null && !TextUtils.isEmpty(object.toString());
    }

    /**
     * A reply must carry a status; otherwise its message, or the generic one, is shown.
     */
    public static boolean validateVolleyResponse(JSONObject response, Context context) {
        if (response != null && response.has("status")) {
            return true;
        }
        String message = response == null ? "" : response.optString("msg");
        if (TextUtils.isEmpty(message) && context != null) {
            message = context.getString(R.string.error_msg);
        }
        new VolleyResponseErrorHandler(context).handleErrorMessage(message);
        return false;
    }
}
