/*
 * Robolectric tests for the enthuse rank results list. openResults signs in U1001, launches
 * MainActivity on that screen, and waits until all three result cards are laid out. The tests then
 * read the card views, force rebinds on existing holders, and open the paper-marks popup to check
 * its subject rows.
 */
package series.test.online.com.onlinetestseries.enthuserank;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import series.test.online.com.onlinetestseries.MainActivity;
import series.test.online.com.onlinetestseries.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static series.test.online.com.onlinetestseries.AppTestSupport.idle;
import static series.test.online.com.onlinetestseries.AppTestSupport.launch;
import static series.test.online.com.onlinetestseries.AppTestSupport.signIn;
import static series.test.online.com.onlinetestseries.AppTestSupport.waitUntil;

/**
 * The tall screen lets all three cards be laid out at once, so findViewHolderForAdapterPosition
 * finds every position without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EnthusResultAdapterTest {

    private MainActivity activity;

    @Test
    public void showsACardPerResultAndThePaperMarks() {
        openResults(new Intent());
        // A rebind, as scrolling recycles the cards, leaves one row per subject with the card's own values.
        RecyclerView results = activity.findViewById(R.id.rv_results);
        // Rebinds the cards already on screen. The wait lets that layout pass finish before any
        // view is read.
        results.getAdapter().notifyDataSetChanged();
        waitUntil(() -> !results.hasPendingAdapterUpdates());
        View scored = card(0);
        assertEquals(2, ((ViewGroup) scored.findViewById(R.id.llTestScore)).getChildCount());
        assertEquals(2, ((ViewGroup) scored.findViewById(R.id.llAllenAllIndiaRank)).getChildCount());
        assertEquals(View.VISIBLE, scored.findViewById(R.id.llShowData).getVisibility());
        assertEquals("182", text(scored, R.id.tvTotalObtained));
        assertEquals("/360", text(scored, R.id.tvTotal));
        // 182 out of 360 shown to two decimals as a percentage.
        assertEquals("50.56%", text(scored, R.id.tvPercentage));
        assertEquals("345", text(scored, R.id.tvAir));
        assertEquals("12000", text(scored, R.id.tvStudentAppeared));
        assertRow(scored.findViewById(R.id.llTestScore), 1, "Chemistry", "87");
        assertRow(scored.findViewById(R.id.llAllenAllIndiaRank), 0, "Physics", "210");

        // A result not yet declared hides the marks block and shows its status message instead.
        View pending = card(1);
        assertEquals(View.GONE, pending.findViewById(R.id.llShowData).getVisibility());
        assertEquals("Result will be declared on 20 Jan 2026", text(pending, R.id.tvStatusMsg));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tvStatusMsg).getVisibility());

        // The popup lists the card's marks split by paper, each with its own subject rows.
        PopupWindow papers = openPapers(scored);
        View popup = papers.getContentView();
        assertEquals("Paper 1", text(popup, R.id.tvPaperFirst));
        assertRow(popup.findViewById(R.id.llPaperFirst), 1, "Chemistry", "40");
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tvPaperSecond).getVisibility());
        assertRow(popup.findViewById(R.id.llPaperSecond), 0, "Physics", "47");
        popup.findViewById(R.id.ivClose).performClick();
        assertFalse(papers.isShowing());

        // Card 0's holder, recycled for a scored result that has no marks, keeps none of its old values.
        results.getAdapter().bindViewHolder(results.findViewHolderForAdapterPosition(0), 2);
        // Every value field is expected to be empty after binding the markless result, while the
        // pattern field takes the new result's value.
        for (int id : new int[]{R.id.tvTestDateValue, R.id.tvTotalObtained, R.id.tvTotal, R.id.tvPercentage, R.id.tvAir, R.id.tvStudentAppeared}) {
            assertEquals("", text(scored, id));
        }
        assertEquals("JEE Main", text(scored, R.id.tvPaperPatternValue));
    }

    @Test
    public void withTestIdThePopupLooksItsEntryUpAndOnePaperHidesTheSecondHeader() {
        openResults(new Intent().putExtra("testId", "T12"));
        View popup = openPapers(card(1)).getContentView();
        assertRow(popup.findViewById(R.id.llPaperFirst), 0, "Physics", "30");
        assertEquals(View.GONE, popup.findViewById(R.id.tvPaperSecond).getVisibility());
        assertEquals(0, ((ViewGroup) popup.findViewById(R.id.llPaperSecond)).getChildCount());
    }

    /**
     * Waits until the adapter exists and three child views are laid out, then checks that the
     * adapter holds three results.
     */
    private View openResults(Intent intent) {
        signIn("U1001");
        activity = launch(intent.putExtra("screen", "enthuse_rank").putExtra("packageId", "PKG-ET-1"));
        RecyclerView results = activity.findViewById(R.id.rv_results);
        waitUntil(() -> results.getAdapter() != null && results.getChildCount() == 3);
        assertEquals(3, results.getAdapter().getItemCount());
        return card(0);
    }

    private View card(int position) {
        return ((RecyclerView) activity.findViewById(R.id.rv_results)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the card's paper list and returns the popup most recently shown in the application.
     */
    private static PopupWindow openPapers(View card) {
        card.findViewById(R.id.llListOfPapers).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Each row is a ViewGroup whose first child holds the subject and whose second holds the
     * value.
     */
    private static void assertRow(ViewGroup rows, int index, String subject, String value) {
        ViewGroup row = (ViewGroup) rows.getChildAt(index);
        assertEquals(subject, ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(value, ((TextView) row.getChildAt(1)).getText().toString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
