/*
 * Tests MainActivity's search flow under Robolectric: being opened with a word, conversational
 * queries and phrases, chips, spelling and typing suggestions, racing searches, and lookups after
 * the standIn rule is stopped. search() types into inputWord and fires the IME search action, and
 * awaitCard() waits until the result card shows exactly the expected word.
 * WordSuggester.isCloseMatch is also tested directly with SpellingSuggestion lists.
 */
package com.xr.aidictionary

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.TextView
import app.dictionary.SpellingSuggestion
import app.dictionary.WordSuggester
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val standIn = StandInRule()

    private fun main(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.search(typed: String) {
        inputWord.setText(typed)
        inputWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun MainActivity.awaitCard(word: String) =
        assertTrue("no card for $word", idleMainUntil(20_000) { findViewById<View>(R.id.resultWord).isShown && text(R.id.resultWord) == word })

    private fun ChipGroup.labels() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    @Test
    fun opensThePopupsWordInTheApp() {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
            .setClass(RuntimeEnvironment.getApplication(), ProcessTextActivity::class.java)
            .putExtra(Intent.EXTRA_PROCESS_TEXT, "serendipity")
        val popup = Robolectric.buildActivity(ProcessTextActivity::class.java, intent).setup().get()
        popup.findViewById<View>(R.id.btnOpenApp).performClick()
        // The intent recorded from the popup's open button must bring MainActivity up on the same
        // word.
        main(shadowOf(popup).nextStartedActivity).get().awaitCard("serendipity")
        // the popup's other "open" form names its extra differently
        main(Intent().putExtra("lookup_word", "happy")).get().awaitCard("happy")
    }

    @Test
    fun looksUpAConversationalQueryCachesItAndFollowsChips() {
        val activity = main().get()
        // The question is reduced to its headword, which becomes the card title, the newest
        // history word and a locally cached entry.
        activity.search("What does ubiquitous mean?")
        activity.awaitCard("ubiquitous")
        assertEquals("adjective", activity.text(R.id.resultPartOfSpeech))
        assertTrue(activity.text(R.id.resultDefinitions).contains("being present everywhere at once"))
        assertEquals("ubiquitous", activity.historyWords.first())
        assertEquals("ubiquitous", activity.lookupWordLocally("ubiquitous")!!.word)

        // A long press copies the chip text and shows a toast; a short press looks the synonym up
        // and leaves "ubiquitous" as the last backHistory entry.
        val synonym = activity.findViewById<ChipGroup>(R.id.synonymChips).getChildAt(0) as TextView
        synonym.performLongClick()
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(synonym.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        synonym.performClick()
        activity.awaitCard(synonym.text.toString())
        assertEquals("ubiquitous", activity.backHistory.last())

        // A blank query is refused with a toast.
        activity.search("   ")
        assertEquals("Please enter a word or phrase", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun looksUpAPhraseOrSaysNothingWasFound() {
        val activity = main().get()
        // "break the ice": WordNet holds "break", not the phrase
        for (missing in listOf("xqzv wplk", "break the ice")) {
            activity.search("look up to")
            activity.awaitCard("look up to")
            assertTrue(activity.text(R.id.resultDefinitions).contains("feel admiration for"))

            activity.search(missing)
            assertTrue(missing, idleMainUntil(20_000) { activity.findViewById<View>(R.id.noResultText).isShown })
            assertTrue(activity.text(R.id.noResultText), activity.text(R.id.noResultText).startsWith("No result found"))
        }
    }

    @Test
    fun offersCloseSpellingsAndLooksOneUp() {
        val activity = main().get()
        activity.search("recieve")
        val chips = activity.findViewById<ChipGroup>(R.id.didYouMeanChips)
        // Chips are polled until at least one is shown, and "receive" must come first for
        // "recieve".
        assertTrue(idleMainUntil(20_000) { chips.isShown && chips.childCount > 0 })
        assertEquals("receive", chips.labels().first())
        chips.getChildAt(0).performClick()
        activity.awaitCard("receive")
        // Picking a suggestion hides the did-you-mean chips.
        assertFalse(chips.isShown)
    }

    @Test
    fun suggestsWordsWhileTyping() {
        val activity = main().get()
        // Setting text without the search action only drives the suggestion list; "serendipity"
        // may appear anywhere in it, not just first.
        activity.inputWord.setText("serend")
        val list = activity.findViewById<ListView>(R.id.suggestionList)
        assertTrue(idleMainUntil(20_000) { list.isShown && list.adapter.count > 0 })
        val offered = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        val index = offered.indexOf("serendipity")
        assertTrue(offered.toString(), index >= 0)
        // Clicking the item at its position looks that word up and then hides the list.
        list.performItemClick(null, index, 0)
        activity.awaitCard("serendipity")
        assertFalse(list.isShown)
    }

    @Test
    fun aNewerSearchWinsOverAnOlderOneStillRunning() {
        val activity = main().get()
        // The second search starts before the first has produced a card.
        activity.search("serendipity")
        activity.search("happy")
        activity.awaitCard("happy")
        // The condition never holds, so this call only returns once its 2_000 budget is spent,
        // giving the older search time to finish before the card is read again.
        idleMainUntil(2_000) { false }
        assertEquals("happy", activity.text(R.id.resultWord))
    }

    @Test
    fun aPhraseFallsBackToTheCachedEntryWhenTheServiceIsDown() {
        val activity = main().get()
        activity.search("look up to")
        activity.awaitCard("look up to")
        // After standIn is stopped, an uncached word shows no result, while "look up to", cached
        // by the first search, still opens its card and sets currentEntry.
        standIn.stop()
        activity.search("serendipity")
        assertTrue(idleMainUntil(20_000) { activity.findViewById<View>(R.id.noResultText).isShown })
        activity.search("look up to")
        activity.awaitCard("look up to")
        assertNotNull(activity.currentEntry)
    }

    @Test
    fun closeMatchNeedsADifferentSingleWordNearTheTopSuggestion() {
        // isCloseMatch holds only for a single word that differs from the top suggestion: the same
        // word in any case, two words, no suggestions, or a distant suggestion such as "cat" for
        // "xylophonist" all give false.
        val receive = listOf(SpellingSuggestion("receive", 1000))
        assertTrue(WordSuggester.isCloseMatch("recieve", receive))
        assertFalse(WordSuggester.isCloseMatch("receive", receive))
        assertFalse(WordSuggester.isCloseMatch("RECEIVE", receive))
        assertFalse(WordSuggester.isCloseMatch("recieve it", receive))
        assertFalse(WordSuggester.isCloseMatch("recieve", emptyList<SpellingSuggestion>()))
        assertFalse(WordSuggester.isCloseMatch("xylophonist", listOf(SpellingSuggestion("cat", 1))))
    }
}
