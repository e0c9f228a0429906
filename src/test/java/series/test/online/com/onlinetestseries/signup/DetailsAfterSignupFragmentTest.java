/*
 * Robolectric tests for the more-details form that follows sign-up. form() builds the field
 * definitions as JSON and passes them in the launch intent, and the screen turns each field into a
 * row of detailsLinearLayout. The tests pick spinner positions and submit with btn_update_details.
 * They then check what the server stored for the signed-in user, and which fragment opens next
 * depending on the intent flags.
 */
package series.test.online.com.onlinetestseries.signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import series.test.online.com.onlinetestseries.DashboardFragment;
import series.test.online.com.onlinetestseries.MainActivity;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.ThirdPartyActivationFragment;
import series.test.online.com.onlinetestseries.digitalclass.DigitalClassFragment;
import series.test.online.com.onlinetestseries.utils.MultiSelectionSpinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static series.test.online.com.onlinetestseries.AppTestSupport.dialogMessage;
import static series.test.online.com.onlinetestseries.AppTestSupport.idle;
import static series.test.online.com.onlinetestseries.AppTestSupport.launch;
import static series.test.online.com.onlinetestseries.AppTestSupport.leaveBeforeTheReply;
import static series.test.online.com.onlinetestseries.AppTestSupport.loadingDialogShowing;
import static series.test.online.com.onlinetestseries.AppTestSupport.server;
import static series.test.online.com.onlinetestseries.AppTestSupport.signIn;
import static series.test.online.com.onlinetestseries.AppTestSupport.top;
import static series.test.online.com.onlinetestseries.AppTestSupport.waitUntil;
import static series.test.online.com.onlinetestseries.AppTestSupport.withServerDown;

@RunWith(RobolectricTestRunner.class)
public class DetailsAfterSignupFragmentTest {

    /**
     * Row indexes follow the order of the fields in form(): education, domain, session,
     * ex-student.
     */
    private static final int EDUCATION = 0, DOMAIN = 1, SESSION = 2, EX_STUDENT = 3;
    /**
     * Positions in the education spinner are 0 for the placeholder, 1 to 10 for Class 1 to Class
     * 10, 11 for XI Undergoing, 12 for XII Undergoing and 13 for Other. YES is position 1 of the
     * ex-student list.
     */
    private static final int CLASS_3 = 3, XI_UNDERGOING = 11, OTHER = 13, YES = 1;
    private MainActivity activity;

    @Test
    public void choicesArePostedAndMobileConfirmationOpens() throws Exception {
        signIn("U2002");
        // With is_mobile_verification_required, a successful submit opens
        // MobileConfirmationFragment.
        activity = launch(form().putExtra("is_mobile_verification_required", true));
        assertEquals("Education *", ((TextView) row(EDUCATION).findViewById(R.id.profileTextView)).getText().toString());
        assertEquals(View.GONE, spinner(SESSION).getVisibility());
        assertEquals(View.GONE, spinner(DOMAIN).getVisibility());

        // XI Undergoing counts as above ten. The single-choice domain spinner shows three entries
        // (the placeholder, JEE and NEET), since NTSE and Olympiad are below_ten only. Sessions
        // come from the XI_Undergoing list.
        choose(EDUCATION, XI_UNDERGOING);
        assertEquals(View.VISIBLE, spinner(SESSION).getVisibility());
        assertEquals(View.VISIBLE, spinner(DOMAIN).getVisibility());
        assertEquals(View.GONE, multiSpinner().getVisibility());
        assertEquals("2026", spinner(SESSION).getAdapter().getItem(1));
        assertEquals(3, spinner(DOMAIN).getAdapter().getCount());
        choose(DOMAIN, 1);
        choose(SESSION, 1);
        choose(EX_STUDENT, YES);
        // Answering yes reveals the form-number input and the joining-year spinner.
        assertEquals(View.VISIBLE, row(EX_STUDENT).findViewById(R.id.input_layout_joiningyear).getVisibility());
        ((EditText) row(EX_STUDENT).findViewById(R.id.allenFomNumberEdt)).setText("BP0999");
        chooseIn((Spinner) row(EX_STUDENT).findViewById(R.id.exAllenJoingSpinner), 1);
        submit();

        waitUntil(() -> top(activity) instanceof MobileConfirmationFragment);
        assertEquals("Your details have been updated", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.detailsOf("U2002");
        // Education is stored by its label, while domain and ex-student are stored by their keys.
        assertEquals("XI Undergoing", stored.get("education").getAsString());
        assertEquals("jee", stored.get("domain").getAsString());
        assertEquals("2026", stored.get("attempting_session").getAsString());
        assertEquals("yes", stored.get("ex_allen_student").getAsString());
        assertEquals("BP0999", stored.get("ex_allen_student_app_number").getAsString());
        assertEquals("2024-25", stored.get("ex_allen_student_academic_session").getAsString());
    }

    @Test
    public void belowTenPreparesForSeveralAndActivationFollows() throws Exception {
        signIn("U1001");
        // With from_activation_code, a successful submit opens ThirdPartyActivationFragment.
        activity = launch(form().putExtra("from_activation_code", true));
        // Class 3 is below ten, so the multi-select replaces the domain spinner and sessions come
        // from the pre_nurture list.
        choose(EDUCATION, CLASS_3);
        assertEquals(View.VISIBLE, multiSpinner().getVisibility());
        assertEquals(View.GONE, spinner(DOMAIN).getVisibility());
        assertEquals("2027", spinner(SESSION).getAdapter().getItem(1));
        multiSpinner().performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 1 of the multi-select are stored as ntse and olympiad, joined by a comma.
        choices.getListView().performItemClick(null, 0, 0);
        choices.getListView().performItemClick(null, 1, 1);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Session position 2 of pre_nurture is 2028. Ex-student position 2 is No, so no form
        // number is asked for.
        choose(SESSION, 2);
        choose(EX_STUDENT, 2);
        submit();

        waitUntil(() -> top(activity) instanceof ThirdPartyActivationFragment);
        JsonObject stored = server.detailsOf("U1001");
        assertEquals("ntse,olympiad", stored.get("domain").getAsString());
        assertEquals("2028", stored.get("attempting_session").getAsString());
        assertEquals("no", stored.get("ex_allen_student").getAsString());
    }

    @Test
    public void checksStopTheSubmitUntilTheFormIsComplete() throws Exception {
        // No signIn runs before this launch, and the later submit expects a session-expired alert
        // until signIn is called.
        activity = launch(form());
        submit();
        assertEquals("Please select your education", ShadowToast.getTextOfLatestToast());

        // Choosing Other shows a free-text input that must be filled in before a submit goes
        // through.
        choose(EDUCATION, OTHER);
        TextInputLayout other = row(EDUCATION).findViewById(R.id.input_layout_other);
        assertEquals(View.VISIBLE, other.getVisibility());
        choose(DOMAIN, 2);
        choose(SESSION, 1);
        choose(EX_STUDENT, YES);
        submit();
        // Validation stops at the first missing item, so errors appear one per submit: first the
        // Other text, then the form number.
        assertEquals("Please input your education", other.getError().toString());
        ((EditText) row(EDUCATION).findViewById(R.id.otherEditText)).setText("Diploma");
        submit();
        TextInputLayout formNumber = row(EX_STUDENT).findViewById(R.id.input_layout_joiningyear);
        assertEquals("Please input your brightpath form number", formNumber.getError().toString());
        ((EditText) row(EX_STUDENT).findViewById(R.id.allenFomNumberEdt)).setText("BP0999");
        chooseIn((Spinner) row(EX_STUDENT).findViewById(R.id.exAllenJoingSpinner), 2);

        withServerDown(() -> {
            submit();
            waitUntil(() -> "Unable to reach the server. Please check your connection.".equals(dialogMessage()));
        });
        // After the connection error the loading dialog must be gone, or it would cover the next
        // submit.
        assertFalse(loadingDialogShowing());
        submit();
        waitUntil(() -> "Your session has expired, please log in again".equals(dialogMessage()));
        signIn("U1001");
        submit();
        // Without either intent flag, a successful submit goes to DashboardFragment.
        waitUntil(() -> top(activity) instanceof DashboardFragment);
        assertEquals("Diploma", server.detailsOf("U1001").get("education").getAsString());

        activity = launch(form());
        choose(EDUCATION, XI_UNDERGOING);
        choose(DOMAIN, 1);
        choose(SESSION, 1);
        choose(EX_STUDENT, 2);
        // Going back while the submit is in flight returns to DigitalClassFragment, and the late
        // reply does not replace it.
        leaveBeforeTheReply(activity, R.id.btn_update_details);
        assertTrue(top(activity) instanceof DigitalClassFragment);
    }

    /**
     * Each field has a name, a label and values. The session field has empty values and carries
     * one list per education group under pre_nurture, XI_Undergoing and XII_Undergoing instead.
     * Domain entries carry show_for, which decides which education groups see them.
     */
    private static Intent form() throws Exception {
        JSONArray education = values("", "Select education");
        for (int i = 1; i <= 10; i++) {
            education.put(value("c" + i, "Class " + i));
        }
        education.put(value("xi", "XI Undergoing")).put(value("xii", "XII Undergoing")).put(value("other", "Other"));
        JSONArray domain = new JSONArray().put(value("", "Select").put("show_for", "both"))
                .put(value("jee", "JEE").put("show_for", "above_ten")).put(value("neet", "NEET").put("show_for", "both"))
                .put(value("ntse", "NTSE").put("show_for", "below_ten")).put(value("olympiad", "Olympiad").put("show_for", "below_ten"));
        JSONObject session = field("attempting_session", "Appearing session", new JSONArray())
                .put("pre_nurture", new JSONArray().put("Select session").put("2027").put("2028"))
                .put("XI_Undergoing", new JSONArray().put("Select session").put("2026").put("2027"))
                .put("XII_Undergoing", new JSONArray().put("Select session").put("2026"));
        JSONArray fields = new JSONArray().put(field("education", "Education", education))
                .put(field("domain", "Preparing for", domain)).put(session)
                .put(field("ex_allen_student", "Ex-BRIGHTPATH student", values("", "Select").put(value("yes", "Yes")).put(value("no", "No"))));
        return new Intent().putExtra("screen", "more_details").putExtra("update_more_details", fields.toString());
    }

    private static JSONObject field(String name, String label, JSONArray values) throws Exception {
        return new JSONObject().put("name", name).put("label", label).put("values", values);
    }

    private static JSONArray values(String key, String value) throws Exception {
        return new JSONArray().put(value(key, value));
    }

    private static JSONObject value(String key, String value) throws Exception {
        return new JSONObject().put("key", key).put("value", value);
    }

    private ViewGroup row(int index) {
        return (ViewGroup) ((LinearLayout) activity.findViewById(R.id.detailsLinearLayout)).getChildAt(index);
    }

    private Spinner spinner(int row) {
        return row(row).findViewById(R.id.myProfileSpinner);
    }

    /**
     * The multi-select is the last child of the domain row.
     */
    private MultiSelectionSpinner multiSpinner() {
        return (MultiSelectionSpinner) row(DOMAIN).getChildAt(row(DOMAIN).getChildCount() - 1);
    }

    private void choose(int row, int position) {
        chooseIn(spinner(row), position);
    }

    /**
     * Idling after setSelection lets the selection listener run, which shows or hides the
     * dependent rows.
     */
    private void chooseIn(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private void submit() {
        activity.findViewById(R.id.btn_update_details).performClick();
        idle();
    }
}
