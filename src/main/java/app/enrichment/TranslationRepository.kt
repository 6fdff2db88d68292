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
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's phrasal verbs.
 */
class TranslationRepository(application: Application) : AndroidViewModel(application) {
    val state = MutableStateFlow(DailyPhrasalVerbsUiState(false, null, null))

    private val prefs = application.getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
    private val aiClient = AiClient(OkHttpClient())

    /**
     * Today's list: the copy kept for today unless [refresh] asks the AI again. Blocks on the
     * network, so it runs on the IO dispatcher.
     */
    fun requestPhrasalVerbs(refresh: Boolean): Result<DailyPhrasalVerbs> = runCatching {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val kept = prefs.getString(CACHE_KEY, null)?.let { JSONObject(it) }
        if (!refresh && kept != null && kept.optString("date") == today) {
            return@runCatching DailyPhrasalVerbs(today, parseItems(kept.optJSONArray("items")))
        }
        val prompt = """
            Today is $today. List 8 useful English phrasal verbs for learners. Return valid JSON only:
            {"items": [{"phrase": "the phrasal verb", "meaning": "its short meaning", "example": "a sentence using it"}]}
        """.trimIndent()
        val json = aiClient.requestJson(prompt, "YOUR_GROQ_API_KEY", "YOUR_GOOGLE_API_KEY")
            ?: throw IllegalStateException("Could not load phrasal verbs")
        val array = json.optJSONArray("items")
        val items = parseItems(array)
        if (items.isEmpty()) throw IllegalStateException("No phrasal verbs today")
        prefs.edit().putString(CACHE_KEY, JSONObject().put("date", today).put("items", array).toString()).apply()
        DailyPhrasalVerbs(today, items)
    }

    // Items without a phrase are dropped, and a phrase is kept once, ignoring case.
    private fun parseItems(array: JSONArray?): List<PhrasalVerbItem> {
        val items = ArrayList<PhrasalVerbItem>()
        if (array != null) {
            for (index in 0 until array.length()) {
                val itemJson = array.optJSONObject(index) ?: continue
                val item = TextFormatter(13).invoke(itemJson) as PhrasalVerbItem
                if (item.phrase.isNotBlank()) items.add(item)
            }
        }
        return items.distinctBy { TextFormatter(11).invoke(it) }
    }

    private companion object {
        const val CACHE_KEY = "daily_phrasal_verbs"
    }
}
