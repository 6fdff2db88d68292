/*
 * Pairs two compared terms, left and right, with a separate display string.
 */
package app.dictionary.model

data class ComparisonQuery(
    val left: String,
    val right: String,
    val display: String
)
