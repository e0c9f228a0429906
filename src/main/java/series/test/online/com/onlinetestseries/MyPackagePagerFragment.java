/*
 * Shows the user's packages on the placeholder layout. After the base class's restore step, it
 * writes a show_msg argument into tv_message; with no arguments or no show_msg, the view keeps its
 * layout text.
 */
package series.test.online.com.onlinetestseries;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The user's packages; shows the "show_msg" argument when the sign-in sent one.
 */
public class MyPackagePagerFragment extends BaseMaterialFragment {

    public MyPackagePagerFragment() {
        setTitle("My Packages");
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_destination;
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        if (getArguments() != null && getArguments().getString("show_msg") != null) {
            ((TextView) viewHolder.getViewById(R.id.tv_message)).setText(getArguments().getString("show_msg"));
        }
    }
}
