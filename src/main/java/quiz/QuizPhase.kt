package quiz

/**
 * The screen a quiz session shows.
 */
enum class QuizPhase {
    QUESTION,
    RESULTS,
    REVIEW
}
