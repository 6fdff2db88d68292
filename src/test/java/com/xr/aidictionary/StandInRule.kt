package com.xr.aidictionary

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource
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

    override fun after() = stop()

    fun stop() {
        server?.close()
        server = null
    }
}
