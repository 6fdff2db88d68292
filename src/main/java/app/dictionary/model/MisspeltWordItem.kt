/*
 * Pairs a wrong spelling with the correct one, plus a hint and example.
 */
package app.dictionary.model

data class MisspeltWordItem(
    val wrong: String,
    val correct: String,
    val hint: String,
    val example: String
)
