package series.test.online.com.onlinetestseries.digitalclass;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import series.test.online.com.onlinetestseries.MainActivity;
import series.test.online.com.onlinetestseries.R;

import static org.junit.Assert.assertEquals;
import static series.test.online.com.onlinetestseries.AppTestSupport.launch;

@RunWith(RobolectricTestRunner.class)
public class DigitalClassFragmentTest {

    @Test
    public void startsOnTheLoginCard() {
        MainActivity activity = launch(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_login_label).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_form_no).getVisibility());
        assertEquals("Please enter your form number", ((TextView) activity.findViewById(R.id.tv_form_label)).getText().toString());
    }
}
