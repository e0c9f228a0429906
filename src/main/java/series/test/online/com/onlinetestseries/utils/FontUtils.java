/*
 * Sets the system sans-serif face for REGULAR or its medium weight for MEDIUM; any other code
 * leaves the typeface as it is.
 */
package series.test.online.com.onlinetestseries.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {

    public static final int REGULAR = 1005;
    public static final int MEDIUM = 1006;

    public static void applyFont(TextView textView, int code) {
        if (code == REGULAR) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        } else if (code == MEDIUM) {
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
    }
}
