package app.enrichment

import app.translate.LanguagePair
import app.translate.ModelDownloadCheck
import app.translate.TranslatorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import viewmodel.OfflineEvent
import kotlin.coroutines.Continuation

private suspend fun collectOfflineEvents(viewModel: TranslatorViewModel) {
    viewModel.offlineEventFlow.collect { }
}

/**
 * Clears a prior prompt dismissal, so after a failed download the prompt can show again on the
 * next refresh.
 */
private suspend fun downloadTranslationModels(viewModel: TranslatorViewModel) {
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

    viewModel.translatorManager.downloadModelsInBackground(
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

private suspend fun refreshModelsReady(viewModel: TranslatorViewModel) {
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
private suspend fun refreshModelsReadyAndPrompt(viewModel: TranslatorViewModel) {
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

/** Whether both models of [direction] are on the device. */
internal suspend fun checkModelDownloaded(translatorManager: TranslatorManager, direction: LanguagePair): Boolean =
    coroutineScope { ModelDownloadCheck(translatorManager, direction)(this) }

/**
 * The translator's model jobs as a coroutine body to launch, by [kind] in the order of this file:
 * 0 follows the download flow, 1 starts the download, 2 checks the models and may show the
 * prompt, any other kind checks them and may only hide the prompt. The continuation is not used.
 */
class WordDownloadCoroutine(
    private val viewModel: TranslatorViewModel,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> collectOfflineEvents(viewModel)
            // Without the network the download cannot start: the panel is told so instead.
            1 -> if (viewModel.networkCheck() as Boolean) {
                downloadTranslationModels(viewModel)
            } else {
                viewModel.offlineEvents.emit(OfflineEvent)
            }
            2 -> refreshModelsReady(viewModel)
            else -> refreshModelsReadyAndPrompt(viewModel)
        }
    }
}
