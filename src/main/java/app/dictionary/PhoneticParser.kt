/*
 * Picks a display pronunciation from a dictionary JSON entry. getPhonetic tries the top-level
 * "phonetic" string first, then each "text" in the "phonetics" array in order, and returns the
 * first one isPhoneticText accepts, or an empty string if none qualify.
 */
package app.dictionary

import org.json.JSONObject

internal object PhoneticParser {
    fun getPhonetic(json: JSONObject): String {
        val phonetic = json.optString("phonetic", "").trim()
        if (isPhoneticText(phonetic)) return phonetic

        val phonetics = json.optJSONArray("phonetics") ?: return ""
        for (i in 0 until phonetics.length()) {
            val text = phonetics.optJSONObject(i)
                ?.optString("text")
                ?.trim()
                .orEmpty()
            if (isPhoneticText(text)) return text
        }
        return ""
    }

    fun isPhoneticText(text: String): Boolean {
        val clean = text.trim()
        if (clean.isBlank()) return false
        if (ABBREVIATION_REGEX.matches(clean)) return false
        if ((clean.startsWith("/") && clean.endsWith("/")) || 
            (clean.startsWith("[") && clean.endsWith("]"))) return true
        // IPA extensions and phonetic extensions blocks
        return clean.any { it.code in 0x0250..0x02AF || it.code in 0x1D00..0x1D7F }
    }

    /**
     * Matches two or more whitespace-separated tokens of one to three capitals or digits, such as
     * "US UK"; isPhoneticText rejects these before checking for slashes or IPA characters.
     */
    val ABBREVIATION_REGEX = Regex("^[A-Z0-9]{1,3}(\\s+[A-Z0-9]{1,3})+$")
}
