/*
 * Checks the three daily list panels (phrasal verbs, misspelt words and topic words) through the
 * main activity. It covers loading, refresh, keeping a list for the day, lookup by tapping an
 * item, and behaviour while loading, on failure and on a blank topic. Helpers read a panel's items
 * as rows of line texts and wait on the paused main looper for a list, a card or a hidden panel.
 * The rule's holdingReplies keeps answers pending, and stop makes requests fail.
 */
package com.xr.aidictionary

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.enrichment.DailyMisspeltWordsUiState
import app.enrichment.DailyMisspeltWordsViewModel
import app.ui.EnrichmentPanel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DailyListsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Same pattern as the cached list's date field, e.g. 2020-01-01.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A list's items as shown, each as its lines (title first). */
    private fun LinearLayout.items(): List<List<String>> = (0 until childCount).map { index ->
        val item = getChildAt(index) as ViewGroup
        (0 until item.childCount).map { (item.getChildAt(it) as TextView).text.toString() }
    }

    /** Waits for a panel's list, other than [old], with nothing loading. */
    private fun EnrichmentPanel.awaitItems(old: List<List<String>>? = null): List<List<String>> {
        // Requiring an enabled refresh button as well as children means no load is still running.
        // Passing old waits for a different list, as after a refresh.
        assertTrue("no list", idleMainUntil(30_000) {
            itemsContainer.isShown && itemsContainer.childCount > 0 && (refreshButton as View).isEnabled &&
                itemsContainer.items() != old
        })
        return itemsContainer.items()
    }

    private fun MainActivity.awaitCard(word: String) = assertTrue("no card for $word", idleMainUntil(20_000) {
        findViewById<View>(R.id.resultWord).isShown && text(R.id.resultWord) == word
    })

    private fun MainActivity.awaitPanelHidden() =
        assertTrue("panel still shown", idleMainUntil(5_000) { !panelController!!.isVisible() })

    @Test
    fun showsTodaysPhrasalVerbsRefreshesThemAndLooksOneUp() {
        val activity = main()
        activity.tap(R.id.chipPhrasal)
        val panel = activity.phrasalVerbsSection!!
        val first = panel.awaitItems()
        // The heading joins the panel title and today's date with a middle dot.
        assertEquals("Phrasal verbs \u00b7 $today", activity.text(R.id.phrasalResultsHeading))
        // Eight items, each destructured into phrase, meaning and example.
        assertEquals(8, first.size)
        for ((phrase, meaning, example) in first) {
            assertTrue(phrase, phrase.matches(Regex("[a-z]+ [a-z]+")))
            assertTrue(meaning.isNotBlank())
            // The example must contain the part after the space, lower-cased, so inflected verbs
            // still match.
            assertTrue(example, example.lowercase().contains(phrase.substringAfter(' ')))
        }

        activity.tap(R.id.phrasalRefreshButton)
        val second = panel.awaitItems(first)
        // Only titles are compared: a refresh must bring different phrases.
        assertNotEquals(first.map { it[0] }, second.map { it[0] })

        // tapping a line of an item looks its phrase up, in place of the panel
        (panel.itemsContainer.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // The card shows the first phrase of the refreshed list, and the panel hides.
        activity.awaitCard(second[0][0])
        activity.awaitPanelHidden()
    }

    @Test
    fun showsTodaysMisspeltWordsAndLooksTheCorrectOneUp() {
        val activity = main()
        activity.tap(R.id.chipMisspelt)
        val panel = activity.misspeltWordsSection!!
        val items = panel.awaitItems()
        assertEquals("Commonly misspelt words \u00b7 $today", activity.text(R.id.misspeltResultsHeading))
        for ((title, hint, example) in items) {
            // Titles read "wrong → correct"; fewer than two parts would throw on destructuring.
            val (wrong, correct) = title.split(" \u2192 ")
            assertNotEquals(wrong, correct)
            assertTrue(hint.isNotBlank())
            // Only the first four letters of the correct spelling must appear in the example,
            // which allows inflected forms.
            assertTrue(example, example.lowercase().contains(correct.take(4)))
        }
        // tapping the open tab again hides the panel; the list stays for the next time
        activity.tap(R.id.chipMisspelt)
        activity.awaitPanelHidden()
        activity.tap(R.id.chipMisspelt)
        // The reopened list equals the one shown before hiding.
        assertEquals(items, panel.awaitItems())

        panel.itemsContainer.getChildAt(1).performClick()
        // Tapping the whole item looks up the corrected spelling, not the misspelling.
        activity.awaitCard(items[1][0].substringAfter(" \u2192 "))
    }

    @Test
    fun generatesATopicsWordsAndLooksOneUp() {
        val activity = main()
        activity.tap(R.id.chipVocab)
        val topic = activity.topicVocabularySection!!
        // Finds the Science chip by its label; first throws if there is none.
        val science = (0 until topic.topicChips.childCount).map { topic.topicChips.getChildAt(it) as TextView }
            .first { it.text.toString() == "Science" }
        science.performClick()
        // A chip only fills the input. Generation starts with the button.
        assertEquals("Science", topic.customInput.text.toString())
        topic.generateButton.performClick()
        assertTrue(idleMainUntil(30_000) { topic.wordsContainer.childCount > 0 })
        assertEquals("Words for Science", topic.headingView.text.toString())
        val words = topic.wordsContainer.items().map { it[0] }
        // At least ten words, including a related word but not the topic itself.
        assertTrue(words.toString(), words.size >= 10 && "mathematics" in words && "science" !in words)

        activity.tap(R.id.btnPanelClose)
        activity.awaitPanelHidden()
        activity.tap(R.id.chipVocab)
        // The generated words survive closing and reopening the panel.
        topic.wordsContainer.getChildAt(words.indexOf("mathematics")).performClick()
        activity.awaitCard("mathematics")
    }

    @Test
    fun aDaysListIsKeptUntilRefreshedOrTheDayChanges() {
        // Each main() builds a new activity on the same preferences, so it acts as a new start on
        // the same day.
        val first = main().run { tap(R.id.chipPhrasal); phrasalVerbsSection!!.awaitItems() }
        // another start the same day shows the kept list, not a new one
        val again = main()
        again.tap(R.id.chipPhrasal)
        assertEquals(first, again.phrasalVerbsSection!!.awaitItems())
        again.tap(R.id.phrasalRefreshButton)
        val refreshed = again.phrasalVerbsSection!!.awaitItems(first)
        assertEquals(refreshed, main().run { tap(R.id.chipPhrasal); phrasalVerbsSection!!.awaitItems() })

        // a list kept on another day is asked for again
        val prefs = again.getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
        // The kept list is JSON under daily_phrasal_verbs with a date field.
        val kept = JSONObject(prefs.getString("daily_phrasal_verbs", null)!!)
        assertEquals(today, kept.getString("date"))
        // commit writes synchronously, so the next activity reads the old date. That start fetches
        // a new list and stores today's date again.
        prefs.edit().putString("daily_phrasal_verbs", kept.put("date", "2020-01-01").toString()).commit()
        val nextDay = main()
        nextDay.tap(R.id.chipPhrasal)
        assertNotEquals(refreshed, nextDay.phrasalVerbsSection!!.awaitItems(refreshed))
        assertEquals(today, JSONObject(prefs.getString("daily_phrasal_verbs", null)!!).getString("date"))
    }

    @Test
    fun whileARequestIsLoadingNeitherRevealNorRefreshStartsAnother() {
        val activity = main()
        val panel = activity.misspeltWordsSection!!
        val state = (panel.model as DailyMisspeltWordsViewModel).state
        // The state is forced to loading before the panel opens. Neither the reveal nor a refresh
        // may then start a request, and the state stays exactly as set.
        state.value = DailyMisspeltWordsUiState(true, null, null)
        activity.tap(R.id.chipMisspelt)
        activity.tap(R.id.misspeltRefreshButton)
        // Runs the looper for two seconds so any request started by mistake would show.
        idleMainUntil(2_000) { false }
        assertEquals(DailyMisspeltWordsUiState(true, null, null), state.value)
        assertFalse((panel.refreshButton as View).isEnabled)

        // once nothing loads, a refresh marks the state loading before its request, and a second tap starts none
        state.value = DailyMisspeltWordsUiState(false, null, "earlier error")
        standIn.holdingReplies {
            activity.tap(R.id.misspeltRefreshButton)
            // The first tap marks loading and clears the old error before any reply. The second
            // tap finds loading and does nothing.
            assertEquals(DailyMisspeltWordsUiState(true, null, null), state.value)
            activity.tap(R.id.misspeltRefreshButton)
        }
        val items = panel.awaitItems()
        idleMainUntil(2_000) { false }
        // After settling, the shown list is unchanged, so only one result arrived.
        assertEquals(items, panel.itemsContainer.items())
        assertFalse(state.value.isLoading)
    }

    @Test
    fun aFailedRequestKeepsTheOldListAndShowsItsMessage() {
        val activity = main()
        activity.tap(R.id.chipMisspelt)
        val panel = activity.misspeltWordsSection!!
        val items = panel.awaitItems()
        activity.tap(R.id.chipVocab)
        val topic = activity.topicVocabularySection!!
        topic.customInput.setText("Travel")
        topic.generateButton.performClick()
        assertTrue(idleMainUntil(30_000) { topic.wordsContainer.childCount > 0 })
        val words = topic.wordsContainer.items()

        // From here on requests fail.
        standIn.stop()
        topic.customInput.setText("Science")
        topic.generateButton.performClick()
        assertTrue(idleMainUntil(20_000) { topic.errorView.isShown })
        // The view model's failure message shows, while the heading and words stay those of
        // Travel.
        assertEquals("Could not generate words for Science", topic.errorView.text.toString())
        assertEquals("Words for Travel", topic.headingView.text.toString())
        assertEquals(words, topic.wordsContainer.items())

        activity.tap(R.id.chipMisspelt)
        activity.tap(R.id.misspeltRefreshButton)
        assertTrue(idleMainUntil(20_000) { activity.findViewById<View>(R.id.misspeltErrorText).isShown })
        assertEquals("Could not load misspelt words", activity.text(R.id.misspeltErrorText))
        // The refresh error shows beside the old misspelt list, which stays.
        assertEquals(items, panel.awaitItems())
    }

    @Test
    fun aBlankTopicAsksForOneAndGeneratesNothing() {
        val activity = main()
        activity.tap(R.id.chipVocab)
        val topic = activity.topicVocabularySection!!
        // A whitespace-only topic is rejected with a toast.
        topic.customInput.setText("   ")
        topic.generateButton.performClick()
        assertEquals("Enter a topic", ShadowToast.getTextOfLatestToast())
        idleMainUntil(500) { false }
        // The view model never enters loading, and no list or words appear.
        assertFalse(topic.viewModel.state.value.isLoading)
        assertNull(topic.viewModel.state.value.currentList)
        assertEquals(0, topic.wordsContainer.childCount)
    }
}
