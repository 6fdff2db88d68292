/*
 * Holds the topic word-list screen state in a flow and fills it by asking the AI client for
 * fifteen words as JSON. generate first marks loading and clears the error, runs the request on
 * the IO dispatcher, then either replaces the list or keeps the old one with the failure message.
 */
package viewmodel

import ai.AiClient
import androidx.lifecycle.ViewModel
import app.dictionary.model.TopicVocabularyList
import app.enrichment.TopicVocabularyUiState
import app.util.jsonStringList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.UUID

/**
 * Generates a vocabulary list for a topic.
 */
class TopicViewModel : ViewModel() {
    val state = MutableStateFlow(TopicVocabularyUiState(false, null, null))

    private val aiClient = AiClient(OkHttpClient())

    /** Asks the AI for words on [topic]; a failure keeps the previous list and sets an error. */
    suspend fun generate(topic: String) {
        state.update { it.copy(isLoading = true, error = null) }
        val result = withContext(Dispatchers.IO) {
            // runCatching turns a missing reply, an empty word list or any thrown error into a
            // failure, and both branches of the fold below end loading.
            runCatching {
                val prompt = """
                    List 15 useful English vocabulary words for the topic "$topic". Return valid JSON only:
                    {"words": ["word", "word"]}
                """.trimIndent()
                val json = aiClient.requestJson(prompt, "YOUR_GROQ_API_KEY", "YOUR_GOOGLE_API_KEY")
                    ?: throw IllegalStateException("Could not generate words for $topic")
                val words = jsonStringList(json.optJSONArray("words"))
                if (words.isEmpty()) throw IllegalStateException("No words for $topic")
                // Each generated list gets a fresh random id.
                TopicVocabularyList(UUID.randomUUID().toString(), topic, ArrayList(words))
            }
        }
        // The old state is read when the update runs, so an error is merged into whatever list is
        // shown at that moment.
        state.update { old ->
            result.fold(
                onSuccess = { TopicVocabularyUiState(isLoading = false, currentList = it, error = null) },
                onFailure = { old.copy(isLoading = false, error = it.message ?: "Could not generate words") },
            )
        }
    }
}
