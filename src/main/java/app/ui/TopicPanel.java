/*
 * Binds the topic vocabulary panel's views under root and wires its inputs at construction. A
 * fixed list of seven preset topics becomes styled chips, each given a ClickAction bound to its
 * topic. The custom input gets a FocusChangeHandler, and the generate button uses
 * ActionClickListener kind 2, which reads customInput and starts a fetch on viewModel. A
 * ProgressStateCollector is then launched with this panel in the activity's lifecycle scope. Every
 * id lookup must succeed, or construction throws.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.xr.aidictionary.MainActivity;
import com.xr.aidictionary.R;

import java.util.Iterator;

import app.dictionary.ClickAction;
import app.dictionary.FocusChangeHandler;
import app.dictionary.SearchActionHandler;
import app.translate.ProgressStateCollector;

import viewmodel.TopicViewModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.collections.ArraysKt;

/**
 * Topic vocabulary panel: a chip for each preset topic, a custom topic input and a generate
 * button.
 */
public final class TopicPanel {

    /**
     * ActionClickListener kind 2 writes loading into this view model's state and launches the
     * topic fetch in its scope.
     */
    public final TopicViewModel viewModel;

    /**
     * Supplies the context for the blank-topic toast shown by ActionClickListener.
     */
    public final View root;

    public final MainActivity activity;

    public final SearchActionHandler state;

    public final Function1 useTopic;

    public final View headerView;

    public final LinearLayout bodyLayout;

    public final ChipGroup topicChips;

    /**
     * ActionClickListener kind 2 reads and trims this on each generate click.
     */
    public final EditText customInput;

    public final MaterialButton generateButton;

    public final View loadingView;

    public final TextView headingView;

    public final TextView errorView;

    public final LinearLayout wordsContainer;

    public boolean initialized;

    public TopicPanel(
            @NonNull View root,
            @NonNull TopicViewModel viewModel,
            @NonNull MainActivity activity,
            @NonNull SearchActionHandler state,
            @NonNull Function1 useTopic) {
        this.root = root;
        this.viewModel = viewModel;
        this.activity = activity;
        this.state = state;
        this.useTopic = useTopic;
        final View view = root.findViewById(R.id.topicPanelHeader);
        // getClass() throws NullPointerException right away if the id is missing under root; every
        // lookup in this constructor does the same.
        view.getClass();
        headerView = view;
        final View view2 = root.findViewById(R.id.topicPanelBody);
        view2.getClass();
        bodyLayout = (LinearLayout) view2;
        final View view3 = root.findViewById(R.id.topicChipGroup);
        view3.getClass();
        topicChips = (ChipGroup) view3;
        final View view4 = root.findViewById(R.id.topicCustomInput);
        view4.getClass();
        customInput = (EditText) view4;
        final View view5 = root.findViewById(R.id.btnGenerateTopic);
        view5.getClass();
        generateButton = (MaterialButton) view5;
        final View view6 = root.findViewById(R.id.topicLoadingProgress);
        view6.getClass();
        loadingView = view6;
        final View view7 = root.findViewById(R.id.topicResultsHeading);
        view7.getClass();
        headingView = (TextView) view7;
        final View view8 = root.findViewById(R.id.topicErrorText);
        view8.getClass();
        errorView = (TextView) view8;
        final View view9 = root.findViewById(R.id.topicWordsContainer);
        view9.getClass();
        wordsContainer = (LinearLayout) view9;
        // Each entry becomes one chip, and chips are added in list order.
        Iterable iterable =
                ArraysKt.asList(
                        new String[] {
                            "Environment",
                            "Technology",
                            "Business",
                            "Science",
                            "Literature",
                            "Education",
                            "Travel"
                        });
        // The colours are resolved once from root's context and shared by all chips.
        final Context context = root.getContext();
        final int textColor =
                ContextCompat.getColor(context, R.color.chip_dict_text);
        final int strokeColor =
                ContextCompat.getColor(context, R.color.chip_dict_stroke);
        final int backgroundColor =
                ContextCompat.getColor(context, R.color.surface_input);
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            String topic = (String) iterator.next();
            Chip chip = new Chip(context);
            chip.setText(topic);
            // Chips are not checkable, so a tap acts only through the click listener and leaves no
            // checked state.
            chip.setCheckable(false);
            chip.setChipBackgroundColor(ColorStateList.valueOf(backgroundColor));
            chip.setChipStrokeColor(ColorStateList.valueOf(strokeColor));
            // The stroke width is the display density in pixels, which is one dp.
            chip.setChipStrokeWidth(context.getResources().getDisplayMetrics().density);
            chip.setTextColor(textColor);
            chip.setTextSize(12.0f);
            // Each ClickAction captures its own topic string together with this panel.
            chip.setOnClickListener(new ClickAction(4, this, topic));
            topicChips.addView(chip);
        }
        // The body is shown at construction.
        bodyLayout.setVisibility(View.VISIBLE);
        this.customInput.setOnFocusChangeListener(new FocusChangeHandler(1, this));
        // With kind 2, a blank or whitespace-only entry shows "Enter a topic"; otherwise the
        // trimmed text is fetched.
        generateButton.setOnClickListener(new ActionClickListener(2, this));
        // This is launched last, after every view field is assigned, and lives until the
        // activity's lifecycle scope is cancelled.
        BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(this.activity),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new ProgressStateCollector(this, 3));
    }

}
