/*
 * Topic-vocabulary panel state: loading flag, current list and any error message.
 */
package app.enrichment

import app.dictionary.model.TopicVocabularyList

data class TopicVocabularyUiState(
    val isLoading: Boolean,
    val currentList: TopicVocabularyList?,
    val error: String?,
)
