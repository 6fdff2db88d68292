/*
 * Fetches today's list of phrasal verbs through requestDailyList, passing a prompt builder and
 * parseItems and receiving the day with the parsed items. Any exception thrown during the request
 * comes back as a failed Result instead of propagating. A null items array yields an empty list.
 */
package app.enrichment

import ai.AiClient
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.dictionary.TextFormatter
import app.dictionary.model.DailyPhrasalVerbs
import app.dictionary.model.PhrasalVerbItem
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import org.json.JSONArray

/**
 * Today's phrasal verbs.
 */
class DailyPhrasalVerbsViewModel(application: Application) : AndroidViewModel(application) {
    val state = MutableStateFlow(DailyPhrasalVerbsUiState(false, null, null))

    /**
     * This preferences file is shared with the misspelt words model, and entries differ only by
     * CACHE_KEY.
     */
    private val prefs = application.getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
    private val aiClient = AiClient(OkHttpClient())

    /** Today's list: the copy kept for today unless [refresh] asks the AI again (see requestDailyList). */
    fun requestPhrasalVerbs(refresh: Boolean): Result<DailyPhrasalVerbs> = runCatching {
        val (today, items) = requestDailyList(prefs, aiClient, CACHE_KEY, refresh, "phrasal verbs", { today ->
            """
            Today is $today. List 8 useful English phrasal verbs for learners. Return valid JSON only:
            {"items": [{"phrase": "the phrasal verb", "meaning": "its short meaning", "example": "a sentence using it"}]}
            """.trimIndent()
        }, ::parseItems)
        DailyPhrasalVerbs(today, items)
    }

    // Items without a phrase are dropped, and a phrase is kept once, ignoring case.
    private fun parseItems(array: JSONArray?): List<PhrasalVerbItem> {
        val items = ArrayList<PhrasalVerbItem>()
        if (array != null) {
            for (index in 0 until array.length()) {
                // Entries that are not objects are skipped rather than failing the list.
                val itemJson = array.optJSONObject(index) ?: continue
                // The cast throws ClassCastException if the formatter returns another type.
                val item = TextFormatter(13).invoke(itemJson) as PhrasalVerbItem
                if (item.phrase.isNotBlank()) items.add(item)
            }
        }
        // The first item for each key is kept, so the order of first appearance is preserved.
        return items.distinctBy { TextFormatter(11).invoke(it) }
    }

    private companion object {
        const val CACHE_KEY = "daily_phrasal_verbs"
    }
}
