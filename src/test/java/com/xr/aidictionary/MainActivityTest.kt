/*
 * Checks under Robolectric that MainActivity opens on its search screen with the input field,
 * three search chips and translator button all visible, that the start drawer reveals the Recent
 * and Favorites tabs, and that the drawer's quiz button starts QuizActivity.
 */
package com.xr.aidictionary

import android.view.View
import androidx.core.view.GravityCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheHomeScreenWithSearchTabsAndDrawerThatOpensTheQuiz() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            for (id in listOf(R.id.inputWord, R.id.chipVocab, R.id.chipPhrasal, R.id.chipMisspelt, R.id.btnTranslator)) {
                // The view's resource entry name is the failure message, so a failed check names
                // the view that was not shown.
                assertTrue(activity.resources.getResourceEntryName(id), activity.findViewById<View>(id).isShown)
            }

            // The false argument opens the drawer without animation; the tab is still polled with
            // idleMainUntil rather than checked at once.
            activity.drawerLayout.openDrawer(GravityCompat.START, false)
            assertTrue(idleMainUntil { activity.findViewById<View>(R.id.tabRecent).isShown })
            assertTrue(activity.findViewById<View>(R.id.tabFavorites).isShown)

            activity.findViewById<View>(R.id.btnQuiz).performClick()
            // Robolectric only records the started intent, so the test checks its target class
            // name.
            assertEquals(QuizActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
