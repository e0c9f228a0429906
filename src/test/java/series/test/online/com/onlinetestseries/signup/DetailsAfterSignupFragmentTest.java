package series.test.online.com.onlinetestseries.signup;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import series.test.online.com.onlinetestseries.MainActivity;
import series.test.online.com.onlinetestseries.R;

import static org.junit.Assert.assertEquals;
import static series.test.online.com.onlinetestseries.AppTestSupport.launch;

@RunWith(RobolectricTestRunner.class)
public class DetailsAfterSignupFragmentTest {

    @Test
    public void buildsTheFormFromItsDefinition() {
        String definition = "[{\"name\":\"gender\",\"label\":\"Gender\",\"values\":[{\"key\":\"\",\"value\":\"Select\"},{\"key\":\"f\",\"value\":\"Female\"}]},"
                + "{\"name\":\"city\",\"label\":\"City\",\"values\":[{\"key\":\"\",\"value\":\"Select\"},{\"key\":\"kota\",\"value\":\"Kota\"}]}]";
        MainActivity activity = launch(new Intent().putExtra("screen", "more_details").putExtra("update_more_details", definition));
        LinearLayout rows = activity.findViewById(R.id.detailsLinearLayout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Gender *", ((TextView) rows.getChildAt(0).findViewById(R.id.profileTextView)).getText().toString());
        assertEquals("City *", ((TextView) rows.getChildAt(1).findViewById(R.id.profileTextView)).getText().toString());
    }
}
