package app.enrichment

import androidx.lifecycle.ViewModel
import app.dictionary.model.WordEntry
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The shown word and its vocabulary enrichment.
 */
class WordDetailViewModel : ViewModel() {
    val state = MutableStateFlow(WordDetailUiState())
    fun reload(entry: WordEntry): Unit = TODO("contract")
}
