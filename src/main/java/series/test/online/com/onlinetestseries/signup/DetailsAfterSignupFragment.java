/*
 * Builds a post-signup form from a JSON array of field descriptions passed in the arguments,
 * collects the user's choices into one JSON object and posts it to the server. onCreate parses the
 * array, and onFragmentViewHolderCreated lays out one labelled spinner row per entry. The shared
 * onItemSelected handler writes each choice into moreDetailsUpdateObjForBE under the row's name.
 * Choosing an education reshapes the rest of the form: it clears the domain and session answers,
 * swaps the session list and decides which preparing-for control is shown. The update button runs
 * validateFields, which sends the request only when every check passes, and the reply decides
 * whether mobile confirmation, activation or the dashboard opens next.
 */
package series.test.online.com.onlinetestseries.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.DashboardFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.ThirdPartyActivationFragment;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.CustomSpinnerAdapter;
import series.test.online.com.onlinetestseries.utils.MultiSelectionSpinner;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Acts as its own click, spinner-selection, text-change and Volley listener, so every row spinner,
 * both text fields and the update request report back to the methods below and share this
 * instance's fields.
 */
public class DetailsAfterSignupFragment extends BaseMaterialFragment implements
        View.OnClickListener, Response.Listener<String>, Response.ErrorListener, AdapterView.OnItemSelectedListener, TextWatcher {
    LayoutInflater inflater;
    Spinner exAllenYearSpinner;
    EditText allenAppNumberEdt;
    /**
     * Found only when the ex-student spinner first fires, so onTextChanged and validateFields
     * check it for null before use.
     */
    TextInputLayout allenYearAppNumber;
    TextView tvPrepareForHeading, tvSessionHeading;
    /**
     * Argument key for a boolean; when true, a successful update opens MobileConfirmationFragment
     * instead of the next screen.
     */
    public static final String KEY_EXTRA_IS_MOB_VERIFICATION_REQ = "is_mobile_verification_required";
    /**
     * Used twice: as the argument key holding the field-description JSON array, and as the Volley
     * request tag that onDetach cancels.
     */
    protected final String ID_UPDATE_DETAILS = "update_more_details";
    /**
     * Host activity, set on attach and cleared in onDetach.
     */
    private FragmentActivity mContext;
    private Spinner rowSpinner, sessionSpinner, domainSpinner;
    /**
     * Values of the row most recently built by makeMoreInfoLayout; after layout it holds the last
     * row's list, and onItemSelected only checks it for null when choosing the preparing-for
     * control.
     */
    private String[] rowValuesArray;
    /**
     * Spinner positions where 0 is the placeholder, which validateFields treats as unanswered;
     * choosing an education resets the preparing and session positions to 0.
     */
    private int selectedEducationPos, selectedSessionPos, selectedPreparingPos;
    /**
     * Field descriptions from the arguments; stays empty when none are passed, and then no rows
     * are built.
     */
    private JSONArray moreInfoJson = new JSONArray();
    /**
     * The attempting_session entry, kept so that its pre_nurture, XI_Undergoing and XII_Undergoing
     * arrays can be swapped into the session spinner when education changes.
     */
    private JSONObject appearingSessionJsonObj = new JSONObject();
    /**
     * isDomainPresent, isEducationPresent and isExAllenPresent are set while rows are built, so
     * validateFields skips checks for absent rows; isOtherlayoutPresent and isAllenExFormPresent
     * instead follow the current selection.
     */
    private boolean isOtherlayoutPresent, isDomainPresent, isEducationPresent, isExAllenPresent, isAllenExFormPresent;
    /**
     * Education positions 0 to 10 count as below ten and use the multi-select preparing-for
     * control; 11 selects the XI_Undergoing sessions and anything higher the XII_Undergoing ones.
     */
    private int X_UndergoingPos = 10;
    /**
     * Payload sent to the server, keyed by row name; each new spinner choice overwrites its key.
     */
    private JSONObject moreDetailsUpdateObjForBE = new JSONObject();
    /**
     * Index of the last "other" entry found while building rows, stored on each spinner as its
     * otherPos tag; stays -1 until one is found.
     */
    private int xOtherPos = -1;
    /**
     * Shown instead of domainSpinner for educations at or below X_UndergoingPos; its selected
     * indices index into preparingforKeySpinnerBelowTenArray.
     */
    private MultiSelectionSpinner preparingForMultiSpinnerBelowTen;
    private String[] preparingforKeySpinnerBelowTenArray;
    /**
     * exAllenYesPos is the index of "Yes" among the ex-student options. selectedExAllenPos is the
     * user's current choice there.
     */
    private int exAllenYesPos = 0, selectedExAllenJoiningYearPos = 0, selectedExAllenPos = 0;
    TextInputLayout otherLayout;
    /**
     * The first two come from the arguments and pick the screen opened after success;
     * isAttemptingSession marks that a session row exists.
     */
    private boolean isMobileVerificationRequired, isFromActivationCode, isAttemptingSession;
    /**
     * Keys matching the domain spinner's labels index for index, so a domain position maps
     * straight to the key sent.
     */
    private String[] preparingforKeySpinnerArray;

    public DetailsAfterSignupFragment() {
        setTitle("More Details ");
        setNavigationIcon(-1);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The tags set in makeMoreInfoLayout tie a position back to its value: the row name
        // becomes the payload key and valuesArray[i] the stored value.
        String spinnerTag = (String) adapterView.getTag(R.id.spinnerTag);
        String[] valuesArray = (String[]) adapterView.getTag(R.id.valuesArray);
        int otherPos = (int) adapterView.getTag(R.id.otherPos);
        DetailsAfterSignupFragmentViewHolder holder = getFragmentViewHolder();
        // Present only on the ex_allen_student spinner; null for every other row.
        View exAllenFormView = (View) adapterView.getTag(R.id.exAllenFormNumberView);
        otherLayout = (TextInputLayout) holder.getViewById(R.id.input_layout_other);

        try {
            // The ex_allen_student answer is sent lowercased; all other rows send the value
            // exactly as listed.
            if ("ex_allen_student".equalsIgnoreCase(spinnerTag)) {
                moreDetailsUpdateObjForBE.put(spinnerTag, valuesArray[i].toLowerCase());
            } else {
                moreDetailsUpdateObjForBE.put(spinnerTag, valuesArray[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new education invalidates the dependent answers, so they are reset in the position
        // fields, in the controls and in the payload; validateFields then rejects the form until
        // they are chosen again.
        if (("education".equalsIgnoreCase(spinnerTag))) {
            // Found through the row tag given at the end of makeMoreInfoLayout.
            LinearLayout sessionRow = holder.detailsLinearLayout.findViewWithTag("attempting_session");
            Spinner sessionEduSpinner = sessionRow.findViewById(R.id.myProfileSpinner);

            selectedEducationPos = i;
            selectedPreparingPos = 0;
            selectedSessionPos = 0;
            domainSpinner.setSelection(selectedPreparingPos);
            preparingForMultiSpinnerBelowTen.setSelection(-1);
            try {
                moreDetailsUpdateObjForBE.put("domain", "");
                moreDetailsUpdateObjForBE.put("attempting_session", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Position 0 is the placeholder, so the session control and both headings appear only
            // after a real choice. Example: with a domain row, position 4 is at most 10 and shows
            // the multi-select control; position 11 shows the single domain spinner.
            if (i > 0) {
                sessionSpinner.setVisibility(View.VISIBLE);
                tvSessionHeading.setVisibility(View.VISIBLE);
                tvPrepareForHeading.setVisibility(View.VISIBLE);
                if (!(isDomainPresent && rowValuesArray != null && selectedEducationPos <= X_UndergoingPos)) {
                    if (preparingForMultiSpinnerBelowTen != null && domainSpinner != null) {
                        preparingForMultiSpinnerBelowTen.setVisibility(View.GONE);
                        domainSpinner.setVisibility(View.VISIBLE);
                    }
                } else if (preparingForMultiSpinnerBelowTen != null && domainSpinner != null) {
                    preparingForMultiSpinnerBelowTen.setVisibility(View.VISIBLE);
                    domainSpinner.setVisibility(View.GONE);
                }

            }

            // otherPos comes from the spinner's tag; a match reveals the free-text field, whose
            // contents replace the education value at submit.
            if (selectedEducationPos == otherPos) {
                isOtherlayoutPresent = true;
                otherLayout.setVisibility(View.VISIBLE);
            } else {
                isOtherlayoutPresent = false;
                otherLayout.setVisibility(View.GONE);
            }

            String[] attemptingValues;
            // Example: position 11 (X_UndergoingPos + 1) loads XI_Undergoing, 12 or more loads
            // XII_Undergoing, and 0 to 10 load pre_nurture.
            if (selectedEducationPos > X_UndergoingPos) {
                if (selectedEducationPos == X_UndergoingPos + 1) {// xi undergoing
                    attemptingValues = getStringArrayFromJsonObject(appearingSessionJsonObj, "XI_Undergoing");
                    sessionEduSpinner.setAdapter(new CustomSpinnerAdapter(attemptingValues, R.layout.list_item_custom_spinner, mContext));
                } else {
                    attemptingValues = getStringArrayFromJsonObject(appearingSessionJsonObj, "XII_Undergoing");
                    sessionEduSpinner.setAdapter(new CustomSpinnerAdapter(attemptingValues, R.layout.list_item_custom_spinner, mContext));
                }
            } else {
                attemptingValues = getStringArrayFromJsonObject(appearingSessionJsonObj, "pre_nurture");
                sessionEduSpinner.setAdapter(new CustomSpinnerAdapter(attemptingValues, R.layout.list_item_custom_spinner, mContext));
            }

            // The values tag must follow the new adapter, or later session choices would map
            // positions onto the previous list.
            sessionEduSpinner.setTag(R.id.valuesArray, attemptingValues);

        }
        if ("domain".equals(spinnerTag)) {
            selectedPreparingPos = i;
        } else if ("attempting_session".equals(spinnerTag)) {
            selectedSessionPos = i;
        } else if ("ex_allen_student".equals(spinnerTag)) {
            selectedExAllenPos = i;
            if (exAllenFormView != null) {
                Spinner exAllenJoiningYear = exAllenFormView.findViewById(R.id.exAllenJoingSpinner);
                allenYearAppNumber = exAllenFormView.findViewById(R.id.input_layout_joiningyear);

                // Any answer other than the Yes position hides the form and drops its two answers
                // from the payload.
                if (exAllenYesPos == selectedExAllenPos) {
                    isAllenExFormPresent = true;
                    exAllenJoiningYear.setVisibility(View.VISIBLE);
                    allenYearAppNumber.setVisibility(View.VISIBLE);
                } else {
                    // optString yields an empty string, not null, for an absent key, so both
                    // removals run whenever a non-Yes answer is picked; removing an absent key
                    // changes nothing.
                    if (null != moreDetailsUpdateObjForBE.optString("ex_allen_student_academic_session"))
                        moreDetailsUpdateObjForBE.remove("ex_allen_student_academic_session");
                    if (null != moreDetailsUpdateObjForBE.optString("ex_allen_student_app_number"))
                        moreDetailsUpdateObjForBE.remove("ex_allen_student_app_number");

                    allenYearAppNumber.setVisibility(View.GONE);
                    exAllenJoiningYear.setVisibility(View.GONE);
                    isAllenExFormPresent = false;
                }
            }
        }
    }

    /**
     * Copies the JSON array under the trimmed key into a String array; returns null if the key is
     * missing or not an array, since the exception is only logged.
     */
    private String[] getStringArrayFromJsonObject(JSONObject jsonObject, String key) {
        String[] attemptingValues = null;
        try {
            JSONArray array = jsonObject.getJSONArray(key.trim());
            attemptingValues = new String[array.length()];
            for (int j = 0; j < array.length(); j++) {
                attemptingValues[j] = array.getString(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attemptingValues;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * remove red color when input entered
     *
     * @param charSequence
     * @param i
     * @param i1
     * @param i2
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        // The form-number layout may still be null if the ex-student spinner has not fired yet.
        if (allenYearAppNumber != null) {
            allenYearAppNumber.setErrorEnabled(false);
        }
        // Both the other-education field and the form-number field register this watcher, so
        // typing in either clears the error on both.
        TextInputLayout otherLayout = (TextInputLayout) getFragmentViewHolder().getViewById(R.id.input_layout_other);
        otherLayout.setErrorEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_more_details_aftr_signup;
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new DetailsAfterSignupFragmentViewHolder(view);
    }

    @Override
    public DetailsAfterSignupFragment.DetailsAfterSignupFragmentViewHolder getFragmentViewHolder() {
        return (DetailsAfterSignupFragment.DetailsAfterSignupFragmentViewHolder) super.getFragmentViewHolder();

    }


    /**
     * Holds the container that receives one row per field description and the update button wired
     * in onFragmentViewHolderCreated.
     */
    public class DetailsAfterSignupFragmentViewHolder extends BaseFragmentViewHolder {

        private LinearLayout detailsLinearLayout;
        protected Button btn_update_details;

        public DetailsAfterSignupFragmentViewHolder(View view) {
            super(view);
            detailsLinearLayout = (LinearLayout) getViewById(R.id.detailsLinearLayout);
            btn_update_details = (Button) getViewById(R.id.btn_update_details);
        }


    }

    /**
     * Both attach overloads route to onAttachToContext; where the platform calls both, mContext is
     * simply assigned twice.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachToContext(activity);
    }


    /**
     * Called when the fragment attaches to the context
     *
     * @param context
     */
    private void onAttachToContext(Context context) {

        if (null == context) {
            return;
        }

        // Throws ClassCastException if the host is not a FragmentActivity.
        mContext= (FragmentActivity) context;

    }

    @Override
    public void onClick(View v) {

        // Hides the keyboard first, then validates; the request is sent only from inside
        // validateFields.
        if (v.getId() == R.id.btn_update_details) {
            CommonUtils.hideKeypad(mContext, mContext.getCurrentFocus());
            validateFields();
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so one tap reports at most one
     * problem. Any exception is logged and nothing is sent.
     */
    private void validateFields() {
        try {


            if (isEducationPresent && selectedEducationPos == 0) {
                Toast.makeText(mContext, "Please select your education", Toast.LENGTH_LONG).show();

            } else if (isOtherlayoutPresent && ((EditText) getFragmentViewHolder().getViewById(R.id.otherEditText)).getText().toString().trim().isEmpty()) {
                TextInputLayout otherLayout = (TextInputLayout) getFragmentViewHolder().getViewById(R.id.input_layout_other);
                otherLayout.setError("Please input your education");
                requestFocus(((EditText) getFragmentViewHolder().getViewById(R.id.otherEditText)));

            } else if (isDomainPresent && moreDetailsUpdateObjForBE.optString("domain").trim().isEmpty()) {
                // Covers the multi-select path: the domain key is emptied on each education change
                // and refilled only by a done click or a domain spinner choice.
                Toast.makeText(mContext, "Please select what you are preparing for?", Toast.LENGTH_LONG).show();

            } else if (isDomainPresent && domainSpinner.getVisibility() == View.VISIBLE && selectedPreparingPos == 0) {
                // Covers the single domain spinner, whose placeholder at position 0 still writes a
                // key into the payload, so the position is checked as well.
                Toast.makeText(mContext, "Please select what you are preparing for?", Toast.LENGTH_LONG).show();

            } else if (selectedSessionPos == 0 && isAttemptingSession) {
                // An education change resets selectedSessionPos to 0, so the session must be
                // chosen again after any education change.
                Toast.makeText(mContext, "Please select your exam appearing session", Toast.LENGTH_LONG).show();

            } else if (selectedExAllenPos == 0 && isExAllenPresent) {
                Toast.makeText(mContext, "Please select are you an Ex-BRIGHTPATH Student", Toast.LENGTH_LONG).show();

            } else if (isAllenExFormPresent) {

                // allenYearAppNumber is assigned in the same step that turns isAllenExFormPresent
                // on.
                if (allenYearAppNumber != null) {
                    if (allenAppNumberEdt.getText().toString().trim().isEmpty()) {
                        allenYearAppNumber.setError("Please input your brightpath form number");
                        requestFocus(allenAppNumberEdt);
                    } else if (selectedExAllenJoiningYearPos == 0) {
                        Toast.makeText(mContext, "Select Academic Year", Toast.LENGTH_LONG).show();
                    } else {
                        makeMoreDetailsUpdateRequest();

                    }
                }

            } else {
                makeMoreDetailsUpdateRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Completes the payload and queues the POST; when the other field is shown, the typed
     * education overrides the spinner's value.
     */
    private void makeMoreDetailsUpdateRequest() {
        try {
            if (isOtherlayoutPresent) {
                moreDetailsUpdateObjForBE.put("education", ((EditText) (getFragmentViewHolder().getViewById(R.id.otherEditText))).getText().toString().trim());
            }
            // The academic session is stored again from the joining-year spinner, since choosing
            // "No" removed it. The form number is added only when non-blank.
            if (isAllenExFormPresent && allenAppNumberEdt != null && allenAppNumberEdt.getText().toString().trim().length() > 0) {
                moreDetailsUpdateObjForBE.put("ex_allen_student_app_number", allenAppNumberEdt.getText().toString().trim());
                moreDetailsUpdateObjForBE.put("ex_allen_student_academic_session", exAllenYearSpinner.getSelectedItem().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hidden again by onResponse, onErrorResponse or onDetach.
        this.showLoadingDialog(mContext, getString(R.string.please_wait));
        OnlineTestLog.d("Post:" + moreDetailsUpdateObjForBE.toString());
        // This fragment is both the listener and the error listener. getParams wraps the payload's
        // JSON text through PostParameters, and Volley calls it when it builds the body, so the
        // payload is read at send time.
        StringRequest strRequest = new StringRequest(
                Request.Method.POST, WebServiceConstants.GET_UPDATE_VERIFICATION_DETAILS_API, this,
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.updateVerificationDetails(mContext,moreDetailsUpdateObjForBE.toString());
            }
        };
        strRequest.setShouldCache(false);
        // Waits up to 90000 ms with no retry, so a timed-out update is not sent twice; the backoff
        // multiplier has no effect with zero retries.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1));
        // The ID_UPDATE_DETAILS tag lets onDetach cancel this request.
        AppController.getInstance().addToRequestQueue(strRequest, ID_UPDATE_DETAILS);


    }

    /**
     * Call this once done with the view creation
     *
     * @param holder
     * @param savedInstanceState
     */
    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder holder, Bundle savedInstanceState) {

        ((DetailsAfterSignupFragmentViewHolder) holder).btn_update_details.setOnClickListener(this);
        // Rows are built after the base class finishes with the holder; inflater and moreInfoJson
        // were already set in onCreate.
        super.onFragmentViewHolderCreated(holder, savedInstanceState);
        makeMoreInfoLayout(moreInfoJson);

    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle state) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle state) {

    }

    /*
   Make Dynamic More Details Layout
  */
    private void makeMoreInfoLayout(JSONArray moreInfo) {

        // Builds one item_more_details row per entry and adds it to the container in array order.
        // Each spinner gets tags (name, value list, other position, and for the ex-student row its
        // form view) that onItemSelected reads back. A null or empty array builds nothing.
        DetailsAfterSignupFragmentViewHolder holder = getFragmentViewHolder();
        if (moreInfo != null && moreInfo.length() > 0) {
            for (int i = 0; i < moreInfo.length(); i++) {
                JSONObject jsonObject = moreInfo.optJSONObject(i);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                        R.layout.item_more_details,
                        null);

                TextView textView = linearLayout.findViewById(R.id.profileTextView);
                if (jsonObject != null) {
                    CommonUtils.setMandateFieldsTextProfilePreText(jsonObject.optString("label"), mContext, textView);
                }
                rowSpinner = linearLayout.findViewById(R.id.myProfileSpinner);
                // The session row starts hidden with the pre_nurture list; onItemSelected swaps in
                // the list for the chosen education.
                if (jsonObject.optString("name").equals("attempting_session")) {
                    appearingSessionJsonObj = jsonObject;
                    try {
                        JSONArray array = jsonObject.getJSONArray("pre_nurture");
                        rowValuesArray = new String[array.length()];
                        for (int j = 0; j < array.length(); j++) {
                            rowValuesArray[j] = array.getString(j);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sessionSpinner = rowSpinner;
                    sessionSpinner.setVisibility(View.GONE);
                    tvSessionHeading = textView;
                    tvSessionHeading.setVisibility(View.GONE);
                } else {
                    // All other rows take their values from the map CommonUtils builds for the
                    // entry.
                    rowValuesArray = CommonUtils.getDynamicValueMap(jsonObject).values().toArray(new String[CommonUtils.getDynamicValueMap(jsonObject).size()]);
                }
                rowSpinner.setAdapter(new CustomSpinnerAdapter(rowValuesArray, R.layout.list_item_custom_spinner, mContext));
                // If several entries read other, case-insensitively, the last one wins.
                for (int h = 0; h < rowValuesArray.length; h++) {
                    if (rowValuesArray[h].equalsIgnoreCase("other")) {
                        xOtherPos = h;
                    }
                }
                // Rows start on the placeholder, and the listener is attached last, once every tag
                // is in place.
                rowSpinner.setSelection(0);
                rowSpinner.setTag(R.id.otherPos, xOtherPos);
                rowSpinner.setTag(R.id.valuesArray, rowValuesArray);
                rowSpinner.setTag(R.id.spinnerTag, jsonObject.optString("name"));

                //set on text changed listener for red color change
                EditText otherEditText = linearLayout.findViewById(R.id.otherEditText);
                otherEditText.addTextChangedListener(this);

                // The spinner shows labels, but its values tag holds the matching keys, so the
                // payload receives keys. rowValuesArray keeps the generic values read above.
                if (jsonObject.optString("name").equalsIgnoreCase("domain")) {
                    isDomainPresent = true;
                    preparingforKeySpinnerArray = getPreparingForListKeys(jsonObject, false);
                    String[] domainLabels = getPreparingForListValue(jsonObject, false);
                    rowSpinner.setAdapter(new CustomSpinnerAdapter(domainLabels, R.layout.list_item_custom_spinner, mContext));
                    rowSpinner.setTag(R.id.valuesArray, preparingforKeySpinnerArray);
                    domainSpinner = rowSpinner;


                    /*    MULTI SPINNER BELOW TEN      */

                    preparingForMultiSpinnerBelowTen = (MultiSelectionSpinner) inflater.inflate(
                            R.layout.layout_profile_multi_spinner, null);
                    // Lists only entries marked below_ten; the matching key array is built with
                    // the same filter, so selected indices map to keys.
                    String[] preparingforValuesArrayBelowTen = getPreparingForListValue(jsonObject, true);
                    preparingForMultiSpinnerBelowTen.setItems(preparingforValuesArrayBelowTen);
                    preparingforKeySpinnerBelowTenArray = getPreparingForListKeys(jsonObject, true);
                    preparingForMultiSpinnerBelowTen.setVisibility(View.GONE);
                    preparingForMultiSpinnerBelowTen.setSelection(-1);

                    //add to linear layout
                    //set done listener
                    linearLayout.addView(preparingForMultiSpinnerBelowTen);
                    // On done, joins the keys of the chosen indices with commas and skips any
                    // index beyond the key array. Example: indices [0, 2] with keys [a, b, c]
                    // store "a,c" under domain; no selection stores an empty string, which
                    // validateFields rejects.
                    preparingForMultiSpinnerBelowTen.setMultiSpinnerDoneClickListener(new MultiSelectionSpinner.MultiSpinnerDoneClickListener() {

                        /**
                         * called when done is pressed in multi selection spinner
                         * create string of preparing for
                         */
                        @Override
                        public void onDoneClick() {

                            try {
                                StringBuilder preparingForBuildString = new StringBuilder();
                                boolean isMoreThanZeroIndex = false;
                                List<Integer> selectedPreparingForIndices = preparingForMultiSpinnerBelowTen.getSelectedIndices();
                                if (selectedPreparingForIndices != null && selectedPreparingForIndices.size() != 0) {
                                    for (int index = 0; index < selectedPreparingForIndices.size(); index++) {
                                        if (selectedPreparingForIndices.get(index) < preparingforKeySpinnerBelowTenArray.length) {
                                            if (isMoreThanZeroIndex) {
                                                preparingForBuildString.append(",");
                                            }
                                            preparingForBuildString.append(preparingforKeySpinnerBelowTenArray[selectedPreparingForIndices.get(index)]);
                                            isMoreThanZeroIndex = true;
                                        }
                                    }
                                    moreDetailsUpdateObjForBE.put("domain", preparingForBuildString.toString());
                                } else {
                                    //reset preparing for
                                    moreDetailsUpdateObjForBE.put("domain", "");
                                    preparingForMultiSpinnerBelowTen.setSelection(-1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }, new MultiSelectionSpinner.MultiSpinnerShowMoreClickListener() {
                        @Override
                        public void onShowMoreClick() {

                        }
                    });



                    // Both preparing-for controls and their heading stay hidden until an education
                    // other than the placeholder is chosen.
                    domainSpinner.setVisibility(View.GONE);
                    tvPrepareForHeading = textView;
                    tvPrepareForHeading.setVisibility(View.GONE);
                } else if (jsonObject.optString("name").equalsIgnoreCase("education")) {
                    isEducationPresent = true;
                } else if (jsonObject.optString("name").equalsIgnoreCase("attempting_session")) {
                    isAttemptingSession = true;
                } else if (jsonObject.optString("name").equalsIgnoreCase("ex_allen_student")) {
                    isExAllenPresent = true;
                    // The form view is attached to the row and to its spinner's tag, so
                    // onItemSelected can reach the year spinner and the number field through it.
                    View layout = inflater.inflate(R.layout.layout_exallen_form, null);
                    exAllenYearSpinner = layout.findViewById(R.id.exAllenJoingSpinner);
                    allenAppNumberEdt = layout.findViewById(R.id.allenFomNumberEdt);
                    allenAppNumberEdt.addTextChangedListener(this);

                    String[] exAllenJoiningYearArray = mContext.getResources().getStringArray(R.array.ex_allen_array);
                    exAllenYearSpinner.setAdapter(new CustomSpinnerAdapter(exAllenJoiningYearArray, R.layout.list_item_custom_spinner, mContext));
                    // The year spinner has its own listener, so its choice goes to
                    // ex_allen_student_academic_session rather than through onItemSelected.
                    exAllenYearSpinner.setOnItemSelectedListener(exAllenJoiningYearSelection);
                    exAllenYearSpinner.setSelection(0);
                    exAllenYearSpinner.setTag(R.id.spinnerTag, "ex_allen_student_academic_session");
                    exAllenYearSpinner.setTag(R.id.joiningArray, exAllenJoiningYearArray);


                    rowSpinner.setTag(R.id.exAllenFormNumberView, layout);

                    linearLayout.addView(layout);
                    // exAllenYesPos becomes the last value matching Yes case-insensitively, and
                    // stays 0 if none matches.
                    for (int h = 0; h < rowValuesArray.length; h++) {
                        if (rowValuesArray[h].equalsIgnoreCase("Yes")) {
                            exAllenYesPos = h;
                        }
                    }

                }
                // The row tag lets onItemSelected find the session row by name.
                linearLayout.setTag(jsonObject.optString("name"));
                holder.detailsLinearLayout.addView(linearLayout);
                rowSpinner.setOnItemSelectedListener(this);
            }

        }

    }

    /**
     * spinner item selected listener for former student academic joining year
     */
    AdapterView.OnItemSelectedListener exAllenJoiningYearSelection = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Position 0 is rejected by validateFields as no year chosen.
            selectedExAllenJoiningYearPos = position;
            String[] joiningArray = (String[]) adapterView.getTag(R.id.joiningArray);

            if (joiningArray != null) {
                try {
                    // Keeps the chosen year in the payload; a non-Yes ex-student answer removes
                    // it, and makeMoreDetailsUpdateRequest writes it again from the spinner.
                    moreDetailsUpdateObjForBE.put("ex_allen_student_academic_session", joiningArray[position]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21; mContext is already set because attach precedes
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mContext.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }
        // Must exist before onFragmentViewHolderCreated builds the rows.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (getArguments() != null && getArguments().containsKey(ID_UPDATE_DETAILS)) {
            try {
                // A parse failure also skips the two flags below, leaving them false and
                // moreInfoJson empty.
                moreInfoJson = new JSONArray(getArguments().getString(ID_UPDATE_DETAILS));
                isMobileVerificationRequired = getArguments().getBoolean(KEY_EXTRA_IS_MOB_VERIFICATION_REQ, false);
                isFromActivationCode = getArguments().getBoolean("from_activation_code", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Acts only on a status of success or error; any other status leaves the screen as it is.
     */
    private void handleResponse(JSONObject jsonObject) {
        if (jsonObject.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            // This screen is popped before the next one is added, so back navigation does not
            // return to it.
            super.popBackStack(getFragmentManager());
            //check for mobile verification
            if (isMobileVerificationRequired) {

                // if mobile verification is required then start mobile verification screen
                OnlineTestPreferences.putBoolean(mContext, "show_mobile_confirmation_screen", true);
                // The countries argument is passed on unchanged when present, along with
                // from_activation_code.
                MobileConfirmationFragment fragment = new MobileConfirmationFragment();
                Bundle args = new Bundle();
                if (getArguments() != null && getArguments().containsKey("countries")) {
                    args.putString("countries", getArguments().getString("countries"));
                }
                args.putBoolean("from_activation_code", isFromActivationCode);
                fragment.setArguments(args);
                addToBackStack(mContext, fragment);
            } else {
                // Without mobile verification, the activation flag picks
                // ThirdPartyActivationFragment over the dashboard.
                BaseMaterialFragment fragment = isFromActivationCode ? new ThirdPartyActivationFragment() : new DashboardFragment();
                addToBackStack(mContext, fragment);
            }
        } else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
            new VolleyResponseErrorHandler(mContext).handleErrorMessage(jsonObject.optString("msg"));
        }
    }

    @Override
    public void onDetach() {
        // Runs before mContext is cleared. A pending update is cancelled, so no callback arrives
        // once the screen has gone.
        CommonUtils.hideKeypad(mContext, mContext.getCurrentFocus());
        AppController.getInstance().getRequestQueue().cancelAll(ID_UPDATE_DETAILS);
        hideLoadingDialog();
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        hideLoadingDialog();
        // Skips showing the error once the fragment has detached.
        if (mContext != null) {
            new VolleyResponseErrorHandler(mContext).handleError(volleyError);
        }
    }

    @Override
    public void onResponse(String response) {

        hideLoadingDialog();
        // A reply that passes validateObject, parses and passes validateVolleyResponse reaches
        // handleResponse; a parse failure or a reply rejected by validateObject shows the generic
        // error message.
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", response));

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(jsonObject, mContext)) {
                    //here response is correct do what you want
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

    private void requestFocus(View view) {
        // Forces the keyboard visible only when the view actually took focus.
        if (view.requestFocus()) {
            mContext.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /*
    Get preparing for list keys
     */
    private String[] getPreparingForListKeys(JSONObject jsonObject, boolean isBelowTenEducation) {
        // Keeps entries marked below_ten, or those marked both or above_ten, keyed by key in
        // source order. getPreparingForListValue applies the same filter, so both arrays line up
        // index for index; a repeated key keeps its first position and its last value. Example: a
        // both, b below_ten, c above_ten gives [a, c] above ten and [b] below ten.
        Map<String, String> valuesObj = new LinkedHashMap<>();
        JSONArray values = jsonObject.optJSONArray("values");
        if (values != null && values.length() > 0) {
            for (int index = 0; index < values.length(); index++) {
                JSONObject obj = values.optJSONObject(index);
                if (isBelowTenEducation) {
                    if (obj.optString("show_for").equalsIgnoreCase("below_ten")){
                        valuesObj.put(obj.optString("key"), obj.optString("value"));
                    }
                } else {
                    if (obj.optString("show_for").equalsIgnoreCase("both")) {
                        valuesObj.put(obj.optString("key"), obj.optString("value"));
                    }
                    if (obj.optString("show_for").equalsIgnoreCase("above_ten")) {
                        valuesObj.put(obj.optString("key"), obj.optString("value"));
                    }
                }
            }
        }

        return valuesObj.keySet().toArray(new String[valuesObj.size()]);
    }

    /*
   Get preparing for list values
    */
    private String[] getPreparingForListValue(JSONObject jsonObject, boolean isBelowTenEducation) {
        // Returns the labels in the same order as getPreparingForListKeys; a missing values array
        // gives an empty array.
        Map<String, String> valuesObj = new LinkedHashMap<>();
        JSONArray values = jsonObject.optJSONArray("values");
        if (values != null && values.length() > 0) {
            for (int index = 0; index < values.length(); index++) {
                JSONObject obj = values.optJSONObject(index);
                if (isBelowTenEducation) {
                    if (obj.optString("show_for").equalsIgnoreCase("below_ten")) {
                        valuesObj.put(obj.optString("key"), obj.optString("value"));
                    }
                } else {
                    if (obj.optString("show_for").equalsIgnoreCase("both")) {
                        valuesObj.put(obj.optString("key"), obj.optString("value"));
                    }
                    if (obj.optString("show_for").equalsIgnoreCase("above_ten")) {
                        valuesObj.put(obj.optString("key"), obj.optString("value"));
                    }
                }
            }
        }
        return valuesObj.values().toArray(new String[valuesObj.size()]);
    }


}
