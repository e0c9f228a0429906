/*
 * Turns a failed Volley request into an alert for the user. Connection and timeout failures get
 * the no-connection string resource, and any other VolleyError gets the generic error string. Both
 * messages are shown through handleErrorMessage and AlertDialogHelper.
 */
package series.test.online.com.onlinetestseries.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;

/**
 * Tells the user why a request failed.
 */
public class VolleyResponseErrorHandler {

    private final Context context;

    public VolleyResponseErrorHandler(Context context) {
        this.context = context;
    }

    public void handleError(VolleyError error) {
        // A null context leaves nowhere to look up strings or show a dialog, so the error is
        // dropped without any message.
        if (context == null) {
            return;
        }
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            handleErrorMessage(context.getString(R.string.no_connection_msg));
        } else {
            handleErrorMessage(context.getString(R.string.error_msg));
        }
    }

    public void handleErrorMessage(String message) {
        // A null or empty message shows no dialog, because TextUtils.isEmpty treats both the same.
        if (!TextUtils.isEmpty(message)) {
            AlertDialogHelper.showAlertDialog(context, message);
        }
    }
}
