/*
 * Tests the vocabulary quiz from three sides: QuizActivity opened from MainActivity's drawer,
 * QuizViewModel.loadEntries choosing words from the saved lists, and QuizViewModel.buildSession
 * choosing question kinds and wrong options. Words reach the quiz either through real lookups in
 * MainActivity or through seed(), which writes entries straight into the "ai_dictionary_cache"
 * preferences. Progress is read through getQuizState(): the question list, currentIndex, the
 * attempts list and perTopic pairs of counts per category. Each buildSession call gets a seeded
 * Random so its shuffle can be repeated.
 */
package com.xr.aidictionary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import app.dictionary.CachedQuizEntry
import app.dictionary.QuizMode
import app.dictionary.QuizViewModel
import app.dictionary.model.WordEntry
import app.text2.CompatUtils
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    @get:Rule
    val standIn = StandInRule()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun QuizActivity.view(id: Int): View = findViewById(id)

    /**
     * Maps a 0-based index onto the four option views; a question's correctIndex is used directly
     * as this index.
     */
    private fun QuizActivity.option(index: Int): View =
        view(listOf(R.id.option1, R.id.option2, R.id.option3, R.id.option4)[index])

    /**
     * Reads the current question from the quiz state, not from the views, so tests know the right
     * answer before tapping.
     */
    private fun QuizActivity.question() = getQuizState().questions[getQuizState().currentIndex]

    /** Opens the quiz the way the drawer's button does. */
    private fun openQuiz(main: MainActivity): QuizActivity {
        // Robolectric only records the started intent; the quiz is then built from that recorded
        // intent, so whatever extras the button adds reach QuizActivity.
        main.findViewById<View>(R.id.btnQuiz).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(QuizActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(QuizActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.lookUp(word: String) {
        inputWord.setText(word)
        inputWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait ends only when resultWord is shown and reads exactly the typed word, so a card
        // left from the previous lookup does not satisfy it.
        assertTrue("no card for $word", idleMainUntil(20_000) {
            findViewById<View>(R.id.resultWord).isShown && findViewById<TextView>(R.id.resultWord).text.toString() == word
        })
    }

    /** Writes entries the way MainActivity.saveEntry does and lists their words under [listKey]. */
    private fun seed(listKey: String, vararg entries: WordEntry) {
        // Same preferences file and "word_entry_" plus lower-cased word key as the KDoc's
        // saveEntry format.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
        val edit = prefs.edit()
        for (entry in entries) {
            edit.putString("word_entry_" + entry.word.lowercase(), CompatUtils.toJson(entry).toString())
        }
        // The list key holds a JSON array of the words in argument order; putString replaces any
        // earlier list under that key, and commit() writes before returning, so the next read sees
        // it.
        edit.putString(listKey, JSONArray(entries.map { it.word }).toString()).commit()
    }

    /**
     * Every entry is an adjective whose single definition is also its only dictionary definition;
     * synonyms default to none.
     */
    private fun entry(word: String, definition: String, synonyms: List<String> = emptyList()) =
        WordEntry(word = word, partOfSpeech = "adjective", definitions = listOf(definition), examples = emptyList(),
            dictionaryDefinitions = listOf(definition), dictionarySynonyms = synonyms)

    /**
     * ifBlank { null } with listOfNotNull turns each blank argument into an empty list, so
     * quizEntry("apt", definition = "x") has one definition and no synonyms or antonyms; hindi is
     * passed through even when empty.
     */
    private fun quizEntry(word: String, definition: String = "", synonym: String = "", antonym: String = "", hindi: String = "") =
        CachedQuizEntry(word, "", listOfNotNull(definition.ifBlank { null }), listOfNotNull(synonym.ifBlank { null }),
            listOfNotNull(antonym.ifBlank { null }), hindi)

    @Test
    fun quizzesTheLookedUpWordsWithScoreResultsAndReview() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With nothing looked up yet, the quiz shows only its empty group, whose text starts by
        // asking for more lookups.
        val empty = openQuiz(main)
        assertTrue(empty.view(R.id.emptyGroup).isShown)
        assertTrue(empty.view(R.id.emptyText).let { (it as TextView).text.startsWith("Look up a few more words") })

        // Six real lookups give the quiz enough words; the test then expects at least six
        // questions with four options each.
        for (word in listOf("happy", "sad", "brave", "serendipity", "ubiquitous", "receive")) {
            main.lookUp(word)
        }
        val quiz = openQuiz(main)
        assertTrue(quiz.view(R.id.questionGroup).isShown)
        val total = quiz.getQuizState().questions.size
        assertTrue(total >= 6)
        assertEquals(4, quiz.question().options.size)

        // A correct first tap shows "Correct!", raises the score to 1, and the button reads "Next"
        // because questions remain.
        quiz.option(quiz.question().correctIndex).performClick()
        assertEquals("Correct!", quiz.text(R.id.feedbackText))
        assertEquals("Score: 1", quiz.text(R.id.scoreText))
        assertEquals("Next", quiz.text(R.id.nextButton))
        quiz.nextButton.performClick()

        val second = quiz.question()
        assertEquals("Question 2 of $total", quiz.text(R.id.quizProgressText))
        // (correctIndex + 1) % 4 always picks a wrong option, wrapping 3 to 0; the feedback then
        // names the right option and the score stays at 1.
        quiz.option((second.correctIndex + 1) % 4).performClick()
        assertEquals("Correct answer: " + second.options[second.correctIndex], quiz.text(R.id.feedbackText))
        assertEquals("Score: 1", quiz.text(R.id.scoreText))

        // Every remaining question is answered correctly, so exactly one miss remains and the
        // final score must be total - 1.
        while (quiz.getQuizState().currentIndex < total - 1) {
            quiz.nextButton.performClick()
            quiz.option(quiz.question().correctIndex).performClick()
        }
        // On the last question the button reads "See Results" instead of "Next".
        assertEquals("See Results", quiz.text(R.id.nextButton))
        quiz.nextButton.performClick()
        assertTrue(quiz.view(R.id.resultsGroup).isShown)
        assertEquals("You scored ${total - 1} out of $total", quiz.text(R.id.resultsScoreText))
        val topics = quiz.text(R.id.resultsTopicsText)
        // At least one topic line such as "Synonym: 2 of 3 correct" must appear.
        assertTrue(topics, Regex("""(Definition|Synonym|Antonym|Hindi): \d+ of \d+ correct""").containsMatchIn(topics))
        // The second value of each perTopic pair counts questions asked in that category; their
        // sum equals the question count, so each question is counted in exactly one category.
        assertEquals(total, quiz.getQuizState().perTopic.values.sumOf { it.second })

        // The review holds one "Your answer:" line per question, and the missed second question
        // also lists its correct answer.
        quiz.view(R.id.reviewButton).performClick()
        val review = quiz.view(R.id.reviewList) as LinearLayout
        val lines = (0 until review.childCount).map { (review.getChildAt(it) as TextView).text.toString() }
        assertTrue(lines.toString(), lines.contains("Your answer: " + second.options[(second.correctIndex + 1) % 4]))
        assertTrue(lines.toString(), lines.contains("Correct answer: " + second.options[second.correctIndex]))
        assertEquals(total, lines.count { it.startsWith("Your answer: ") })
        // Back returns to the results, and the close button finishes the activity.
        quiz.view(R.id.backToResultsButton).performClick()
        assertTrue(quiz.view(R.id.resultsGroup).isShown)
        quiz.view(R.id.quizCloseButton).performClick()
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun historyFavoritesAndSavedSpotlightWordsChooseTheWords() {
        // Each seed() call writes its own list key, so history, favorites and saved spotlight
        // words are set up independently.
        seed("history_words", entry("happy", "feeling joy"), entry("sad", "feeling sorrow"))
        seed("favorite_words", entry("brave", "showing courage"))
        seed("saved_spotlight_words", entry("terse", "brief and curt"))
        // a cached entry no list names any more (history cleared) is not quizzed
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
        // "vivid" is cached under its entry key but named in no list, so loadEntries must leave it
        // out.
        prefs.edit().putString("word_entry_vivid", CompatUtils.toJson(entry("vivid", "bright and clear")).toString()).commit()

        // Entries come back in list order: history, then favorites, then saved spotlight words,
        // with "vivid" absent.
        val words = QuizViewModel.loadEntries(RuntimeEnvironment.getApplication()).map { it.word }
        assertEquals(listOf("happy", "sad", "brave", "terse"), words)
        // Emptying favorites leaves three words, which buildSession rejects with NOT_ENOUGH_WORDS,
        // as it does for three entries in the next test.
        prefs.edit().putString("favorite_words", "[]").commit()
        assertEquals(QuizViewModel.NOT_ENOUGH_WORDS,
            QuizViewModel.buildSession(QuizViewModel.loadEntries(RuntimeEnvironment.getApplication()), Random(1)).errorMessage)
    }

    @Test
    fun questionKindsFollowTheDataPresentAndDistractorsDifferFromTheAnswer() {
        // Entries holding only definitions must produce only Definition-category questions.
        val definitionsOnly = listOf("apt", "bold", "calm", "deft", "eager").map { quizEntry(it, definition = "meaning of $it") }
        val session = QuizViewModel.buildSession(definitionsOnly, Random(7))
        assertNull(session.errorMessage)
        assertTrue(session.questions.all { it.type.category() == "Definition" })

        // "apt" and "fit" share a synonym: neither may stand as a wrong option where the other is right
        val mixed = listOf(
            quizEntry("apt", synonym = "fitting", hindi = "उचित"),
            quizEntry("fit", synonym = "fitting", hindi = "योग्य"),
            quizEntry("bold", synonym = "daring", hindi = "साहसी"),
            quizEntry("calm", synonym = "serene", hindi = "शांत"),
            quizEntry("deft", synonym = "nimble", hindi = "कुशल"),
        )
        val kinds = HashSet<QuizMode>()
        // Twenty seeds give enough shuffles for every question kind the data allows to turn up at
        // least once.
        for (seed in 1..20) {
            for (question in QuizViewModel.buildSession(mixed, Random(seed)).questions) {
                kinds.add(question.type)
                val answer = question.options[question.correctIndex]
                // Lower-casing before building the set means the four options must differ even
                // ignoring case, so no wrong option repeats the answer.
                assertEquals(4, question.options.map { it.lowercase() }.toSet().size)
                val own = mixed.first { it.word == question.sourceWord }
                when (question.type) {
                    // For WordToSynonym the answer is the entry's only synonym; for WordToHindi it
                    // is its Hindi text.
                    QuizMode.WordToSynonym -> assertEquals(own.synonyms, listOf(answer))
                    QuizMode.WordToHindi -> assertEquals(own.hindiTranslation, answer)
                    else -> {
                        assertEquals(own.word, answer)
                        val sharing = mixed.filter { it.word != own.word && (it.synonyms + it.hindiTranslation).contains(question.prompt) }
                        assertTrue(question.options.none { option -> sharing.any { it.word == option } })
                    }
                }
            }
        }
        // Entries with only synonyms and Hindi produce exactly these four kinds and no other.
        assertEquals(setOf(QuizMode.WordToSynonym, QuizMode.SynonymToWord, QuizMode.WordToHindi, QuizMode.HindiToWord), kinds)
        // Three entries are too few for a session.
        assertEquals(QuizViewModel.NOT_ENOUGH_WORDS, QuizViewModel.buildSession(mixed.take(3), Random(1)).errorMessage)
    }

    @Test
    fun onlyTheFirstTapCountsAndTheLastQuestionLeadsToResults() {
        // Four seeded history words are enough for a session, so QuizActivity can be built from an
        // empty Intent.
        seed("history_words", entry("happy", "feeling joy"), entry("sad", "feeling sorrow"),
            entry("brave", "showing courage"), entry("terse", "brief and curt"))
        val quiz = Robolectric.buildActivity(QuizActivity::class.java, Intent()).setup().get()
        val first = quiz.question()
        // A wrong tap followed by a correct one: only the first counts, leaving score 0, one
        // attempt, the topic pair (0, 1), and the options disabled.
        quiz.option((first.correctIndex + 1) % 4).performClick()
        quiz.option(first.correctIndex).performClick()
        assertEquals("Score: 0", quiz.text(R.id.scoreText))
        assertEquals(1, quiz.getQuizState().attempts.size)
        assertEquals(Pair(0, 1), quiz.getQuizState().perTopic[first.type.category()])
        assertFalse(quiz.option(first.correctIndex).isEnabled)

        // Next stays hidden until an option is tapped; option 0 is tapped whether right or wrong,
        // since only the flow to the results is checked.
        while (quiz.getQuizState().currentIndex < quiz.getQuizState().questions.lastIndex) {
            assertEquals("Next", quiz.text(R.id.nextButton))
            quiz.nextButton.performClick()
            assertFalse(quiz.view(R.id.nextButton).isShown)
            quiz.option(0).performClick()
        }
        assertEquals("See Results", quiz.text(R.id.nextButton))
        // Results replace the question group entirely.
        quiz.nextButton.performClick()
        assertTrue(quiz.view(R.id.resultsGroup).isShown)
        assertFalse(quiz.view(R.id.questionGroup).isShown)
    }
}
