/*
 * Placeholder-layout screen whose title is stored in the constructor, before attach.
 */
package series.test.online.com.onlinetestseries;

/**
 * The signed-in user's home screen.
 */
public class DashboardFragment extends BaseMaterialFragment {

    public DashboardFragment() {
        setTitle("Dashboard");
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_destination;
    }
}
