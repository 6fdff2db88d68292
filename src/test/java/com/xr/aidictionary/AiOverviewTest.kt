/*
 * Drives the main activity under Robolectric to check a word's AI overview, its follow-up question
 * thread, the two-word difference view and the prompts sent. Helpers type a search, wait on the
 * paused main looper through idleMainUntil, read the thread's rows as text and swap the activity's
 * AI client for one whose interceptor records each prompt. Each test starts a fresh activity.
 * Inside the rule's holdingReplies block, answers stay pending, so a test can look at the screen
 * before they land.
 */
package com.xr.aidictionary

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import ai.AiClient
import app.dictionary.AiProvider
import app.dictionary.SectionParser
import app.dictionary.model.ComparisonQuery
import java.util.Collections
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AiOverviewTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * setup() takes the activity through create, start and resume, so its views exist and respond
     * to clicks.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.search(typed: String) {
        inputWord.setText(typed)
        // Setting the text alone starts nothing. The lookup runs on the search editor action, as
        // the keyboard's search key would fire it.
        inputWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Looks the word up and waits for its AI overview, then shows the overview. */
    private fun MainActivity.overviewOf(typed: String, word: String = typed) {
        search(typed)
        // All three must hold: the card shows the word, the entry has a summary, and the overview
        // text is past its loading text. Only then does the chip open a finished overview.
        assertTrue("no overview for $word", idleMainUntil(30_000) {
            text(R.id.resultWord) == word && currentEntry?.llamaSummary.orEmpty().isNotBlank() &&
                !text(R.id.aiOverviewText).startsWith("Loading")
        })
        findViewById<View>(R.id.chipAiOverview).performClick()
    }

    private fun MainActivity.ask(question: String) {
        aiOverviewAskInput.setText(question)
        findViewById<View>(R.id.btnAskSend).performClick()
    }

    /**
     * Holds only when exactly count turns exist and each has a non-blank answer, so earlier
     * answers alone do not satisfy it.
     */
    private fun MainActivity.awaitAnswers(count: Int) = assertTrue("no answer", idleMainUntil(20_000) {
        followUpMessages.size == count && followUpMessages.all { it.answer.isNotBlank() }
    })

    /** The thread's rows: each row's texts (question, remove mark, answer). */
    private fun MainActivity.thread(): List<List<String>> {
        val thread = findViewById<ViewGroup>(R.id.followUpThread)
        // One entry per thread row, each the texts of that row's tree.
        return (0 until thread.childCount).map { texts(thread.getChildAt(it)) }
    }

    /**
     * Collects every TextView's text in the tree depth-first, in child order. Other views add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun MainActivity.removeButton(row: Int): View =
        ((findViewById<ViewGroup>(R.id.followUpThread).getChildAt(row) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1)

    /** The prompts this activity sends to the AI hosts from now on, read off the wire. */
    private fun MainActivity.recordPrompts(): List<String> {
        // Synchronized because the interceptor runs on the HTTP client's threads while the test
        // reads on the main thread.
        val prompts = Collections.synchronizedList(ArrayList<String>())
        val client = httpClient.newBuilder().addInterceptor { chain ->
            val body = Buffer().also { chain.request().body?.writeTo(it) }.readUtf8()
            val messages = JSONObject(body).optJSONArray("messages")
            // The last chat message is taken as the prompt. Requests without a messages array pass
            // through unrecorded.
            if (messages != null) prompts.add(messages.getJSONObject(messages.length() - 1).getString("content"))
            chain.proceed(chain.request())
        }.build()
        // The field holds a Lazy, so lazyOf wraps the new client. Only requests made after this
        // are recorded.
        MainActivity::class.java.getDeclaredField("aiClient").apply { isAccessible = true }.set(this, lazyOf(AiClient(client)))
        return prompts
    }

    @Test
    fun showsTheOverviewInSectionsFromEitherModel() {
        val activity = main()
        // Before any search there is no overview, so the chip only shows a toast.
        activity.findViewById<View>(R.id.chipAiOverview).performClick()
        assertEquals("AI overview is still loading", ShadowToast.getTextOfLatestToast())

        activity.overviewOf("serendipity")
        assertTrue(activity.findViewById<View>(R.id.aiOverviewText).isShown)
        val overview = activity.text(R.id.aiOverviewText)
        // The overview text is its sections joined: title line, body, and a blank line between
        // sections.
        assertTrue(overview, overview.startsWith("Meaning & Easy Explanation\nSerendipity is a noun"))
        assertTrue(overview, overview.contains("\n\nReal Life Analogy & Examples\n"))
        assertTrue(overview, Regex("(?m)^1\\. .*\\n2\\. .*\\n3\\. Serendipity").containsMatchIn(overview))

        // Switching to the other provider loads a second summary into the same entry, and the
        // entry's provider name follows it.
        activity.findViewById<View>(R.id.chipGemini).performClick()
        assertEquals(AiProvider.GEMINI, activity.aiProvider)
        assertTrue(idleMainUntil(20_000) { activity.currentEntry?.geminiSummary.orEmpty().isNotBlank() })
        assertEquals("Gemini AI", activity.currentEntry!!.aiProvider)
        assertTrue(activity.text(R.id.aiOverviewText).startsWith("Meaning & Easy Explanation\nSerendipity"))
    }

    @Test
    fun answersFollowUpsInAThreadKeptWithTheWord() {
        val activity = main()
        activity.overviewOf("serendipity")
        standIn.holdingReplies {
            activity.ask("Use it in 2 english sentences")
            // While replies are held, the question's row already shows with its remove mark and a
            // placeholder answer.
            assertEquals(listOf("Q: Use it in 2 english sentences", "\u2715", "Thinking\u2026"), activity.thread().single())
        }
        activity.awaitAnswers(1)
        val answer = activity.followUpMessages[0].answer
        assertTrue(answer, Regex("^1\\. Serendipity .*\\n2\\. Serendipity [^\\n]*$").matches(answer))
        // typed out: the answer grows on screen to its full text
        assertTrue(activity.thread()[0][2].length < answer.length)
        // The screen catches up with the stored answer once typing ends.
        assertTrue(idleMainUntil(20_000) { activity.thread()[0][2] == answer })

        activity.ask("What are its synonyms?")
        activity.awaitAnswers(2)
        // Removing row 0 drops the first turn from the screen and from the entry's thread kept
        // under the default provider's name.
        activity.removeButton(0).performClick()
        assertEquals("Q: What are its synonyms?", activity.thread().single()[0])
        assertEquals(listOf("What are its synonyms?"), activity.currentEntry!!.aiFollowUpThreads["Llama AI"]!!.map { it.question })

        activity.overviewOf("happy")
        // Another word shows an empty thread. Going back restores the one kept turn, now at index
        // 0.
        assertTrue(activity.thread().isEmpty())
        activity.overviewOf("serendipity")
        assertEquals(listOf("Q: What are its synonyms?", "\u2715", activity.followUpMessages[0].answer), activity.thread().single())
    }

    @Test
    fun showsTheDifferenceOfTwoWordsInSections() {
        val activity = main()
        // The "vs" query is shown as a comparison. Waiting for the Easy Tip text means the last
        // section has arrived.
        activity.search("affect vs effect")
        assertTrue(idleMainUntil(30_000) { activity.text(R.id.aiOverviewText).contains("Easy Tip") })
        assertEquals("affect vs effect", activity.text(R.id.resultWord))
        assertEquals("Comparison", activity.text(R.id.resultPartOfSpeech))
        assertTrue(activity.findViewById<View>(R.id.aiOverviewText).isShown)
        val sections = activity.text(R.id.aiOverviewText).split("\n\n")
        assertEquals(listOf("English Difference", "Examples", "Easy Tip"), sections.map { it.substringBefore('\n') })
        assertTrue(sections[0], sections[0].contains("'affect' is mostly a verb") && sections[0].contains("'effect' is mostly a noun"))
        // Each example line reads "- word: ", in query order. The next check makes sure no piece
        // of the following label is left at the end of the examples.
        assertEquals(listOf("- affect: ", "- effect: "), sections[1].lines().drop(1).map { it.substringBefore(':') + ": " })
        assertFalse(sections[1], sections[1].endsWith("Easy"))

        // the question form, cleaned of its conversational start, compares the same way
        activity.search("What is the difference between principal and principle?")
        // The question form must end as the same "a vs b" comparison.
        assertTrue(idleMainUntil(30_000) {
            activity.text(R.id.resultWord) == "principal vs principle" && activity.text(R.id.aiOverviewText).contains("- principle: ")
        })
    }

    @Test
    fun theOverviewAndTheDifferenceSplitIntoTheirSections() {
        // Bold marks and the colons after labels are stripped. Labels are matched from the given
        // list, which puts the two Hindi labels before the parser's own titles.
        val answer = """
            **Hindi Meaning:** सौभाग्य
            Hinglish Explanation: जब अचानक कोई अच्छी चीज़ मिल जाए।
            **Meaning & Easy Explanation:**
            Finding good things by chance.

            Real Life Analogy & Examples:
            You look for a pen and find a lost ring.
            She met her best friend by serendipity. It was pure serendipity.
        """.trimIndent()
        val labels = listOf("Hindi Meaning", "Hinglish Explanation") + SectionParser.SECTION_TITLES
        val sections = SectionParser.buildSections(SectionParser.extractSections(SectionParser.stripMarkdown(answer), labels))
        assertEquals(listOf("Hindi Meaning", "Hinglish Explanation", "Meaning & Easy Explanation", "Real Life Analogy & Examples"),
            sections.map { it.title })
        assertEquals("सौभाग्य", sections[0].body)
        // Example text is split into sentences and numbered: one line holding two sentences
        // becomes items 2 and 3.
        assertEquals("1. You look for a pen and find a lost ring.\n2. She met her best friend by serendipity.\n3. It was pure serendipity.",
            sections[3].body)

        val difference = "**Difference in English:** affect acts.\nAffect Example: It affects me.\neffect example: The effect.\nTip: verb vs noun"
        // Labels match regardless of case. "Affect Example" and "effect example" both land in
        // Examples as "- word: text". "Difference in English" maps to English Difference, and
        // "Tip" maps to Easy Tip.
        val parts = SectionParser.parseWordDifference(difference, ComparisonQuery("affect", "effect", "affect vs effect"))
        assertEquals(listOf("English Difference", "Examples", "Easy Tip"), parts.map { it.title })
        assertEquals("- affect: It affects me.\n- effect: The effect.", parts[1].body)
        assertEquals("verb vs noun", parts[2].body)
        // an "Easy Tip" heading before the examples, and "Tip" in the text, leave the fields whole
        val tipFirst = "English Difference: Tip the scales? Tips say affect acts.\nEasy Tip: verb vs noun\naffect Example: It affects me."
        val tipParts = SectionParser.parseWordDifference(tipFirst, ComparisonQuery("affect", "effect", "affect vs effect"))
        // Bodies follow the section order, not the input order: here the tip came before the
        // example.
        assertEquals(listOf("Tip the scales? Tips say affect acts.", "- affect: It affects me.", "verb vs noun"), tipParts.map { it.body })
        // Text with no labels becomes a single Difference section, even without a comparison
        // query.
        assertEquals(listOf("Difference"), SectionParser.parseWordDifference("no labels here", null).map { it.title })
    }

    @Test
    fun followUpPromptsAskForEnglishOrHindiAsTheQuestionDoes() {
        val activity = main()
        activity.overviewOf("happy")
        // Recording starts after the overview, so prompts[0] is the first follow-up.
        val prompts = activity.recordPrompts()
        val englishOnly = "Write ALL example sentences in English only"
        val numbered = "Respond with exactly the requested count"
        val englishStory = "Write the entire story in English only"

        activity.ask("Use it in 2 english sentences")
        activity.awaitAnswers(1)
        // A request for English sentences gets both the English-only rule and the exact-count
        // rule. The first turn names the word but has no history.
        assertTrue(prompts[0].contains(englishOnly) && prompts[0].contains(numbered))
        assertTrue(prompts[0].contains("The user is learning the word or phrase \"happy\"") && !prompts[0].contains("Previous conversation"))

        activity.ask("Give me 2 sentences in Hindi")
        activity.awaitAnswers(2)
        // Naming Hindi drops both rules, and later turns quote earlier ones as Q and A lines.
        assertFalse(prompts[1].contains(englishOnly) || prompts[1].contains(numbered))
        assertTrue(prompts[1].contains("Previous conversation:\nQ: Use it in 2 english sentences\nA: 1. "))

        activity.ask("Tell me a story with it")
        activity.awaitAnswers(3)
        // A story request gets the English-story rule unless it asks for Hindi.
        assertTrue(prompts[2].contains(englishStory))
        activity.ask("Tell me a story with it in Hindi")
        activity.awaitAnswers(4)
        assertFalse(prompts[3].contains(englishStory))
    }

    @Test
    fun anAnswerForAWordTheUserLeftIsNotShownForTheNextWord() {
        val activity = main()
        activity.overviewOf("serendipity")
        activity.ask("Use it in 2 english sentences")
        // The question asked for serendipity is still unanswered when the search switches words.
        activity.search("happy")
        assertTrue(idleMainUntil(30_000) {
            activity.text(R.id.resultWord) == "happy" && activity.currentEntry?.llamaSummary.orEmpty().isNotBlank()
        })
        // A condition that never holds just runs the looper for the full two seconds, giving a
        // late answer time to arrive.
        idleMainUntil(2_000) { false }
        assertTrue(activity.text(R.id.aiOverviewText).startsWith("Meaning & Easy Explanation\nHappy is"))
        assertTrue(activity.followUpMessages.isEmpty() && activity.thread().isEmpty())
        // Neither the screen nor the stored entry for the new word may show that answer.
        assertTrue(activity.lookupWordLocally("happy")!!.aiFollowUpThreads.isEmpty())
    }

    @Test
    fun removingThePendingTurnDropsItsAnswer() {
        val activity = main()
        activity.overviewOf("serendipity")
        activity.ask("Use it in 2 english sentences")
        // Removing the only, still pending turn resets followUpIndex to -1.
        activity.removeButton(0).performClick()
        assertTrue(activity.thread().isEmpty())
        assertEquals(-1, activity.followUpIndex)
        // Two seconds for the dropped answer to come back; it must not reappear on screen or in
        // the stored entry.
        idleMainUntil(2_000) { false }
        assertTrue(activity.followUpMessages.isEmpty() && activity.thread().isEmpty())
        assertTrue(activity.lookupWordLocally("serendipity")!!.aiFollowUpThreads.isEmpty())

        activity.aiOverviewAskInput.setText("What does it mean?")
        // Send is enabled again after the pending turn is removed.
        assertTrue(activity.findViewById<View>(R.id.btnAskSend).isEnabled)
        activity.ask("What does it mean?")
        activity.awaitAnswers(1)
        assertEquals("What does it mean?", activity.followUpMessages.single().question)
    }
}
