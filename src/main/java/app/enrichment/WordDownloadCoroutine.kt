package app.enrichment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

private suspend fun collectDownloadProgress(viewModel: WordLookupViewModel) {
    viewModel.downloadFlow.collect { }
}

/**
 * Clears a prior prompt dismissal, so after a failed download the prompt can show again on the
 * next refresh.
 */
private suspend fun downloadWordModels(viewModel: WordLookupViewModel) {
    viewModel.state.update {
        it.copy(
            isDownloading = true,
            isTranslating = false,
            downloadProgress = 0,
            showDownloadPrompt = false,
            downloadPromptDismissed = false,
            errorMessage = null,
        )
    }

    viewModel.translatorManager.runInBackground(
        languagePair = viewModel.state.value.direction,
        onProgress = viewModel::reportDownloadProgress,
    ).onSuccess {
        viewModel.state.update {
            it.copy(
                isDownloading = false,
                modelsReady = true,
                downloadProgress = 100,
                showDownloadPrompt = false,
                errorMessage = null,
            )
        }
    }.onFailure { error ->
        viewModel.state.update {
            // Failure leaves modelsReady and showDownloadPrompt unchanged.
            it.copy(
                isDownloading = false,
                downloadProgress = 0,
                errorMessage = error.message ?: "Download failed",
            )
        }
    }
}

private suspend fun refreshModelsReady(viewModel: WordLookupViewModel) {
    // Direction is read before switching to Dispatchers.Default, so the check uses the pair
    // selected at call time.
    val direction = viewModel.state.value.direction
    val ready = withContext(Dispatchers.Default) {
        checkModelDownloaded(viewModel.translatorManager, direction)
    }
    viewModel.state.update {
        it.copy(
            modelsReady = ready,
            showDownloadPrompt = !ready && !it.downloadPromptDismissed,
            errorMessage = null,
        )
    }
}

/**
 * Unlike refreshModelsReady, this can only hide the prompt, never show it, and keeps any error
 * message.
 */
private suspend fun refreshModelsReadyAndPrompt(viewModel: WordLookupViewModel) {
    val direction = viewModel.state.value.direction
    val ready = withContext(Dispatchers.Default) {
        checkModelDownloaded(viewModel.translatorManager, direction)
    }
    viewModel.state.update {
        it.copy(
            modelsReady = ready,
            showDownloadPrompt = if (ready) false else it.showDownloadPrompt,
        )
    }
}
