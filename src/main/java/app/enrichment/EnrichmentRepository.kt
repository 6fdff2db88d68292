package app.enrichment

import ai.AiClient
import android.content.SharedPreferences
import app.common.Resource
import app.dictionary.model.Failure
import app.dictionary.model.IdleTextState
import app.dictionary.model.Loading
import app.dictionary.model.Success
import app.dictionary.model.VocabularyEnrichment
import app.text.AppTextUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * What the enrichment builder (EnrichmentBuilder) works with: its services, the state of
 * the enrichment sections and the word screen's state.
 */
class EnrichmentRepository(
    val services: EnrichmentServices,
    val screenState: MutableStateFlow<WordDetailUiState>,
) {
    val enrichmentState = MutableStateFlow(EnrichmentUiState())

    /** Every section is loading (a new word). */
    fun onEnrichmentStarted() {
        enrichmentState.value = EnrichmentUiState(
            frequencyState = Loading,
            etymologyState = Loading,
            synonymScaleState = Loading,
            contextExamplesState = Loading,
            comparisonsState = Loading,
        )
        screenState.update { it.copy(enrichment = null, enrichmentLoading = true, enrichmentError = null) }
    }

    /** Each section shows its part of [enrichment], or stays hidden when it has none. */
    fun onEnrichmentLoaded(enrichment: VocabularyEnrichment) {
        enrichmentState.update {
            it.copy(
                enrichment = enrichment,
                frequencyState = sectionOf(enrichment.frequency),
                etymologyState = sectionOf(enrichment.etymology),
                synonymScaleState = sectionOf(enrichment.synonymScale),
                contextExamplesState = sectionOf(enrichment.contextExamples.ifEmpty { null }),
                comparisonsState = sectionOf(enrichment.confusedPairs.ifEmpty { null }),
            )
        }
        screenState.update { it.copy(enrichment = enrichment, enrichmentLoading = false, enrichmentError = null) }
    }

    /** The builder has ended; sections it did not fill have failed (they offer a retry). */
    fun onEnrichmentFinished() {
        val failed: (Resource) -> Resource = { if (it == Loading) Failure else it }
        enrichmentState.update {
            it.copy(
                frequencyState = failed(it.frequencyState),
                etymologyState = failed(it.etymologyState),
                synonymScaleState = failed(it.synonymScaleState),
                contextExamplesState = failed(it.contextExamplesState),
                comparisonsState = failed(it.comparisonsState),
            )
        }
        screenState.update {
            if (it.enrichmentLoading) it.copy(enrichmentLoading = false, enrichmentError = it.errorMessage) else it
        }
    }

    private fun sectionOf(data: Any?): Resource = if (data == null) IdleTextState else Success(data)
}

/** The enrichment's stored copies, the AI client and the Wiktionary client. */
class EnrichmentServices(
    val cache: EnrichmentCache,
    val aiClient: AiClient,
    val wiktionary: WiktionaryClient,
)

/** Enrichments kept in the app's preferences under "enrichment_<word in lower case>". */
class EnrichmentCache(val prefs: SharedPreferences) {
    fun load(word: String): VocabularyEnrichment? {
        val stored = prefs.getString("enrichment_" + word.lowercase(Locale.ROOT), null) ?: return null
        return try {
            AppTextUtils.parseWordInfo(JSONObject(stored))
        } catch (e: JSONException) {
            null
        }
    }
}

/** Wiktionary's REST summaries are fetched with this client. */
class WiktionaryClient(val httpClient: OkHttpClient)
