/*
 * Downloads one translation model through RemoteModelManager and returns the download task's
 * result. Meanwhile, a DownloadProgressPoller launched on Dispatchers.IO in the caller's scope
 * reports progress in parallel.
 */
package app.translate

import android.app.DownloadManager
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * endProgress becomes the poller's end value and startProgress its start value.
 */
class ModelDownloadTask(
    private val remoteModelManager: RemoteModelManager,
    private val remoteModel: TranslateRemoteModel,
    private val downloadConditions: DownloadConditions,
    private val endProgress: Int,
    private val startProgress: Int,
    private val downloadManager: DownloadManager?,
    private val translatorManager: TranslatorManager,
    private val callback: (Int) -> Unit
) : suspend (CoroutineScope) -> Void? {

    override suspend fun invoke(scope: CoroutineScope): Void? {
        // Progress polling runs alongside the download and is cancelled when it ends.
        val poller = DownloadProgressPoller(endProgress, startProgress, downloadManager, translatorManager, callback)
        // Launching in the given scope ties the poller to it, so cancelling that scope also stops
        // polling.
        val pollerJob: Job = scope.launch(Dispatchers.IO) {
            poller(this)
        }
        try {
            val task = remoteModelManager.download(remoteModel, downloadConditions)
            return task.await()
        } finally {
            // Runs on success, failure or cancellation. Without it, the poller would keep looping,
            // since it only stops when its scope is no longer active.
            pollerJob.cancel()
        }
    }
}
