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
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's commonly misspelt words.
 */
class DownloadRepository(application: Application) : AndroidViewModel(application) {
    val state = MutableStateFlow(DailyMisspeltWordsUiState(false, null, null))

    private val prefs = application.getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
    private val aiClient = AiClient(OkHttpClient())

    /**
     * Today's list: the copy kept for today unless [refresh] asks the AI again. Blocks on the
     * network, so it runs on the IO dispatcher.
     */
    fun requestDailyMisspeltWords(refresh: Boolean): Result<DailyMisspeltWords> = runCatching {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val kept = prefs.getString(CACHE_KEY, null)?.let { JSONObject(it) }
        if (!refresh && kept != null && kept.optString("date") == today) {
            return@runCatching DailyMisspeltWords(today, parseItems(kept.optJSONArray("items")))
        }
        val prompt = """
            Today is $today. List 8 English words that learners commonly misspell. Return valid JSON only:
            {"items": [{"wrong": "a common misspelling", "correct": "the correct spelling", "hint": "a short tip to remember the spelling", "example": "a sentence using the correct word"}]}
        """.trimIndent()
        val json = aiClient.requestJson(prompt, "YOUR_GROQ_API_KEY", "YOUR_GOOGLE_API_KEY")
            ?: throw IllegalStateException("Could not load misspelt words")
        val array = json.optJSONArray("items")
        val items = parseItems(array)
        if (items.isEmpty()) throw IllegalStateException("No misspelt words today")
        prefs.edit().putString(CACHE_KEY, JSONObject().put("date", today).put("items", array).toString()).apply()
        DailyMisspeltWords(today, items)
    }

    // Items without both spellings are dropped, and a correct spelling is kept once, ignoring case.
    private fun parseItems(array: JSONArray?): List<MisspeltWordItem> {
        val items = ArrayList<MisspeltWordItem>()
        if (array != null) {
            for (index in 0 until array.length()) {
                val itemJson = array.optJSONObject(index) ?: continue
                val item = TextFormatter(12).invoke(itemJson) as MisspeltWordItem
                if (item.wrong.isNotBlank() && item.correct.isNotBlank()) items.add(item)
            }
        }
        return items.distinctBy { TextFormatter(10).invoke(it) }
    }

    private companion object {
        const val CACHE_KEY = "daily_misspelt_words"
    }
}
