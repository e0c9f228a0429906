package series.test.online.com.onlinetestseries.signup;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import series.test.online.com.onlinetestseries.MainActivity;
import series.test.online.com.onlinetestseries.R;

import static org.junit.Assert.assertEquals;
import static series.test.online.com.onlinetestseries.AppTestSupport.launch;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordFragmentTest {

    @Test
    public void opensOnTheEmailForm() {
        MainActivity activity = launch(new Intent().putExtra("screen", "forgot_password"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resetPasswordEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reset_password).getVisibility());
    }
}
