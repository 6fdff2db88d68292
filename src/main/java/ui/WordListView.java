/*
 * Vertical LinearLayout used for synonym results, with helpers that build bullet word lists and
 * section headings and convert dp to pixels. Callers add headings and word blocks themselves, in
 * the order they want them shown. The view only stores the word-click callback passed to
 * setOnWordClick.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dictionary.ClickAction;

import com.xr.aidictionary.R;

import kotlin.jvm.functions.Function1;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class WordListView extends LinearLayout {

    /**
     * Stays null until setOnWordClick is called; here it is read only by getOnWordClick.
     */
    public Function1 onWordClick;

    public WordListView(Context context) {
        super(context);
    }

    /**
     * Wraps all words in one nested vertical layout added as a single child, so each call appends
     * one block after the existing children. An empty list still adds an empty layout.
     */
    public final void addWords(List words) {

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // Every element must be a String; any other type throws ClassCastException here.
        for (String word : (List<String>) words) {
            TextView view = new TextView(getContext());

            view.setText("\u2022 " + word);
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.chip_dict_text));

            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
            view.setPadding(0, 0, 0, dp(4));

            // Each bullet gets its own ClickAction, built from this view and the word.
            view.setOnClickListener(new ClickAction(8, this, word));
            layout.addView(view);
        }

        addView(layout);
    }

    /**
     * Scales by display density and truncates toward zero: 6 at density 2.625 is 15.75, giving 15.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns an unattached TextView. The caller adds it, as the renderer does before each word
     * block.
     */
    public final TextView createHeading(String title) {
        TextView view = new TextView(getContext());

        view.setText(title);
        view.setPadding(0, dp(10), 0, dp(4));
        view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.card_heading));

        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        view.setTypeface(view.getTypeface(), Typeface.BOLD);

        return view;
    }

    public final Function1 getOnWordClick() {
        return onWordClick;
    }

    public final void setOnWordClick(Function1 callback) {
        this.onWordClick = callback;
    }
}
