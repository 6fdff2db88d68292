package app.dictionary.model

/**
 * Two words that are often confused, each side with its definition, usage and example.
 */
data class ConfusedPair(
    val wordA: String,
    val wordB: String,
    val definitionA: String,
    val definitionB: String,
    val usageA: String,
    val usageB: String,
    val exampleA: String,
    val exampleB: String,
    val commonMistake: String
)
