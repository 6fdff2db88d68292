/*
 * Polls the platform DownloadManager every 300 ms while its coroutine scope is active and reports
 * rising progress through TranslatorManager.reportProgress. On each poll, loadProgress folds the
 * byte counts of matching rows that are neither successful nor failed into one percentage. invoke
 * maps that percentage into the startProgress..endProgress band and clamps it to 1..99. Only
 * values above the last reported one are passed on, so the callback sees a strictly increasing
 * series that never reaches 100.
 */
package app.translate

import android.app.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DownloadProgressPoller(
    private val endProgress: Int,
    private val startProgress: Int,
    private val downloadManager: DownloadManager?,
    private val translatorManager: TranslatorManager,
    private val callback: (Int) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Poller progress maps onto startProgress..endProgress. With start 10 and end 90, the range is
        // 80, so 50% maps to 10 + 80 * 50 / 100 = 50. The range is at least 1.
        val progressRange = maxOf(endProgress - startProgress, 1)
        // Starting at 0 means the first mapped value, which is at least 1, is always reported.
        var lastReported = 0
        var progress: Int? = null
        while (scope.isActive) {
            progress = loadProgress()
            if (progress != null) {
                // With start 0 and a poll of 0%, the mapped value is 0 and is raised to 1; with
                // start 10, end 90 and 100%, it is 10 + 80 = 90.
                val mapped = (startProgress + progressRange * progress / 100).coerceIn(1, 99)
                if (mapped > lastReported) {
                    TranslatorManager.reportProgress(callback, mapped)
                    lastReported = mapped
                }
            }
            delay(300L)
        }
    }

    private fun loadProgress(): Int? {
        val manager = downloadManager ?: return null
        var expectedTotal = 0L
        var downloaded = 0L
        var matched = false
        manager.query(DownloadManager.Query()).use { cursor ->
            while (cursor.moveToNext()) {
                val rowUri = cursor.getColumnIndex("uri").let { if (it < 0) "" else cursor.getString(it) ?: "" }
                val rowTitle = cursor.getColumnIndex("title").let { if (it < 0) "" else cursor.getString(it) ?: "" }
                if (rowUri != rowTitle) continue
                val status = cursor.getColumnIndex("status").let { if (it >= 0) cursor.getInt(it) else 0 }
                // Skip successful (8) and failed (16) downloads.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) continue
                val total = cursor.getColumnIndex("total_size").let { if (it >= 0) cursor.getLong(it) else 0L }
                val done = cursor.getColumnIndex("bytes_so_far").let { if (it >= 0) cursor.getLong(it) else 0L }
                if (total > 0) {
                    expectedTotal += total
                    // Bytes beyond a row's known total count only up to that total.
                    downloaded += if (done > total) total else done
                } else if (done > 0) {
                    // Rows without a known size add bytes but no total, yet they still count
                    // toward the percentage, which is then capped at 100.
                    downloaded += done
                }
                matched = true
            }
        }
        return when {
            expectedTotal > 0L -> (downloaded * 100L / expectedTotal).toInt().coerceIn(0, 100)
            // Total size unknown: estimate against a fixed byte count.
            downloaded > 0L -> (downloaded * 100L / 65_011_712L).toInt().coerceIn(1, 99)
            // Matching rows with no bytes yet report 1, so progress shows as started.
            matched -> 1
            else -> null
        }
    }
}
