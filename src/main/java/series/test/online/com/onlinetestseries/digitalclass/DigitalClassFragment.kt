/*
 * Runs a step-by-step sign-in screen for digital classes. It loads the page content from the
 * server, then takes the user through a form number and an OTP or missed-call check; new users
 * also pass a date-of-birth check and pick one of their registered mobile numbers. The integer
 * step, together with isExistingUser, decides what updateView draws and what the continue and call
 * buttons send, and each successful response moves step forward and redraws. Every request is a
 * Volley POST with caching off that shows a loading dialog, which its listeners hide. A successful
 * verify saves the sign-in values to preferences and opens MyPackagePagerFragment.
 */
package series.test.online.com.onlinetestseries.digitalclass

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.facebook.login.LoginManager
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.MyPackagePagerFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.constant.Constants
import series.test.online.com.onlinetestseries.digitalclass.adapter.DigitalClassCourseAdapter
import series.test.online.com.onlinetestseries.digitalclass.adapter.DigitalClassTestAdapter
import series.test.online.com.onlinetestseries.digitalclass.adapter.GuideLineAdapter
import series.test.online.com.onlinetestseries.frequentlyAskedQuestion.FrequentlyAskedQuestionFragment
import series.test.online.com.onlinetestseries.model.digitalclass.DigitalClassApiResponse
import series.test.online.com.onlinetestseries.model.digitalclass.DigitalClassData
import series.test.online.com.onlinetestseries.utils.CommonUtils
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * Serves as the click listener for every tappable view in its view holder and as the test
 * adapter's callback, through which PDF downloads arrive in onDownloadPdf.
 */
class DigitalClassFragment : BaseMaterialFragment(), View.OnClickListener, DigitalClassTestAdapter.DigitalTestCallBack {

    /**
     * Set by both onAttach overloads. Code that shows toasts or dialogs, or starts requests,
     * checks it for null first, and in most places also checks isFinishing.
     */
    private var mContext: FragmentActivity? = null
    /**
     * Holds the date picked in the picker. mMonth is zero-based, as DatePicker reports it, so
     * updateDisplay adds one. All three stay at zero until a date is set.
     */
    private var mDay: Int = 0
    private var mMonth: Int = 0
    private var mYear: Int = 0
    /**
     * Created on the first call to startResendCountDown and reused after that; onDestroyView
     * cancels it.
     */
    private var resendCountDownTimer: CountDownTimer? = null

    /**
     * Tags under which each request is added to the AppController queue. The missed-call,
     * OTP-verify and missed-call-verify requests all use VERIFY_OTP_ID, and the DOB check and the
     * mobile choice both use DOB_ID.
     */
    private var FORM_NO_EXIST_ID = "form_no_exist"
    private var GET_DIGITAL_CLASS_DATA_ID = "digital_class_data"
    private var RESEND_OTP_ID = "resend_otp_id"
    private var VERIFY_OTP_ID = "verify_otp_id"
    private var DOB_ID = "dob_id"
    /**
     * The last PDF path given to onDownloadPdf. It is kept so onRequestPermissionsResult can
     * restart that download once storage access is granted.
     */
    var path: String = ""

    /**
     * Filled from the content response and read when the logout or package label is tapped.
     * Because it is lateinit, reading it before the response arrives throws; the try around that
     * click branch catches this.
     */
    lateinit var digitalClassData: DigitalClassData
    /**
     * The caller's origin, taken from the "from" argument. The value "dashboard", in any case,
     * switches to the signed-in layout and enables the overflow menu. The value is also passed to
     * the content request and to the FAQ screen.
     */
    var from: String = ""
    /**
     * Position in the flow. Existing users go 1 form number, 2 OTP, 3 missed call. New users go 1
     * form number, 2 date of birth, 3 mobile choice, 4 OTP, 5 missed call. onClick,
     * validateFields, updateView and backPressed all branch on it.
     */
    var step: Int = 1
    /**
     * Captured from the input box at step 1 and sent with every later request in the flow.
     */
    var formNumber: String = ""
    /**
     * sessionId and oneRingNumber come from the missed-call response. The number is shown in the
     * input box, and the session id is sent back when the call is verified.
     */
    var sessionId: String = ""
    var oneRingNumber: String = ""
    /**
     * The date of birth as returned by the DOB check response, not the text in tvDob. The
     * mobile-choice, new-user missed-call and new-user verify requests send this value.
     */
    var mDob: String = ""
    /**
     * Set by the form-number check from is_case_login. It selects the endpoints, the set of steps
     * and the validation rules that apply.
     */
    var isExistingUser: Boolean = false
    /**
     * msgContact labels the number list at new-user step 3. msgOtp, when it is non-empty, replaces
     * the default OTP prompt at the OTP step.
     */
    var msgContact: String = ""
    var msgOtp: String = ""
    /**
     * The full number of the checked radio button, read from its tag. It is cleared when a new
     * user is drawn at step 1 or 2.
     */
    var selectedMobile: String = ""
    /**
     * The screen message from the content response; the know-more dialog shows it.
     */
    var screenMsg: String = ""
    /**
     * Numbers from the DOB response's mobile_array. Only the first three get a radio button at
     * step 3.
     */
    lateinit var mobileNumbers: ArrayList<String>

    /**
     * Both onAttach overloads store the host as a FragmentActivity; the cast throws if the host is
     * some other kind of Context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            mContext = context as FragmentActivity?
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity != null) {
            mContext = activity as FragmentActivity?
        }
    }

    /**
     * Tints the status bar on Lollipop and later, then reads the caller's origin.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.getWindow()
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // finally change the color
            window.setStatusBarColor(resources.getColor(R.color.dark_theme))
        }
        // When arguments exist, they must carry a "from" string, because the !! throws on null.
        if (arguments != null) {
            from = arguments!!.getString("from")!!
        }
    }

    /**
     * Returns true only when from is non-empty and equals "dashboard", ignoring case;
     * onFragmentViewHolderCreated uses the same test.
     */
    override fun isShowOverFlowMenu(): Boolean {
        return !TextUtils.isEmpty(from) && from.equals("dashboard", true)
    }

    /**
     * The base fragment builds this holder from the inflated layout; getFragmentViewHolder casts
     * it back to this type.
     */
    override fun createFragmentViewHolder(view: View?): BaseMaterialFragment.BaseFragmentViewHolder {
        return DigitalClassFragmentViewHolder(view!!)
    }

    /**
     * Sets the title, then shows either the login block or the welcome block with logout and
     * know-more, depending on from. Last, it starts the content request and draws step 1 for the
     * default values (step 1, new user).
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setTitle("Digital Online Classes")
        // The content response can later hide the know-more icon again when it carries no screen
        // message.
        if (!TextUtils.isEmpty(from) && from.equals("dashboard", true)) {
            fragmentViewHolder.tvLoginLabel.visibility = View.GONE
            fragmentViewHolder.ivLoginLabel.visibility = View.GONE
            fragmentViewHolder.llLogin.visibility = View.GONE
            fragmentViewHolder.rlWelcome.visibility = View.VISIBLE
            fragmentViewHolder.tvLogout.visibility = View.VISIBLE
            fragmentViewHolder.ivKnowMore.visibility = View.VISIBLE
        } else {
            fragmentViewHolder.tvLoginLabel.visibility = View.VISIBLE
            fragmentViewHolder.ivLoginLabel.visibility = View.VISIBLE
            fragmentViewHolder.llLogin.visibility = View.VISIBLE
            fragmentViewHolder.rlWelcome.visibility = View.GONE
            fragmentViewHolder.tvLogout.visibility = View.GONE
            fragmentViewHolder.ivKnowMore.visibility = View.GONE
        }
        getDigitalClassDataRequest()
        updateView()
    }

    /**
     * Routes each tap by view id. Continue checks the current step's input and sends that step's
     * request; the call card switches between the OTP and missed-call modes.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {

                R.id.tv_dob -> {
                    onCreateDOBDialog()
                }

                R.id.tv_continue_btn -> {
                    if (mContext != null) {
                        // The keypad is hidden before validation, so any toast that follows is not
                        // covered by it.
                        CommonUtils.hideKeypad(mContext!!, mContext!!.getCurrentFocus())
                    }
                    // Nothing is sent when validation fails; validateFields has already shown the
                    // matching toast.
                    if (validateFields()) {
                        if (step == 1) {
                            // Only step 1 reads formNumber from the box. At later steps the same
                            // box holds an OTP or the call number, and the saved field is reused.
                            formNumber = fragmentViewHolder.etFormNo.text.toString()
                            checkFormNoExistRequest(formNumber)
                        } else if (step == 2) {
                            // At step 2 the user type decides the request. For an existing user
                            // the box text is the OTP. For a new user the DOB is sent exactly as
                            // updateDisplay wrote it, for example 05/01/ followed by the year.
                            if (isExistingUser) {
                                hitVerifyOtpForExistingUser(formNumber, fragmentViewHolder.etFormNo.text.toString())
                            } else {
                                hitCheckDobExistNewUser(formNumber, fragmentViewHolder.tvDob.text.toString())
                            }

                        } else if (step == 3) {
                            if (isExistingUser) {
                                // At step 3 the box shows oneRingNumber, so only the session id
                                // from the missed-call response is sent.
                                hitVerifyMissedCallForExistingUser(formNumber, sessionId)
                            } else {
                                // Sends the full number from the checked radio button's tag, along
                                // with the form number and the server's DOB.
                                chooseMobileNumberNewUser(formNumber, mDob, selectedMobile)
                            }
                        } else if (step == 4) {
                            // New-user OTP step: the box text is the OTP, sent with the form
                            // number and mDob.
                            hitVerifyOtpForNewUser(formNumber, mDob, fragmentViewHolder.etFormNo.text.toString())
                        } else if (step == 5) {
                            // New-user missed-call step: the stored session id is sent with the
                            // form number and DOB.
                            hitVerifyMissedCallForNewUser(formNumber, mDob, sessionId)
                        }
                    }
                }
                R.id.tv_logout -> {
                    try {
                        // The label's action comes from show_screen in the content response.
                        // "logout" (exact case here) signs out of LoginManager and returns to
                        // login. "mypackage" opens the package screen with the same bundle the
                        // verify handlers use. Any other value does nothing.
                        if (digitalClassData != null && digitalClassData.getScreen() != null && digitalClassData.getScreen().getShow_screen() != null && digitalClassData.getScreen().getShow_screen().equals("logout")) {
                            if (LoginManager.getInstance() != null) {
                                LoginManager.getInstance().logOut()
                            }
                            CommonUtils.takeUserToLogin(mContext)
                        } else if (digitalClassData.getScreen() != null && digitalClassData.getScreen().getShow_screen() != null && digitalClassData.getScreen().getShow_screen().equals("mypackage")) {
                            // clickedActionMode 1 and the drawer_layoutisFromDigitalClass flag are
                            // the same arguments the verify handlers pass to this fragment.
                            val fragment = MyPackagePagerFragment()
                            val bundle = Bundle()
                            bundle.putInt("clickedActionMode", 1)
                            bundle.putBoolean("drawer_layoutisFromDigitalClass", true)
                            fragment.arguments = bundle
                            addToBackStack(mContext, fragment)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                R.id.tv_resend_otp -> {
                    // hitResendOtp chooses the endpoint from isExistingUser; formNumber must
                    // already hold the value from step 1.
                    hitResendOtp(formNumber)
                }

                R.id.tv_how_its_works -> {
                    showAlertDialog()
                }
                // Opens the FAQ screen and passes on from, so that screen knows the same origin.
                R.id.tv_faq -> {
                    val frequentlyAskedQuestionFragment = FrequentlyAskedQuestionFragment()
                    val bundle = Bundle()
                    bundle.putString("from", from)
                    frequentlyAskedQuestionFragment.arguments = bundle
                    addToBackStack(mContext, frequentlyAskedQuestionFragment)
                }

                // The call card switches modes. On an OTP step (2 for existing users, 4 for new)
                // it asks for a missed call, and success moves to step 3 or 5. On a missed-call
                // step it asks for a new OTP and returns to the OTP step at once, without waiting
                // for the resend response.
                R.id.cv_make_a_call -> {
                    if (isExistingUser) {
                        if (step == 2) {
                            hitMissedCallForExistingUser(formNumber)
                        } else if (step == 3) {
                            hitResendOtp(formNumber)
                            // The redraw for step 2 also starts the resend countdown, and a
                            // successful resend response restarts it.
                            step = 2
                            updateView()
                        }
                    } else {
                        if (step == 4) {
                            hitMissedCallForNewUser(formNumber = formNumber, dob = mDob)
                        } else if (step == 5) {
                            // The method picks the new-user resend URL from isExistingUser, which is
                            // false here.
                            hitResendOtp(formNumber)
                            step = 4
                            updateView()
                        }
                    }
                }

                // The info dialog shows screenMsg, which is empty until the content response
                // carries a screen message.
                R.id.iv_know_more -> {
                    showInfoDialog()
                }
            }
        }
    }

    /**
     * Shows screenMsg in a dialog anchored to the bottom, at full width, with a transparent
     * background. It returns without showing anything when the activity is gone or finishing.
     */
    private fun showInfoDialog() {

        if (mContext == null || mContext!!.isFinishing()) {
            return
        }
        val inflater = LayoutInflater.from(mContext)
        val sheetView = inflater.inflate(R.layout.layout_show_info_dialog, null, false)
        val ivClose = sheetView.findViewById<ImageView>(R.id.iv_close)
        val tvScreenMsg = sheetView.findViewById<TextView>(R.id.upload_doc_lable)
        val bottomSheetDialog = Dialog(mContext!!, R.style.DialogSlideAnim)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The content is set twice. The inflated sheetView, set last, is the one on screen, so
        // ivClose and tvScreenMsg, found on that view, are the live views.
        bottomSheetDialog.setContentView(R.layout.layout_show_info_dialog)
        val window = bottomSheetDialog.getWindow()!!
        val wlp = window.attributes
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wlp.gravity = Gravity.BOTTOM
        // ANDing with the inverted flag clears only the blur-behind bit and keeps every other
        // window flag.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window.attributes = wlp
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        tvScreenMsg.setText(screenMsg)
        bottomSheetDialog.setContentView(sheetView)
        bottomSheetDialog.show()

        // Close dismisses the dialog only while the activity is alive, then hides the keypad. Any
        // exception is printed and ignored.
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (mContext != null && !mContext!!.isFinishing()) {
                        bottomSheetDialog.dismiss()
                    }
                    if (mContext != null) {
                        CommonUtils.hideKeypad(mContext!!, mContext?.getCurrentFocus())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Opens the picker on the last chosen date and limits it to a range from forty years before
     * the current year up to the current year. For a current year C, the range runs from C-40 to
     * C, each bound taken at the month and day the picker shows when it opens, at midnight.
     */
    protected fun onCreateDOBDialog() {
        val maxYear = Calendar.getInstance().get(Calendar.YEAR)
        val minYear = Calendar.getInstance().get(Calendar.YEAR) - 40
        // Nothing opens while the activity is finishing or not attached.
        if (mContext != null && !mContext!!.isFinishing()) {
            val datePickerDialog = DatePickerDialog(mContext!!, mDateSetListener, mYear, mMonth, mDay)
            var datePicker = datePickerDialog.getDatePicker()
            val minCalendar = Calendar.getInstance()
            minCalendar.set(minYear, datePicker.month, datePicker.dayOfMonth, 0, 0, 0)
            datePicker.minDate = minCalendar.timeInMillis
            val maxCalendar = Calendar.getInstance()
            maxCalendar.set(maxYear, datePicker.month, datePicker.dayOfMonth, 0, 0, 0)
            datePicker.maxDate = maxCalendar.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Stores the picked date and writes it into tvDob, which the DOB check sends as text.
     */
    private val mDateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            mYear = year
            mMonth = monthOfYear
            mDay = dayOfMonth
            updateDisplay()
        }
    }

    /**
     * Writes dd/MM/yyyy with zero padding. mDay 5 becomes "05". Because mMonth is zero-based, the
     * test is against 9: 0 becomes "01", 8 becomes "09" and 9 becomes "10".
     */
    private fun updateDisplay() {
        val strday: String?
        val strmonth: String?
        if (mDay < 10) {
            strday = "0$mDay"
        } else {
            strday = mDay.toString()
        }
        if (mMonth < 9) {
            strmonth = "0" + (mMonth + 1)
        } else {
            strmonth = (mMonth + 1).toString()
        }
        fragmentViewHolder.tvDob
                .setText(StringBuilder()
                        .append(strday)
                        .append("/")
                        .append(strmonth)
                        .append("/")
                        .append(mYear))
    }

    /**
     * Returns false, after a toast, when the current step's input is missing. Existing users need
     * text in the box at every step, with a toast only at steps 1 and 2; at step 3 the box holds
     * the call number. New users need a DOB at step 2 and a checked number at step 3. At steps 1,
     * 4 and 5 they need text in the box, with no toast at step 5.
     */
    private fun validateFields(): Boolean {
        if (isExistingUser) {
            if (TextUtils.isEmpty(fragmentViewHolder.etFormNo.text)) {
                if (step == 1) {
                    if (mContext != null) {
                        Toast.makeText(mContext, getString(R.string.please_enter_form_number), Toast.LENGTH_SHORT).show()
                    }
                } else if (step == 2) {
                    if (mContext != null) {
                        Toast.makeText(mContext, getString(R.string.please_enter_otp), Toast.LENGTH_SHORT).show()
                    }
                }
                return false
            }
        } else {
            if (step == 2) {
                if (TextUtils.isEmpty(fragmentViewHolder.tvDob.text)) {
                    if (mContext != null) {
                        Toast.makeText(mContext, getString(R.string.please_enter_date_of_birth), Toast.LENGTH_SHORT).show()
                    }
                    return false
                }
            } else if (step == 3) {
                // Checks all three buttons, including hidden ones; they are unchecked when a new
                // user is drawn at step 1 or 2.
                if (!fragmentViewHolder.rb_item1.isChecked && !fragmentViewHolder.rb_item2.isChecked && !fragmentViewHolder.rb_item3.isChecked) {
                    if (mContext != null) {
                        Toast.makeText(mContext, getString(R.string.please_select_phone_number), Toast.LENGTH_SHORT).show()
                    }
                    return false
                }
            } else {
                if (TextUtils.isEmpty(fragmentViewHolder.etFormNo.text)) {
                    if (step == 1) {
                        if (mContext != null) {
                            Toast.makeText(mContext, getString(R.string.please_enter_form_number), Toast.LENGTH_SHORT).show()
                        }
                    } else if (step == 4) {
                        if (mContext != null) {
                            Toast.makeText(mContext, getString(R.string.please_enter_otp), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return false
                }
            }
        }
        return true
    }

    /**
     * Adapter callback. It stores the path and starts the download at once when permission is
     * already held; otherwise the permission result restarts it.
     */
    override fun onDownloadPdf(pdfPath: String) {
        path = pdfPath
        if (haveStoragePermission()) {
            downloadFile(path)
        }
    }

    /**
     * Queues the file with DownloadManager into the public Downloads folder, with a notification
     * that stays after completion. Errors are printed and ignored. It checks permission again,
     * because it can be reached from the permission result as well as from onDownloadPdf.
     */
    private fun downloadFile(path: String?) {
        try {
            if (!haveStoragePermission()) {
                return
            }
            if (path != null) {
                var url = path
                // A path that does not contain the HTTPS constant gets it added at the front; a
                // path that already contains it anywhere is used as it is.
                if (!path.contains(Constants.HTTPS)) {
                    url = Constants.HTTPS + path
                }
                // The file name is the last non-empty segment. For x/y/ the split gives x, y and
                // an empty string; dropLastWhile removes the empty tail, so y becomes both the
                // title and the saved name.
                val filename = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val request = DownloadManager.Request(Uri.parse(url))
                request.allowScanningByMediaScanner()
                request.setTitle(filename[filename.size - 1])
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename[filename.size - 1])
                // The request is built before this check but is queued, with a toast, only while
                // the activity is alive.
                if (mContext != null && !mContext!!.isFinishing()) {
                    val mgr = mContext!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    mgr.enqueue(request)
                    Toast.makeText(mContext, "Downloading file in background...", Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On API 23 and later it returns true only when write storage access is granted. Otherwise it
     * asks for that permission with request code 1 and returns false, which also happens when
     * mContext is null. Below API 23 it returns true.
     */
    fun haveStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext != null && mContext!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                return false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true
        }
    }

    /**
     * An empty result array, or any denied entry, shows "Permission Denied". Only when every entry
     * is granted does it restart the download of the stored path. The request code is not checked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (grantResults.size > 0) {
            var noOfPermissionRejected = 0
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    noOfPermissionRejected++
                }
            }
            if (noOfPermissionRejected > 0) {
                if (mContext != null && !mContext!!.isFinishing()) {
                    Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show()
                }
            } else {
                downloadFile(path)
            }
        } else {
            if (mContext != null && !mContext!!.isFinishing()) {
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Loads the page content. The parameters come from PostParameters with from. On status
     * success, while the fragment is attached, Gson maps the whole body to
     * DigitalClassApiResponse, and its data is stored and drawn. Otherwise a non-empty message is
     * shown, or the generic error when there is none.
     */
    private fun getDigitalClassDataRequest() {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val volleyRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.GET_DIGITAL_CLASS_DATA, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                // ValidationUtils decides whether the body is usable. JSONObject then parses it,
                // which throws JSONException on malformed text.
                if (ValidationUtils.validateObject(response)) {
                    val gson = GsonBuilder().create()
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        // Parsing and drawing are skipped when the fragment is no longer added, so
                        // a late response does not touch a detached view.
                        if (mContext != null && isAdded) {
                            val responseData = gson.fromJson(response, DigitalClassApiResponse::class.java)
                            if (responseData != null) {
                                digitalClassData = responseData.getData()
                                handleDigitalClassDataResponse(digitalClassData)
                            }
                        }
                    } else if (!TextUtils.isEmpty(jsonResponse.optString("message"))) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("message"))
                    } else {
                        if (isAdded) {
                            VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                        }
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                // Transport failures, including the 90-second timeout, go to the shared error
                // handler after the loading dialog is hidden.
                VolleyResponseErrorHandler(mContext).handleError(error)
            }
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return PostParameters.hitGetDigitalContentApi(mContext, from)
            }

        }

        volleyRequest.setShouldCache(false)
        // Volley policy shared by every request in this fragment: a 90 000 ms socket timeout, zero
        // retries and a backoff multiplier of 1, so a slow server gives one attempt of up to
        // ninety seconds.
        volleyRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(volleyRequest, GET_DIGITAL_CLASS_DATA_ID)
    }

    /**
     * Fills the page from each section of the data that is non-null: welcome title and image,
     * screen message and know-more icon, logout label, heading image and description, guideline
     * list and course list. If the fragment is not added, it only makes the parent layout visible.
     */
    fun handleDigitalClassDataResponse(digitalClassData: DigitalClassData) {
        if (isAdded) {
            fragmentViewHolder.llParent.visibility = View.VISIBLE
            if (digitalClassData.getWelcome() != null) {
                fragmentViewHolder.tvWelcomeTitle.setText(digitalClassData.getWelcome().getWelcomeTitle())
                // Picasso is called only for a non-empty URL; a missing image leaves the view as
                // it was.
                if (!TextUtils.isEmpty(digitalClassData.getWelcome().getWelcomeImg())) {
                    Picasso.get().load(digitalClassData.getWelcome().getWelcomeImg()).into(fragmentViewHolder.ivWelcome)
                }
            }
            if (digitalClassData.getScreen() != null) {
                fragmentViewHolder.tvWelcomeDesc.setText(digitalClassData.getScreen().getScreen_msg())
                // The icon follows the message: it is shown with screenMsg stored when the message
                // is non-empty, and hidden otherwise.
                if (!TextUtils.isEmpty(digitalClassData.getScreen().getScreen_msg())) {
                    screenMsg = digitalClassData.getScreen().getScreen_msg()
                    fragmentViewHolder.ivKnowMore.visibility = View.VISIBLE
                } else {
                    fragmentViewHolder.ivKnowMore.visibility = View.GONE
                }
                // Both known show_screen values, matched here in any case, put getName on the
                // label; the click handler picks the action.
                if (digitalClassData.getScreen().getShow_screen() != null && digitalClassData.getScreen().getShow_screen().equals("logout", true)) {
                    fragmentViewHolder.tvLogout.setText(digitalClassData.getScreen().getName())
                } else if (digitalClassData.getScreen().getShow_screen() != null && digitalClassData.getScreen().getShow_screen().equals("mypackage", true)) {
                    fragmentViewHolder.tvLogout.setText(digitalClassData.getScreen().getName())
                }
            }
            if (digitalClassData.getHeading() != null) {
                if (!TextUtils.isEmpty(digitalClassData.getHeading().getHeadingTitleImage())) {
                    Picasso.get().load(digitalClassData.getHeading().getHeadingTitleImage()).into(fragmentViewHolder.ivHeadingTitle)
                }
                fragmentViewHolder.tvDescription.setText(digitalClassData.getHeading().getHeadingDesc())
            }
            if (digitalClassData.getGuideLine() != null) {
                fragmentViewHolder.tvGuidelineTitle.setText(digitalClassData.getGuideLine().getGuidelineTitle())
                // The guideline adapter is built from the description list, and it is attached
                // with a vertical layout manager only while the activity is alive.
                if (digitalClassData.getGuideLine().getGuidelineDesc() != null) {
                    val adapter = GuideLineAdapter(digitalClassData.getGuideLine().getGuidelineDesc())
                    if (mContext != null && !mContext!!.isFinishing()) {
                        fragmentViewHolder.rvGuidelines.setLayoutManager(LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false))
                        fragmentViewHolder.rvGuidelines.setAdapter(adapter)
                    }
                }
            }
            if (digitalClassData.getClassRoomParagraph() != null) {
                fragmentViewHolder.tvDigitalClassroomLabel.setText(digitalClassData.getClassRoomParagraph().getTitle())
                if (digitalClassData.getClassRoomParagraph().getPoints() != null) {
                    if (mContext != null && !mContext!!.isFinishing()) {
                        // The course adapter needs the activity, so both the adapter and the
                        // layout manager are set only while it is alive.
                        val adapter = DigitalClassCourseAdapter(mContext!!, digitalClassData.getClassRoomParagraph().getPoints())
                        fragmentViewHolder.rvCourseList.setLayoutManager(LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false))
                        fragmentViewHolder.rvCourseList.setAdapter(adapter)
                    }

                }
            }
        } else {
            fragmentViewHolder.llParent.visibility = View.VISIBLE
        }
    }

    /**
     * Step 1 request. On success, is_case_login "yes" marks an existing user, keeps msg as the OTP
     * prompt and moves to step 2, whose redraw starts the countdown. "no" marks a new user and
     * moves to the DOB step. Any other value leaves the screen unchanged. A non-success status
     * shows msg.
     */
    private fun checkFormNoExistRequest(formNo: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.CHECK_FORM_NO_EXIST_DIGITAL_CLASS, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        if (jsonResponse.optString("is_case_login") != null && jsonResponse.optString("is_case_login").equals("yes", true)) {
                            msgOtp = jsonResponse.optString("msg")
                            isExistingUser = true
                            step = 2
                            updateView()
                        } else if (jsonResponse.optString("is_case_login") != null && jsonResponse.optString("is_case_login").equals("no", true)) {
                            // msgOtp is left as it is here; the new-user mobile choice sets it
                            // before the OTP step.
                            isExistingUser = false
                            step = 2
                            updateView()
                        }

                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNo
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, FORM_NO_EXIST_ID)
    }

    /**
     * Asks the server to send the OTP again to the same form number. On success it restarts the
     * resend countdown, which hides the resend link until the timer ends.
     */
    private fun hitResendOtp(formNo: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        // The endpoint depends only on isExistingUser, which the form-number check set.
        var url: String = ""
        if (isExistingUser) {
            url = WebServiceConstants.RESEND_VERIFICATION_CODE_DIGITAL_CLASS

        } else {
            url = WebServiceConstants.RESEND_VERIFICATION_CODE_DIGITAL_CLASS_NEW_USER
        }
        val stringRequest = object : StringRequest(Request.Method.POST, url, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        startResendCountDown(Constants.COUNTDOWN_TIMER.toLong() * 1000)
                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNo
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, RESEND_OTP_ID)
    }

    /**
     * Existing-user OTP check. On success it stores the login token as authToken, the user id as
     * username and an activated flag, then opens the package screen. The writes and the navigation
     * happen only while the activity is alive.
     */
    private fun hitVerifyOtpForExistingUser(formNo: String, otpCode: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.VERIFY_DIGITAL_CLASS_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        if (mContext != null && !mContext!!.isFinishing()) {
                            OnlineTestPreferences.putString(mContext, "authToken", jsonResponse.optString("login"))
                            OnlineTestPreferences.putString(mContext, "username", jsonResponse.optString("user_id"))
                            OnlineTestPreferences.putBoolean(mContext!!, "is_user_activated", true)
                            val fragment = MyPackagePagerFragment()
                            val bundle = Bundle()
                            bundle.putInt("clickedActionMode", 1)
                            bundle.putBoolean("drawer_layoutisFromDigitalClass", true)
                            fragment.arguments = bundle
                            addToBackStack(mContext, fragment)
                        }

                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNo
                params["otp"] = otpCode
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, VERIFY_OTP_ID)
    }

    /**
     * Starts a missed-call check for an existing user. The response's session_id and oneRingNumber
     * are kept, and step becomes 3 for an existing user or 5 otherwise, so this handler moves to
     * the same steps as hitMissedCallForNewUser.
     */
    private fun hitMissedCallForExistingUser(formNo: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.MISSED_CALL_VERIFICATION_CODE_DIGITAL_CLASS_EXISTING_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        sessionId = jsonResponse.optString("session_id")
                        oneRingNumber = jsonResponse.optString("oneRingNumber")

                        if (isExistingUser) {
                            step = 3
                        } else {
                            step = 5
                        }

                        // The redraw puts oneRingNumber in the box and turns the call card into an
                        // OTP request.
                        updateView()

                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNo
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, VERIFY_OTP_ID)
    }

    /**
     * Confirms the missed call with the form number and the stored session id; success signs in
     * exactly as the OTP check does.
     */
    private fun hitVerifyMissedCallForExistingUser(formNo: String, sessionID: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.VERIFY_MISSED_CALL_DIGITAL_CLASS_EXISTING_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        if (mContext != null && !mContext!!.isFinishing()) {
                            OnlineTestPreferences.putString(mContext, "authToken", jsonResponse.optString("login"))
                            OnlineTestPreferences.putString(mContext, "username", jsonResponse.optString("user_id"))
                            OnlineTestPreferences.putBoolean(mContext!!, "is_user_activated", true)
                            val fragment = MyPackagePagerFragment()
                            val bundle = Bundle()
                            bundle.putInt("clickedActionMode", 1)
                            bundle.putBoolean("drawer_layoutisFromDigitalClass", true)
                            fragment.arguments = bundle
                            addToBackStack(mContext, fragment)
                        }

                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNo
                params["session_id"] = sessionID
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, VERIFY_OTP_ID)
    }

    /**
     * New-user step 2; the DOB is sent as the text in tvDob. On success it keeps msg for the step
     * 3 label, stores the server's dob as mDob and, when mobile_array is non-empty, replaces
     * mobileNumbers, then moves to step 3. A non-success status shows msg in an alert dialog
     * instead of the usual handler.
     */
    private fun hitCheckDobExistNewUser(formNo: String, dateOfBirth: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.CHECK_DOB_EXIST_NEW_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        msgContact = jsonResponse.optString("msg")
                        val mobileArray = jsonResponse.optJSONArray("mobile_array")
                        mDob = jsonResponse.optString("dob")
                        if (mobileArray != null && mobileArray.length() > 0) {
                            mobileNumbers = ArrayList<String>()
                            // Walks every index from 0 to length - 1 and reads each entry as a
                            // string; the order is kept, and it decides which radio button each
                            // number gets.
                            for (i in 0..mobileArray.length() - 1) {
                                mobileNumbers.add(mobileArray.optString(i))
                            }
                        }
                        step = 3
                        updateView()

                    } else {
                        CommonUtils.createErrorMessageAlertDialog(mContext, jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNo
                params["dob"] = dateOfBirth
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, DOB_ID)
    }

    /**
     * Sends the chosen full number with the form number and mDob. Success keeps msg as the OTP
     * prompt and moves to step 4, whose redraw starts the countdown.
     */
    private fun chooseMobileNumberNewUser(formNo: String, dob: String, mobileNumber: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.CHOOSE_MOBILE_NEW_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        msgOtp = jsonResponse.optString("msg")
                        step = 4
                        updateView()

                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNo
                params["dob"] = dob
                params["mobile"] = mobileNumber
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, DOB_ID)
    }

    /**
     * New-user missed-call request, sent with the form number and the DOB. Its response handling
     * matches the existing-user handler, so here step becomes 5.
     */
    private fun hitMissedCallForNewUser(formNumber: String, dob: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.MISSED_CALL_VERIFICATION_CODE_DIGITAL_CLASS_NEW_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        sessionId = jsonResponse.optString("session_id")
                        oneRingNumber = jsonResponse.optString("oneRingNumber")

                        if (isExistingUser) {
                            step = 3
                        } else {
                            step = 5
                        }

                        updateView()
                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNumber
                params["dob"] = dob
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, VERIFY_OTP_ID)
    }

    /**
     * New-user OTP check. Success signs in as on the existing-user path and also passes
     * show_package_id as packageId, and show_msg, to the package screen when they are non-empty.
     */
    private fun hitVerifyOtpForNewUser(formNumber: String, dob: String, otp: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.VERIFY_DIGITAL_CLASS_NEW_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        if (mContext != null && !mContext!!.isFinishing()) {
                            OnlineTestPreferences.putString(mContext, "authToken", jsonResponse.optString("login"))
                            OnlineTestPreferences.putString(mContext, "username", jsonResponse.optString("user_id"))
                            OnlineTestPreferences.putBoolean(mContext!!, "is_user_activated", true)
                            val fragment = MyPackagePagerFragment()
                            val bundle = Bundle()
                            bundle.putInt("clickedActionMode", 1)
                            bundle.putBoolean("drawer_layoutisFromDigitalClass", true)
                            // An absent key gives an empty string from optString, so the argument
                            // is simply left out of the bundle.
                            if (!TextUtils.isEmpty(jsonResponse.optString("show_package_id"))) {
                                bundle.putString("packageId", jsonResponse.optString("show_package_id"))
                            }
                            if (!TextUtils.isEmpty(jsonResponse.optString("show_msg"))) {
                                bundle.putString("show_msg", jsonResponse.optString("show_msg"))
                            }
                            fragment.arguments = bundle
                            addToBackStack(mContext, fragment)
                        }

                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNumber
                params["dob"] = dob
                params["otp"] = otp
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, VERIFY_OTP_ID)
    }

    /**
     * New-user missed-call confirmation with the form number, DOB and session id; success is
     * handled as in hitVerifyOtpForNewUser.
     */
    private fun hitVerifyMissedCallForNewUser(formNumber: String, dob: String, sessionId: String) {
        if (mContext != null) {
            showLoadingDialog(mContext!!, getString(R.string.loading))
        }
        val stringRequest = object : StringRequest(Request.Method.POST, WebServiceConstants.VERIFY_MISSED_CALL_DIGITAL_CLASS_NEW_USER, object : Response.Listener<String?> {
            @Throws(JSONException::class)
            override fun onResponse(response: String?) {
                hideLoadingDialog()
                if (ValidationUtils.validateObject(response)) {
                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.optString("status").equals("success", ignoreCase = true)) {
                        if (mContext != null && !mContext!!.isFinishing()) {
                            OnlineTestPreferences.putString(mContext, "authToken", jsonResponse.optString("login"))
                            OnlineTestPreferences.putString(mContext, "username", jsonResponse.optString("user_id"))
                            OnlineTestPreferences.putBoolean(mContext!!, "is_user_activated", true)
                            val fragment = MyPackagePagerFragment()
                            val bundle = Bundle()
                            bundle.putInt("clickedActionMode", 1)
                            bundle.putBoolean("drawer_layoutisFromDigitalClass", true)
                            if (!TextUtils.isEmpty(jsonResponse.optString("show_package_id"))) {
                                bundle.putString("packageId", jsonResponse.optString("show_package_id"))
                            }
                            if (!TextUtils.isEmpty(jsonResponse.optString("show_msg"))) {
                                bundle.putString("show_msg", jsonResponse.optString("show_msg"))
                            }
                            fragment.arguments = bundle
                            addToBackStack(mContext, fragment)
                        }


                    } else {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonResponse.optString("msg"))
                    }
                } else {
                    if (isAdded) {
                        VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg))
                    }
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                hideLoadingDialog()
                VolleyResponseErrorHandler(mContext).handleError(error)
            }

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["form_no"] = formNumber
                params["dob"] = dob
                params["session_id"] = sessionId
                return params
            }
        }
        stringRequest.setShouldCache(false)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(90000, 0, 1f))
        AppController.getInstance().addToRequestQueue(
                stringRequest, VERIFY_OTP_ID)
    }

    /**
     * Redraws the input area for the current step and user type, and does nothing when the
     * fragment is not added. Each branch first resets the shared widgets, then sets the label, the
     * input box or DOB field, the continue text and the call card. The OTP steps show resend and
     * start the countdown; the missed-call steps put oneRingNumber in the box.
     */
    fun updateView() {
        if (isAdded) {
            if (isExistingUser) {
                fragmentViewHolder.tvResendOtp.visibility = View.INVISIBLE
                fragmentViewHolder.tvDob.visibility = View.GONE
                fragmentViewHolder.llMobileArray.visibility = View.GONE
                fragmentViewHolder.flFormNumber.visibility = View.VISIBLE
                if (step == 1) {
                    fragmentViewHolder.tvFormLabel.setText(getString(R.string.please_enter_form_number))
                    // The box is cleared and gets a new hint at each step, so an OTP never stays
                    // in it when moving back to the form number.
                    fragmentViewHolder.etFormNo.setText("")
                    fragmentViewHolder.etFormNo.setHint(getString(R.string.allen_form_number))
                    fragmentViewHolder.etFormNo.visibility = View.VISIBLE
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_continue))
                    fragmentViewHolder.cvMakeACall.visibility = View.GONE
                } else if (step == 2) {
                    // A non-empty server message from the form-number check takes the place of the
                    // default prompt.
                    if (!TextUtils.isEmpty(msgOtp)) {
                        fragmentViewHolder.tvFormLabel.setText(msgOtp)
                    } else {
                        fragmentViewHolder.tvFormLabel.setText(getString(R.string.please_enter_otp_sent_to_your_number))
                    }
                    fragmentViewHolder.etFormNo.setText("")
                    fragmentViewHolder.etFormNo.setHint(getString(R.string.one_time_password_otp))
                    fragmentViewHolder.etFormNo.visibility = View.VISIBLE
                    fragmentViewHolder.cvMakeACall.visibility = View.VISIBLE
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_verify))
                    fragmentViewHolder.tvMakeCall.setText(getString(R.string.txt_make_a_call))
                    fragmentViewHolder.tvResendOtp.visibility = View.VISIBLE
                    startResendCountDown(Constants.COUNTDOWN_TIMER.toLong() * 1000)
                } else if (step == 3) {
                    fragmentViewHolder.tvFormLabel.setText(getString(R.string.make_a_call_on_given_number))
                    // The call number goes into the same box the OTP used, so validateFields'
                    // non-empty check passes at this step.
                    fragmentViewHolder.etFormNo.setText(oneRingNumber)
                    fragmentViewHolder.etFormNo.setHint("")
                    fragmentViewHolder.etFormNo.visibility = View.VISIBLE
                    fragmentViewHolder.cvMakeACall.visibility = View.VISIBLE
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_verify))
                    fragmentViewHolder.tvMakeCall.setText(getString(R.string.txt_request_an_otp))
                }
            } else {
                fragmentViewHolder.tvResendOtp.visibility = View.INVISIBLE
                fragmentViewHolder.tvDob.visibility = View.GONE
                fragmentViewHolder.llMobileArray.visibility = View.GONE
                fragmentViewHolder.flFormNumber.visibility = View.VISIBLE
                if (step == 1) {
                    fragmentViewHolder.tvFormLabel.setText(getString(R.string.please_enter_form_number))
                    fragmentViewHolder.etFormNo.setText("")
                    fragmentViewHolder.etFormNo.setHint(getString(R.string.allen_form_number))
                    fragmentViewHolder.etFormNo.visibility = View.VISIBLE
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_continue))
                    fragmentViewHolder.cvMakeACall.visibility = View.GONE
                    // Drawing step 1 or 2 unchecks all numbers and clears selectedMobile, so step
                    // 3 needs a new choice.
                    fragmentViewHolder.rb_item1.isChecked = false
                    fragmentViewHolder.rb_item2.isChecked = false
                    fragmentViewHolder.rb_item3.isChecked = false
                    selectedMobile = ""
                } else if (step == 2) {
                    fragmentViewHolder.tvFormLabel.setText(getString(R.string.please_enter_date_of_birth))
                    // The DOB field is emptied each time step 2 is drawn; the stored mYear, mMonth
                    // and mDay stay set, and the picker opens on them.
                    fragmentViewHolder.tvDob.text = ""
                    fragmentViewHolder.tvDob.setHint(getString(R.string.dob_format))
                    fragmentViewHolder.etFormNo.visibility = View.GONE
                    fragmentViewHolder.tvDob.visibility = View.VISIBLE
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_continue))
                    fragmentViewHolder.cvMakeACall.visibility = View.GONE
                    fragmentViewHolder.rb_item1.isChecked = false
                    fragmentViewHolder.rb_item2.isChecked = false
                    fragmentViewHolder.rb_item3.isChecked = false
                    selectedMobile = ""
                } else if (step == 3) {
                    fragmentViewHolder.tvFormLabel.setText(getString(R.string.please_select_below_phone_number))
                    fragmentViewHolder.etFormNo.setText("")
                    fragmentViewHolder.etFormNo.hint = ""
                    fragmentViewHolder.etFormNo.visibility = View.GONE
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_continue))
                    fragmentViewHolder.cvMakeACall.visibility = View.GONE
                    fragmentViewHolder.tv_form_array_msg.setText(msgContact)
                    // At step 3 the form box gives way to the radio list, labelled with
                    // msgContact.
                    fragmentViewHolder.flFormNumber.visibility = View.GONE
                    fragmentViewHolder.llMobileArray.visibility = View.VISIBLE
                    // mobileNumbers is a lateinit that is only assigned when a DOB response carries
                    // a non-empty mobile_array. Until then step 3 shows no number to choose. If a
                    // later response has an empty array, the previous list stays in place.
                    if (::mobileNumbers.isInitialized && mobileNumbers.size > 0) {
                        // All three buttons are hidden first; then only as many as there are
                        // numbers, up to three, are shown again.
                        fragmentViewHolder.rb_item1.visibility = View.GONE
                        fragmentViewHolder.rb_item2.visibility = View.GONE
                        fragmentViewHolder.rb_item3.visibility = View.GONE
                        for (i in 0..mobileNumbers.size - 1) {
                            var item: String = ""
                            // A number of at least ten characters is masked as its first four
                            // characters, then XXXX, then characters nine and ten: abcdefghij
                            // becomes abcdXXXXij. A shorter number gets an empty label. The tag
                            // keeps the full number for selectedMobile.
                            if (mobileNumbers.get(i).length >= 10) {
                                item = mobileNumbers.get(i).substring(0, 4) + "XXXX" + mobileNumbers.get(i).substring(8, 10)
                            }
                            if (i == 0) {
                                fragmentViewHolder.rb_item1.text = item
                                fragmentViewHolder.rb_item1.tag = mobileNumbers.get(i)
                                fragmentViewHolder.rb_item1.visibility = View.VISIBLE
                            } else if (i == 1) {
                                fragmentViewHolder.rb_item2.text = item
                                fragmentViewHolder.rb_item2.tag = mobileNumbers.get(i)
                                fragmentViewHolder.rb_item2.visibility = View.VISIBLE
                            } else if (i == 2) {
                                fragmentViewHolder.rb_item3.text = item
                                fragmentViewHolder.rb_item3.tag = mobileNumbers.get(i)
                                fragmentViewHolder.rb_item3.visibility = View.VISIBLE
                            }

                        }
                    }
                } else if (step == 4) {
                    // New-user OTP step; msgOtp here comes from the mobile-choice response.
                    if (!TextUtils.isEmpty(msgOtp)) {
                        fragmentViewHolder.tvFormLabel.setText(msgOtp)
                    } else {
                        fragmentViewHolder.tvFormLabel.setText(getString(R.string.please_enter_otp_sent_to_your_number))
                    }
                    fragmentViewHolder.etFormNo.setText("")
                    fragmentViewHolder.etFormNo.setHint(getString(R.string.one_time_password_otp))
                    fragmentViewHolder.etFormNo.setVisibility(View.VISIBLE)
                    fragmentViewHolder.cvMakeACall.setVisibility(View.VISIBLE)
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_verify))
                    fragmentViewHolder.tvMakeCall.setText(getString(R.string.txt_make_a_call))
                    fragmentViewHolder.tvResendOtp.setVisibility(View.VISIBLE)
                    startResendCountDown(Constants.COUNTDOWN_TIMER.toLong() * 1000)
                } else if (step == 5) {
                    fragmentViewHolder.tvFormLabel.setText(getString(R.string.make_a_call_on_given_number))
                    fragmentViewHolder.etFormNo.setText(oneRingNumber)
                    fragmentViewHolder.etFormNo.setHint("")
                    fragmentViewHolder.etFormNo.setVisibility(View.VISIBLE)
                    fragmentViewHolder.cvMakeACall.setVisibility(View.VISIBLE)
                    fragmentViewHolder.tvContinueBtn.setText(
                            getText(R.string.txt_verify))
                    fragmentViewHolder.tvMakeCall.setText(getString(R.string.txt_request_an_otp))
                }
            }
        }
    }

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {

    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_digital_class
    }

    /**
     * Casts the base holder to this type, so fragmentViewHolder gives typed access to this
     * screen's views everywhere in the fragment.
     */
    override fun getFragmentViewHolder(): DigitalClassFragmentViewHolder {
        return super.getFragmentViewHolder() as DigitalClassFragmentViewHolder
    }

    /**
     * Moves back one step and redraws, returning true to show the back press was handled; at step
     * 1 it returns false. isExistingUser is not reset, so step 2 on either path goes back to the
     * form-number screen, and new-user step 5 goes back to the OTP step.
     */
    fun backPressed(): Boolean {
        if (step == 1) {
            return false
        } else {
            step--
            updateView()
            return true
        }
    }

    /**
     * Shows the how-it-works layout in a full-screen dialog with a transparent window. The cross
     * dismisses it while the activity is alive, and any exception is printed and ignored.
     */
    internal fun showAlertDialog() {
        try {
            if (mContext != null && !mContext!!.isFinishing()) {
                val dialogBuilder = AlertDialog.Builder(mContext!!)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.layout_how_to_works, null)
                val dialog = dialogBuilder.create()
                val ivCross = dialogView.findViewById<ImageView>(R.id.iv_cross)
                if (dialog != null) {
                    // The window size and background are set on the created dialog before setView
                    // and show.
                    dialog.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                ivCross.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (dialog != null && mContext != null && !mContext!!.isFinishing()) {
                            dialog.dismiss()
                        }
                    }
                })
                dialog.setView(dialogView)
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The countdown stops with the view; the OTP step's updateView starts it again on a new one.
    override fun onDestroyView() {
        resendCountDownTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Hides resend, shows the timer row and starts the single timer, which ticks once a second.
     * The timer is created only once, so the millis of the first call sets its length; later calls
     * restart that same timer and their millis is not used.
     */
    private fun startResendCountDown(millis: Long) {
        fragmentViewHolder.tvResendOtp.visibility = View.GONE
        fragmentViewHolder.llTimer.visibility = View.VISIBLE
        if (resendCountDownTimer == null) {
            resendCountDownTimer = object : CountDownTimer(millis, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    // Writes mm:ss followed by " s". With 75 000 ms left: seconds 75, minutes 1,
                    // remaining 15, shown as "01:15 s". With 9 000 ms left it shows "00:09 s".
                    // Minutes get one leading zero.
                    val seconds = (millisUntilFinished / 1000).toInt()
                    val minutes = seconds / 60
                    val remainingSeconds = seconds % 60
                    val countText = if (minutes > 0 && remainingSeconds < 10) {
                        "0" + minutes + ":0" + remainingSeconds + " s"
                    } else if (minutes > 0 && remainingSeconds >= 10) {
                        "0" + minutes + ":" + remainingSeconds + " s"
                    } else if (remainingSeconds < 10) {
                        "00:0" + remainingSeconds + " s"
                    } else {
                        "00:" + remainingSeconds + " s"
                    }
                    fragmentViewHolder.tvResendTimer.setText(countText)
                }

                // When time runs out, resend is shown again and the timer row is hidden.
                override fun onFinish() {
                    if (resendCountDownTimer != null) {
                        fragmentViewHolder.tvResendOtp.visibility = View.VISIBLE
                        fragmentViewHolder.llTimer.visibility = View.GONE
                        resendCountDownTimer!!.cancel()
                    }
                }
            }
        }
        resendCountDownTimer!!.start()
    }

    /**
     * Looks up the screen's views once and registers the fragment as click listener for the
     * tappable ones. The three radio buttons are not managed as a group here.
     */
    inner class DigitalClassFragmentViewHolder(itemView: View) : BaseMaterialFragment.BaseFragmentViewHolder(itemView) {

        /**
         * llTimer, tvNewResend and tvResendTimer are var; the other views are fixed at
         * construction.
         */
        val llParent: LinearLayout
        var llTimer: LinearLayout
        val flFormNumber: FrameLayout
        val llMobileArray: LinearLayout
        val rb_item1: RadioButton
        val rb_item2: RadioButton
        val rb_item3: RadioButton
        val llLogin: LinearLayout
        val rlWelcome: RelativeLayout
        val etFormNo: EditText
        val tvDob: TextView
        val tv_form_array_msg: TextView
        val tvContinueBtn: TextView
        val tvMakeCall: TextView
        val tvLoginLabel: TextView
        val tvLogout: TextView
        val ivKnowMore: ImageView
        val tvFormLabel: TextView
        val tvResendOtp: TextView
        var tvNewResend: TextView
        val ivLoginLabel: ImageView
        val tvWelcomeTitle: TextView
        val tvWelcomeDesc: TextView
        val ivHeadingTitle: ImageView
        val ivWelcome: ImageView
        val tvDescription: TextView
        val tvGuidelineTitle: TextView
        val tvDigitalClassroomLabel: TextView
        val rvGuidelines: RecyclerView
        val rvCourseList: RecyclerView
        val cvMakeACall: FrameLayout
        val tvHowItWorks: TextView
        val tvFrequentlyAskedQuestions: TextView
        var tvResendTimer: TextView

        init {
            llParent = itemView.findViewById(R.id.ll_parent)
            llTimer = itemView.findViewById(R.id.ll_timer)
            flFormNumber = itemView.findViewById(R.id.fl_form_number)
            llMobileArray = itemView.findViewById(R.id.ll_mobile_array)
            rb_item1 = itemView.findViewById(R.id.rb_item1)
            rb_item2 = itemView.findViewById(R.id.rb_item2)
            rb_item3 = itemView.findViewById(R.id.rb_item3)
            llLogin = itemView.findViewById(R.id.ll_login)
            rlWelcome = itemView.findViewById(R.id.rl_welcome)
            etFormNo = itemView.findViewById(R.id.et_form_no)
            tvDob = itemView.findViewById(R.id.tv_dob)
            tv_form_array_msg = itemView.findViewById(R.id.tv_form_array_msg)
            tvContinueBtn = itemView.findViewById(R.id.tv_continue_btn)
            tvMakeCall = itemView.findViewById(R.id.tv_make_call)
            tvLoginLabel = itemView.findViewById(R.id.tv_login_label)
            tvLogout = itemView.findViewById(R.id.tv_logout)
            ivKnowMore = itemView.findViewById(R.id.iv_know_more)
            tvFormLabel = itemView.findViewById(R.id.tv_form_label)
            tvResendOtp = itemView.findViewById(R.id.tv_resend_otp)
            ivLoginLabel = itemView.findViewById(R.id.iv_login_label)
            tvWelcomeTitle = itemView.findViewById(R.id.tv_welcome_title)
            tvWelcomeDesc = itemView.findViewById(R.id.tv_welcome_desc)
            ivHeadingTitle = itemView.findViewById(R.id.iv_heading_title)
            ivWelcome = itemView.findViewById(R.id.iv_welcome)
            tvDescription = itemView.findViewById(R.id.tv_description)
            tvGuidelineTitle = itemView.findViewById(R.id.tv_guideline_title)
            tvDigitalClassroomLabel = itemView.findViewById(R.id.tv_digital_classroom_label)
            rvGuidelines = itemView.findViewById(R.id.rl_guidelines)
            rvCourseList = itemView.findViewById(R.id.rv_course_list)
            cvMakeACall = itemView.findViewById(R.id.cv_make_a_call)
            tvHowItWorks = itemView.findViewById(R.id.tv_how_its_works)
            tvFrequentlyAskedQuestions = itemView.findViewById(R.id.tv_faq)
            tvNewResend = itemView.findViewById(R.id.tv_resend)
            tvResendTimer = itemView.findViewById(R.id.tv_resend_timer)
            // All clicks go to the fragment's onClick, which tells them apart by view id.
            tvDob.setOnClickListener(this@DigitalClassFragment)
            tvResendOtp.setOnClickListener(this@DigitalClassFragment)
            tvContinueBtn.setOnClickListener(this@DigitalClassFragment)
            cvMakeACall.setOnClickListener(this@DigitalClassFragment)
            tvLogout.setOnClickListener(this@DigitalClassFragment)
            ivKnowMore.setOnClickListener(this@DigitalClassFragment)
            tvHowItWorks.setOnClickListener(this@DigitalClassFragment)
            tvFrequentlyAskedQuestions.setOnClickListener(this@DigitalClassFragment)
            // Only one of the three phone numbers can be selected at a time
            rb_item1.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        // The tag was set by updateView at step 3 to the full, unmasked number;
                        // unchecking the other two fires their listeners with isChecked false,
                        // which changes nothing.
                        selectedMobile = buttonView.tag as String
                        rb_item2.setChecked(false)
                        rb_item3.setChecked(false)
                    }
                }
            })
            // Same pattern as the first button: store its full number and uncheck the other two.
            rb_item2.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        selectedMobile = buttonView.tag as String
                        rb_item1.setChecked(false)
                        rb_item3.setChecked(false)
                    }
                }
            })
            // The third button follows the same pattern, using property syntax to uncheck the
            // first two.
            rb_item3.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        selectedMobile = buttonView.tag as String
                        rb_item1.isChecked = false
                        rb_item2.isChecked = false
                    }
                }
            })

        }
    }
}
