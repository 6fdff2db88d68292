/*
 * Groups a word's star rating, per-register scores, label and exam tags.
 */
package app.dictionary.model

data class WordFrequency(
    val overallStars: Int,
    val spoken: Int,
    val written: Int,
    val academic: Int,
    val overallLabel: String,
    val examRelevance: List<String>
)
