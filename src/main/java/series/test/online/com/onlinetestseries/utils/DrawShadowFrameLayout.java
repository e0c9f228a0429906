package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a shadow under a toolbar.
 */
public class DrawShadowFrameLayout extends FrameLayout {

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
