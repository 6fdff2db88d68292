/*
 * Scores the first tap on a quiz option and updates the screen with the result. The shared quiz
 * state's answered flag makes later taps on that question do nothing until something else resets
 * it. The first tap records an attempt and raises the total and per-topic tallies. It then fills
 * in the feedback text and colour, the score and the next button.
 */
package app.dictionary

import android.view.View
import androidx.core.content.ContextCompat
import com.xr.aidictionary.QuizActivity
import com.xr.aidictionary.R

class QuizOptionClickListener(
    val activity: QuizActivity,
    view: View,
    val answerIndex: Int,
    val question: QuizQuestion
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val correctIndex = question.correctIndex

        val quizState = activity.getQuizState()

        if (!quizState.answered) {
            quizState.answered = true
            val answerCorrect = answerIndex == correctIndex
            val correctDelta = if (answerCorrect) 1 else 0
            if (correctDelta != 0) {
                quizState.score++
            }

            quizState.attempts.add(QuizAttempt(
                question,
                answerIndex,
                answerCorrect
            ))

            val topic = question.type.category()
            // Per-topic pairs are (correct, attempted), so a wrong first answer in a new topic
            // stores (0, 1).
            val topicScore = quizState.perTopic.getOrDefault(topic, Pair(0, 0))
            quizState.perTopic.put(
                topic,
                Pair(
                    topicScore.first + correctDelta,
                    topicScore.second + 1
                )
            )

            activity.highlightOptions(question, answerIndex, answerCorrect)
            activity.feedbackText.setVisibility(View.VISIBLE)
            activity.feedbackText.setText(if (answerCorrect) "Correct!" else "Correct answer: " + question.options.get(correctIndex))
            activity.feedbackText.setTextColor(ContextCompat.getColor(activity, if (answerCorrect) R.color.card_accent else R.color.text_primary))
            activity.scoreText.setText("Score: " + quizState.score)
            activity.nextButton.setVisibility(View.VISIBLE)
            // On the last question the button reads "See Results" instead of "Next".
            activity.nextButton.setText(if (quizState.currentIndex == quizState.questions.lastIndex) "See Results" else "Next")
        }
    }
}
