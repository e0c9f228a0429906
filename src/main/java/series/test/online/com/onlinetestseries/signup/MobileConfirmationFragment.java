/*
 * Shows the mobile confirmation screen on the placeholder layout; the title is stored in the
 * constructor and shown by the base class once attached.
 */
package series.test.online.com.onlinetestseries.signup;

import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;

/**
 * Confirmation of the mobile number given at sign-up.
 */
public class MobileConfirmationFragment extends BaseMaterialFragment {

    public MobileConfirmationFragment() {
        setTitle("Confirm Mobile Number");
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_destination;
    }
}
