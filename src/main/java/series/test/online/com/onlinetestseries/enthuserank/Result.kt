/*
 * Gson maps one entry of the rank reply's result array onto these fields by their SerializedName
 * keys. Every field is nullable and stays null when its key is absent. All fields are strings
 * except air, which is read as an integer.
 */
package series.test.online.com.onlinetestseries.enthuserank

import com.google.gson.annotations.SerializedName

/**
 * One test's result for the signed-in user.
 */
class Result {
    @SerializedName("test_ids") var testIds: String? = null
    @SerializedName("test_status") var testStatus: String? = null
    @SerializedName("test_status_msg") var testStatusMsg: String? = null
    @SerializedName("show_paper_list") var showPaperList: String? = null
    @SerializedName("test_date") var testDate: String? = null
    @SerializedName("paper_pattern") var paperPattern: String? = null
    @SerializedName("obtain_marks") var obtainMarks: String? = null
    @SerializedName("paper_total_marks") var paperTotalMarks: String? = null
    @SerializedName("marks_percentage") var marksPercentage: String? = null
    @SerializedName("total_student") var totalStudent: String? = null
    @SerializedName("air") var air: Int? = null
}
