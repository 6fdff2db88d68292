/*
 * Holds one phrase with its meaning and an example, all as strings.
 */
package app.dictionary.model

data class PhrasalVerbItem(
    val phrase: String,
    val meaning: String,
    val example: String
)
