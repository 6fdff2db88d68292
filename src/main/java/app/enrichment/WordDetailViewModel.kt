package app.enrichment

import ai.AiClient
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.dictionary.model.WordEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * The shown word and its vocabulary enrichment.
 */
class WordDetailViewModel(application: Application) : AndroidViewModel(application) {
    val state = MutableStateFlow(WordDetailUiState())

    private val httpClient = OkHttpClient()

    val repository = EnrichmentRepository(
        EnrichmentServices(
            EnrichmentCache(application.getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)),
            AiClient(httpClient),
            WiktionaryClient(httpClient),
        ),
        state,
    )

    /** Shows [entry] and builds its enrichment (the stored copy, else the AI, else Wiktionary). */
    fun reload(entry: WordEntry) {
        state.update { it.copy(entry = entry, errorMessage = null) }
        repository.onEnrichmentStarted()
        viewModelScope.launch {
            EnrichmentBuilder(1, repository, entry)(this)
            // A later reload has started its own sections, which this one must not mark failed.
            if (state.value.entry === entry) repository.onEnrichmentFinished()
        }
    }
}
