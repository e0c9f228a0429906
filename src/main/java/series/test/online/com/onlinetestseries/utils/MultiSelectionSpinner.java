/*
 * Uses the spinner only as a display. Its adapter holds a single row with the chosen names, which
 * showSelection rebuilds after setItems, setSelection and Done. The selected array runs parallel
 * to items by index. performClick opens a multi-choice dialog whose checks write straight into
 * that array, so choices remain even if the dialog is closed without Done. Only Done refreshes the
 * text and calls the listener.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

import series.test.online.com.onlinetestseries.R;

/**
 * A spinner whose tap opens a multi-choice dialog; it shows the chosen items joined by commas and
 * calls the done listener when Done is pressed.
 */
public class MultiSelectionSpinner extends AppCompatSpinner {

    public interface MultiSpinnerDoneClickListener {
        void onDoneClick();
    }

    public interface MultiSpinnerShowMoreClickListener {
        void onShowMoreClick();
    }

    /**
     * Empty arrays at start, so showSelection and getSelectedIndices work before setItems.
     */
    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private final ArrayAdapter<String> adapter;
    private MultiSpinnerDoneClickListener doneClickListener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, R.layout.list_item_custom_spinner);
        super.setAdapter(adapter);
    }

    public void setItems(String[] items) {
        this.items = items;
        // A new items array clears every choice, because the old indices no longer match.
        selected = new boolean[items.length];
        showSelection();
    }

    public void setMultiSpinnerDoneClickListener(MultiSpinnerDoneClickListener doneClickListener,
                                                 MultiSpinnerShowMoreClickListener showMoreClickListener) {
        this.doneClickListener = doneClickListener;
    }

    /**
     * Marks the item at index as chosen; -1 clears every choice.
     */
    @Override
    public void setSelection(int index) {
        if (index == -1) {
            selected = new boolean[items.length];
        } else if (index >= 0 && index < items.length) {
            // Adds to the current choices without clearing the others; an index out of range only
            // refreshes the text.
            selected[index] = true;
        }
        showSelection();
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selected, (dialog, which, isChecked) -> selected[which] = isChecked)
                .setPositiveButton(R.string.done, (dialog, which) -> {
                    showSelection();
                    if (doneClickListener != null) {
                        doneClickListener.onDoneClick();
                    }
                })
                .show();
        // super is not called, so the normal dropdown never opens; true reports the click as
        // handled.
        return true;
    }

    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (int i : getSelectedIndices()) {
            // Joined in index order; for example, items A, B, C with B and C chosen show "B, C",
            // and no choice shows an empty row.
            text.append(text.length() > 0 ? ", " : "").append(items[i]);
        }
        adapter.clear();
        adapter.add(text.toString());
    }
}
