package app.enrichment

import androidx.lifecycle.ViewModel
import app.dictionary.model.DailyMisspeltWords
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Today's commonly misspelt words.
 */
class DownloadRepository : ViewModel() {
    val state = MutableStateFlow(DailyMisspeltWordsUiState(false, null, null))
    fun requestDailyMisspeltWords(refresh: Boolean): Result<DailyMisspeltWords> = TODO("contract")
}
