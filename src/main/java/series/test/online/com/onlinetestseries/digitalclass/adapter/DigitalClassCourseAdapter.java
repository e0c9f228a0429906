package series.test.online.com.onlinetestseries.digitalclass.adapter;

import android.content.Context;

import java.util.List;

/**
 * The digital classroom points, a text row each.
 */
public class DigitalClassCourseAdapter extends GuideLineAdapter {

    public DigitalClassCourseAdapter(Context context, List<String> points) {
        super(points);
    }
}
