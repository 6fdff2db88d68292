package app.dictionary

/**
 * Pairs a candidate word with an integer score.
 */
data class SpellingSuggestion(
    val word: String,
    val score: Int
)
