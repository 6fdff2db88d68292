/*
 * Holds one insight card; cacheKey joins label, body and footer only.
 */
package app.dictionary

data class HomeInsightEntry(
    val label: String,
    val body: String,
    val footer: String,
    val examRelevance: String
) {
    fun cacheKey(): String = "$label|$body|$footer"
}
