package series.test.online.com.onlinetestseries;

/**
 * Activation of a package bought through a partner.
 */
public class ThirdPartyActivationFragment extends BaseMaterialFragment {

    public ThirdPartyActivationFragment() {
        setTitle("Activate Your Package");
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_destination;
    }
}
