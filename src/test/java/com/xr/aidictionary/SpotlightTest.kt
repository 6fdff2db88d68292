/*
 * Robolectric tests of the home screen's vocabulary spotlight and of the SpotlightRepository
 * behind it. The activity tests start MainActivity with StandInRule's server running and wait for
 * a "word: meaning" body. They then move the main looper clock, recreate the activity, search and
 * clear, or tap the save button, and check which entry and which save state come through. The
 * repository tests call it directly: hand-made entries check the shuffle order, and a hand-built
 * asset package with a cut-off seed file checks the fallback to the insights file.
 */
package com.xr.aidictionary

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.dictionary.HomeInsightEntry
import app.dictionary.SpotlightRepository
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpotlightTest {
    @get:Rule
    val standIn = StandInRule()

    @get:Rule
    val temp = TemporaryFolder()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Runs the main looper until the body is visible and contains ": ", the separator between word
     * and meaning; the callers read the body as soon as this returns.
     */
    private fun MainActivity.awaitSpotlight() =
        assertTrue(idleMainUntil { findViewById<View>(R.id.homeSpotlightBody).isShown && text(R.id.homeSpotlightBody).contains(": ") })

    /**
     * Entries differ only in their body, e.g. entry("a") has body "a: a meaning", so equality
     * between them turns on the word alone.
     */
    private fun entry(word: String) = HomeInsightEntry("VOCABULARY SPOTLIGHT", "$word: a meaning", "", "")

    @Test
    fun showsRotatesAndRestoresTheSpotlight() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        activity.awaitSpotlight()
        assertEquals("VOCABULARY SPOTLIGHT", activity.text(R.id.homeSpotlightLabel))
        assertTrue(activity.text(R.id.homeSpotlightRelevance).startsWith("Relevant for: "))
        val first = activity.text(R.id.homeSpotlightBody)

        // idleFor moves the main looper's clock 26 seconds without waiting in real time; the test
        // expects the spotlight to have moved to another entry within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26))
        val second = activity.text(R.id.homeSpotlightBody)
        assertNotEquals(first, second)

        // Recreation, as on rotation, must show the entry that was on screen at that moment rather
        // than start over.
        activity = controller.recreate().get()
        activity.awaitSpotlight()
        assertEquals(second, activity.text(R.id.homeSpotlightBody))

        activity.inputWord.setText("happy")
        activity.inputWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(idleMainUntil(20_000) { activity.findViewById<View>(R.id.resultWord).isShown })
        assertFalse(activity.findViewById<View>(R.id.homeHeroGroup).isShown)
        activity.findViewById<View>(R.id.btnClearSearch).performClick()
        activity.awaitSpotlight()
        assertEquals(second, activity.text(R.id.homeSpotlightBody))
    }

    @Test
    fun theSaveButtonTogglesTheSpotlightWordAndKeepsIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        activity.awaitSpotlight()
        // The word is the body before its first colon, e.g. "serendipity" from "serendipity:
        // finding good things by chance".
        val word = activity.text(R.id.homeSpotlightBody).substringBefore(':')
        val save = activity.findViewById<TextView>(R.id.btnSpotlightSave)
        save.performClick()
        assertEquals("Saved to your words", ShadowToast.getTextOfLatestToast())
        assertEquals("Saved ✓", save.text.toString())
        // The list must hold only that word, so the test relies on each Robolectric test starting
        // with no saved words.
        assertEquals(listOf(word), activity.getWordRepository().words)

        activity = controller.recreate().get()
        activity.awaitSpotlight()
        val saved = activity.findViewById<TextView>(R.id.btnSpotlightSave)
        assertEquals("Saved ✓", saved.text.toString())
        saved.performClick()
        assertEquals("Removed from your words", ShadowToast.getTextOfLatestToast())
        assertEquals("Save word", saved.text.toString())
        assertTrue(activity.getWordRepository().words.isEmpty())
    }

    @Test
    fun reshuffleKeepsRecentKeysLastAndTheExcludedKeyOffTheFront() {
        val repository = SpotlightRepository(RuntimeEnvironment.getApplication())
        repository.setEntries(listOf(entry("a"), entry("b")))
        // With "a" barred from the front, each of 20 reshuffles of the two entries must leave "b"
        // current; repeating catches an order that holds only by chance.
        repeat(20) {
            repository.reshuffle(entry("a").cacheKey())
            assertEquals(entry("b"), repository.currentEntry())
        }

        repository.setEntries(listOf("a", "b", "c", "d").map { entry(it) })
        val firstPass = (0 until 4).map { repository.currentEntry()!!.also { repository.advance(1) } }
        // the last two shown are the recent ones: they come after the two others
        val secondPass = (0 until 4).map { repository.currentEntry()!!.also { repository.advance(1) } }
        // Only which entries fall in each half is fixed, not their order within it: after a,b,c,d
        // a second pass of b,a,d,c passes, but c,a,b,d fails.
        assertEquals(firstPass.take(2).toSet(), secondPass.take(2).toSet())
        assertEquals(firstPass.drop(2).toSet(), secondPass.drop(2).toSet())
    }

    @Test
    fun aBrokenSeedFallsBackToTheInsights() {
        val app = RuntimeEnvironment.getApplication()
        val apk = File(temp.root, "broken.apk")
        // A zip laid out like an APK, so that addAssetPath serves its assets/ entries through the
        // AssetManager.
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/advanced_vocabulary_seed.json"))
            // The seed JSON breaks off after its first key, so it cannot be parsed.
            zip.write("[{\"word\": ".toByteArray())
            zip.putNextEntry(ZipEntry("assets/home_insights.json"))
            // The insights file is copied from the test app's own assets, so the expected entries
            // are that file's: four, the first serendipity.
            zip.write(app.assets.open("home_insights.json").readBytes())
        }
        val assets = AssetManager()
        assets.addAssetPath(apk.path)
        val context = object : ContextWrapper(app) {
            override fun getAssets(): AssetManager = assets
        }
        val entries = SpotlightRepository(context).loadSeedEntries()
        assertEquals(4, entries.size)
        assertEquals("serendipity: finding good things by chance", entries.first().body)
        assertEquals("Use it for a happy accident.", entries.first().footer)
    }
}
