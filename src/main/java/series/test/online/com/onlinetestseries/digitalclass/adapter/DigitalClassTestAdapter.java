package series.test.online.com.onlinetestseries.digitalclass.adapter;

/**
 * Holds the callback through which a digital class test's PDF is downloaded.
 */
public class DigitalClassTestAdapter {

    public interface DigitalTestCallBack {
        void onDownloadPdf(String path);
    }
}
