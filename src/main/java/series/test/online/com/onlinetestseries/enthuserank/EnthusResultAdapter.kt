/*
 * Shows one card per test result in a RecyclerView, with the test date, paper pattern, marks,
 * percentage, rank, number of students who appeared, and a score row and a rank row for each
 * subject. The adapter gives bindItems the row's Result, its position, the subject list and a
 * JSONArray that is read at that same position, so resultList and resultJSONArray are expected to
 * line up index by index. The per-subject marks and ranks come from the JSON entry, keyed by the
 * lowercased subject name. Tapping the paper list opens a popup that fills two paper sections from
 * that entry's test_wise_marks array. The entry is found by position, or by matching test_ids when
 * a testId is given.
 */
package series.test.online.com.onlinetestseries.enthuserank

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import series.test.online.com.onlinetestseries.R
import series.test.online.com.onlinetestseries.utils.FontUtils

/**
 * Every constructor value is kept for the adapter's lifetime and passed unchanged to each bind.
 * resultJSONArray is read with the same index as resultList, so it needs an object at each
 * position the list can show.
 */
class EnthusResultAdapter(val mContext: Context?,
                          val resultList: ArrayList<Result>,
                          val subList: ArrayList<String>,
                          val resultJSONArray: JSONArray,
                          val reportText: ReportText,
                          val testId: String?) :
        RecyclerView.Adapter<EnthusResultAdapter.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the inflated row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.enthus_rank_list_layout, parent, false)
        return ViewHolder(v)
    }

    /**
     * The row count comes only from resultList, and resultJSONArray's length is not compared with
     * it.
     */
    override fun getItemCount(): Int {
        return resultList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is passed through so bindItems can read resultJSONArray at the same index
        // as resultList.
        holder.bindItems(resultList[position], mContext, reportText, subList, resultJSONArray, position, testId)
    }


    /**
     * The holder keeps no view references, so every bind looks each view up again with
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds one row in three stages: header fields chosen by test status, then rebuilt subject
         * score and rank rows, then a click listener that builds the paper popup only when it is
         * tapped.
         */
        @SuppressLint("ResourceAsColor")
        fun bindItems(data: Result, mContext: Context?, reportText: ReportText, subjectList: ArrayList<String>, jsonArray: JSONArray, pos: Int, testId: String?) {
            // Sets the package id held by EnthuseRankFragment to null on every bind of every row.
            EnthuseRankFragment.setPackageId(null)
            val tvTestDate = itemView.findViewById<TextView>(R.id.tvTestDateValue)
            val tvPaperPattern = itemView.findViewById<TextView>(R.id.tvPaperPatternValue)
            val tvTotalObtained = itemView.findViewById<TextView>(R.id.tvTotalObtained)
            val tvTotal = itemView.findViewById<TextView>(R.id.tvTotal)
            val tvStatusMsg = itemView.findViewById<TextView>(R.id.tvStatusMsg)
            val tvPercentage = itemView.findViewById<TextView>(R.id.tvPercentage)
            val tvStudentAppeared = itemView.findViewById<TextView>(R.id.tvStudentAppeared)
            val tvAir = itemView.findViewById<TextView>(R.id.tvAir)
            val llListPapers = itemView.findViewById<LinearLayout>(R.id.llListOfPapers)
            val llTestDate = itemView.findViewById<LinearLayout>(R.id.llTestDate)
            val llTestDateValue = itemView.findViewById<LinearLayout>(R.id.llTestDateValue)
            val llShowData = itemView.findViewById<LinearLayout>(R.id.llShowData)
            val llTestScore = itemView.findViewById<LinearLayout>(R.id.llTestScore)
            val llAllenRank = itemView.findViewById<LinearLayout>(R.id.llAllenAllIndiaRank)

            // Only a status of exactly "1" shows the full score card. Any other value, including
            // null, takes the else branch and shows the status message instead.
            if (data.testStatus != null && data.testStatus == "1") {
                llShowData.visibility = View.VISIBLE
                llTestDateValue.visibility = View.VISIBLE
                tvStatusMsg.visibility = View.GONE
                llTestDate.visibility = View.VISIBLE
                // The paper list control shows only for the exact string "yes". Null or any other
                // text, such as "Yes", hides it.
                if (data.showPaperList != null && data.showPaperList == "yes") {
                    llListPapers.visibility = View.VISIBLE
                } else {
                    llListPapers.visibility = View.GONE
                }
                // Each field is set to an empty string when its value is null, so a recycled
                // holder does not keep the previous result's text.
                if (data.testDate != null) {
                    tvTestDate.text = data.testDate
                } else {
                    tvTestDate.text = ""
                }
                if (data.paperPattern != null) {
                    tvPaperPattern.text = data.paperPattern
                } else {
                    tvPaperPattern.text = ""
                }
                if (data.obtainMarks != null) {
                    tvTotalObtained.text = data.obtainMarks
                } else {
                    tvTotalObtained.text = ""
                }
                if (data.marksPercentage != null) {
                    tvPercentage.text = data.marksPercentage
                } else {
                    tvPercentage.text = ""
                }
                if (data.air != null) {
                    // air is converted with toString, unlike the other fields, which are assigned
                    // directly.
                    tvAir.text = data.air.toString()
                } else {
                    tvAir.text = ""
                }
                if (data.totalStudent!=null){
                    tvStudentAppeared.text = data.totalStudent
                } else {
                    tvStudentAppeared.text = ""
                }
                if (data.paperTotalMarks!=null){
                    // A "/" is put in front so the total reads after the obtained marks. For
                    // example, obtainMarks "145" and paperTotalMarks "300" display as "145" and
                    // "/300".
                    tvTotal.text = "/" + data.paperTotalMarks
                } else {
                    tvTotal.text = ""
                }

            } else {
                // For an unfinished test, the date and pattern are shown only when both are
                // non-null. If either is missing, this branch leaves both views unchanged.
                if (data.testDate != null && data.paperPattern != null) {
                    llTestDate.visibility = View.VISIBLE
                    llTestDateValue.visibility = View.VISIBLE
                    tvTestDate.text = data.testDate
                    tvPaperPattern.text = data.paperPattern
                }
                // The score block is hidden. The status line shows only when there is a message to
                // put in it.
                llShowData.visibility = View.GONE
                if (data.testStatusMsg != null) {
                    tvStatusMsg.text = data.testStatusMsg
                    tvStatusMsg.visibility = View.VISIBLE
                } else {
                    tvStatusMsg.visibility = View.GONE
                }
            }

            // Both sections are emptied first, since a recycled holder still holds the rows of its
            // last result. Then, for each subject, one row is added to the score section and one
            // to the rank section, in subList order.
            llTestScore.removeAllViews()
            llAllenRank.removeAllViews()
            for (s in subjectList) {
                // Each subject row is a horizontal LinearLayout with two children of weight 1, so
                // the name and the value split the width equally.
                val rankListLayout = LinearLayout(mContext)
                val llParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                rankListLayout.layoutParams = llParams
                rankListLayout.orientation = LinearLayout.HORIZONTAL

                val tvSubjectName = TextView(mContext)
                val tvSubjectNameParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                tvSubjectNameParams.gravity = Gravity.LEFT
                tvSubjectName.layoutParams = tvSubjectNameParams
                tvSubjectName.setTextColor(Color.parseColor("#676767"))
                tvSubjectName.text = s
                tvSubjectName.gravity = Gravity.LEFT
                tvSubjectName.textSize = 13f
                FontUtils.applyFont(tvSubjectName, FontUtils.REGULAR)
                // setPadding takes pixels, so this 10 is not scaled by screen density.
                tvSubjectName.setPadding(10, 10, 10, 10)
                rankListLayout.addView(tvSubjectName)

                val tvMarks = TextView(mContext)
                val tvMarksParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                tvMarksParams.gravity = Gravity.END
                tvMarks.layoutParams = tvMarksParams
                tvMarks.gravity = Gravity.RIGHT
                // The subject name, lowercased, is the key into this row's JSON entry. For
                // example, "Physics" reads jsonArray[pos]["physics"]["marks"]. If the subject key
                // or "marks" is absent, the text stays empty, because this TextView was just
                // created.
                if (jsonArray.optJSONObject(pos).has(s.toLowerCase()) && jsonArray.optJSONObject(pos).getJSONObject(s.toLowerCase()).has("marks") &&
                        jsonArray.optJSONObject(pos).getJSONObject(s.toLowerCase()).getString("marks") != null) {
                    tvMarks.text = jsonArray.optJSONObject(pos).getJSONObject(s.toLowerCase()).getString("marks")
                }
                tvMarks.setTextColor(Color.parseColor("#1C1A1A"))
                tvMarks.textSize = 12f
                FontUtils.applyFont(tvMarks, FontUtils.MEDIUM)
                rankListLayout.addView(tvMarks)

                // The score row goes into the score section. The matching rank row built next goes
                // into the rank section, so both sections list the subjects in the same order.
                llTestScore.addView(rankListLayout)

                // The rank row is built like the score row, except that the subject name uses the
                // MEDIUM font.
                val rankList = LinearLayout(mContext)
                val rankListParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                rankList.layoutParams = rankListParams
                rankList.orientation = LinearLayout.HORIZONTAL

                val tvSubject = TextView(mContext)
                val tvSubjectParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                tvSubjectParams.gravity = Gravity.LEFT
                tvSubject.layoutParams = tvSubjectParams
                tvSubject.gravity = Gravity.LEFT
                tvSubject.setTextColor(Color.parseColor("#676767"))
                tvSubject.text = s
                tvSubject.textSize = 13f
                FontUtils.applyFont(tvSubject, FontUtils.MEDIUM)
                tvSubject.setPadding(10, 10, 10, 10)
                rankList.addView(tvSubject)

                val tvRank = TextView(mContext)
                val tvRankParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                tvRankParams.gravity = Gravity.END
                tvRank.layoutParams = tvRankParams
                tvRank.gravity = Gravity.RIGHT
                // This reads the "rank" field from the same lowercased subject object that
                // supplied the marks above.
                if (jsonArray.optJSONObject(pos).has(s.toLowerCase()) && jsonArray.optJSONObject(pos).getJSONObject(s.toLowerCase()).has("rank") &&
                        jsonArray.optJSONObject(pos).getJSONObject(s.toLowerCase()).getString("rank") != null) {
                    tvRank.text = jsonArray.optJSONObject(pos).getJSONObject(s.toLowerCase()).getString("rank")
                }
                tvRank.setTextColor(Color.parseColor("#1C1A1A"))
                tvRank.textSize = 12f
                FontUtils.applyFont(tvRank, FontUtils.MEDIUM)
                rankList.addView(tvRank)

                llAllenRank.addView(rankList)
            }


            // setOnClickListener replaces any earlier listener, so a recycled holder's popup
            // always uses the data, position and lists from its latest bind.
            llListPapers.setOnClickListener {
                // With a null context, a tap does nothing.
                if (mContext != null) {
                    val layoutInflater = LayoutInflater
                            .from(mContext)
                    // The popup view is inflated fresh on every tap, so its paper sections start
                    // empty and need no clearing before rows are added.
                    val popupView = layoutInflater
                            .inflate(R.layout
                                    .layout_list_of_papers, null)

                    // The popup spans the full width and takes the height of its content.
                    val popupWindow = PopupWindow(
                            popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)


                    // Elevation needs API 21 or higher. The PopupWindow enter and exit transitions
                    // below need API 23 or higher, so older devices show the popup without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        popupWindow.elevation = 10f
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val slideUp = Slide()
                        // The popup slides in from the top edge and slides out toward the right.
                        slideUp.slideEdge = Gravity.TOP
                        popupWindow.enterTransition = slideUp

                        val slideOut = Slide()
                        slideOut.slideEdge = Gravity.RIGHT
                        popupWindow.exitTransition = slideOut
                    }

                    // Making the popup focusable and touchable outside lets it take input focus
                    // and receive touches outside its bounds while it is shown.
                    popupWindow.isOutsideTouchable = true
                    popupWindow.isFocusable = true
                    // The popup is centred in the window that llListPapers belongs to, offset by
                    // 50 pixels on each axis. The views are filled below after it is already
                    // showing.
                    popupWindow.showAtLocation(llListPapers, Gravity.CENTER, 50, 50)

                    // These lookups run on the freshly inflated popup view, not on the row's
                    // itemView.
                    val ivClose = popupView.findViewById<ImageView>(R.id.ivClose)
                    val tvP1 = popupView.findViewById<TextView>(R.id.tvPaperFirst)
                    val tvP2 = popupView.findViewById<TextView>(R.id.tvPaperSecond)
                    val llP1 = popupView.findViewById<LinearLayout>(R.id.llPaperFirst)
                    val llP2 = popupView.findViewById<LinearLayout>(R.id.llPaperSecond)

                    // The paper headers come from reportText. A null header hides its TextView,
                    // whatever rows are added later.
                    if (reportText.listP1Header != null) {
                        tvP1.text = reportText.listP1Header
                    } else {
                        tvP1.visibility = View.GONE
                    }

                    if (reportText.listP2Header != null) {
                        tvP2.text = reportText.listP2Header
                    } else {
                        tvP2.visibility = View.GONE
                    }

                    // By default, the popup reads the JSON entry at the row's own position.
                    var testIdPos = pos

                    if (testId != null) {

                        // Index of the first entry whose test_ids match this result
                        testIdPos = 0
                        // testIdPos counts up until an entry's test_ids equals data.testIds. For
                        // example, if entries 0 and 1 hold other ids and entry 2 matches, the loop
                        // breaks with testIdPos equal to 2.
                        for (i in 0 until jsonArray.length()) {
                            if (jsonArray.getJSONObject(i).getString("test_ids") == data.testIds) {
                                break
                            }
                            testIdPos++
                        }
                    }

                    // For each subject, one row is added per paper: test_wise_marks[0] feeds the
                    // first section and test_wise_marks[1] feeds the second, both in subList
                    // order.
                    for (s in subjectList) {
                        // If the entry has no test_wise_marks array, or the array is empty, this
                        // subject adds no rows and both headers are hidden.
                        if (jsonArray.optJSONObject(testIdPos).has("test_wise_marks") && jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").length() > 0) {

                            val rankListLayoutP = LinearLayout(mContext)
                            val llParamsP = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT)
                            rankListLayoutP.layoutParams = llParamsP
                            rankListLayoutP.orientation = LinearLayout.HORIZONTAL

                            val tvSubjectNameP = TextView(mContext)
                            val tvSubjectNameParamsP = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                            tvSubjectNameParamsP.gravity = Gravity.LEFT
                            tvSubjectNameP.layoutParams = tvSubjectNameParamsP
                            tvSubjectNameP.setTextColor(Color.parseColor("#676767"))
                            tvSubjectNameP.text = s
                            tvSubjectNameP.gravity = Gravity.LEFT
                            tvSubjectNameP.textSize = 13f
                            FontUtils.applyFont(tvSubjectNameP, FontUtils.REGULAR)
                            tvSubjectNameP.setPadding(10, 10, 10, 10)
                            rankListLayoutP.addView(tvSubjectNameP)

                            val tvMarksP = TextView(mContext)
                            val tvMarksParamsP = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                            tvMarksParamsP.gravity = Gravity.END
                            tvMarksP.layoutParams = tvMarksParamsP
                            tvMarksP.gravity = Gravity.RIGHT
                            // The first paper's marks are read as test_wise_marks[0][lowercased
                            // subject]. For example, "Chemistry" reads
                            // test_wise_marks[0]["chemistry"]. If that key is absent, the value
                            // stays blank.
                            if (jsonArray.optJSONObject(testIdPos).has("test_wise_marks") &&
                                    jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").getJSONObject(0).has(s.toLowerCase())
                                    && jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").getJSONObject(0).getString(s.toLowerCase()) != null) {
                                tvMarksP.text = jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").getJSONObject(0).getString(s.toLowerCase())
                            }
                            tvMarksP.setTextColor(Color.parseColor("#1C1A1A"))
                            tvMarksP.textSize = 12f
                            FontUtils.applyFont(tvMarksP, FontUtils.MEDIUM)
                            rankListLayoutP.addView(tvMarksP)
                            // The first-paper row is added before the second paper is checked, so
                            // the first section gets a row for every subject whenever
                            // test_wise_marks is non-empty.
                            llP1.addView(rankListLayoutP)

                            // The second paper's row is built only when test_wise_marks has at
                            // least two entries. Otherwise the second header is hidden and its
                            // section stays empty.
                            if (jsonArray.optJSONObject(testIdPos).has("test_wise_marks") && jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").length()>1) {

                                val rankListLayoutPS = LinearLayout(mContext)
                                val llParamsPS = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT)
                                rankListLayoutPS.layoutParams = llParamsPS
                                rankListLayoutPS.orientation = LinearLayout.HORIZONTAL

                                val tvSubjectNamePS = TextView(mContext)
                                val tvSubjectNameParamsPS = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                                tvSubjectNameParamsPS.gravity = Gravity.LEFT
                                tvSubjectNamePS.layoutParams = tvSubjectNameParamsPS
                                tvSubjectNamePS.gravity = Gravity.LEFT
                                tvSubjectNamePS.setTextColor(Color.parseColor("#676767"))
                                tvSubjectNamePS.text = s
                                tvSubjectNamePS.textSize = 13f
                                FontUtils.applyFont(tvSubjectNamePS, FontUtils.MEDIUM)
                                tvSubjectNamePS.setPadding(10, 10, 10, 10)
                                rankListLayoutPS.addView(tvSubjectNamePS)

                                val tvMarksPS = TextView(mContext)
                                val tvMarksParamsPS = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                                tvMarksParamsPS.gravity = Gravity.END
                                tvMarksPS.layoutParams = tvMarksParamsPS
                                tvMarksPS.gravity = Gravity.RIGHT
                                // This reads the same lowercased subject key, but from
                                // test_wise_marks[1], the second paper's marks object.
                                if (jsonArray.optJSONObject(testIdPos).has("test_wise_marks") &&
                                        jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").getJSONObject(1).has(s.toLowerCase()) &&
                                        jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").getJSONObject(1).getString(s.toLowerCase()) != null) {
                                    tvMarksPS.text = jsonArray.optJSONObject(testIdPos).getJSONArray("test_wise_marks").getJSONObject(1).getString(s.toLowerCase())
                                }
                                tvMarksPS.setTextColor(Color.parseColor("#1C1A1A"))
                                tvMarksPS.textSize = 12f
                                FontUtils.applyFont(tvMarksPS, FontUtils.MEDIUM)
                                rankListLayoutPS.addView(tvMarksPS)

                                llP2.addView(rankListLayoutPS)
                            } else {
                                // Hiding the header here runs for each subject, which gives the
                                // same result as hiding it once.
                                tvP2.visibility = View.GONE

                            }
                        } else {

                            // With no per-paper marks, both headers are hidden, leaving only the
                            // close control and empty sections.
                            tvP1.visibility = View.GONE
                            tvP2.visibility = View.GONE

                        }
                    }

                    // The close icon dismisses the popup that this tap created. Each tap creates
                    // its own popup and its own close listener.
                    ivClose.setOnClickListener { popupWindow.dismiss() }
                }
            }
        }
    }
}
