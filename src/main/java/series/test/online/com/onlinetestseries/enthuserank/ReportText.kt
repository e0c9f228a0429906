/*
 * Gson fills both popup headers from report_text by their keys; a missing key stays null.
 */
package series.test.online.com.onlinetestseries.enthuserank

import com.google.gson.annotations.SerializedName

/**
 * Headers of the paper-list popup.
 */
class ReportText {
    @SerializedName("list_p1_header") var listP1Header: String? = null
    @SerializedName("list_p2_header") var listP2Header: String? = null
}
