/*
 * Holds one follow-up question paired with its answer, both plain strings.
 */
package app.dictionary.model

data class AiFollowUpTurn(
    val question: String,
    val answer: String
)
