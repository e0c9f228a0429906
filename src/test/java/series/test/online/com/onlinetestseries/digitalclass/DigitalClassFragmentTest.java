/*
 * Robolectric tests drive the digital-class sign-in screen of MainActivity against the local
 * BackendServer that AppTestSupport starts. Each step types into the single et_form_no field and
 * taps tv_continue_btn. Because server replies arrive on other threads, the test then waits on
 * tv_form_label, a dialog message or the top fragment before going on. OTPs are read back from the
 * SMS the server recorded, and missed calls are reported to the server directly. The helpers at
 * the end all act on the activity field, so each test must launch before using them.
 */
package series.test.online.com.onlinetestseries.digitalclass;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import series.test.online.com.onlinetestseries.MainActivity;
import series.test.online.com.onlinetestseries.MyPackagePagerFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.frequentlyAskedQuestion.FrequentlyAskedQuestionFragment;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static series.test.online.com.onlinetestseries.AppTestSupport.dialogMessage;
import static series.test.online.com.onlinetestseries.AppTestSupport.idle;
import static series.test.online.com.onlinetestseries.AppTestSupport.launch;
import static series.test.online.com.onlinetestseries.AppTestSupport.server;
import static series.test.online.com.onlinetestseries.AppTestSupport.signIn;
import static series.test.online.com.onlinetestseries.AppTestSupport.text;
import static series.test.online.com.onlinetestseries.AppTestSupport.top;
import static series.test.online.com.onlinetestseries.AppTestSupport.waitUntil;
import static series.test.online.com.onlinetestseries.AppTestSupport.withServerDown;

/**
 * All tests here share one BackendServer, since AppTestSupport keeps it in a static field that is
 * started once. Each test still launches its own MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalClassFragmentTest {

    /**
     * The mobile for form BP1001, which is why its OTP label ends in 10 and its SMS and missed
     * calls are looked up under this number.
     */
    private static final String REGISTERED_MOBILE = "9876543210";
    /**
     * The number that the missed-call mode puts into et_form_no. Tests wait for this text to know
     * the server has answered the switch.
     */
    private static final String ONE_RING_NUMBER = "08044556677";
    /**
     * Set by each test through launch, sometimes twice. Every helper below reads its views from
     * this field.
     */
    private MainActivity activity;

    @Test
    public void startsOnTheLoginCardAndShowsThePage() {
        activity = launch(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_login_label).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_form_no).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_welcome).getVisibility());
        assertEquals("Please enter your form number", text(activity, R.id.tv_form_label));

        // The page content is only checked once ll_parent turns visible, which happens after the
        // page request is answered. The login card above is checked straight after launch.
        waitUntil(() -> activity.findViewById(R.id.ll_parent).getVisibility() == View.VISIBLE);
        assertEquals("Welcome to BRIGHTPATH Digital Classes", text(activity, R.id.tv_welcome_title));
        assertEquals("Classes run live every weekday from 5 pm; recordings stay for a week.", text(activity, R.id.tv_welcome_desc));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_know_more).getVisibility());
        assertEquals("Learn from BRIGHTPATH faculty wherever you are.", text(activity, R.id.tv_description));
        assertEquals("Guidelines", text(activity, R.id.tv_guideline_title));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rl_guidelines)).getAdapter().getItemCount());
        assertEquals("Your digital classroom", text(activity, R.id.tv_digital_classroom_label));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_course_list)).getAdapter().getItemCount());
    }

    @Test
    public void fromTheDashboardTheActionButtonFollowsTheLogin() {
        // With from=dashboard the login card is hidden and the welcome block shown. The label of
        // tv_logout then depends on whether a login is stored.
        activity = launch(new Intent().putExtra("from", "dashboard"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_welcome).getVisibility());
        // No authToken is stored yet, so the button reads Logout. Tapping it restarts MainActivity
        // with no extras and finishes the current one.
        waitUntil(() -> "Logout".equals(text(activity, R.id.tv_logout)));
        // Stored just before the tap, so that its removal shows the logout cleared the
        // preferences.
        OnlineTestPreferences.putString(activity, "username", "U1001");
        tap(R.id.tv_logout);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        assertTrue(activity.isFinishing());
        assertNull(preferences().getString("username", null));

        // With a token the server issued, the same button reads My Packages and opens
        // MyPackagePagerFragment instead of logging out.
        signIn("U1001");
        activity = launch(new Intent().putExtra("from", "dashboard"));
        waitUntil(() -> "My Packages".equals(text(activity, R.id.tv_logout)));
        tap(R.id.tv_logout);
        idle();
        assertTrue(top(activity) instanceof MyPackagePagerFragment);
    }

    @Test
    public void existingUserSignsInWithAnOtp() {
        activity = launch(new Intent());
        continueWith("BP1001");
        // The label ends with the last two digits of the registered mobile, 9876543210 giving 10.
        waitForLabel("Please enter the OTP sent to your number ending 10");
        assertEquals("Verify", text(activity, R.id.tv_continue_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_timer).getVisibility());
        // The countdown reads as mm:ss followed by s and starts near one minute, so the pattern
        // accepts 00: or 01:. The resend link stays hidden while it runs.
        assertTrue(text(activity, R.id.tv_resend_timer).matches("0[01]:[0-5][0-9] s"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_resend_otp).getVisibility());

        // Advancing the paused main looper's clock by 61 seconds runs the countdown out without
        // real waiting, which reveals the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_resend_otp).getVisibility());
        // The SMS from before the resend is kept, so the wait below can tell that a new message
        // was actually sent.
        String firstSms = server.lastSmsTo(REGISTERED_MOBILE);
        tap(R.id.tv_resend_otp);
        waitUntil(() -> !firstSms.equals(server.lastSmsTo(REGISTERED_MOBILE))
                && activity.findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE);

        // otpSentTo reads the latest SMS, so the code typed here is the one from the resend.
        continueWith(otpSentTo(REGISTERED_MOBILE));
        waitUntil(() -> top(activity) instanceof MyPackagePagerFragment);
        assertSignedInAs("U1001");
    }

    @Test
    public void existingUserVerifiesWithAMissedCall() {
        activity = launch(new Intent());
        continueWith("BP1001");
        waitForLabel("Please enter the OTP");
        // cv_make_a_call toggles between missed-call and OTP modes. Missed-call mode fills the
        // field with the number to call and renames the link, and toggling back empties the field.
        tap(R.id.cv_make_a_call);
        waitUntil(() -> ONE_RING_NUMBER.equals(formField().getText().toString()));
        assertEquals("Request an OTP instead", text(activity, R.id.tv_make_call));
        tap(R.id.cv_make_a_call);
        assertEquals("", formField().getText().toString());
        assertEquals("Verify with a missed call instead", text(activity, R.id.tv_make_call));
        tap(R.id.cv_make_a_call);
        waitUntil(() -> ONE_RING_NUMBER.equals(formField().getText().toString()));

        tap(R.id.tv_continue_btn);
        // Verifying before the server has a missed call on record gives an alert and signs nobody
        // in.
        waitUntil(() -> "We have not received your missed call yet".equals(dialogMessage()));
        // Records the call on the server and checks that it was accepted. The second Verify then
        // completes the sign-in.
        assertTrue(server.reportMissedCall(REGISTERED_MOBILE));
        tap(R.id.tv_continue_btn);
        waitUntil(() -> top(activity) instanceof MyPackagePagerFragment);
        assertSignedInAs("U1001");
    }

    @Test
    public void newUserSignsInWithDateOfBirthChosenNumberAndOtp() {
        activity = launch(new Intent());
        reachNumberChoice();
        // Offered numbers are masked with XXXX in the middle, so 9988776655 shows as 9988XXXX55.
        // Only two numbers exist here, so the third radio button is hidden.
        assertEquals("9123XXXX80", text(activity, R.id.rb_item1));
        assertEquals("9988XXXX55", text(activity, R.id.rb_item2));
        assertEquals(View.GONE, activity.findViewById(R.id.rb_item3).getVisibility());
        tap(R.id.rb_item2);
        tap(R.id.tv_continue_btn);
        // Choosing the second number sends the OTP to 9988776655, so the label ends in 55.
        waitForLabel("Please enter the OTP sent to your number ending 55");

        continueWith(otpSentTo("9988776655"));
        waitUntil(() -> top(activity) instanceof MyPackagePagerFragment);
        assertSignedInAs("U2002");
        // The new user lands on a package view whose packageId argument comes from the
        // verification reply.
        assertEquals("PKG-DC-11", top(activity).getArguments().getString("packageId"));
        assertEquals("Your digital class package is ready", text(activity, R.id.tv_message));
    }

    @Test
    public void newUserVerifiesWithAMissedCall() {
        activity = launch(new Intent());
        reachNumberChoice();
        tap(R.id.rb_item1);
        tap(R.id.tv_continue_btn);
        waitForLabel("Please enter the OTP sent to your number ending 80");
        tap(R.id.cv_make_a_call);
        waitUntil(() -> ONE_RING_NUMBER.equals(formField().getText().toString()));
        String firstSms = server.lastSmsTo("9123456780");
        // In OTP mode the toggle requests a fresh SMS to the chosen number, and the label keeps
        // the ending 80.
        tap(R.id.cv_make_a_call);
        waitUntil(() -> !firstSms.equals(server.lastSmsTo("9123456780")));
        assertEquals("Please enter the OTP sent to your number ending 80", text(activity, R.id.tv_form_label));
        tap(R.id.cv_make_a_call);
        waitUntil(() -> ONE_RING_NUMBER.equals(formField().getText().toString()));

        // The return value is not checked here, unlike in the existing-user test.
        server.reportMissedCall("9123456780");
        tap(R.id.tv_continue_btn);
        waitUntil(() -> top(activity) instanceof MyPackagePagerFragment);
        assertSignedInAs("U2002");
    }

    @Test
    public void backPressWalksTheStepsBack() {
        activity = launch(new Intent());
        reachNumberChoice();
        activity.onBackPressed();
        assertEquals("Please enter your date of birth", text(activity, R.id.tv_form_label));
        activity.onBackPressed();
        assertEquals("Please enter your form number", text(activity, R.id.tv_form_label));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void knowMoreHowItWorksAndFaq() {
        activity = launch(new Intent());
        waitUntil(() -> activity.findViewById(R.id.ll_parent).getVisibility() == View.VISIBLE);
        tap(R.id.iv_know_more);
        // getLatestDialog returns the dialog the tap just opened, whose text must match the
        // welcome description on the page.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(text(activity, R.id.tv_welcome_desc), ((TextView) info.findViewById(R.id.upload_doc_lable)).getText().toString());
        info.findViewById(R.id.iv_close).performClick();
        assertFalse(info.isShowing());

        tap(R.id.tv_how_its_works);
        Dialog howItWorks = ShadowDialog.getLatestDialog();
        assertTrue(howItWorks.isShowing());
        howItWorks.findViewById(R.id.iv_cross).performClick();
        assertFalse(howItWorks.isShowing());

        tap(R.id.tv_faq);
        idle();
        // The FAQ link replaces the top fragment and also sets the activity title.
        assertTrue(top(activity) instanceof FrequentlyAskedQuestionFragment);
        assertEquals("FAQs", activity.getTitle().toString());
    }

    @Test
    public void downloadAsksForStorageThenRequestsTheFile() {
        activity = launch(new Intent());
        ShadowActivity.PermissionsRequest request = requestDownload();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A denial only shows a toast, and DownloadManager receives no request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        activity = launch(new Intent());
        request = requestDownload();
        // The grant is recorded on the application shadow and also passed to
        // onRequestPermissionsResult, so any check of the permission agrees with the result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request enqueued = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://127.0.0.1/files/syllabus.pdf"), shadowOf(enqueued).getUri());
    }

    @Test
    public void existingUserStepsRefuseBadInput() {
        activity = launch(new Intent());
        // Empty input is refused with a toast before any request is made.
        continueWith("");
        assertEquals("Please enter your form number", ShadowToast.getTextOfLatestToast());
        // An unknown form number does reach the server, and its refusal comes back as an alert.
        continueWith("BP9999");
        waitUntil(() -> "This form number is not registered with us".equals(dialogMessage()));
        // While the server is stopped the request fails to connect, which is shown as the
        // no-connection alert. The server restarts on the same port afterwards, so BASE_URL still
        // points at it.
        withServerDown(() -> {
            continueWith("BP1001");
            waitUntil(() -> "Unable to reach the server. Please check your connection.".equals(dialogMessage()));
        });

        continueWith("BP1001");
        waitForLabel("Please enter the OTP");
        continueWith("");
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());
        // Picks a code that cannot be the real one: 000000, or 111111 if 000000 happens to be the
        // code that was sent.
        continueWith(otpSentTo(REGISTERED_MOBILE).equals("000000") ? "111111" : "000000");
        waitUntil(() -> "The OTP you entered is incorrect".equals(dialogMessage()));
        assertFalse(top(activity) instanceof MyPackagePagerFragment);
    }

    @Test
    public void newUserStepsRefuseBadInput() {
        activity = launch(new Intent());
        // BP3003 passes the date-of-birth step but has no numbers to offer. So rb_item1 is hidden,
        // and Continue without a choice gives a toast.
        continueWith("BP3003");
        waitForLabel("Please enter your date of birth");
        pickDateOfBirth(2009, 5, 21);
        tap(R.id.tv_continue_btn);
        waitForLabel("Please select one of the phone numbers below");
        assertEquals(View.GONE, activity.findViewById(R.id.rb_item1).getVisibility());
        tap(R.id.tv_continue_btn);
        assertEquals("Please select a phone number", ShadowToast.getTextOfLatestToast());
        // Two back presses return to the form-number step for the next form.
        activity.onBackPressed();
        activity.onBackPressed();

        continueWith("BP2002");
        waitForLabel("Please enter your date of birth");
        // Continue with no date picked gives a toast rather than a request.
        tap(R.id.tv_continue_btn);
        assertEquals("Please enter your date of birth", ShadowToast.getTextOfLatestToast());
        pickDateOfBirth(2008, 2, 6);
        tap(R.id.tv_continue_btn);
        // A wrong date, 6 March instead of 5 March 2008, is refused by the server as an alert, and
        // the step stays open for another try.
        waitUntil(() -> "The date of birth does not match our records for this form number".equals(dialogMessage()));

        pickDateOfBirth(2008, 2, 5);
        tap(R.id.tv_continue_btn);
        waitForLabel("Please select one of the phone numbers below");
    }

    /**
     * Drives form BP2002 through the date-of-birth step to the phone-number choice. The picker's
     * month is zero-based, so month 2 and day 5 show as 05/03/2008.
     */
    private void reachNumberChoice() {
        continueWith("BP2002");
        waitForLabel("Please enter your date of birth");
        pickDateOfBirth(2008, 2, 5);
        assertEquals("05/03/2008", text(activity, R.id.tv_dob));
        tap(R.id.tv_continue_btn);
        waitForLabel("Please select one of the phone numbers below");
    }

    /**
     * Starts a download on the top fragment, which must be a DigitalClassFragment for the cast to
     * work, and returns the permission request it raised.
     */
    private ShadowActivity.PermissionsRequest requestDownload() {
        ((DigitalClassFragment) top(activity)).onDownloadPdf("127.0.0.1/files/syllabus.pdf");
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * Opens the picker from tv_dob, sets the date and confirms it, then idles so the chosen date
     * reaches tv_dob.
     */
    private void pickDateOfBirth(int year, int month, int day) {
        tap(R.id.tv_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private EditText formField() {
        return activity.findViewById(R.id.et_form_no);
    }

    /**
     * The same et_form_no field takes the form number, the OTP or the missed-call number,
     * depending on the current step.
     */
    private void continueWith(String value) {
        formField().setText(value);
        tap(R.id.tv_continue_btn);
    }

    /**
     * Idling runs the work the click posted to the main looper. Replies from the server still need
     * waitUntil.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Matches by prefix, because the OTP labels append the ending digits of the number.
     */
    private void waitForLabel(String prefix) {
        waitUntil(() -> text(activity, R.id.tv_form_label).startsWith(prefix));
    }

    /**
     * Takes the last six characters of the latest SMS as the OTP. This relies on the server ending
     * each OTP message with the code.
     */
    private static String otpSentTo(String mobile) {
        String sms = server.lastSmsTo(mobile);
        return sms.substring(sms.length() - 6);
    }

    /**
     * The file read to check what sign-in and logout stored.
     */
    private SharedPreferences preferences() {
        return activity.getSharedPreferences("online_test_preferences", Context.MODE_PRIVATE);
    }

    /**
     * A completed sign-in leaves a non-empty authToken, the user id as username, and
     * is_user_activated set to true.
     */
    private void assertSignedInAs(String userId) {
        assertTrue(preferences().getString("authToken", "").length() > 0);
        assertEquals(userId, preferences().getString("username", null));
        assertTrue(preferences().getBoolean("is_user_activated", false));
    }
}
