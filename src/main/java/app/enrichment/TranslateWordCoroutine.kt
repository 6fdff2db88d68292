/*
 * Runs one translation of a word and mirrors its progress in the view model's shared state flow.
 * translateWord first marks the state as downloading or translating, then calls the translator
 * manager and writes either the result or an error back into the same state.
 * TranslateWordCoroutine wraps that call so it can be launched as a coroutine body.
 */
package app.enrichment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlin.coroutines.Continuation

private suspend fun translateWord(
    viewModel: TranslatorViewModel,
    sourceText: String,
    initialState: TranslatorUiState,
    modelsMissing: Boolean,
) {
    // With modelsMissing the screen shows a download, not a translation, and only then is progress
    // reported.
    viewModel.state.update {
        it.copy(
            isDownloading = modelsMissing,
            isTranslating = !modelsMissing,
            downloadProgress = 0,
            showDownloadPrompt = false,
            errorMessage = null,
        )
    }

    // The direction comes from the state captured at launch, not from the current state, so a
    // direction switch during the call does not affect this translation.
    viewModel.translatorManager.translate(
        text = sourceText,
        direction = initialState.direction,
        onDownloadProgress = if (modelsMissing) viewModel::reportDownloadProgress else null,
    ).onSuccess { translated ->
        viewModel.state.update {
            // A successful translation shows that the models exist, so modelsReady is set and the
            // progress is pinned at 100.
            it.copy(
                isDownloading = false,
                isTranslating = false,
                modelsReady = true,
                downloadProgress = 100,
                resultText = translated,
                showDownloadPrompt = false,
                errorMessage = null,
            )
        }
    }.onFailure { error ->
        viewModel.state.update {
            // On failure, resultText, modelsReady and the prompt flag keep their earlier values,
            // and a null error message falls back to the fixed text.
            it.copy(
                isDownloading = false,
                isTranslating = false,
                downloadProgress = 0,
                errorMessage = error.message ?: "Translation failed",
            )
        }
    }
}

/**
 * translateWord as a coroutine body to launch (the translate button). The continuation is not
 * used.
 */
class TranslateWordCoroutine(
    private val viewModel: TranslatorViewModel,
    private val sourceText: String,
    private val initialState: TranslatorUiState,
    private val modelsMissing: Boolean,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is ignored, and the work runs in the caller's coroutine.
        translateWord(viewModel, sourceText, initialState, modelsMissing)
    }
}
