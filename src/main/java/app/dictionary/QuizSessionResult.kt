/*
 * Carries generated quiz questions together with an optional error message.
 */
package app.dictionary

data class QuizSessionResult(
    val questions: List<QuizQuestion>,
    val errorMessage: String?
)
