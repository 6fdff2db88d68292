/*
 * Reveals text one character every 12 ms in the given TextView, stopping early when the coroutine
 * is cancelled or AI follow-up is turned off.
 */
package app.dictionary

import android.widget.TextView
import com.xr.aidictionary.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.typeOut(text: String, activity: MainActivity, body: TextView) {
    val sb = StringBuilder()
    for (char in text) {
        if (!isActive || !activity.aiFollowUpEnabled) break
        sb.append(char)
        body.text = sb.toString()
        delay(12)
    }
}
