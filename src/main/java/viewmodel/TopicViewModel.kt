package viewmodel

import androidx.lifecycle.ViewModel
import app.enrichment.TopicVocabularyUiState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Generates a vocabulary list for a topic.
 */
class TopicViewModel : ViewModel() {
    val state = MutableStateFlow(TopicVocabularyUiState(false, null, null))
    suspend fun generate(topic: String): Unit = TODO("contract")
}
