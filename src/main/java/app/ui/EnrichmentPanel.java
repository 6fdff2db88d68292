/*
 * Drives the daily misspelt-words and phrasal-verbs panels, and through a separate constructor
 * fills section cards in a list. The two panel constructors look up a fixed set of views under
 * rootView, show the body, hook the refresh button to ActionClickListener kind 0 or 1, and start a
 * ProgressStateCollector in the activity's lifecycle scope. The third constructor only stores the
 * activity, containers, preferences, handler and pendingCheck. addSection then appends a hidden
 * SectionCard, and renderSection replaces the card's content for each Resource state. The card and
 * text helpers cast loadingView to MainActivity, so they work only on an instance built by the
 * third constructor.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.xr.aidictionary.MainActivity;
import com.xr.aidictionary.R;

import app.dictionary.MainActivityLazyProvider;
import app.dictionary.SearchActionHandler;
import app.dictionary.model.Failure;
import app.dictionary.model.IdleTextState;
import app.dictionary.model.Loading;
import app.dictionary.model.Success;
import app.enrichment.DailyMisspeltWordsViewModel;
import app.enrichment.DailyPhrasalVerbsViewModel;
import app.common.Resource;

import cards.SectionCard;

import prefs.PrefsHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.translate.ProgressStateCollector;

import kotlin.NoWhenBranchMatchedException;

/**
 * Result panel for the misspelt-words and phrasal-verbs lists, and builder for enrichment section
 * cards (hidden / loading / error with retry / content).
 */
public final class EnrichmentPanel {

    /**
     * A DailyMisspeltWordsViewModel, DailyPhrasalVerbsViewModel or SearchActionHandler, depending on the
     * constructor. ActionClickListener casts it by kind.
     */
    public final Object model;

    /**
     * ActionClickListener passes its Boolean result to the loaders for kinds 0 and 1.
     */
    public final Function0 pendingCheck;

    /**
     * Holds the progress view in the panel constructors and the MainActivity in the third; both
     * fit KeyEvent.Callback, which View and Activity implement, and the helpers cast it to
     * MainActivity.
     */
    public final KeyEvent.Callback loadingView;

    public final LinearLayout bodyLayout;

    public final LinearLayout itemsContainer;

    /**
     * Holds a results-row View in the panel constructors and a PrefsHolder in the third;
     * addSection casts it to PrefsHolder for each SectionCard.
     */
    public final Object resultsRow;

    /**
     * errorView, refreshButton and headingView are set only by the panel constructors and stay
     * null on an instance built by the third.
     */
    public Object errorView;

    public Object refreshButton;

    public Object headingView;

    public Object dispatcher;

    public View rootView;

    public EnrichmentPanel(
            @NonNull View rootView,
            @NonNull DailyMisspeltWordsViewModel model,
            @NonNull MainActivity lifecycleOwner,
            @NonNull MainActivityLazyProvider pendingCheck,
            @NonNull SearchActionHandler dispatcher) {
        this.rootView = rootView;
        this.model = model;
        this.pendingCheck = pendingCheck;
        this.dispatcher = dispatcher;
        final View view = rootView.findViewById(R.id.misspeltPanelBody);
        // getClass() on the found view throws NullPointerException at once if the id is absent
        // under rootView; every lookup below does the same.
        view.getClass();
        bodyLayout = (LinearLayout) view;
        final View view2 = rootView.findViewById(R.id.misspeltLoadingProgress);
        view2.getClass();
        loadingView = (KeyEvent.Callback) view2;
        final View view3 = rootView.findViewById(R.id.misspeltResultsRow);
        view3.getClass();
        resultsRow = view3;
        final View view4 = rootView.findViewById(R.id.misspeltResultsHeading);
        view4.getClass();
        final TextView heading = (TextView) view4;
        headingView = heading;
        final View view5 = rootView.findViewById(R.id.misspeltRefreshButton);
        view5.getClass();
        final MaterialButton refresh = (MaterialButton) view5;
        refreshButton = refresh;
        final View view6 = rootView.findViewById(R.id.misspeltErrorText);
        view6.getClass();
        final TextView errorText = (TextView) view6;
        errorView = errorText;
        final View view7 = rootView.findViewById(R.id.misspeltItemsContainer);
        view7.getClass();
        itemsContainer = (LinearLayout) view7;
        // The body is shown as soon as the views are bound.
        bodyLayout.setVisibility(View.VISIBLE);
        // With kind 0, each refresh click marks DailyMisspeltWordsViewModel's state as loading and
        // launches its loader, unless a load is already running.
        refresh.setOnClickListener(new ActionClickListener(0, this));
        // The collector starts only after all view fields are assigned, and runs in the activity's
        // lifecycle scope, so it is cancelled when that scope ends.
        BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(lifecycleOwner),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new ProgressStateCollector(this, 1));
    }

    public EnrichmentPanel(
            @NonNull MainActivity activity,
            @NonNull LinearLayout bodyLayout,
            @NonNull LinearLayout itemsContainer,
            @NonNull PrefsHolder prefs,
            @NonNull SearchActionHandler model,
            @NonNull MainActivityLazyProvider pendingCheck) {
        // No views are looked up here: the activity fills loadingView and the PrefsHolder fills
        // resultsRow, and the card helpers cast both back.
        this.loadingView = activity;
        this.bodyLayout = bodyLayout;
        this.itemsContainer = itemsContainer;
        this.resultsRow = prefs;
        this.model = model;
        this.pendingCheck = pendingCheck;
    }

    public EnrichmentPanel(
            @NonNull View rootView,
            @NonNull DailyPhrasalVerbsViewModel model,
            @NonNull MainActivity lifecycleOwner,
            @NonNull MainActivityLazyProvider pendingCheck,
            @NonNull SearchActionHandler dispatcher) {
        this.rootView = rootView;
        this.model = model;
        this.pendingCheck = pendingCheck;
        this.dispatcher = dispatcher;
        final View view = rootView.findViewById(R.id.phrasalPanelBody);
        view.getClass();
        bodyLayout = (LinearLayout) view;
        final View view2 = rootView.findViewById(R.id.phrasalLoadingProgress);
        view2.getClass();
        loadingView = (KeyEvent.Callback) view2;
        final View view3 = rootView.findViewById(R.id.phrasalResultsRow);
        view3.getClass();
        resultsRow = view3;
        final View view4 = rootView.findViewById(R.id.phrasalResultsHeading);
        view4.getClass();
        final TextView heading = (TextView) view4;
        headingView = heading;
        final View view5 = rootView.findViewById(R.id.phrasalRefreshButton);
        view5.getClass();
        final MaterialButton refresh = (MaterialButton) view5;
        refreshButton = refresh;
        final View view6 = rootView.findViewById(R.id.phrasalErrorText);
        view6.getClass();
        final TextView errorText = (TextView) view6;
        errorView = errorText;
        final View view7 = rootView.findViewById(R.id.phrasalItemsContainer);
        view7.getClass();
        itemsContainer = (LinearLayout) view7;
        bodyLayout.setVisibility(View.VISIBLE);
        // Kind 1 is the phrasal counterpart of kind 0: a refresh click updates
        // DailyPhrasalVerbsViewModel and launches PhrasalVerbsLoader.
        refresh.setOnClickListener(new ActionClickListener(1, this));
        BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(lifecycleOwner),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new ProgressStateCollector(this, 2));
    }

    @NonNull
    public TextView createBodyText(@NonNull String text) {
        // Body text is 14sp, coloured from R.color.card_body, with a 1.35 line-spacing multiplier
        // and 4dp of top and bottom padding.
        TextView field = new TextView((MainActivity) loadingView);
        field.setText(text);
        field.setTextColor(
                ContextCompat.getColor(field.getContext(), R.color.card_body));
        field.setTextSize(14.0f);
        field.setLineSpacing(0.0f, 1.35f);
        field.setPadding(0, (int) dpToPx(4.0f), 0, (int) dpToPx(4.0f));
        return field;
    }

    /** "Definition" (term: meaning), "Usage" and "Example", each headed, separated by blank lines. */
    @NonNull
    public SpannableStringBuilder buildDefinitionText(
            @NonNull String term,
            @NonNull String meaning,
            @NonNull String usage,
            @NonNull String example) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For example, term "run" with meaning "move fast" gives "Definition: run: move fast", so
        // the term has its own colon after the styled heading.
        builder.append(buildHeadingSpan("Definition", term + ": " + meaning));
        builder.append("\n\n");
        builder.append(buildHeadingSpan("Usage", usage));
        builder.append("\n\n");
        builder.append(buildHeadingSpan("Example", example));
        return builder;
    }

    /** Bold, coloured "Heading: " followed by the body text. */
    @NonNull
    public SpannableStringBuilder buildHeadingSpan(@NonNull String heading, @NonNull String body) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // start is always 0 because the builder is new, so both spans cover exactly "Heading: ";
        // for "Usage" that is the range [0, 7).
        int start = builder.length();
        builder.append(heading + ": ");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold and the colour from spreading onto body, which
        // is appended after the spans are set.
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor((MainActivity) loadingView, R.color.card_heading)),
                start,
                builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(body);
        return builder;
    }

    @NonNull
    public SectionCard addSection(@NonNull String title, @NonNull String body) {
        // The card takes the activity as context and the PrefsHolder from resultsRow, so this call
        // needs the third constructor.
        SectionCard section = new SectionCard((MainActivity) loadingView,title,(PrefsHolder) resultsRow);
        ((TextView) section.bodyText).setText(body);
        // New cards start with their content hidden; renderSection shows the content for any state
        // other than IdleTextState.
        section.setContentVisible(false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height, with
        // 8dp above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = (int) dpToPx(8.0f);
        params.bottomMargin = (int) dpToPx(8.0f);
        View view = (View) section.root;
        // Cards are appended to itemsContainer in call order.
        itemsContainer.addView(view, params);
        return section;
    }

    public float dpToPx(float f) {
        Resources resources = ((MainActivity) loadingView).getResources();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is dp times the display density;
        // 8dp at density 2.0 gives 16px, and callers truncate it with an int cast.
        return TypedValue.applyDimension(1, f, resources.getDisplayMetrics());
    }

    /**
     * Each visible state first empties contentFrame, so repeated calls replace views instead of
     * stacking them; IdleTextState hides the content without clearing it.
     */
    public void renderSection(@NonNull SectionCard section,@NonNull Resource state,@NonNull final Function1 itemRenderer) {
        MainActivity activity = (MainActivity) loadingView;
        if (state instanceof IdleTextState) {
            section.setContentVisible(false);
            return;
        }
        if (state instanceof Loading) {
            section.setContentVisible(true);
            final ViewGroup viewGroup = (FrameLayout) section.contentFrame;
            viewGroup.removeAllViews();
            // inflate with attachToRoot false returns the loading layout itself, which is then
            // added explicitly.
            viewGroup.addView(
                    LayoutInflater.from(activity)
                            .inflate(R.layout.view_section_loading, viewGroup, false));
            return;
        }
        if (state instanceof Failure) {
            section.setContentVisible(true);
            final ViewGroup viewGroup = (FrameLayout) section.contentFrame;
            viewGroup.removeAllViews();
            View errorLayout = LayoutInflater.from(activity)
                    .inflate(R.layout.view_section_error, viewGroup, false);
            ((TextView) errorLayout.findViewById(R.id.sectionErrorText))
                    .setText("Could not load enrichment");
            ((Button) errorLayout.findViewById(R.id.sectionRetryButton))
                    .setOnClickListener(new ActionClickListener(3, this));
            viewGroup.addView(errorLayout);
            return;
        }
        if (state instanceof Success) {
            section.setContentVisible(true);
            final ViewGroup viewGroup = (FrameLayout) section.contentFrame;
            viewGroup.removeAllViews();
            // itemRenderer turns the Success data into the view to show; its result is cast to
            // View, so it must return one.
            viewGroup.addView((View) itemRenderer.invoke(((Success) state).getData()));
            return;
        }
        // This is reached for any Resource that is none of the four handled classes.
        throw new NoWhenBranchMatchedException();
    }
}
