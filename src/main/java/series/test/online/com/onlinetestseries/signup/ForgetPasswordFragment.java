/*
 * Collects an email address and asks the server to send a password reset. A tap on the reset
 * button hides the keypad and validates the email held in the view holder, then posts it through
 * the shared Volley queue under a tag while a loading dialog shows. The fragment is both success
 * and error listener: replies are parsed as JSON, a "success" status shows a toast and calls
 * popBackStack, and an "error" status shows the message in an alert. The host activity is captured
 * on attach, used by every step, and cleared on detach after pending tagged requests are
 * cancelled.
 */
package series.test.online.com.onlinetestseries.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.DrawShadowFrameLayout;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class ForgetPasswordFragment extends BaseMaterialFragment implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Host activity, set on attach and null after detach; the window, dialogs, keypad and error
     * handlers all go through it.
     */
    private FragmentActivity mContext;
    /**
     * Tag for both queuing and cancelling, so onDetach can cancel exactly this fragment's request.
     */
    protected final String ID_FORGET_PASSWORD = "forget_password";

    public ForgetPasswordFragment() {
        setTitle("Forgot Password?");

    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new ResetPasswordFragmentViewHolder(view);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
        ResetPasswordFragmentViewHolder holder = (ResetPasswordFragmentViewHolder) viewHolder;
        holder.btn_proceed.setOnClickListener(this);

        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, and the bar-background flag is needed for the
        // colour to show; mContext is already set because onAttach runs before onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mContext.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the reset button is registered with this listener, so other ids fall through.
            case R.id.btn_reset_password:
                CommonUtils.hideKeypad(mContext, mContext.getCurrentFocus());
                submitForm();
                break;
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_reset_password;
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }

    /**
     * Field initialisers run after super(v) returns, so each view is looked up only once the base
     * holder has been built.
     */
    public class ResetPasswordFragmentViewHolder extends BaseFragmentViewHolder {
        protected EditText resetPasswordEditText = (EditText) getViewById(R.id.resetPasswordEditText);
        private TextInputLayout inputLayoutEmailReset = (TextInputLayout) getViewById(R.id.input_layout_email_reset);
        protected Button btn_proceed = (Button) getViewById(R.id.btn_reset_password);

        protected DrawShadowFrameLayout toolbar;

        public ResetPasswordFragmentViewHolder(View v) {
            super(v);
        }
    }

    private void makeForgetPasswordRequest() {
        showLoadingDialog(mContext, getString(R.string.please_wait));
        // Passing this twice makes the fragment both the success and the error listener.
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.GET_FORGOT_PASSWORD_API, this, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the body, so it reads whatever the field holds
                // at that moment.
                return PostParameters.forgetPassword(getFragmentViewHolder().resetPasswordEditText.getText().toString());
            }


        };
        request.setShouldCache(false);
        // 90000 ms timeout with 0 retries and backoff 1.0 means a single attempt that may wait up
        // to 90 seconds, so a reset is never posted twice by the queue.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request, ID_FORGET_PASSWORD);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        hideLoadingDialog();
        // The handler needs an activity, so the error is dropped when the fragment is no longer
        // attached.
        if (mContext != null)
            new VolleyResponseErrorHandler(mContext).handleError(volleyError);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // A reply that fails this check and a reply that is not valid JSON both end in the same
        // generic error message.
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", response));
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(jsonObject, mContext)) {
                    handleResponse(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg));
            }
        } else {
            new VolleyResponseErrorHandler(mContext).handleErrorMessage(getString(R.string.error_msg));
        }
    }

    private void handleResponse(JSONObject jsonObject) {
        // optString returns an empty string when the key is absent, so a missing status matches
        // neither branch and nothing is shown.
        if (jsonObject.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
            popBackStack(getFragmentManager());
        } else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
            AlertDialogHelper.showAlertDialog(mContext, jsonObject.optString("msg"));
        }
    }

    private void submitForm() {
        // The request is sent only after the email passes validation; otherwise the field keeps
        // its error and focus.
        if (!validateEmail()) {
            return;
        }
        makeForgetPasswordRequest();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * The older Activity overload routes to the same helper; the helper only assigns one field, so
     * reaching it twice does no harm.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachToContext(activity);
    }

    private void onAttachToContext(Context context) {
        if(null != context){
            // The cast assumes the host is a FragmentActivity and throws ClassCastException for
            // any other host.
            mContext = (FragmentActivity) context;
        }
    }

    @Override
    public ResetPasswordFragmentViewHolder getFragmentViewHolder() {
        return (ResetPasswordFragmentViewHolder) super.getFragmentViewHolder();
    }

    private boolean validateEmail() {
        ResetPasswordFragmentViewHolder viewHolder = getFragmentViewHolder();
        String email = viewHolder.resetPasswordEditText.getText().toString().trim();
        // Empty input is rejected first; for example, "a@b" is then checked by
        // CommonUtils.isValidEmail and, if it fails, shows the error.
        if (email.isEmpty() || !CommonUtils.isValidEmail(email)) {
            viewHolder.inputLayoutEmailReset.setError(getString(R.string.err_msg_email));
            requestFocus(viewHolder.resetPasswordEditText);
            return false;
        } else {
            // Disabling the error clears a message left by an earlier failed attempt.
            viewHolder.inputLayoutEmailReset.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keypad is forced visible only if the field actually took focus.
        if (view.requestFocus()) {
            mContext.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        CommonUtils.hideKeypad(mContext, mContext.getCurrentFocus());
        // A pending reset is cancelled, so no callback arrives once the screen has gone.
        AppController.getInstance().getRequestQueue().cancelAll(ID_FORGET_PASSWORD);
        // The dialog is closed here because a cancelled request never calls either listener, which
        // would otherwise leave it open.
        hideLoadingDialog();
        super.onDetach();
        // Cleared only after the keypad is hidden and super.onDetach has run.
        mContext = null;
    }
}
