/*
 * Sets up the first screens at launch. It adds DigitalClassFragment to R.id.container, and for the
 * screen names forgot_password, more_details or enthuse_rank it pushes that fragment on top with
 * addToBackStack, so Back returns to the root. Back first asks a DigitalClassFragment on top
 * whether it handled the press, and the toolbar's up arrow goes through the same path.
 */
package series.test.online.com.onlinetestseries;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import series.test.online.com.onlinetestseries.digitalclass.DigitalClassFragment;
import series.test.online.com.onlinetestseries.enthuserank.EnthuseRankFragment;
import series.test.online.com.onlinetestseries.signup.DetailsAfterSignupFragment;
import series.test.online.com.onlinetestseries.signup.ForgetPasswordFragment;

/**
 * Launcher. DigitalClassFragment is always the root; the Intent's "screen" extra names the first
 * screen (digital_class by default) and the Intent's extras become that screen's arguments.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With a saved state the fragment manager has already restored the stack, and adding again
        // would put a second root in the container.
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        String screen = extras == null ? null : extras.getString("screen");
        DigitalClassFragment root = new DigitalClassFragment();
        // DigitalClassFragment requires "from" in any arguments it gets.
        if (extras != null && extras.containsKey("from") && (screen == null || "digital_class".equals(screen))) {
            // For example, with no screen extra, or with digital_class and a from extra, the root
            // gets all extras; an enthuse_rank launch leaves the root without arguments.
            root.setArguments(extras);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.container, root).commit();

        BaseMaterialFragment first = null;
        if ("forgot_password".equals(screen)) {
            first = new ForgetPasswordFragment();
        } else if ("more_details".equals(screen)) {
            first = new DetailsAfterSignupFragment();
        } else if ("enthuse_rank".equals(screen)) {
            first = new EnthuseRankFragment();
        }
        if (first != null) {
            // The pushed screen gets the same extras; EnthuseRankFragment, for example, reads
            // packageId and testId from them.
            first.setArguments(extras);
            BaseMaterialFragment.addToBackStack(this, first);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        if (top instanceof DigitalClassFragment && ((DigitalClassFragment) top).backPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
