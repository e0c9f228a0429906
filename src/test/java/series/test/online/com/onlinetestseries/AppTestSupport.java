package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import stubserver.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once on a free local port, points the app at it, and launches
 * MainActivity as Android would.
 */
public final class AppTestSupport {

    public static BackendServer server = startServer(0);

    private static BackendServer startServer(int port) {
        try {
            BackendServer server = new BackendServer(port, Paths.get("stubs/stubserver/data.json"));
            System.setProperty("onlinetest.api.base_url", "http://127.0.0.1:" + server.port() + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server and starts it again on its port once the action has run. */
    public static void withServerDown(Runnable action) {
        int port = server.port();
        server.stop();
        try {
            action.run();
        } finally {
            server = startServer(port);
        }
    }

    public static MainActivity launch(Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps the button and goes back before the reply comes, then runs until the request has finished. */
    public static void leaveBeforeTheReply(MainActivity activity, int button) {
        AtomicInteger open = new AtomicInteger();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        };
        queue.addRequestEventListener(listener);
        activity.findViewById(button).performClick();
        activity.onBackPressed();
        waitUntil(() -> open.get() == 0);
        queue.removeRequestEventListener(listener);
    }

    /** Stores a login that the server issued for the user, as a verified sign-in does. */
    public static void signIn(String userId) {
        OnlineTestPreferences.putString(RuntimeEnvironment.getApplication(), "authToken", server.signIn(userId));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Whether a loading dialog is still showing. */
    public static boolean loadingDialogShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
