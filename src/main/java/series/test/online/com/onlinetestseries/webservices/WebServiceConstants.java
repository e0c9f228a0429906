/*
 * Builds every backend endpoint URL once, when the class is initialised, by appending a relative
 * path to BASE_URL. The endpoints cover the digital-class sign-in steps for existing and new
 * users, the user password and details calls, and enthuse results.
 */
package series.test.online.com.onlinetestseries.webservices;

/**
 * Every URL of the backend. The base comes from the system property "onlinetest.api.base_url"
 * and points at this machine unless set.
 */
public class WebServiceConstants {

    /**
     * Read during class initialisation, so the system property must be set before anything first
     * touches this class. Setting it later changes nothing, because every URL below is fixed at
     * that moment. The default ends in a slash so the paths join without one.
     */
    public static final String BASE_URL = System.getProperty("onlinetest.api.base_url", "http://127.0.0.1:8080/");

    public static final String GET_DIGITAL_CLASS_DATA = BASE_URL + "digital-class/page";
    public static final String CHECK_FORM_NO_EXIST_DIGITAL_CLASS = BASE_URL + "digital-class/form-no";
    public static final String RESEND_VERIFICATION_CODE_DIGITAL_CLASS = BASE_URL + "digital-class/resend-otp";
    public static final String VERIFY_DIGITAL_CLASS_USER = BASE_URL + "digital-class/verify-otp";
    public static final String MISSED_CALL_VERIFICATION_CODE_DIGITAL_CLASS_EXISTING_USER = BASE_URL + "digital-class/missed-call";
    public static final String VERIFY_MISSED_CALL_DIGITAL_CLASS_EXISTING_USER = BASE_URL + "digital-class/verify-missed-call";
    /**
     * The new-user endpoints mirror the existing-user ones under digital-class/new-user, and add
     * the dob and mobile steps that come before the OTP.
     */
    public static final String CHECK_DOB_EXIST_NEW_USER = BASE_URL + "digital-class/new-user/dob";
    public static final String CHOOSE_MOBILE_NEW_USER = BASE_URL + "digital-class/new-user/mobile";
    public static final String RESEND_VERIFICATION_CODE_DIGITAL_CLASS_NEW_USER = BASE_URL + "digital-class/new-user/resend-otp";
    public static final String VERIFY_DIGITAL_CLASS_NEW_USER = BASE_URL + "digital-class/new-user/verify-otp";
    public static final String MISSED_CALL_VERIFICATION_CODE_DIGITAL_CLASS_NEW_USER = BASE_URL + "digital-class/new-user/missed-call";
    public static final String VERIFY_MISSED_CALL_DIGITAL_CLASS_NEW_USER = BASE_URL + "digital-class/new-user/verify-missed-call";
    public static final String GET_FORGOT_PASSWORD_API = BASE_URL + "user/forgot-password";
    public static final String GET_UPDATE_VERIFICATION_DETAILS_API = BASE_URL + "user/more-details";
    public static final String GET_ENTHUSE_RANK_RESULTS = BASE_URL + "enthuse/results";
}
