/*
 * Robolectric tests of the word-enrichment feature, from the five cards MainActivity shows down to
 * the builder that fills them. The first test drives the screen. It searches, waits until no card
 * is loading, checks each card and follows a related word. After standIn.stop() it expects the
 * same card texts again. The other tests call EnrichmentBuilder directly through enrich, over an
 * OkHttpClient whose interceptor answers the two AI hosts with a canned reply and counts those
 * calls in aiCalls. They check how the reply is clamped and cleaned, what is built when the AI
 * call fails, and that a stored enrichment is read back for the same word in another case without
 * a second AI call.
 */
package com.xr.aidictionary

import ai.AiClient
import android.content.Context
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dictionary.model.ContextType
import app.dictionary.model.ScaleWord
import app.dictionary.model.VocabularyEnrichment
import app.dictionary.model.WordEntry
import app.dictionary.model.WordFrequency
import app.enrichment.EnrichmentCache
import app.enrichment.EnrichmentRepository
import app.enrichment.EnrichmentServices
import app.enrichment.EnrichmentBuilder
import app.enrichment.WiktionaryClient
import app.enrichment.WordDetailUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONArray
import org.json.JSONObject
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

@RunWith(RobolectricTestRunner::class)
class EnrichmentTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Expected card titles in screen order; awaitCards keeps container order because associateBy
     * builds an insertion-ordered map, so comparing the keys as a list checks the order too.
     */
    private val titles = listOf("Word frequency", "Etymology", "Synonym scale", "In context", "Often confused")

    /**
     * Sets the text and runs the field's editor action for IME_ACTION_SEARCH; it returns at once
     * without waiting for the result.
     */
    private fun MainActivity.search(typed: String) {
        inputWord.setText(typed)
        inputWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Collects shown TextViews depth first, in child order; a view that is not shown, because it
     * or an ancestor is hidden, is dropped with its whole subtree, and Buttons count since they
     * are TextViews.
     */
    private fun View.texts(): List<TextView> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(this)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The shown cards of the result for [word], by title, once none is loading. */
    private fun MainActivity.awaitCards(word: String): Map<String, List<TextView>> {
        // Each direct child of the container is one card: its first shown text becomes the title
        // key and the remaining texts its body, while children with no shown text are skipped.
        val container = findViewById<ViewGroup>(R.id.enrichmentCardsContainer)
        var cards = emptyMap<String, List<TextView>>()
        // The lambda reassigns cards on every check, so after the wait cards holds the last
        // reading, which is both returned and printed on failure.
        val done = idleMainUntil(20_000) {
            cards = (0 until container.childCount).map { container.getChildAt(it).texts() }.filter { it.isNotEmpty() }
                .associateBy({ it.first().text.toString() }, { it.drop(1) })
            findViewById<TextView>(R.id.resultWord).text.toString() == word && cards.isNotEmpty() &&
                cards.values.flatten().none { it.text.toString() == "Loading…" }
        }
        assertTrue("no cards for $word: ${cards.keys}", done)
        return cards
    }

    @Test
    fun fillsTheFiveCardsFollowsARelatedWordAndReadsTheCacheAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.search("happy")
        val cards = activity.awaitCards("happy")
        assertEquals(titles, cards.keys.toList())
        val frequency = cards.getValue("Word frequency").map { it.text.toString() }
        // A rating line is one or more filled stars, then any empty stars, two spaces and a
        // non-blank label, e.g. three filled, two empty, then the label.
        assertTrue(frequency.toString(), frequency.any { it.matches(Regex("★+☆*  \\S.*")) })
        assertTrue(frequency.toString(), frequency.any { it.startsWith("Exams: ") })
        val etymology = cards.getValue("Etymology").map { it.text.toString() }
        assertTrue(etymology.toString(), etymology.any { it.startsWith("Root language: ") } &&
            etymology.any { it.startsWith("Now means: ") })
        // the searched word is marked on the scale
        val marked = cards.getValue("Synonym scale").filter {
            // Only the searched word on the synonym scale is drawn in the accent colour, so
            // exactly one such text, reading happy, is expected.
            it.currentTextColor == ContextCompat.getColor(activity, R.color.accent_primary)
        }
        assertEquals(listOf("happy"), marked.map { it.text.toString() })
        // each example has its type label, and the word is highlighted in it
        val example = activity.findViewById<TextView>(R.id.contextExampleText).text as Spanned
        // single() also fails the test unless the shown example has exactly one bold span.
        val bold = example.getSpans(0, example.length, StyleSpan::class.java).single()
        // Lowercased so a capitalised word at the start of a sentence still matches.
        assertEquals("happy", example.substring(example.getSpanStart(bold), example.getSpanEnd(bold)).lowercase())
        assertTrue(activity.findViewById<TextView>(R.id.contextTypeLabel).text.isNotBlank())
        assertTrue(cards.getValue("Often confused").any { it.text.startsWith("happy vs ") })

        val etymologyTexts = cards.getValue("Etymology")
        // The related word is the text right after the Related words heading; with no heading,
        // indexOfFirst gives -1 and this picks index 0, the card's first body text.
        val related = etymologyTexts[etymologyTexts.indexOfFirst { it.text.toString() == "Related words" } + 1]
        val relatedWord = related.text.toString()
        related.performClick()
        // Tapping it must open a new result whose first card is again Word frequency.
        assertEquals(titles.first(), activity.awaitCards(relatedWord).keys.first())

        // with the services gone, the word comes from the word cache and its cards from the enrichment cache
        standIn.stop()
        activity.search("happy")
        val again = activity.awaitCards("happy")
        // Compares texts rather than views, since the second search rebuilds the views.
        assertEquals(cards.mapValues { (_, v) -> v.map { it.text.toString() } }, again.mapValues { (_, v) -> v.map { it.text.toString() } })
    }

    // ---------------------------------------------------------------- rules: the builder behind the cards

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("enrichment_test", Context.MODE_PRIVATE)
    /**
     * Counts answers given for the AI hosts; JUnit makes a new test-class instance per test, so
     * each test starts at zero.
     */
    private var aiCalls = 0

    /** A client whose AI hosts answer [aiJson] in Groq's shape (or fail for null); other hosts reach the stand-in. */
    private fun client(aiJson: String?) = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        // Requests to any other host go on through the chain unchanged; only the two AI hosts get
        // the canned answer.
        if (!request.url.host.let { it == "api.groq.com" || it == "generativelanguage.googleapis.com" }) {
            return@addInterceptor chain.proceed(request)
        }
        aiCalls++
        val message = JSONObject().put("content", aiJson)
        // The reply wraps aiJson as choices[0].message.content; with a null aiJson the status is
        // 503, so the AI call fails.
        val body = JSONObject().put("choices", JSONArray().put(JSONObject().put("message", message))).toString()
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(if (aiJson == null) 503 else 200)
            .message("").body(body.toResponseBody("application/json".toMediaType())).build()
    }.build()

    private fun enrich(entry: WordEntry, aiJson: String?): VocabularyEnrichment {
        val client = client(aiJson)
        // One client serves both the AI and the Wiktionary side, so the interceptor sees the
        // requests of both.
        val services = EnrichmentServices(EnrichmentCache(prefs), AiClient(client), WiktionaryClient(client))
        val repository = EnrichmentRepository(services, MutableStateFlow(WordDetailUiState()))
        // Runs the builder to completion in a blocking coroutine and casts what it returns.
        return runBlocking { EnrichmentBuilder(0, repository, entry)(this) } as VocabularyEnrichment
    }

    /**
     * A fixed entry with six raw synonyms and one raw antonym beside two dictionary synonyms and
     * one dictionary antonym, so a test can tell which list the scale took.
     */
    private fun entry(word: String) = WordEntry(
        word = word, partOfSpeech = "adjective", definitions = listOf("feeling joy"), examples = emptyList(),
        synonyms = listOf("a", "b", "c", "d", "e", "f"), antonyms = listOf("sad"),
        dictionarySynonyms = listOf("glad", "content"), dictionaryAntonyms = listOf("unhappy"),
    )

    /**
     * The reply mixes valid and invalid values: a star count of 7, exams in mixed case with
     * padding, a duplicate and a blank, a non-object morpheme, a padded duplicate related word,
     * and a bare number inside the intensity line and the confused pairs.
     */
    private val aiAnswer = """
        {"frequency": {"overallStars": 7, "spoken": 0, "academic": 2, "examRelevance": ["gre", " State Board ", "GRE", "PhD", ""]},
         "etymology": {"rootLanguage": "Old Norse", "morphemes": [{"root": "hap", "meaning": "luck"}, "x"],
                       "relatedWords": ["hap", " hap ", "happen"]},
         "synonymScale": {"intensityLine": ["content", {"word": "glad", "hint": "pleased"}, 42, "elated", "euphoric"],
                          "antonyms": ["sad"]},
         "contextExamples": [{"sentence": "Happy days.", "contextType": "News"}, {"sentence": "So happy!", "contextType": "podcast"}],
         "confusedPairs": [{"wordA": "happy", "wordB": "hippy"}, 3]}
    """

    @Test
    fun theAiAnswerIsClampedItsExamsNormalisedAndTheWordPlacedOnTheScale() {
        val enrichment = enrich(entry("happy"), aiAnswer)
        // Every expected rating lies within 1..5 though the reply said 7 and 0. Exams come out
        // uppercased and deduplicated, with State Board mapped to BOARD EXAMS and PhD and the
        // blank dropped.
        assertEquals(WordFrequency(5, 1, 3, 2, "Very Common", listOf("GRE", "BOARD EXAMS")), enrichment.frequency)
        val etymology = enrichment.etymology!!
        // hap and its padded copy collapse to one after trimming; among the morphemes, the string
        // x is dropped, leaving one.
        assertEquals(listOf("hap", "happen"), etymology.relatedWords)
        assertEquals(1, etymology.morphemes.size)
        assertTrue(etymology.aiGenerated)
        // absent from the line, the searched word goes in its middle, marked
        assertEquals(
            listOf(ScaleWord("content"), ScaleWord("glad", "pleased"), ScaleWord("happy", isSearchedWord = true),
                ScaleWord("elated"), ScaleWord("euphoric")),
            enrichment.synonymScale!!.intensityLine,
        )
        // News maps to NEWS and podcast to CONVERSATION; the bare 3 among the pairs is dropped,
        // leaving one pair.
        assertEquals(listOf(ContextType.NEWS, ContextType.CONVERSATION), enrichment.contextExamples.map { it.contextType })
        assertEquals("hippy", enrichment.confusedPairs.single().wordB)

        // present in any case, it is marked where it stands
        val line = enrich(entry("elated"), aiAnswer).synonymScale!!.intensityLine
        assertEquals(listOf("elated"), line.filter { it.isSearchedWord }.map { it.word })
        assertEquals(4, line.size)
    }

    @Test
    fun withoutAnAiAnswerTheCardsComeFromWiktionaryAndTheEntry() {
        val enrichment = enrich(entry("happy"), null)
        // With the AI call failing, every rating is 3 with the label Moderate and no exams.
        assertEquals(WordFrequency(3, 3, 3, 3, "Moderate", emptyList()), enrichment.frequency)
        val etymology = enrichment.etymology!!
        // The original meaning comes from the WiktionaryClient answer, the modern one from the
        // entry's definition.
        assertTrue(etymology.originalMeaning, etymology.originalMeaning.startsWith("happy (adjective): enjoying or showing"))
        assertEquals("feeling joy", etymology.modernMeaning)
        assertFalse(etymology.aiGenerated)
        // the dictionary's own synonyms and antonyms win over the raw ones; the searched word ends the line
        val scale = enrichment.synonymScale!!
        // glad and content are the dictionary synonyms; none of the six raw synonyms appears.
        assertEquals(listOf("glad", "content", "happy"), scale.intensityLine.map { it.word })
        assertEquals(listOf("happy"), scale.intensityLine.filter { it.isSearchedWord }.map { it.word })
        assertEquals(listOf("unhappy"), scale.antonyms)
        assertTrue(enrichment.contextExamples.isEmpty() && enrichment.confusedPairs.isEmpty())
        // a word Wiktionary lacks gets no etymology
        assertNull(enrich(entry("xqzvw"), null).etymology)
    }

    @Test
    fun anEnrichmentIsStoredPerWordAndReadBackWithoutAskingAgain() {
        val first = enrich(entry("happy"), aiAnswer)
        // The first build asks the AI once and stores the result under the word's key.
        assertEquals(1, aiCalls)
        assertTrue(prefs.contains("enrichment_happy"))
        // Happy, built with a failing AI, still returns an equal enrichment read from the stored
        // entry, and the count stays at 1.
        assertEquals(first, enrich(entry("Happy"), null))
        assertEquals(1, aiCalls)
    }
}
