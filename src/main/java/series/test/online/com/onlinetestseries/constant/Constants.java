package series.test.online.com.onlinetestseries.constant;

public class Constants {

    public static final String HTTPS = "https://";
    /**
     * Seconds before an OTP may be sent again.
     */
    public static final int COUNTDOWN_TIMER = 60;
}
