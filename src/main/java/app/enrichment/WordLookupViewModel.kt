package app.enrichment

import androidx.lifecycle.ViewModel
import app.translate.TranslatorManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The translator panel: English <-> Hindi text translation with on-device models.
 */
class WordLookupViewModel : ViewModel() {
    val state: MutableStateFlow<TranslatorUiState> = TODO("contract")
    val translatorManager: TranslatorManager = TODO("contract")
    var networkCheck: () -> Any = { true }
    val downloadFlow: Flow<*> = TODO("contract")
    fun reload(): Unit = TODO("contract")
    suspend fun refresh(): Unit = TODO("contract")
    fun reportDownloadProgress(percent: Int): Unit = TODO("contract")
    fun onRecentOrHistoryClick(percent: Int): Unit = TODO("contract")
}
