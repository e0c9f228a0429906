/*
 * Robolectric tests drive the forgot-password screen of MainActivity through its UI. A test opens
 * the screen with the "screen" intent extra, and submit types an address and clicks the reset
 * button. The assertions then check the field error, the dialog message, the latest toast and
 * which fragment is on top. A successful reset and leaving early both end on DigitalClassFragment,
 * while refused input keeps ForgetPasswordFragment on top.
 */
package series.test.online.com.onlinetestseries.signup;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import series.test.online.com.onlinetestseries.MainActivity;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.digitalclass.DigitalClassFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static series.test.online.com.onlinetestseries.AppTestSupport.dialogMessage;
import static series.test.online.com.onlinetestseries.AppTestSupport.idle;
import static series.test.online.com.onlinetestseries.AppTestSupport.launch;
import static series.test.online.com.onlinetestseries.AppTestSupport.leaveBeforeTheReply;
import static series.test.online.com.onlinetestseries.AppTestSupport.loadingDialogShowing;
import static series.test.online.com.onlinetestseries.AppTestSupport.top;
import static series.test.online.com.onlinetestseries.AppTestSupport.waitUntil;
import static series.test.online.com.onlinetestseries.AppTestSupport.withServerDown;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordFragmentTest {

    /**
     * Each test sets this by launching first, and submit reads it, so submit must not run before
     * launch.
     */
    private MainActivity activity;

    @Test
    public void registeredEmailIsSentAndTheScreenCloses() {
        activity = launch(new Intent().putExtra("screen", "forgot_password"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reset_password).getVisibility());
        submit("asha@example.com");
        // The screen closes only once the server's reply is handled, so the test polls for the
        // fragment switch rather than asserting right after submit.
        waitUntil(() -> top(activity) instanceof DigitalClassFragment);
        assertEquals("A link to reset your password has been sent to asha@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badOrUnknownEmailIsRefused() {
        activity = launch(new Intent().putExtra("screen", "forgot_password"));
        TextInputLayout field = activity.findViewById(R.id.input_layout_email_reset);
        // A blank address and one with no domain both fail before any request: the field shows the
        // error, no dialog opens and the screen stays.
        for (String email : new String[]{"  ", "asha@"}) {
            submit(email);
            assertEquals("Please enter a valid email address", field.getError().toString());
            assertNull(dialogMessage());
            assertTrue(top(activity) instanceof ForgetPasswordFragment);
        }
        // This address passes the local check but is refused, so the refusal comes back as a
        // dialog and no toast is shown.
        submit("nobody@example.com");
        waitUntil(() -> "No account is registered with nobody@example.com".equals(dialogMessage()));
        assertTrue(top(activity) instanceof ForgetPasswordFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the server down, the failure is also reported in a dialog, and the loading dialog
        // must be gone afterwards.
        withServerDown(() -> {
            submit("jon@example.net");
            waitUntil(() -> "Unable to reach the server. Please check your connection.".equals(dialogMessage()));
        });
        assertFalse(loadingDialogShowing());

        ((EditText) activity.findViewById(R.id.resetPasswordEditText)).setText("asha@example.com");
        // A valid address is sent and the screen is left before the reply arrives, so the late
        // success must not show a toast.
        leaveBeforeTheReply(activity, R.id.btn_reset_password);
        assertTrue(top(activity) instanceof DigitalClassFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void submit(String email) {
        ((EditText) activity.findViewById(R.id.resetPasswordEditText)).setText(email);
        activity.findViewById(R.id.btn_reset_password).performClick();
        // Runs pending main-looper work so that the field error or dialog is in place before the
        // caller asserts.
        idle();
    }
}
