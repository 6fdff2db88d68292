package quiz

import app.dictionary.QuizAttempt
import app.dictionary.QuizQuestion

/**
 * The live state of a quiz session; the listeners change it in place.
 */
class QuizState(@JvmField val questions: List<QuizQuestion>) {
    @JvmField var currentIndex = 0
    @JvmField var phase = QuizPhase.QUESTION
    @JvmField var answered = false
    @JvmField var score = 0
    @JvmField val attempts: MutableList<QuizAttempt> = ArrayList()
    @JvmField val perTopic: MutableMap<String, Pair<Int, Int>> = LinkedHashMap()
}
