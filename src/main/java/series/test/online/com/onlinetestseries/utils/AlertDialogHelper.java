package series.test.online.com.onlinetestseries.utils;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import series.test.online.com.onlinetestseries.R;

public class AlertDialogHelper {

    /**
     * A message with an OK button; nothing when there is no live activity to show it on.
     */
    public static void showAlertDialog(Context context, String message) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
