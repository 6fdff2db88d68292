/*
 * Drives ProcessTextActivity through ACTION_PROCESS_TEXT intents carrying selected text, then
 * checks how the selection is cleaned, what result text is shown, and how the chosen word is
 * handed on to MainActivity. Each test builds the activity through popup(), which waits for the
 * loading text to go before anything is read. The standIn rule is stopped in one test to check the
 * message shown after that.
 */
package com.xr.aidictionary

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ProcessTextActivityTest {
    @get:Rule
    val standIn = StandInRule()

    private fun popup(selection: String): ActivityController<ProcessTextActivity> {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
            .setClass(RuntimeEnvironment.getApplication(), ProcessTextActivity::class.java)
            .putExtra(Intent.EXTRA_PROCESS_TEXT, selection)
        val controller = Robolectric.buildActivity(ProcessTextActivity::class.java, intent).setup()
        // The loading text reaching GONE is taken as the result being ready; until then the
        // assertion fails with "no answer in time" once the 20_000 budget runs out.
        assertTrue("no answer in time", idleMainUntil(20_000) { controller.get().view(R.id.loadingText).visibility == View.GONE })
        return controller
    }

    private fun ProcessTextActivity.view(id: Int): TextView = findViewById(id)
    private fun ProcessTextActivity.selected() = view(R.id.selectedWordText).text.toString()
    private fun ProcessTextActivity.result() = view(R.id.popupResultText).text.toString()

    @Test
    fun definesTheCleanedSelectionKeepsItOnRotationAndCloses() {
        // The leading "Meaning of the word" and the trailing "!" are dropped and the rest is
        // lower-cased, so only "serendipity" is looked up.
        val controller = popup("Meaning of the word Serendipity!")
        assertEquals("serendipity", controller.get().selected())
        assertTrue(controller.get().result(), controller.get().result().startsWith("Meaning:\ngood luck in making unexpected and fortunate discoveries"))

        val shown = controller.get().result()
        // recreate() rebuilds the activity as a rotation would; the exact result text and selected
        // word shown before must come back afterwards.
        controller.recreate()
        assertEquals(shown, controller.get().result())
        assertEquals("serendipity", controller.get().selected())

        controller.get().findViewById<View>(R.id.btnOpenApp).performClick()
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // The word travels under the key "MainActivitysearch_word", which SearchTest relies on
        // when it opens MainActivity with this same intent.
        assertEquals("serendipity", opened.getStringExtra("MainActivitysearch_word"))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun showsAnExampleWhenTheDictionaryQuotesOne() {
        val result = popup("happy").get().result()
        assertTrue(result, result.startsWith("Meaning:\n") && result.contains("\n\nExample:\n"))
    }

    @Test
    fun capsTheLookupAtThreeWordsAndFallsBackToTheRawText() {
        // After "meaning of" only the first three words survive, so "big red fire truck" becomes
        // "big red fire"; "  The " comes back trimmed but with its capital kept.
        assertEquals("big red fire", popup("meaning of big red fire truck").get().selected())
        assertEquals("The", popup("  The ").get().selected())
        assertTrue(popup("meaning of look up to").get().result().startsWith("Meaning:\nfeel admiration for"))
    }

    @Test
    fun blankSelectionUnknownWordAndNoServiceGetTheirMessages() {
        val blank = popup("   ").get()
        assertEquals("No valid word or phrase was selected.", blank.result())
        // An unknown word gets the not-found message with the word in quotes.
        assertEquals("No quick dictionary result found for \"xyzzyq\".", popup("xyzzyq").get().result())
        // Once standIn is stopped, even "happy", which yields a result in another test, gets the
        // same not-found message as an unknown word.
        standIn.stop()
        assertEquals("No quick dictionary result found for \"happy\".", popup("happy").get().result())
    }
}
