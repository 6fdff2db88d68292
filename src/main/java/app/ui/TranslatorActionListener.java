package app.ui;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelKt;

import app.translate.LanguagePair;
import app.enrichment.TranslateWordCoroutine;
import app.enrichment.TranslatorUiState;
import app.enrichment.WordDownloadCoroutine;
import app.enrichment.WordLookupViewModel;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.NoWhenBranchMatchedException;

import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Click handler for the translator panel's buttons. */

public final class TranslatorActionListener implements View.OnClickListener {

    /**
     * 0 swaps the direction, 1 translates, 2 clears, 3 clears and then reloads, 4 reloads, and any
     * other mode copies the output.
     */
    public final int mode;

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
                    String primary = state.getSourceText();
                    String secondary = state.getResultText();
                    LanguagePair swapped;
                    // There are only two directions. Ordinal 0 becomes HI_TO_EN and ordinal 1
                    // becomes EN_TO_HI. Any other ordinal is treated as impossible.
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
                    bU:
                    do {
                        // primary and secondary come from the first read, not from old. A retry
                        // keeps them and refreshes only the remaining fields.
                        Object old = uiState.getValue();
                        TranslatorUiState OldState = (TranslatorUiState) old;
                        // For example, text "hello" with result "namaste" becomes text "namaste"
                        // with result "hello". With a blank result the text stays "hello" and the
                        // result is emptied.
                        if (StringsKt.isBlank(secondary)) {
                            newResult = primary;
                        } else {
                            newResult = secondary;
                        }
                        String newText;
                        if (!StringsKt.isBlank(secondary)) {
                            newText = primary;
                        } else {
                            newText = "";
                        }
                        if (!uiState.compareAndSet(
                                old,
                                OldState.copy(
                                        newResult, newText, swapped, OldState.isDownloading(), OldState.isTranslating(), OldState.getDownloadProgress(), OldState.getModelsReady(), OldState.getShowDownloadPrompt(), OldState.getDownloadPromptDismissed(), null))) {
                            continue bU;
                        }
                        return;
                    } while (true);
                }
            case 1:
                {
                    WordLookupViewModel viewModel = this.owner.viewModel;
                    TranslatorUiState state = (TranslatorUiState) viewModel.getState().getValue();
                    String trimmed =
                            StringsKt
                                    .trim(state.getSourceText())
                                    .toString();
                    // Blank source text starts nothing.
                    if (StringsKt.isBlank(trimmed)) {
                        return;
                    }
                    boolean modelsReady = state.getModelsReady();
                    // Passed to the translation as the inverse of modelsReady.
                    boolean isMissing = !modelsReady;
                    // Missing models with a false network check start the download. Otherwise it
                    // translates, even when the models are missing but the check is true.
                    if (!modelsReady && !((Boolean) viewModel.getNetworkCheck().invoke())) {
                        BuildersKt.launch(
                                ViewModelKt.getViewModelScope(viewModel),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new WordDownloadCoroutine(viewModel, null, 1));
                    } else {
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
                    MutableStateFlow uiState2 = this.owner.viewModel.getState();
                    Object old2;
                    // Retries until the reset lands on the latest state.
                    while (!uiState2.compareAndSet(
                            old2 = uiState2.getValue(),
                            ((TranslatorUiState) old2).copy("", "", ((TranslatorUiState) old2).getDirection(), ((TranslatorUiState) old2).isDownloading(), ((TranslatorUiState) old2).isTranslating(), ((TranslatorUiState) old2).getDownloadProgress(), ((TranslatorUiState) old2).getModelsReady(), false, false, ((TranslatorUiState) old2).getErrorMessage()))) {}
                    return;
                }
            case 3:
                {
                    WordLookupViewModel viewModel2 = this.owner.viewModel;
                    MutableStateFlow uiState3 = viewModel2.getState();
                    Object current3;
                    while (!uiState3.compareAndSet(
                            current3 = uiState3.getValue(),
                            ((TranslatorUiState) current3).copy(((TranslatorUiState) current3).getSourceText(), ((TranslatorUiState) current3).getResultText(), ((TranslatorUiState) current3).getDirection(), ((TranslatorUiState) current3).isDownloading(), ((TranslatorUiState) current3).isTranslating(), ((TranslatorUiState) current3).getDownloadProgress(), ((TranslatorUiState) current3).getModelsReady(), false, false, ((TranslatorUiState) current3).getErrorMessage()))) {}
                    // Reload runs after the reset, so it starts from the cleared state.
                    viewModel2.reload();
                    return;
                }
            case 4:
                {
                    this.owner.viewModel.reload();
                    return;
                }
            default:
                {
                    TranslatorViewHolder holder = this.owner;
                    // Copies what the output view shows, not the state. Null, empty or blank
                    // output copies nothing.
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
                    Object systemService = holder.root.getContext().getSystemService("clipboard");
                    // Throws right away if no clipboard service is returned.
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
