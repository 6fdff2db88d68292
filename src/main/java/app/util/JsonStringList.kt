package app.util

import org.json.JSONArray

/**
 * The strings of [array], trimmed, without blanks or repeats, in first-seen order, as
 * AppTextUtils.parseWordInfo reads its other string arrays. A missing array gives an empty list.
 */
fun jsonStringList(array: JSONArray?): List<String> =
    array?.let { arr ->
        buildList {
            for (i in 0 until arr.length()) {
                val s = arr.optString(i).trim()
                if (!s.isBlank() && s !in this) add(s)
            }
        }
    } ?: emptyList()
