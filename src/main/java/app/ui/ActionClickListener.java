package app.ui;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.p0_2;

import app.dictionary.MainActivityLazyProvider;

import flow.ObservableState;

import app.enrichment.DailyMisspeltWordsLoader;
import app.enrichment.DailyMisspeltWordsUiState;
import app.enrichment.DailyPhrasalVerbsUiState;
import app.enrichment.DownloadRepository;
import app.enrichment.PhrasalVerbsLoader;
import viewmodel.TopicViewModel;
import app.enrichment.TopicVocabularyUiState;
import app.enrichment.TranslationRepository;

import tasks.SuspendBlock;

import textfield.ClearTextIcon;
import textfield.DropdownIcon;
import textfield.PasswordToggleIcon;

import strings.StringUtilsKt;

import coroutines.CoroutineUtils;

/**
 * One click handler for several owners, chosen by kind. 0 refreshes misspelt words, 1 refreshes
 * phrasal verbs, 2 generates a topic, 3 retries through pendingCheck, 4 clears a field, 5 toggles
 * a dropdown, and any other kind toggles password masking. owner must be the type its kind casts
 * to.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int kind;

    public final Object owner;

    public ActionClickListener(int kindValue, Object ownerValue) {
        kind = kindValue;
        owner = ownerValue;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    final EnrichmentPanel panel = (EnrichmentPanel) owner;
                    DownloadRepository viewModel = (DownloadRepository) panel.model;
                    // Read before the state changes, then passed to the loader.
                    boolean pending =
                            ((Boolean) ((MainActivityLazyProvider) panel.pendingCheck).invoke())
                                    .booleanValue();
                    ObservableState state = viewModel.state;
                    // Mark the state as loading, then start the fetch.
                    if (!((DailyMisspeltWordsUiState) state.getValue()).loading) {
                        Object current;
                        // Retries the compare-and-set until it lands on the latest value, so a
                        // concurrent update is not lost.
                        while (!state.compareAndSet(
                                current = state.getValue(),
                                DailyMisspeltWordsUiState.copy(
                                        (DailyMisspeltWordsUiState) current, true, null))) {}
                        // The fetch is launched only after the state has been marked as loading.
                        CoroutineUtils.launch(
                                p0_2.g(viewModel),
                                null,
                                new DailyMisspeltWordsLoader(viewModel, pending, null, 1),
                                3);
                    }
                    return;
                }
            case 1:
                {
                    final EnrichmentPanel panel = (EnrichmentPanel) owner;
                    TranslationRepository viewModel = (TranslationRepository) panel.model;
                    boolean pending =
                            ((Boolean) ((MainActivityLazyProvider) panel.pendingCheck).invoke())
                                    .booleanValue();
                    ObservableState state = viewModel.state;
                    // Mark the state as loading, then start the fetch.
                    if (!((DailyPhrasalVerbsUiState) state.getValue()).loading) {
                        Object current;
                        while (!state.compareAndSet(
                                current = state.getValue(),
                                DailyPhrasalVerbsUiState.copy(
                                        (DailyPhrasalVerbsUiState) current, true, null))) {}
                        CoroutineUtils.launch(
                                p0_2.g(viewModel),
                                null,
                                new PhrasalVerbsLoader(viewModel, pending, null, 1),
                                3);
                    }
                    return;
                }
            case 2:
                {
                    TopicPanel panel = (TopicPanel) owner;
                    String query =
                            StringUtilsKt.trim(panel.customInput.getText().toString()).toString();
                    // Empty or whitespace-only input shows a toast and starts nothing.
                    if (StringUtilsKt.isBlank(query)) {
                        Toast.makeText(panel.root.getContext(), "Enter a topic", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        TopicViewModel viewModel = panel.viewModel;
                        String topic = StringUtilsKt.trim(query).toString();
                        if (!StringUtilsKt.isBlank(topic)) {
                            ObservableState state = viewModel.state;
                            Object current;
                            // Unlike the refresh cases, there is no loading check here, so every
                            // valid tap starts a generation.
                            while (!state.compareAndSet(
                                    current = state.getValue(),
                                    TopicVocabularyUiState.copy(
                                            (TopicVocabularyUiState) current, true, null))) {}
                            CoroutineUtils.launch(
                                    p0_2.g(viewModel),
                                    null,
                                    new SuspendBlock(viewModel, topic, null, 5),
                                    3);
                        }
                    }
                    return;
                }
            case 3:
                ((MainActivityLazyProvider) ((EnrichmentPanel) owner).pendingCheck).invoke();
                return;
            case 4:
                {
                    ClearTextIcon holder = (ClearTextIcon) owner;
                    EditText editText = holder.editText;
                    // Does nothing when the icon has no field attached.
                    if (editText != null) {
                        Editable text2 = editText.getText();
                        if (text2 != null) {
                            text2.clear();
                        }
                        // Refreshed after clearing so the icon matches the now empty text.
                        holder.refreshIcon();
                    }
                    return;
                }
            case 5:
                ((DropdownIcon) owner).toggle();
                return;
            default:
                {
                    PasswordToggleIcon owner2 = (PasswordToggleIcon) owner;
                    TextView editText2 = owner2.editText;
                    if (editText2 == null) {
                        return;
                    }
                    // The cursor is saved before the swap and restored after it, because changing
                    // the transformation method can move it.
                    int selStart = editText2.getSelectionEnd();
                    int masked = 0;
                    TextView view2 = owner2.editText;
                    if (view2 != null && view2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        masked = 1;
                    }
                    TextView view3 = owner2.editText;
                    // Masked text is revealed, and plain text is masked again.
                    if (masked != 0) {
                        view3.setTransformationMethod(null);
                    } else {
                        view3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // A negative value means there is no cursor, so nothing is restored.
                    if (selStart >= 0) {
                        owner2.editText.setSelection(selStart);
                    }
                    owner2.refreshIcon();
                    return;
                }
        }
    }
}
