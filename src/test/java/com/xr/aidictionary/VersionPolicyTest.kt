/*
 * Robolectric tests of the version policy and consent dialogs that MainActivity shows at start-up.
 * The policy comes from a Firestore document that is read from the JSON file named by the system
 * property firestore.store. setStore points that property at a fresh path before each test and
 * clearStore removes both afterwards. document writes app_config/version, and deleting the file
 * makes the document missing. Each test starts an activity, waits for the dialog shown last, taps
 * a button and checks what follows: a store link opened, the activity finishing, another dialog,
 * or the screen undimmed.
 */
package com.xr.aidictionary

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's version is 1 (AndroidManifest.xml); the Firestore stand-in reads [store]. */
@RunWith(RobolectricTestRunner::class)
class VersionPolicyTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * JUnit makes a new instance per test, so each test has its own file; setStore deletes it, so
     * a test that never calls document reads a document that does not exist.
     */
    private val store = File.createTempFile("firestore", ".json")
    private val storeUrl = "https://play.google.com/store/apps/details?id=com.xr.aidictionary"

    @Before
    fun setStore() {
        store.delete()
        System.setProperty("firestore.store", store.path)
    }

    @After
    fun clearStore() {
        System.clearProperty("firestore.store")
        store.delete()
    }

    /**
     * e.g. document("minimum_version_code" to 2) writes
     * {"app_config":{"version":{"minimum_version_code":2}}}.
     */
    private fun document(vararg fields: Pair<String, Any>) =
        store.writeText(JSONObject().put("app_config", JSONObject().put("version", JSONObject(mapOf(*fields)))).toString())

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Null when no dialog has been shown yet or the last one is no longer showing.
     */
    private fun shownDialog(): AlertDialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog?

    /** The dialog shown last, once it is another than [previous] (which may still show). */
    private fun awaitDialog(previous: AlertDialog? = null): AlertDialog {
        // Identity, not equality, decides whether the dialog is another one, e.g. the consent
        // dialog's follow-up is found while the consent dialog still shows beneath it.
        assertTrue("no dialog", idleMainUntil { shownDialog().let { it != null && it !== previous } })
        return shownDialog()!!
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.tap(which: Int) {
        getButton(which).performClick()
        // A condition that never turns true idles the looper for 300 ms, so the click's effects,
        // such as a started activity or a new dialog, land before the next check.
        idleMainUntil(300) { false }
    }

    private fun MainActivity.dimmed() = findViewById<View>(R.id.mainContent).alpha < 1f

    /**
     * Takes the next started activity and keeps only the URI of a VIEW intent; any other intent
     * gives null.
     */
    private fun MainActivity.openedLink(): String? = shadowOf(this).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun blocksAVersionBelowTheMinimumWithAnUpdateDialogThatStays() {
        document("minimum_version_code" to 2, "latest_version_code" to 3, "update_message" to "Version 2 is required.",
            "play_store_url" to storeUrl)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = awaitDialog()
        assertEquals("Version 2 is required.", dialog.message())
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.tap(DialogInterface.BUTTON_POSITIVE)
        // The update button opens the store link but leaves the dialog up, and a back press does
        // not close it either.
        assertEquals(storeUrl, controller.get().openedLink())
        assertTrue(dialog.isShowing)
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(dialog.isShowing)
        // a rotation brings the block back on the new activity
        controller.recreate()
        assertEquals("Version 2 is required.", awaitDialog(dialog).message())
    }

    @Test
    fun aVersionBelowTheLatestIsOfferedAnUpdateThatLaterDismissesIntoConsent() {
        // For version 1 the minimum of 1 is met but the latest, 2, is not, so an update is
        // offered; with no update_message given, the text shown is the app's default.
        document("minimum_version_code" to 1, "latest_version_code" to 2, "play_store_url" to storeUrl)
        val activity = start()
        val offer = awaitDialog()
        assertEquals("Please update the app to continue.", offer.message())
        offer.tap(DialogInterface.BUTTON_POSITIVE)
        assertEquals(storeUrl, activity.openedLink())
        assertTrue(offer.isShowing)
        // Declining the offer closes it, and the consent dialog follows, with Accept as its
        // positive button.
        offer.tap(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(offer.isShowing)
        assertEquals("Accept", awaitDialog(offer).getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun aDiscontinuedAppShowsItsMessageAndCanOnlyClose() {
        document("minimum_version_code" to 1, "latest_version_code" to 1, "status" to "discontinued",
            "discontinue_message" to "This app has been retired.")
        val activity = start()
        val dialog = awaitDialog()
        assertEquals("This app has been retired.", dialog.message())
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
        dialog.tap(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun consentIsAskedOverADimmedScreenUntilAcceptedOnceAndDeclineCloses() {
        val declined = start()
        awaitDialog().tap(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(declined.isFinishing)

        val activity = start()
        val consent = awaitDialog()
        assertTrue(activity.dimmed())
        // The neutral button opens a second dialog whose text names Datamuse; the screen stays
        // dimmed beneath it until Accept.
        consent.tap(DialogInterface.BUTTON_NEUTRAL)
        val more = awaitDialog(consent)
        assertTrue(more.message().contains("Datamuse"))
        assertTrue(activity.dimmed())
        more.tap(DialogInterface.BUTTON_POSITIVE)
        assertNull(shownDialog())
        assertFalse(activity.dimmed())
        assertTrue(activity.findViewById<View>(R.id.inputWord).isShown)

        // a version document at the app's own version leads to the consent, which is already given
        document("minimum_version_code" to 1, "latest_version_code" to 1)
        start()
        idleMainUntil(500) { false }
        assertNull(shownDialog())
    }

    @Test
    fun theCachedPolicyStandsInForAMissingOrIncompleteDocument() {
        document("minimum_version_code" to 2, "latest_version_code" to 2)
        start()
        val fetched = awaitDialog()
        // With the file gone the document is missing, and the block must still show, now from the
        // cached policy.
        store.delete()
        start()
        val cached = awaitDialog(fetched)
        assertEquals("Update", cached.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // A document without latest_version_code must not replace the cache: Update still shows
        // even though a minimum of 1 alone would let version 1 through, and the cached minimum
        // stays 2.
        document("minimum_version_code" to 1, "status" to "ACTIVE")
        start()
        assertEquals("Update", awaitDialog(cached).getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
        assertEquals(2L, prefs.getLong("minimum_version_code", 0L))
    }
}
