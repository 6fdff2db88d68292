/*
 * Pairs a suggested spelling with an integer score; the fields are exposed directly to Java.
 */
package app.dictionary

data class SpellingSuggestion(
    @JvmField val word: String,
    @JvmField val score: Int
)
