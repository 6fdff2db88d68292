/*
 * Handles the translator's buttons by mode, each reading or updating the TranslatorUiState held in
 * the owner's view model. Mode 0 swaps the language direction and exchanges the texts, and mode 1
 * launches a translation or a download. Modes 2 and 3 clear both prompt flags: 2 also empties the
 * texts, and 3 then reloads. Mode 4 only reloads, and any other mode copies the shown translation
 * to the clipboard. State writes go through compareAndSet loops, so a concurrent update is re-read
 * rather than overwritten.
 */
package app.ui;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelKt;

import app.translate.LanguagePair;
import app.enrichment.TranslateWordCoroutine;
import app.enrichment.TranslatorUiState;
import app.enrichment.WordDownloadCoroutine;
import app.enrichment.TranslatorViewModel;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.NoWhenBranchMatchedException;

import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Click handler for the translator panel's buttons. */

public final class TranslatorActionListener implements View.OnClickListener {

    /**
     * Values 0 to 4 select a dedicated branch; every other value falls to the clipboard branch.
     */
    public final int mode;

    /**
     * Supplies viewModel for state and reloads, and outputText and root for the copy branch.
     */
    public final TranslatorViewHolder owner;

    public TranslatorActionListener(TranslatorViewHolder ownerValue, int modeValue) {
        mode = modeValue;
        owner = ownerValue;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    MutableStateFlow uiState = this.owner.viewModel.getState();
                    Object current = uiState.getValue();
                    TranslatorUiState state = (TranslatorUiState) current;
                    LanguagePair direction = state.getDirection();
                    String sourceText = state.getSourceText();
                    String resultText = state.getResultText();
                    LanguagePair swapped;
                    // Ordinal 0 maps to HI_TO_EN and ordinal 1 to EN_TO_HI; any further
                    // LanguagePair constant throws NoWhenBranchMatchedException.
                    int ordinal = direction.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        swapped = LanguagePair.EN_TO_HI;
                    } else {
                        swapped = LanguagePair.HI_TO_EN;
                    }
                    // Swap direction; the previous result (if any) becomes the new source text.
                    String newResult;
                    retry:
                    do {
                        // sourceText and resultText come from the first read, not from old. A retry
                        // keeps them and refreshes only the remaining fields.
                        Object old = uiState.getValue();
                        TranslatorUiState oldState = (TranslatorUiState) old;
                        // For example, source "hello" with result "namaste" becomes source
                        // "namaste" and result "hello"; with a blank result, source "hello" stays
                        // and the result becomes "".
                        if (StringsKt.isBlank(resultText)) {
                            newResult = sourceText;
                        } else {
                            newResult = resultText;
                        }
                        String newText;
                        if (!StringsKt.isBlank(resultText)) {
                            newText = sourceText;
                        } else {
                            newText = "";
                        }
                        // copy's first two arguments are the source and result text; the flags,
                        // progress and model state come from old, and the error message is cleared
                        // to null.
                        if (!uiState.compareAndSet(
                                old,
                                oldState.copy(
                                        newResult, newText, swapped, oldState.isDownloading(), oldState.isTranslating(), oldState.getDownloadProgress(), oldState.getModelsReady(), oldState.getShowDownloadPrompt(), oldState.getDownloadPromptDismissed(), null))) {
                            // A lost race rereads old and tries again; the swapped direction is
                            // also kept from the first read.
                            continue retry;
                        }
                        return;
                    } while (true);
                }
            case 1:
                {
                    TranslatorViewModel viewModel = this.owner.viewModel;
                    TranslatorUiState state = (TranslatorUiState) viewModel.getState().getValue();
                    // The source text is trimmed, and a blank source makes the click do nothing.
                    String trimmed =
                            StringsKt
                                    .trim(state.getSourceText())
                                    .toString();
                    if (StringsKt.isBlank(trimmed)) {
                        return;
                    }
                    boolean modelsReady = state.getModelsReady();
                    boolean isMissing = !modelsReady;
                    // networkCheck is consulted only when the models are not ready; if it then
                    // returns false, WordDownloadCoroutine is launched and nothing is translated.
                    if (!modelsReady && !((Boolean) viewModel.getNetworkCheck().invoke())) {
                        BuildersKt.launch(
                                ViewModelKt.getViewModelScope(viewModel),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new WordDownloadCoroutine(viewModel, null, 1));
                    } else {
                        // Otherwise the translation runs with the trimmed text, the state snapshot
                        // read above and isMissing, which is true when the models were not ready.
                        BuildersKt.launch(
                                ViewModelKt.getViewModelScope(viewModel),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new TranslateWordCoroutine(
                                        viewModel,
                                        trimmed,
                                        state,
                                        isMissing,
                                        null));
                    }
                    return;
                }
            case 2:
                {
                    MutableStateFlow uiState = this.owner.viewModel.getState();
                    Object old;
                    // Empties the source and result, clears both prompt flags, and keeps
                    // direction, progress, model readiness and the error message.
                    while (!uiState.compareAndSet(
                            old = uiState.getValue(),
                            ((TranslatorUiState) old).copy("", "", ((TranslatorUiState) old).getDirection(), ((TranslatorUiState) old).isDownloading(), ((TranslatorUiState) old).isTranslating(), ((TranslatorUiState) old).getDownloadProgress(), ((TranslatorUiState) old).getModelsReady(), false, false, ((TranslatorUiState) old).getErrorMessage()))) {}
                    return;
                }
            case 3:
                {
                    TranslatorViewModel viewModel = this.owner.viewModel;
                    MutableStateFlow uiState = viewModel.getState();
                    Object current;
                    // This is the same flag reset as mode 2 but keeps both texts; reload() runs
                    // only after the write succeeds.
                    while (!uiState.compareAndSet(
                            current = uiState.getValue(),
                            ((TranslatorUiState) current).copy(((TranslatorUiState) current).getSourceText(), ((TranslatorUiState) current).getResultText(), ((TranslatorUiState) current).getDirection(), ((TranslatorUiState) current).isDownloading(), ((TranslatorUiState) current).isTranslating(), ((TranslatorUiState) current).getDownloadProgress(), ((TranslatorUiState) current).getModelsReady(), false, false, ((TranslatorUiState) current).getErrorMessage()))) {}
                    viewModel.reload();
                    return;
                }
            case 4:
                {
                    // Reloads without changing the state first.
                    this.owner.viewModel.reload();
                    return;
                }
            default:
                {
                    TranslatorViewHolder holder = this.owner;
                    // A null text becomes "", and blank output is not copied, so the clipboard
                    // never receives an empty translation.
                    CharSequence output = holder.outputText.getText();
                    String translatedText;
                    if (output != null) {
                        translatedText = output.toString();
                    } else {
                        translatedText = null;
                    }
                    if (translatedText == null) {
                        translatedText = "";
                    }
                    if (StringsKt.isBlank(translatedText)) {
                        return;
                    }
                    // "clipboard" is the value of Context.CLIPBOARD_SERVICE; getClass() throws
                    // NullPointerException at once if no service is returned.
                    Object systemService = holder.root.getContext().getSystemService("clipboard");
                    systemService.getClass();
                    android.content.ClipboardManager clipboardManager =
                            (android.content.ClipboardManager) systemService;
                    ClipData clip =
                            android.content.ClipData.newPlainText("translation", translatedText);
                    clipboardManager.setPrimaryClip(clip);
                    Toast.makeText(holder.root.getContext(), "Copied", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
