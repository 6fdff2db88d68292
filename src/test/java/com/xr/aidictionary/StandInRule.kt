package com.xr.aidictionary

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import java.util.concurrent.CountDownLatch
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Runs the web stand-in (stubs/web) around each test, inside Robolectric's sandbox; [stop] takes it away early.
 * It also drops androidx's process-wide view model factory, which keeps the first Application it is given: a real
 * process has one, but Robolectric makes one per test, and an AndroidViewModel must get the current test's.
 */
class StandInRule : ExternalResource() {
    private var server: StandInServer? = null

    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        server = StandInServer.start()
    }

    // The test's late background work (a reply landing on the main thread, a redraw) runs now, not in the next
    // test's setup: the main looper is run until it has stayed quiet for 300 ms (at most 3 s).
    override fun after() {
        var quietSince = System.currentTimeMillis()
        idleMainUntil(3_000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle) quietSince = System.currentTimeMillis()
            System.currentTimeMillis() - quietSince > 300
        }
        stop()
    }

    /** Runs [block] with the stand-in's replies held back, so the app's waiting state can't end inside it. */
    fun <T> holdingReplies(block: () -> T): T {
        val gate = CountDownLatch(1)
        server!!.hold = gate
        try {
            return block()
        } finally {
            server?.hold = null
            gate.countDown()
        }
    }

    fun stop() {
        server?.close()
        server = null
    }
}
