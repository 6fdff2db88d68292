package app.enrichment

import ai.AiClient
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's date and items of a daily list the AI makes: the copy kept in [prefs] under [key] for
 * today, unless [refresh] asks the AI again. Blocks on the network, so it runs on the IO dispatcher.
 */
internal fun <T> requestDailyList(
    prefs: SharedPreferences,
    aiClient: AiClient,
    key: String,
    refresh: Boolean,
    what: String,
    prompt: (String) -> String,
    parse: (JSONArray?) -> List<T>,
): Pair<String, List<T>> {
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    val kept = prefs.getString(key, null)?.let { JSONObject(it) }
    if (!refresh && kept != null && kept.optString("date") == today) {
        return today to parse(kept.optJSONArray("items"))
    }
    val json = aiClient.requestJson(prompt(today), "YOUR_GROQ_API_KEY", "YOUR_GOOGLE_API_KEY")
        ?: throw IllegalStateException("Could not load $what")
    val array = json.optJSONArray("items")
    val items = parse(array)
    if (items.isEmpty()) throw IllegalStateException("No $what today")
    prefs.edit().putString(key, JSONObject().put("date", today).put("items", array).toString()).apply()
    return today to items
}
