package series.test.online.com.onlinetestseries.model.digitalclass;

/**
 * The digital class page reply: {"status": .., "data": {..}}.
 */
public class DigitalClassApiResponse {

    private DigitalClassData data;

    public DigitalClassData getData() {
        return data;
    }
}
