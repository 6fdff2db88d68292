/*
 * Turns dictionary lookup results into view trees for an enrichment panel, acting as a Kotlin
 * Function1 so it can be handed over as a callback. The kind fixed at construction selects the
 * branch in invoke. One branch builds a WordListView from a scale of words, and the other stacks
 * inflated example cards. Both branches compare text against the stored query, and each returns
 * the built view without attaching it anywhere.
 */
package ui;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dictionary.ClickAction;
import app.dictionary.SearchActionHandler;
import app.dictionary.model.ContextExample;
import app.dictionary.model.ScaleWord;
import app.dictionary.model.SynonymScale;
import app.ui.EnrichmentPanel;

import com.xr.aidictionary.MainActivity;
import com.xr.aidictionary.R;

import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * kind 0 renders a SynonymScale as a word scale. Any other kind renders a List of ContextExample.
 * In both cases panel.loadingView must be a MainActivity.
 */
public final class ResultRenderer implements Function1 {

    public final EnrichmentPanel panel;
    /**
     * The searched text, matched ignoring case in both branches.
     */
    public final String query;
    public final int kind;

    public ResultRenderer(EnrichmentPanel panel,
                           String query,
                           int kind) {

        this.kind = kind;
        this.panel = panel;
        this.query = query;
    }

    @Override
    public final Object invoke(Object data) {
        switch (this.kind) {
            case 0 -> {
                List items;
                SynonymScale scale = (SynonymScale) data;

                WordListView wordListView = new WordListView((MainActivity) this.panel.loadingView);
                wordListView.setOrientation(LinearLayout.VERTICAL);

                // Both extra lists are read up front but rendered only after the intensity rows,
                // with antonyms first.
                List closest = scale.getClosestAlternatives();
                List antonyms = scale.getAntonyms();

                wordListView.removeAllViews();
                // The list order is the display order; rows run top to bottom.
                items = scale.getIntensityLine();
                int size = items.size();

                for (int index = 0; index < size; index++) {
                    Object item = items.get(index);
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }

                    ScaleWord scaleWord = (ScaleWord) item;
                    // A row is highlighted when it is the searched word, or when an ignore-case compare
                    // matches its word against the query.
                    boolean highlighted = !scaleWord.isSearchedWord() ?
                            StringsKt.equals(scaleWord.getWord(), query, true) : true;
                    LinearLayout row = new LinearLayout(wordListView.getContext());

                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    // Vertical padding of 6 dp, converted by WordListView.dp; at density 2.0 that
                    // is 12 px.
                    row.setPadding(0, wordListView.dp(6), 0, wordListView.dp(6));
                    row.setClickable(true);
                    row.setFocusable(true);

                    TypedValue typedValue = new TypedValue();
                    // The foreground is set only when the theme resolves selectableItemBackground;
                    // otherwise the row gets no foreground.
                    if (row.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)) {
                        Drawable drawable = ContextCompat.getDrawable(row.getContext(), typedValue.resourceId);
                        row.setForeground(drawable);
                    }

                    // A tap anywhere on the row runs a ClickAction carrying this row's ScaleWord.
                    // The child TextViews are made non-clickable below so the row handles the tap.
                    row.setOnClickListener(new ClickAction(9, wordListView, scaleWord));
                    TextView tv = new TextView(row.getContext());

                    tv.setText(scaleWord.getWord());
                    tv.setTextColor(ContextCompat.getColor(tv.getContext(), highlighted ? R.color.accent_primary : R.color.chip_dict_text));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

                    Typeface typeface = tv.getTypeface();

                    tv.setTypeface(typeface, Typeface.BOLD);
                    tv.setClickable(false);
                    tv.setFocusable(false);
                    row.addView(tv);

                    // A hint is shown only when it has non-whitespace text. For example, hint
                    // "formal" displays as " (formal)", 6 dp after the word.
                    if (!StringsKt.isBlank(scaleWord.getHint())) {
                        TextView hintTv = new TextView(row.getContext());

                        hintTv.setText(" (" + scaleWord.getHint() + ")");
                        hintTv.setTextColor(ContextCompat.getColor(hintTv.getContext(), R.color.card_muted));

                        hintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                        typeface = hintTv.getTypeface();
                        hintTv.setTypeface(typeface, Typeface.BOLD);
                        hintTv.setClickable(false);
                        hintTv.setFocusable(false);

                        // -2 is WRAP_CONTENT for both width and height.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        int marginStart = wordListView.dp(6);
                        params.setMarginStart(marginStart);
                        hintTv.setLayoutParams(params);
                        row.addView(hintTv);
                    }

                    wordListView.addView(row);

                    // Arrows go only between consecutive rows. Three words give three rows and two
                    // arrows, five children in all.
                    if (index < items.size() - 1) {
                        TextView arrowTv = new TextView(wordListView.getContext());
                        arrowTv.setText("\u2193");
                        arrowTv.setTextColor(ContextCompat.getColor(arrowTv.getContext(), R.color.card_muted));
                        arrowTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                        arrowTv.setPadding(wordListView.dp(4), 0, 0, 0);
                        wordListView.addView(arrowTv);
                    }
                }

                // Each heading and its word block are added only when that list has entries.
                if (!antonyms.isEmpty()) {
                    wordListView.addView(wordListView.createHeading("Antonyms"));
                    wordListView.addWords(antonyms);
                }

                if (!closest.isEmpty()) {
                    wordListView.addView(wordListView.createHeading("Closest alternatives"));
                    wordListView.addWords(closest);
                }

                // Set after all rows are built. panel.model must be a SearchActionHandler or the
                // cast throws.
                wordListView.setOnWordClick((SearchActionHandler) this.panel.model);
                return wordListView;
            }
            default -> {
                LinearLayout layout;
                Iterable iterable = (List) data;
                // A plain vertical LinearLayout; cards and spacers are added in list order.
                layout = new LinearLayout((MainActivity) this.panel.loadingView);
                layout.setOrientation(LinearLayout.VERTICAL);
                int index = 0;

                for (Object item : iterable) {
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }

                    ContextExample contextExample = (ContextExample) item;
                    // A spacer goes before every card but the first, so n examples yield n - 1
                    // spacers.
                    if (index > 0) {
                        View view = new View(layout.getContext());
                        // -1 is MATCH_PARENT, so the spacer spans the full width and is 4 dp tall
                        // as converted by the panel.
                        view.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) panel.dpToPx(4f)));
                        layout.addView(view);
                    }

                    MainActivity activity = (MainActivity) panel.loadingView;
                    View view;

                    // Inflated with no parent, so the layout root's layout_ attributes are not
                    // applied; the card takes the layout's default params when added below.
                    view = LayoutInflater.from(activity).inflate(R.layout.item_context_example, null, false);
                    TextView typeTv = (TextView) view.findViewById(R.id.contextTypeLabel);
                    String rawLabel;

                    // Labels follow the type's ordinal, so reordering that enum changes them. An
                    // unknown ordinal throws NoWhenBranchMatchedException, dropping the rows
                    // already built.
                    switch (contextExample.getContextType().ordinal()) {
                        case 0:
                            rawLabel = "Daily conversation";
                            break;
                        case 1:
                            rawLabel = "Academic writing";
                            break;
                        case 2:
                            rawLabel = "News / reporting";
                            break;
                        case 3:
                            rawLabel = "Literature";
                            break;
                        case 4:
                            rawLabel = "Professional communication";
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }

                    Locale defaultLocale = Locale.getDefault();
                    // Uppercased with the device locale, so "Literature" becomes "LITERATURE".
                    // Locales with special casing rules, such as Turkish for i, produce different
                    // letters.
                    String formatted = rawLabel.toUpperCase(defaultLocale);

                    typeTv.setText(formatted);
                    typeTv.setTextColor(ContextCompat.getColor(activity, R.color.accent_primary));
                    typeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                    typeTv.setTypeface(typeTv.getTypeface(), Typeface.BOLD);

                    TextView spanText = (TextView) view.findViewById(R.id.contextExampleText);
                    SpannableString spannable = new SpannableString(contextExample.getSentence());

                    Locale root = Locale.ROOT;
                    // Both sides are lowercased with Locale.ROOT, so the match ignores case the
                    // same way on every device.
                    String lowerExample = contextExample.getSentence().toLowerCase(root);

                    String lowerQuery = query.toLowerCase(root);

                    // Only the first occurrence is found. For sentence "The Cat sat" and query
                    // "cat", the lowered forms give start 4 and end 7, so "Cat" is highlighted in
                    // the original text.
                    int start = StringsKt.indexOf(lowerExample, lowerQuery, 0, false);
                    if (start >= 0) {
                        // end uses the query's original length. An empty query matches at 0 and
                        // produces zero-length spans.
                        int end = query.length() + start;

                        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the spans do not grow
                        // when text is inserted at their ends.
                        spannable.setSpan(
                                new BackgroundColorSpan(
                                        ContextCompat.getColor(activity, R.color.accent_soft)),
                                start,
                                end,
                                33
                        );

                        // Bold is applied to the same range, on top of the background colour.
                        spannable.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                start,
                                end,
                                33
                        );
                    }

                    spanText.setText(spannable);
                    layout.addView(view);
                    // index only feeds the spacer test above and rises once per card.
                    index++;
                }

                return layout;
            }
        }
    }
}
