package com.xr.aidictionary

import org.junit.rules.ExternalResource
import standin.StandInServer

/** Runs the web stand-in (stubs/web) around each test, inside Robolectric's sandbox; [stop] takes it away early. */
class StandInRule : ExternalResource() {
    private var server: StandInServer? = null

    override fun before() {
        server = StandInServer.start()
    }

    override fun after() = stop()

    fun stop() {
        server?.close()
        server = null
    }
}
