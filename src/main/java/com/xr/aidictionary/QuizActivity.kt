/*
 * Runs a vocabulary quiz screen whose progress lives in the view model's QuizState, not in the
 * activity. onCreate looks up the views once, then either shows the empty message or redraws
 * whichever phase the state records. Each of showQuestion, showResults and showReview writes its
 * phase into the state before drawing, so a recreated activity reopens the same screen. Answered
 * questions are painted by highlightOptions, and showQuestion undoes that paint using the option
 * colours captured at startup.
 */
package com.xr.aidictionary

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.dictionary.ActivityViewModelSource
import app.dictionary.QuizAttempt
import app.dictionary.QuizClickListener
import app.dictionary.QuizOptionClickListener
import app.dictionary.QuizQuestion
import app.dictionary.QuizViewModel
import quiz.QuizPhase
import quiz.QuizState

/**
 * The vocabulary quiz: questions built from the user's saved words, a score, results per topic
 * and a review of the answers. The session lives in [QuizViewModel], so rotation keeps it.
 */
class QuizActivity : AppCompatActivity() {
    /**
     * These three views are not private, so code outside this class can reach them; the remaining
     * views are private.
     */
    lateinit var feedbackText: TextView
    lateinit var scoreText: TextView
    lateinit var nextButton: Button

    private lateinit var progressText: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var questionGroup: View
    private lateinit var resultsGroup: View
    private lateinit var reviewGroup: View
    private lateinit var emptyGroup: View
    private lateinit var questionTypeText: TextView
    private lateinit var questionText: TextView
    private lateinit var promptText: TextView
    private lateinit var optionButtons: List<Button>
    /**
     * Index-aligned with optionButtons; an entry may be null because a button need not have a
     * background tint.
     */
    private lateinit var defaultOptionTints: List<ColorStateList?>
    private lateinit var defaultOptionTextColors: List<ColorStateList>
    private lateinit var resultsScoreText: TextView
    private lateinit var resultsTopicsText: TextView
    private lateinit var reviewButton: View
    private lateinit var reviewList: LinearLayout
    private lateinit var emptyText: TextView

    /**
     * The three ActivityViewModelSource objects are cast to the function types ViewModelLazy
     * expects. The casts cannot be checked at runtime, hence the suppression. The view model is
     * built on first access of viewModel.
     */
    @Suppress("UNCHECKED_CAST")
    private val viewModel: QuizViewModel by ViewModelLazy(
        QuizViewModel::class,
        ActivityViewModelSource(this, 1) as () -> ViewModelStore,
        ActivityViewModelSource(this, 0) as () -> ViewModelProvider.Factory,
        ActivityViewModelSource(this, 2) as () -> CreationExtras,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        title = "Vocabulary Quiz"

        feedbackText = findViewById(R.id.feedbackText)
        scoreText = findViewById(R.id.scoreText)
        nextButton = findViewById(R.id.nextButton)
        progressText = findViewById(R.id.quizProgressText)
        scrollView = findViewById(R.id.quizScroll)
        questionGroup = findViewById(R.id.questionGroup)
        resultsGroup = findViewById(R.id.resultsGroup)
        reviewGroup = findViewById(R.id.reviewGroup)
        emptyGroup = findViewById(R.id.emptyGroup)
        questionTypeText = findViewById(R.id.questionTypeText)
        questionText = findViewById(R.id.questionText)
        promptText = findViewById(R.id.promptText)
        // Exactly four option buttons exist; showQuestion hides any beyond the current question's
        // option count.
        optionButtons = listOf<Button>(
            findViewById(R.id.option1),
            findViewById(R.id.option2),
            findViewById(R.id.option3),
            findViewById(R.id.option4),
        )
        // Must run before anything recolours the buttons, since these captured defaults are what
        // showQuestion restores after highlightOptions has tinted them.
        defaultOptionTints = optionButtons.map { it.backgroundTintList }
        defaultOptionTextColors = optionButtons.map { it.textColors }
        resultsScoreText = findViewById(R.id.resultsScoreText)
        resultsTopicsText = findViewById(R.id.resultsTopicsText)
        reviewButton = findViewById(R.id.reviewButton)
        reviewList = findViewById(R.id.reviewList)
        emptyText = findViewById(R.id.emptyText)

        findViewById<View>(R.id.quizCloseButton).setOnClickListener(QuizClickListener(this, 0))
        findViewById<View>(R.id.resultsDoneButton).setOnClickListener(QuizClickListener(this, 1))
        nextButton.setOnClickListener(QuizClickListener(this, 2))
        reviewButton.setOnClickListener(QuizClickListener(this, 3))
        findViewById<View>(R.id.emptyCloseButton).setOnClickListener(QuizClickListener(this, 4))
        findViewById<View>(R.id.backToResultsButton).setOnClickListener(QuizClickListener(this, 5))

        val session = viewModel.session
        // With no questions the empty group is shown and onCreate returns early, so the phase
        // dispatch below never indexes an empty question list.
        if (session.questions.isEmpty()) {
            showEmpty(session.errorMessage ?: QuizViewModel.NOT_ENOUGH_WORDS)
            return
        }
        // A null savedInstanceState means a fresh start rather than a recreation, so only a fresh
        // start fades the question in.
        when (getQuizState().phase) {
            QuizPhase.QUESTION -> showQuestion(savedInstanceState == null)
            QuizPhase.RESULTS -> showResults()
            QuizPhase.REVIEW -> showReview()
        }
    }

    fun getQuizState(): QuizState = viewModel.quizState

    fun showQuestion(animate: Boolean) {
        val state = getQuizState()
        state.phase = QuizPhase.QUESTION
        // Precondition: currentIndex must be a valid index into questions, for example 0 to 4 when
        // there are five.
        val question = state.questions[state.currentIndex]
        showGroup(questionGroup)
        // With currentIndex 0 and ten questions this reads "Question 1 of 10".
        progressText.text = "Question ${state.currentIndex + 1} of ${state.questions.size}"
        scoreText.visibility = View.VISIBLE
        scoreText.text = "Score: " + state.score
        questionTypeText.text = question.type.category()
        questionText.text = question.questionText
        promptText.text = question.prompt
        promptText.visibility = if (question.prompt.isBlank()) View.GONE else View.VISIBLE
        optionButtons.forEachIndexed { index, button ->
            if (index < question.options.size) {
                button.visibility = View.VISIBLE
                button.text = question.options[index]
                button.isEnabled = true
                button.backgroundTintList = defaultOptionTints[index]
                button.setTextColor(defaultOptionTextColors[index])
                button.setOnClickListener(QuizOptionClickListener(this, button, index, question))
            } else {
                // Hidden buttons lose their listener, so they hold no reference to an earlier
                // question.
                button.visibility = View.GONE
                button.setOnClickListener(null)
            }
        }
        // Feedback and Next start hidden and reappear only through restoreAnswer for an already
        // answered question.
        feedbackText.visibility = View.GONE
        nextButton.visibility = View.GONE
        // After a rotation the answer already given is shown again, without counting it twice.
        val attempt = state.attempts.lastOrNull()
        // The last attempt is restored only if it belongs to the question now shown, compared with
        // QuizQuestion equality.
        if (state.answered && attempt != null && attempt.question == question) {
            restoreAnswer(state, attempt)
        }
        if (animate) {
            questionGroup.alpha = 0f
            questionGroup.animate().alpha(1f).setDuration(200L).start()
        }
    }

    fun showResults() {
        val state = getQuizState()
        state.phase = QuizPhase.RESULTS
        showGroup(resultsGroup)
        progressText.text = "Results"
        scoreText.visibility = View.VISIBLE
        scoreText.text = "Score: " + state.score
        resultsScoreText.text = "You scored ${state.score} out of ${state.questions.size}"
        // For each topic, counts.first is shown as the number correct and counts.second as the
        // total, e.g. "Verbs: 3 of 4 correct".
        resultsTopicsText.text = if (state.perTopic.isEmpty()) {
            "No questions answered."
        } else {
            state.perTopic.entries.joinToString("\n") { (topic, counts) ->
                "$topic: ${counts.first} of ${counts.second} correct"
            }
        }
        // The review button is hidden when there are no attempts, since the review list would be
        // empty.
        reviewButton.visibility = if (state.attempts.isEmpty()) View.GONE else View.VISIBLE
    }

    fun showReview() {
        val state = getQuizState()
        state.phase = QuizPhase.REVIEW
        showGroup(reviewGroup)
        progressText.text = "Review"
        // Old rows are cleared first, so entering review again does not duplicate the list.
        reviewList.removeAllViews()
        val right = ContextCompat.getColor(this, R.color.card_accent)
        val wrong = ContextCompat.getColor(this, android.R.color.holo_red_dark)
        state.attempts.forEachIndexed { index, attempt ->
            val question = attempt.question
            val heading = reviewLine("${index + 1}. ${question.questionText}", ContextCompat.getColor(this, R.color.card_heading), 15f)
            heading.setTypeface(heading.typeface, Typeface.BOLD)
            // Every entry after the first gets 16dp of top padding to separate it from the one
            // above.
            if (index > 0) {
                heading.setPadding(0, dp(16), 0, 0)
            }
            reviewList.addView(heading)
            if (question.prompt.isNotBlank()) {
                reviewList.addView(reviewLine(question.prompt, ContextCompat.getColor(this, R.color.card_muted), 14f))
            }
            // getOrElse yields an empty string when selectedIndex is outside the options, for
            // example -1, instead of throwing.
            val chosen = question.options.getOrElse(attempt.selectedIndex) { "" }
            reviewList.addView(reviewLine("Your answer: $chosen", if (attempt.wasCorrect) right else wrong, 14f))
            // The correct answer is listed only under wrong attempts, in the same accent colour as
            // a right answer.
            if (!attempt.wasCorrect) {
                reviewList.addView(reviewLine("Correct answer: " + question.options[question.correctIndex], right, 14f))
            }
        }
    }

    /**
     * Disables every option so no second answer can be given. With correctIndex 2, selectedIndex 0
     * and correct false, button 2 turns accent, button 0 turns red, and buttons 1 and 3 keep their
     * colours.
     */
    fun highlightOptions(question: QuizQuestion, selectedIndex: Int, correct: Boolean) {
        val right = ContextCompat.getColor(this, R.color.card_accent)
        val wrong = ContextCompat.getColor(this, android.R.color.holo_red_dark)
        optionButtons.forEachIndexed { index, button ->
            button.isEnabled = false
            if (index == question.correctIndex) {
                button.backgroundTintList = ColorStateList.valueOf(right)
                button.setTextColor(Color.WHITE)
            } else if (index == selectedIndex && !correct) {
                button.backgroundTintList = ColorStateList.valueOf(wrong)
                button.setTextColor(Color.WHITE)
            }
        }
    }

    private fun restoreAnswer(state: QuizState, attempt: QuizAttempt) {
        val question = attempt.question
        highlightOptions(question, attempt.selectedIndex, attempt.wasCorrect)
        feedbackText.visibility = View.VISIBLE
        // A wrong answer shows the correct option's text rather than the one chosen.
        feedbackText.text = if (attempt.wasCorrect) "Correct!" else "Correct answer: " + question.options[question.correctIndex]
        feedbackText.setTextColor(ContextCompat.getColor(this, if (attempt.wasCorrect) R.color.card_accent else R.color.text_primary))
        nextButton.visibility = View.VISIBLE
        // With ten questions lastIndex is 9, so only the tenth question shows "See Results".
        nextButton.text = if (state.currentIndex == state.questions.lastIndex) "See Results" else "Next"
    }

    private fun showEmpty(message: String) {
        showGroup(emptyGroup)
        progressText.text = "Vocabulary quiz"
        scoreText.visibility = View.GONE
        emptyText.text = message
    }

    /**
     * Exactly one of the four groups is visible afterwards, and the scroll position goes back to
     * the top for the new content.
     */
    private fun showGroup(group: View) {
        for (each in listOf(questionGroup, resultsGroup, reviewGroup, emptyGroup)) {
            each.visibility = if (each === group) View.VISIBLE else View.GONE
        }
        scrollView.scrollTo(0, 0)
    }

    private fun reviewLine(text: String, color: Int, sizeSp: Float): TextView {
        val view = TextView(this)
        view.text = text
        view.setTextColor(color)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        view.setPadding(0, dp(2), 0, dp(2))
        return view
    }

    /**
     * Multiplies by the screen density and truncates. At density 2.625, dp(16) gives 42 and dp(2)
     * gives 5.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
