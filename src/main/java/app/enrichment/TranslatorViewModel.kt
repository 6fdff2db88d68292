package app.enrichment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dictionary.SingletonSupplier
import app.translate.LanguagePair
import app.translate.TranslatorManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import viewmodel.OfflineEvent

/**
 * The translator panel: English <-> Hindi text translation with on-device models.
 */
class TranslatorViewModel : ViewModel() {
    val state: MutableStateFlow<TranslatorUiState> = MutableStateFlow(
        TranslatorUiState("", "", LanguagePair.EN_TO_HI, false, false, 0, false, false, false, null),
    )

    // The process-wide manager, shared with MainActivity.translatorManager.
    val translatorManager: TranslatorManager = SingletonSupplier(0).invoke() as TranslatorManager

    /** True while the network is reachable; MainActivity sets it. */
    var networkCheck: () -> Any = { true }

    internal val offlineEvents = MutableSharedFlow<OfflineEvent>(extraBufferCapacity = 1)

    /** An OfflineEvent each time a download is asked for without the network. */
    val offlineEventFlow: Flow<OfflineEvent> = offlineEvents

    /** Downloads the models of the current direction. */
    fun reload() {
        viewModelScope.launch(block = WordDownloadCoroutine(this, null, 1))
    }

    /** Checks whether the current direction's models are on the device (the panel is shown). */
    suspend fun refresh() {
        coroutineScope { WordDownloadCoroutine(this@TranslatorViewModel, null, 2)(this) }
    }

    fun reportDownloadProgress(percent: Int) {
        state.update { it.copy(downloadProgress = percent) }
    }
}
