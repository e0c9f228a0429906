/*
 * Shows the FAQ screen on the placeholder layout; the constructor stores the title and the base
 * class applies it on resume.
 */
package series.test.online.com.onlinetestseries.frequentlyAskedQuestion;

import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;

/**
 * Frequently asked questions about the digital classes.
 */
public class FrequentlyAskedQuestionFragment extends BaseMaterialFragment {

    public FrequentlyAskedQuestionFragment() {
        setTitle("FAQs");
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_destination;
    }
}
