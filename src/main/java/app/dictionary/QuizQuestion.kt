/*
 * Holds one quiz question's text, options and correct option index.
 */
package app.dictionary

data class QuizQuestion(
    val type: QuizMode,
    val questionText: String,
    val prompt: String,
    val options: List<String>,
    val correctIndex: Int,
    val sourceWord: String,
)
