/*
 * Loads rank results once the view exists. It shows a loading dialog, POSTs the login and package
 * id through the shared queue, and on a success reply turns the result, subjects and report_text
 * parts into objects for EnthusResultAdapter. The package id lives in the companion, so all
 * instances share it; a packageId argument overwrites it in onCreate. Failures and non-success
 * replies go to VolleyResponseErrorHandler.
 */
package series.test.online.com.onlinetestseries.enthuserank

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import org.json.JSONObject
import series.test.online.com.onlinetestseries.AppController
import series.test.online.com.onlinetestseries.BaseMaterialFragment
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.ValidationUtils
import series.test.online.com.onlinetestseries.webservices.PostParameters
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

/**
 * The signed-in user's rank results for the package id set here, a card each. The optional
 * "testId" argument makes the paper popup read the entry of that test.
 */
class EnthuseRankFragment : BaseMaterialFragment() {

    companion object {
        /**
         * When null, the request is sent without package_id, because
         * PostParameters.enthuseRankResults leaves the field out.
         */
        private var packageId: String? = null

        @JvmStatic
        fun setPackageId(id: String?) {
            packageId = id
        }
    }

    init {
        setTitle("Rank Results")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so the argument is in place before getParams reads it.
        arguments?.getString("packageId")?.let { setPackageId(it) }
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_enthuse_rank

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        val context: Context = activity ?: return
        val list = viewHolder!!.getViewById(R.id.rv_results) as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        showLoadingDialog(context, getString(R.string.loading))
        val request = object : StringRequest(Request.Method.POST, WebServiceConstants.GET_ENTHUSE_RANK_RESULTS, Response.Listener<String> { response ->
            hideLoadingDialog()
            val json = JSONObject(response)
            // isAdded stops a reply that arrives after the user has left the screen from touching
            // it.
            if (!isAdded || !ValidationUtils.validateVolleyResponse(json, activity)) {
                return@Listener
            }
            // The match ignores case, so SUCCESS also passes; any other status shows msg.
            if (!json.optString("status").equals("success", true)) {
                VolleyResponseErrorHandler(activity).handleErrorMessage(json.optString("msg"))
                return@Listener
            }
            val gson = Gson()
            val resultArray = json.getJSONArray("result")
            // The raw resultArray is also passed to the adapter, next to these parsed objects.
            val results = ArrayList(gson.fromJson(resultArray.toString(), Array<Result>::class.java).asList())
            val subjects = ArrayList(gson.fromJson(json.getJSONArray("subjects").toString(), Array<String>::class.java).asList())
            val reportText = gson.fromJson(json.getJSONObject("report_text").toString(), ReportText::class.java)
            list.adapter = EnthusResultAdapter(activity, results, subjects, resultArray, reportText, arguments?.getString("testId"))
        }, Response.ErrorListener { error ->
            hideLoadingDialog()
            VolleyResponseErrorHandler(activity).handleError(error)
        }) {
            override fun getParams(): Map<String, String> = PostParameters.enthuseRankResults(activity, packageId)
        }
        request.setShouldCache(false)
        // A 90-second timeout with no retries, so a slow POST is never sent twice.
        request.retryPolicy = DefaultRetryPolicy(90000, 0, 1f)
        AppController.getInstance().addToRequestQueue(request, "enthuse_rank")
    }
}
