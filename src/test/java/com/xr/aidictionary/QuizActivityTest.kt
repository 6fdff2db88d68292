package com.xr.aidictionary

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuizActivityTest {

    @Test
    fun starts() {
        Robolectric.buildActivity(QuizActivity::class.java).setup().use { controller ->
            assertFalse(controller.get().isFinishing)
        }
    }
}
