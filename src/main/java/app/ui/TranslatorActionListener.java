package app.ui;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.p0_2;

import app.translate.LanguagePair;
import app.enrichment.TranslateWordCoroutine;
import app.enrichment.TranslatorUiState;
import app.enrichment.WordDownloadCoroutine;
import app.enrichment.WordLookupViewModel;

import flow.ObservableState;

import logging.Logger2;

import strings.StringUtilsKt;

import coroutines.CoroutineUtils;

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
                    ObservableState uiState = this.owner.viewModel.state;
                    Object current = uiState.getValue();
                    TranslatorUiState state = (TranslatorUiState) current;
                    LanguagePair direction = state.direction;
                    String primary = state.sourceText;
                    String secondary = state.resultText;
                    LanguagePair swapped;
                    // There are only two directions. Ordinal 0 becomes HI_TO_EN and ordinal 1
                    // becomes EN_TO_HI. Any other ordinal is treated as impossible.
                    int ordinal = direction.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            Logger2.unreachable();
                            return;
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
                        if (StringUtilsKt.isBlank(secondary)) {
                            newResult = primary;
                        } else {
                            newResult = secondary;
                        }
                        String newText;
                        if (!StringUtilsKt.isBlank(secondary)) {
                            newText = primary;
                        } else {
                            newText = "";
                        }
                        if (!uiState.compareAndSet(
                                old,
                                TranslatorUiState.copy(
                                        OldState, newResult, newText, swapped, false, false, 0, false, false, null, 504))) {
                            continue bU;
                        }
                        return;
                    } while (true);
                }
            case 1:
                {
                    WordLookupViewModel viewModel = this.owner.viewModel;
                    TranslatorUiState state = (TranslatorUiState) viewModel.state.getValue();
                    String trimmed =
                            StringUtilsKt
                                    .trim(state.sourceText)
                                    .toString();
                    // Blank source text starts nothing.
                    if (StringUtilsKt.isBlank(trimmed)) {
                        return;
                    }
                    boolean modelsReady = state.modelsReady;
                    // Passed to the translation as the inverse of modelsReady.
                    boolean isMissing = !modelsReady;
                    // Missing models with a false network check start the download. Otherwise it
                    // translates, even when the models are missing but the check is true.
                    if (!modelsReady && !((Boolean) viewModel.networkCheck.invoke())) {
                        CoroutineUtils.launch(
                                p0_2.g(viewModel),
                                null,
                                new WordDownloadCoroutine(viewModel, null, 1),
                                3);
                    } else {
                        CoroutineUtils.launch(
                                p0_2.g(viewModel),
                                null,
                                new TranslateWordCoroutine(
                                        viewModel,
                                        trimmed,
                                        state,
                                        isMissing,
                                        null),
                                3);
                    }
                    return;
                }
            case 2:
                {
                    ObservableState uiState2 = this.owner.viewModel.state;
                    Object old2;
                    // Retries until the reset lands on the latest state.
                    while (!uiState2.compareAndSet(
                            old2 = uiState2.getValue(),
                            TranslatorUiState.copy((TranslatorUiState) old2, null, null, null, false, false, 0, false, false, null, 639))) {}
                    return;
                }
            case 3:
                {
                    WordLookupViewModel viewModel2 = this.owner.viewModel;
                    ObservableState uiState3 = viewModel2.state;
                    Object current3;
                    while (!uiState3.compareAndSet(
                            current3 = uiState3.getValue(),
                            TranslatorUiState.copy((TranslatorUiState) current3, null, null, null, false, false, 0, false, false, null, 639))) {}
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
                    if (StringUtilsKt.isBlank(translatedText)) {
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
