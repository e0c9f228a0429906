/*
 * Static helpers the screens call: hiding the keyboard, restarting MainActivity after wiping
 * stored preferences, checking emails, showing alerts, marking mandatory labels with a red star
 * and reading a field's key/value options from JSON. None of them keeps state.
 */
package series.test.online.com.onlinetestseries.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

import series.test.online.com.onlinetestseries.MainActivity;

public class CommonUtils {

    public static void hideKeypad(Context context, View view) {
        // A null context or view does nothing; the view's window token picks the window whose
        // keyboard is hidden.
        if (context != null && view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Forgets the stored login and starts MainActivity afresh on its default screen.
     */
    public static void takeUserToLogin(Context context) {
        if (context == null) {
            return;
        }
        OnlineTestPreferences.clear(context);
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        // A null or empty value fails before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void createErrorMessageAlertDialog(Context context, String message) {
        AlertDialogHelper.showAlertDialog(context, message);
    }

    /**
     * Shows the label followed by a red star, the mark of a mandatory field.
     */
    public static void setMandateFieldsTextProfilePreText(String label, Context context, TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder(label).append(" *");
        // Only the last character, the star, is red; for example, Name becomes Name * of length 6,
        // with red on index 5.
        text.setSpan(new ForegroundColorSpan(Color.RED), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }

    /**
     * The field's "values" ([{"key": .., "value": ..}, ..]) as key -> value, in their order.
     */
    public static LinkedHashMap<String, String> getDynamicValueMap(JSONObject field) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        JSONArray array = field == null ? null : field.optJSONArray("values");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject value = array.optJSONObject(i);
            if (value != null) {
                // A repeated key keeps its first position but takes the last value. Entries that
                // are not objects are skipped, and a missing key or value becomes an empty string.
                values.put(value.optString("key"), value.optString("value"));
            }
        }
        return values;
    }
}
