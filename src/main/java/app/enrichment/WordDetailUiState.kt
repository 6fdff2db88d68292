package app.enrichment

import app.dictionary.model.VocabularyEnrichment
import app.dictionary.model.WordEntry

/**
 * UI state for the word detail screen.
 */
data class WordDetailUiState(
    val entry: WordEntry? = null,
    val fromCache: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val enrichment: VocabularyEnrichment? = null,
    val enrichmentLoading: Boolean = false,
    val enrichmentError: String? = null,
)
