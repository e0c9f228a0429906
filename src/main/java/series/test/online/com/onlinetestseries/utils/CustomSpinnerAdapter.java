package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows each item in the given layout, whose root is a TextView.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(String[] items, int layout, Context context) {
        super(context, layout, items);
    }
}
