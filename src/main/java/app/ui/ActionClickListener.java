/*
 * Routes clicks from several unrelated widgets through one View.OnClickListener, choosing the
 * behaviour from kind and casting owner to match it. Kinds 0 and 1 mark an EnrichmentPanel view
 * model's state flow as loading and launch a loader in that view model's scope. Kind 2 starts a
 * topic fetch from TopicPanel's typed input, and kind 3 re-invokes an EnrichmentPanel's
 * pendingCheck. Kind 4 clears a TextInputLayout, and the default kind toggles its password
 * masking. The caller must pair each kind with the matching owner type, or the cast in onClick
 * throws ClassCastException.
 */
package app.ui;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelKt;

import com.google.android.material.textfield.TextInputLayout;

import app.dictionary.MainActivityLazyProvider;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.enrichment.DailyMisspeltWordsLoader;
import app.enrichment.DailyMisspeltWordsUiState;
import app.enrichment.DailyPhrasalVerbsUiState;
import app.enrichment.DailyMisspeltWordsViewModel;
import app.enrichment.PhrasalVerbsLoader;
import viewmodel.TopicViewModel;
import app.enrichment.TopicVocabularyUiState;
import app.enrichment.DailyPhrasalVerbsViewModel;

import tasks.SuspendBlock;

import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * EnrichmentPanel uses 0 for its misspelt refresh button and 1 for its phrasal refresh button,
     * TopicPanel uses 2 for its generate button, and renderSection uses 3 for its retry button; 5
     * is a no-op, and any value other than 0 to 5 takes the default branch.
     */
    public final int kind;

    /**
     * Its runtime type must match kind: EnrichmentPanel for 0, 1 and 3, TopicPanel for 2, and
     * TextInputLayout for 4 and the default branch; kind 5 ignores it.
     */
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
                    DailyMisspeltWordsViewModel viewModel = (DailyMisspeltWordsViewModel) panel.model;
                    // pendingCheck is evaluated on every click before the loading test, so it runs
                    // even when no fetch is started; its Boolean result is handed to the loader.
                    boolean online =
                            ((Boolean) ((MainActivityLazyProvider) panel.pendingCheck).invoke())
                                    .booleanValue();
                    // A click while isLoading() already holds is ignored, so repeated taps during
                    // a fetch launch only one loader.
                    MutableStateFlow state = viewModel.getState();
                    // Mark the state as loading, then start the fetch.
                    if (!((DailyMisspeltWordsUiState) state.getValue()).isLoading()) {
                        Object current;
                        // compareAndSet retries until no other writer changed the value between
                        // the read and the write; copy sets loading to true, keeps getDaily() and
                        // passes null for the third field.
                        while (!state.compareAndSet(
                                current = state.getValue(),
                                ((DailyMisspeltWordsUiState) current).copy(
                                        true, ((DailyMisspeltWordsUiState) current).getDaily(), null))) {}
                        // The loader is launched only after the state write, so collectors see
                        // loading first; the coroutine belongs to the view model's scope and is
                        // cancelled with it.
                        BuildersKt.launch(
                                ViewModelKt.getViewModelScope(viewModel),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new DailyMisspeltWordsLoader(viewModel, online, null, 1));
                    }
                    return;
                }
            case 1:
                {
                    final EnrichmentPanel panel = (EnrichmentPanel) owner;
                    DailyPhrasalVerbsViewModel viewModel = (DailyPhrasalVerbsViewModel) panel.model;
                    boolean online =
                            ((Boolean) ((MainActivityLazyProvider) panel.pendingCheck).invoke())
                                    .booleanValue();
                    MutableStateFlow state = viewModel.getState();
                    // Mark the state as loading, then start the fetch.
                    if (!((DailyPhrasalVerbsUiState) state.getValue()).isLoading()) {
                        Object current;
                        while (!state.compareAndSet(
                                current = state.getValue(),
                                ((DailyPhrasalVerbsUiState) current).copy(
                                        true, ((DailyPhrasalVerbsUiState) current).getDaily(), null))) {}
                        BuildersKt.launch(
                                ViewModelKt.getViewModelScope(viewModel),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new PhrasalVerbsLoader(viewModel, online, null, 1));
                    }
                    return;
                }
            case 2:
                {
                    TopicPanel panel = (TopicPanel) owner;
                    // The input is trimmed before the blank test, so "   " counts as empty and
                    // shows the toast, while " Travel " becomes "Travel".
                    String query =
                            StringsKt.trim(panel.customInput.getText().toString()).toString();
                    if (StringsKt.isBlank(query)) {
                        Toast.makeText(panel.root.getContext(), "Enter a topic", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        TopicViewModel viewModel = panel.viewModel;
                        String topic = StringsKt.trim(query).toString();
                        if (!StringsKt.isBlank(topic)) {
                            // Unlike kinds 0 and 1 there is no isLoading() guard, so each click
                            // with a non-blank topic sets loading and launches a new fetch.
                            MutableStateFlow state = viewModel.getState();
                            Object current;
                            // copy sets loading to true, keeps getCurrentList() and passes null
                            // for the third field, retrying until compareAndSet wins.
                            while (!state.compareAndSet(
                                    current = state.getValue(),
                                    ((TopicVocabularyUiState) current).copy(
                                            true, ((TopicVocabularyUiState) current).getCurrentList(), null))) {}
                            BuildersKt.launch(
                                    ViewModelKt.getViewModelScope(viewModel),
                                    EmptyCoroutineContext.INSTANCE,
                                    CoroutineStart.DEFAULT,
                                    new SuspendBlock(viewModel, topic, null, 5));
                        }
                    }
                    return;
                }
            case 3:
                ((MainActivityLazyProvider) ((EnrichmentPanel) owner).pendingCheck).invoke();
                return;
            case 4:
                {
                    // The attached EditText is cleared in place; a layout with no EditText is left
                    // alone, and the end icon state is refreshed only when an EditText exists.
                    TextInputLayout inputLayout = (TextInputLayout) owner;
                    EditText editText = inputLayout.getEditText();
                    if (editText != null) {
                        Editable text = editText.getText();
                        if (text != null) {
                            text.clear();
                        }
                        inputLayout.refreshEndIconDrawableState();
                    }
                    return;
                }
            case 5:
                // Kind 5 ignores both the click and its owner.
                return;
            default:
                {
                    TextInputLayout inputLayout = (TextInputLayout) owner;
                    TextView editText = inputLayout.getEditText();
                    if (editText == null) {
                        return;
                    }
                    // The selection end is saved before the transformation changes and reapplied
                    // afterwards; -1, meaning there is no selection, is skipped.
                    int selectionEnd = editText.getSelectionEnd();
                    int masked = 0;
                    TextView view2 = inputLayout.getEditText();
                    // Text counts as masked when the current transformation is a
                    // PasswordTransformationMethod; masked text is shown plainly by setting null,
                    // and plain text is masked with the shared instance.
                    if (view2 != null && view2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        masked = 1;
                    }
                    TextView view3 = inputLayout.getEditText();
                    if (masked != 0) {
                        view3.setTransformationMethod(null);
                    } else {
                        view3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        inputLayout.getEditText().setSelection(selectionEnd);
                    }
                    // The end icon is refreshed so its drawn state follows the new masking.
                    inputLayout.refreshEndIconDrawableState();
                    return;
                }
        }
    }
}
