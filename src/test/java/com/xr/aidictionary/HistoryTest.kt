/*
 * Robolectric tests of MainActivity around the shown word: pronunciation, the favorite star, the
 * drawer's recent and favorites lists with selection and clearing, back and forward navigation by
 * buttons and swipes, drawer links, and what survives a restart. The helpers act as a user would.
 * search types each word, fires the search action and waits until the result title shows it, so
 * later steps see that word's card. Drawer rows are read from the list's adapter and tapped or
 * held by index. The speech engine is made ready by hand through Robolectric's TextToSpeech
 * shadow.
 */
package com.xr.aidictionary

import android.content.Intent
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.dictionary.HistoryTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Builds and fully sets up a fresh MainActivity; tests that need destroy or a restart keep the
     * controller.
     */
    private fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Waits up to 20 seconds for the result title to be shown with exactly this word.
     */
    private fun MainActivity.awaitCard(word: String) =
        assertTrue("no card for $word", idleMainUntil(20_000) { findViewById<View>(R.id.resultWord).isShown && text(R.id.resultWord) == word })

    private fun MainActivity.search(vararg words: String) {
        for (word in words) {
            inputWord.setText(word)
            inputWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            awaitCard(word)
        }
    }

    private val MainActivity.drawerList get() = findViewById<ListView>(R.id.historyList)

    /**
     * Rows are the adapter's items as strings in list order, for whichever tab the drawer shows.
     */
    private fun MainActivity.rows() = (0 until drawerList.adapter.count).map { drawerList.adapter.getItem(it).toString() }

    /**
     * Clicks by position in the current rows; a word that is not listed gives position -1.
     */
    private fun MainActivity.tapRow(word: String) = drawerList.performItemClick(null, rows().indexOf(word), 0)

    /**
     * Calls the long-click listener directly, the same as holding that row.
     */
    private fun MainActivity.holdRow(word: String) =
        drawerList.onItemLongClickListener.onItemLongClick(drawerList, null, rows().indexOf(word), 0)

    private fun MainActivity.swipe(fromX: Float, toX: Float) {
        // across the word's title, where no button takes the touch
        val title = findViewById<View>(R.id.resultWord)
        // The touch y is the title's vertical middle, taken from its parent's top and its own top,
        // less the scroll offset so it still lands on the title after scrolling.
        val y = (title.parent as View).top + title.top + title.height / 2f - resultScrollView.scrollY
        val time = SystemClock.uptimeMillis()
        // A down at fromX and an up at toX with the same timestamp and no move events between; 20
        // to 300 goes back and 300 to 20 goes forward.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_UP to toX)) {
            resultScrollView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    /**
     * Text of the latest toast only; an earlier toast cannot be checked through this.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The device's speech engine: US English installed, and it reports itself ready. */
    private fun MainActivity.engineReady() {
        // US English must be available before onInit fires;
        // pronunciationWaitsForAnEngineThatSpeaksUsEnglish shows that an engine initialised
        // without it stays not ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        shadowOf(textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    @Test
    fun pronouncesTheShownWord() {
        val controller = main()
        val activity = controller.get()
        activity.engineReady()
        // Pronouncing before any search only shows a toast.
        activity.tap(R.id.btnPronounce)
        assertEquals("Search a word first", toast())

        activity.search("brave")
        activity.tap(R.id.btnPronounce)
        val engine = shadowOf(activity.textToSpeech)
        assertEquals("brave", engine.lastSpokenText)
        assertEquals(Locale.US, engine.currentLanguage)
        // Destroying the activity must shut the engine down.
        controller.destroy()
        assertTrue(engine.isShutdown)
    }

    @Test
    fun starsTheWordAndListsItUnderFavorites() {
        val activity = main().get()
        activity.search("brave")
        activity.tap(R.id.btnFavorite)
        assertEquals("Added to favorites", toast())
        // The button shows the filled star while the word is a favorite and the empty star when it
        // is not.
        assertEquals("\u2605", activity.text(R.id.btnFavorite))
        activity.tap(R.id.tabFavorites)
        assertEquals(listOf("brave"), activity.rows())

        activity.tap(R.id.btnFavorite)
        assertEquals("Removed from favorites", toast())
        assertEquals("\u2606", activity.text(R.id.btnFavorite))
        // Still on the favorites tab, the list empties at once.
        assertEquals(emptyList<String>(), activity.rows())
    }

    @Test
    fun listsRecentWordsLooksOneUpAndDeletesThem() {
        val activity = main().get()
        activity.search("happy", "sad", "brave")
        activity.tap(R.id.btnMenu)
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START))
        // Newest first.
        assertEquals(listOf("brave", "sad", "happy"), activity.rows())
        val drawerStates = ArrayList<Int>()
        activity.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { drawerStates.add(newState) }
        })
        activity.tapRow("sad")
        activity.awaitCard("sad")
        // The app starts the drawer's closing slide (which Robolectric never runs to its end).
        assertTrue(drawerStates.contains(DrawerLayout.STATE_SETTLING))

        // Holding happy starts selection with it; brave, tapped twice, is selected then
        // unselected, and sad is added. That makes two words to delete and leaves brave.
        activity.holdRow("happy")
        activity.tapRow("brave")
        activity.tapRow("brave")
        activity.tapRow("sad")
        assertTrue(activity.selectionMode)
        activity.tap(R.id.btnDeleteHistory)
        assertEquals("Deleted 2 item(s)", toast())
        assertEquals(listOf("brave"), activity.rows())
        assertFalse(activity.selectionMode)

        // With nothing selected, the delete button asks to clear the whole tab.
        activity.tap(R.id.btnDeleteHistory)
        assertTrue(activity.clearConfirmCard.isShown)
        assertEquals("Delete History?", activity.text(R.id.clearConfirmTitle))
        activity.tap(R.id.btnClearCancel)
        // The card is waited for rather than checked at once.
        assertTrue(idleMainUntil { !activity.clearConfirmCard.isShown })
        activity.tap(R.id.btnDeleteHistory)
        activity.tap(R.id.btnClearConfirm)
        assertEquals("History cleared", toast())
        assertEquals(emptyList<String>(), activity.rows())
    }

    @Test
    fun goesBackAndForwardByButtonsAndSwipes() {
        val activity = main().get()
        activity.search("happy", "sad")
        activity.tap(R.id.btnBack)
        activity.awaitCard("happy")
        activity.tap(R.id.btnForward)
        activity.awaitCard("sad")
        activity.swipe(20f, 300f)
        activity.awaitCard("happy")
        activity.swipe(300f, 20f)
        activity.awaitCard("sad")
    }

    @Test
    fun opensTheDrawersLinksInAViewer() {
        val activity = main().get()
        activity.tap(R.id.btnMenu)
        // Each link must start an ACTION_VIEW intent for its address; nextStartedActivity takes
        // one intent off the queue, so each pass sees the intent its own tap started.
        for ((id, address) in listOf(R.id.linkLessons to "https://vocabulary-lessons.example", R.id.linkSource to activity.sourceUrl)) {
            activity.tap(id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(address, intent.dataString)
        }
    }

    @Test
    fun pronunciationWaitsForAnEngineThatSpeaksUsEnglish() {
        val activity = main().get()
        activity.search("brave")
        activity.tap(R.id.btnPronounce)
        // Before the engine reports onInit at all, pronouncing only shows a toast.
        assertEquals("Pronunciation is not ready yet", toast())
        // an engine without US English stays not ready
        shadowOf(activity.textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
        activity.tap(R.id.btnPronounce)
        assertEquals("Pronunciation is not ready yet", toast())
        // Nothing reached the engine either.
        assertEquals(null, shadowOf(activity.textToSpeech).lastSpokenText)
    }

    @Test
    fun favoritesAndHistorySurviveARestart() {
        val first = main()
        first.get().search("happy", "brave")
        first.get().tap(R.id.btnFavorite)
        // The full shutdown sequence, so anything saved on pause, stop or destroy is written.
        first.pause().stop().destroy()

        val activity = main().get()
        // A new activity in the same app sees the stored favorite and the history, newest first.
        assertEquals(listOf("brave"), activity.favoriteWords)
        assertEquals(listOf("brave", "happy"), activity.rows())
        // without the preference, the history comes back from its file
        activity.getAppPreferences().edit().remove("history_words").commit()
        assertEquals(listOf("brave", "happy"), main().get().historyWords)
    }

    @Test
    fun deletingOnTheFavoritesTabLeavesTheHistoryAlone() {
        val activity = main().get()
        activity.search("happy", "sad", "brave")
        activity.tap(R.id.btnFavorite)
        // Searching sad again moves it to the front of the history: the last assertion expects
        // sad, brave, happy.
        activity.search("sad")
        activity.tap(R.id.btnFavorite)
        activity.tap(R.id.tabFavorites)
        // Favorites are newest first, since sad was starred after brave.
        assertEquals(listOf("sad", "brave"), activity.rows())

        activity.holdRow("brave")
        activity.tap(R.id.btnDeleteHistory)
        // Only the held favorite is removed; the history still holds all three words.
        assertEquals("Deleted 1 item(s)", toast())
        assertEquals(listOf("sad"), activity.favoriteWords)
        activity.tap(R.id.btnDeleteHistory)
        assertEquals("Delete Favorites?", activity.text(R.id.clearConfirmTitle))
        activity.tap(R.id.btnClearConfirm)
        assertEquals("Favorites cleared", toast())
        assertEquals(emptyList<String>(), activity.favoriteWords)
        assertEquals(listOf("sad", "brave", "happy"), activity.historyWords)
    }

    @Test
    fun theConfirmationClearsTheTabItWasOpenedFor() {
        val activity = main().get()
        activity.search("brave")
        activity.tap(R.id.btnFavorite)
        activity.tap(R.id.btnDeleteHistory)
        // Opening the confirmation records the tab it was opened on.
        assertEquals(HistoryTab.RECENT, activity.pendingClearTab)
        activity.tap(R.id.tabFavorites)
        // Confirming after switching to favorites still clears the recent history, and the
        // favorites list on screen stays.
        activity.tap(R.id.btnClearConfirm)
        assertEquals("History cleared", toast())
        assertEquals(emptyList<String>(), activity.historyWords)
        assertEquals(listOf("brave"), activity.rows())
    }

    @Test
    fun aNewSearchDropsTheForwardStack() {
        val activity = main().get()
        // No back step exists before the first search.
        assertFalse(activity.findViewById<View>(R.id.btnBack).isEnabled)
        activity.search("happy", "sad")
        // Each new search pushes the previous word onto the back stack.
        assertEquals(listOf("happy"), activity.backHistory)
        activity.tap(R.id.btnBack)
        activity.awaitCard("happy")
        // Going back moves the current word onto the forward stack and empties the back stack, so
        // the back button turns disabled.
        assertEquals(listOf("sad"), activity.forwardHistory)
        assertTrue(activity.findViewById<View>(R.id.btnForward).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.btnBack).isEnabled)
        activity.search("brave")
        // A new search pushes happy back and empties the forward stack.
        assertEquals(listOf("happy"), activity.backHistory)
        assertEquals(emptyList<String>(), activity.forwardHistory)
        assertFalse(activity.findViewById<View>(R.id.btnForward).isEnabled)
    }
}
