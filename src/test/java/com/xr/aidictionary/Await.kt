package com.xr.aidictionary

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the paused main looper (advancing its clock) until [done] holds or [timeoutMs] of real time pass. */
fun idleMainUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return true
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(10)
    }
}
