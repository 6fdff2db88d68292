/*
 * Fetches today's list of commonly misspelt words through requestDailyList, handing it a prompt
 * builder and parseItems and getting back the day together with the parsed items. runCatching
 * turns any exception thrown along the way into a failed Result. Parsing converts each JSON object
 * into a MisspeltWordItem, filters it and then removes repeats.
 */
package app.enrichment

import ai.AiClient
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.dictionary.TextFormatter
import app.dictionary.model.DailyMisspeltWords
import app.dictionary.model.MisspeltWordItem
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import org.json.JSONArray

/**
 * Today's commonly misspelt words.
 */
class DailyMisspeltWordsViewModel(application: Application) : AndroidViewModel(application) {
    val state = MutableStateFlow(DailyMisspeltWordsUiState(false, null, null))

    /**
     * The phrasal verbs model opens this same preferences file, and CACHE_KEY keeps the two lists
     * apart.
     */
    private val prefs = application.getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
    private val aiClient = AiClient(OkHttpClient())

    /** Today's list: the copy kept for today unless [refresh] asks the AI again (see requestDailyList). */
    fun requestDailyMisspeltWords(refresh: Boolean): Result<DailyMisspeltWords> = runCatching {
        // The day passed to the prompt builder is the same one returned here and stored in the
        // result.
        val (today, items) = requestDailyList(prefs, aiClient, CACHE_KEY, refresh, "misspelt words", { today ->
            """
            Today is $today. List 8 English words that learners commonly misspell. Return valid JSON only:
            {"items": [{"wrong": "a common misspelling", "correct": "the correct spelling", "hint": "a short tip to remember the spelling", "example": "a sentence using the correct word"}]}
            """.trimIndent()
        }, ::parseItems)
        DailyMisspeltWords(today, items)
    }

    // Items without both spellings are dropped, and a correct spelling is kept once, ignoring case.
    private fun parseItems(array: JSONArray?): List<MisspeltWordItem> {
        val items = ArrayList<MisspeltWordItem>()
        if (array != null) {
            for (index in 0 until array.length()) {
                // Entries that are not objects are skipped rather than failing the whole list, and
                // a null array yields an empty list.
                val itemJson = array.optJSONObject(index) ?: continue
                val item = TextFormatter(12).invoke(itemJson) as MisspeltWordItem
                if (item.wrong.isNotBlank() && item.correct.isNotBlank()) items.add(item)
            }
        }
        // distinctBy keeps the first item for each key, so earlier entries win and the order of
        // first appearance is kept.
        return items.distinctBy { TextFormatter(10).invoke(it) }
    }

    private companion object {
        const val CACHE_KEY = "daily_misspelt_words"
    }
}
