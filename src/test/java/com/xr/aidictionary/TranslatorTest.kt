/*
 * Robolectric tests of MainActivity's English–Hindi translator panel and of the Hindi line on a
 * word's result card. They run against StandInRule's server and a RemoteModelManager that
 * remembers downloaded models for the whole process, so one test can find models another test
 * fetched. The helpers chain a user's steps: search fills the result card, openTranslator shows
 * the panel, downloadModels waits for translatorViewModel to report modelsReady, and translate
 * taps the button and waits for the expected output. setOnline changes the network Robolectric
 * reports, which the offline test uses to reach both the toast path and the path that works on the
 * device.
 */
package com.xr.aidictionary

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TranslatorTest {
    @get:Rule
    val standIn = StandInRule()

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun MainActivity.search(typed: String) {
        inputWord.setText(typed)
        inputWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait ends only when the card shows the exact word typed, so a card left over from an
        // earlier search cannot satisfy it; 20 s leaves room for the server's reply.
        assertTrue("no card for $typed", idleMainUntil(20_000) { findViewById<View>(R.id.resultWord).isShown && text(R.id.resultWord) == typed })
    }

    private fun MainActivity.openTranslator() {
        tap(R.id.btnTranslator)
        assertTrue(idleMainUntil { findViewById<View>(R.id.sectionTranslator).isShown })
    }

    // The panel's download button: its progress shows at once; done once the prompt and the status line are gone.
    private fun MainActivity.downloadModels() {
        tap(R.id.btnTranslatorDownload)
        // The status is read straight after the tap, with no idling, so the panel has to set it
        // within the click itself.
        assertTrue(text(R.id.translatorStatus).startsWith("Downloading translation models"))
        // Readiness comes from the view model's state, and the status line must be gone as well; a
        // missing model completes from a background thread about a second after the tap.
        assertTrue(idleMainUntil { translatorViewModel.value.state.value.modelsReady && !findViewById<View>(R.id.translatorStatus).isShown })
        assertFalse(findViewById<View>(R.id.translatorDownloadRow).isShown)
    }

    private fun MainActivity.translate(typed: String?, expected: String) {
        if (typed != null) findViewById<TextView>(R.id.translatorInput).text = typed
        tap(R.id.btnTranslate)
        // The current output is the failure message, so a wrong translation shows what actually
        // came back.
        assertTrue(text(R.id.translatorOutput), idleMainUntil { text(R.id.translatorOutput) == expected })
    }

    private fun MainActivity.setOnline(online: Boolean) {
        // A connected Wi-Fi NetworkInfo; setting null as the active network instead makes the app
        // see no connection.
        val connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(if (online) connected else null)
    }

    /**
     * The Hindi that both the result card and the local dictionary entry for "happy" must give.
     */
    private val hindiHappy = "\u0916\u093c\u0941\u0936"

    @Test
    fun showsTheWordsHindiInTheResult() {
        val activity = main()
        activity.search("happy")
        val hindi = activity.findViewById<TextView>(R.id.resultHindi)
        assertTrue(idleMainUntil(20_000) { hindi.isShown })
        assertEquals("Hindi: $hindiHappy", hindi.text.toString())
        assertEquals(hindiHappy, activity.lookupWordLocally("happy")!!.dictionaryHindiTranslation)
    }

    @Test
    fun translatesSwapsCopiesAndClearsInThePanel() {
        val activity = main()
        activity.openTranslator()
        assertEquals("English \u2192 Hindi", activity.text(R.id.translatorDirection))
        // The prompt asks for the models exactly while this process lacks them (another test may have fetched them).
        val manager = RemoteModelManager.getInstance()
        // Reading Task.result blocks on nothing here: isModelDownloaded answers with an already
        // completed task.
        val present = listOf("en", "hi").all { manager.isModelDownloaded(TranslateRemoteModel.Builder(it).build()).result }
        // The row's visibility must equal !present: e.g. with both models kept from an earlier
        // test in this process, the row stays hidden.
        assertTrue(idleMainUntil { activity.findViewById<View>(R.id.translatorDownloadRow).isShown == !present })
        // Works in either case: a download of a model already present completes at once.
        activity.downloadModels()

        val hindi = "\u0905\u091a\u094d\u091b\u093e \u0938\u0941\u092c\u0939 \u0926\u094b\u0938\u094d\u0924"
        activity.translate("good morning friend", hindi)
        activity.tap(R.id.btnTranslatorCopy)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(hindi, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Swap turns the direction and trades input and output, so the last result becomes the new
        // input.
        activity.tap(R.id.btnTranslatorSwap)
        assertTrue(idleMainUntil { activity.text(R.id.translatorDirection) == "Hindi \u2192 English" })
        assertEquals(hindi, activity.text(R.id.translatorInput))
        assertEquals("good morning friend", activity.text(R.id.translatorOutput))
        activity.translate("\u092e\u0947\u0930\u093e \u0918\u0930", "my house")

        activity.tap(R.id.btnTranslatorClear)
        assertTrue(idleMainUntil { activity.text(R.id.translatorInput).isEmpty() && activity.text(R.id.translatorOutput).isEmpty() })
        activity.tap(R.id.btnTranslator)
        assertTrue(idleMainUntil { !activity.findViewById<View>(R.id.sectionTranslator).isShown })
    }

    @Test
    fun swapWithoutAResultKeepsTheTextAndOnlyTurnsTheDirection() {
        val activity = main()
        activity.openTranslator()
        activity.findViewById<TextView>(R.id.translatorInput).text = "hello"
        // With no output yet, a swap keeps the input in place and only turns the direction; a
        // second swap goes back to the starting direction.
        activity.tap(R.id.btnTranslatorSwap)
        assertTrue(idleMainUntil { activity.text(R.id.translatorDirection) == "Hindi \u2192 English" })
        assertEquals("hello", activity.text(R.id.translatorInput))
        assertEquals("", activity.text(R.id.translatorOutput))
        activity.tap(R.id.btnTranslatorSwap)
        assertTrue(idleMainUntil { activity.text(R.id.translatorDirection) == "English \u2192 Hindi" })
        assertEquals("hello", activity.text(R.id.translatorInput))
    }

    @Test
    fun offlineTranslateNeedsTheModelsOnTheDevice() {
        val activity = main()
        // Before the panel has found its models, translating offline can only say so.
        activity.setOnline(false)
        activity.findViewById<TextView>(R.id.translatorInput).text = "water"
        activity.tap(R.id.btnTranslate)
        // The toast text comes from the app's string resource, so the check follows whatever that
        // resource says.
        assertTrue(idleMainUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.translator_offline_toast) })
        assertEquals("", activity.text(R.id.translatorOutput))

        activity.setOnline(true)
        activity.openTranslator()
        activity.downloadModels()
        // With the models present the translation runs on the device, network or not.
        activity.setOnline(false)
        // "water" is still in the input from before, so null translates it again, now offline with
        // both models present.
        activity.translate(null, "\u092a\u093e\u0928\u0940")
    }

    @Test
    fun translateWithTheModelsNotYetFoundDownloadsThemFirst() {
        val activity = main()
        activity.findViewById<TextView>(R.id.translatorInput).text = "good friend"
        // Translating before any download must start the download itself, with the status showing
        // at once, and then produce the translation.
        activity.tap(R.id.btnTranslate)
        assertTrue(activity.text(R.id.translatorStatus).startsWith("Downloading translation models"))
        assertTrue(idleMainUntil { activity.text(R.id.translatorOutput) == "\u0905\u091a\u094d\u091b\u093e \u0926\u094b\u0938\u094d\u0924" })
        assertTrue(activity.translatorViewModel.value.state.value.modelsReady)
    }

    @Test
    fun theWordsHindiMustBeAUsableDevanagariLine() {
        // Accepted: the Hindi with spaces around it. Rejected: the English word in another case,
        // the Hindi on two lines, 21 copies of it in a row, and a label in front of it.
        assertTrue(MainActivity.isUsableTranslation(" $hindiHappy ", "happy"))
        assertFalse(MainActivity.isUsableTranslation("Happy", "happy"))
        assertFalse(MainActivity.isUsableTranslation("$hindiHappy\n$hindiHappy", "happy"))
        assertFalse(MainActivity.isUsableTranslation(hindiHappy.repeat(21), "happy"))
        assertFalse(MainActivity.isUsableTranslation("Hindi meaning: $hindiHappy", "happy"))

        // The stand-in keeps a word its list lacks: English back is no Hindi, so no Hindi line.
        val activity = main()
        activity.openTranslator()
        activity.downloadModels()
        activity.search("serendipity")
        // A condition that never turns true just runs the main looper for 2 s, giving a late Hindi
        // line time to appear before the check.
        idleMainUntil(2_000) { false }
        assertFalse(activity.findViewById<View>(R.id.resultHindi).isShown)
        // The entry keeps an empty Hindi string rather than the English that came back.
        assertEquals("", activity.currentEntry!!.dictionaryHindiTranslation)
    }
}
