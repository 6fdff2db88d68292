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
 * taskInfo becomes the poller's end value and metadata its start value.
 */
class ModelDownloadTask(
    private val downloadParams: RemoteModelManager,
    private val fileInfo: TranslateRemoteModel,
    private val tagInfo: DownloadConditions,
    private val taskInfo: Int,
    private val metadata: Int,
    private val priority: DownloadManager?,
    private val params: TranslatorManager,
    private val callback: (Int) -> Unit
) : suspend (CoroutineScope) -> Void? {

    override suspend fun invoke(scope: CoroutineScope): Void? {
        // Progress polling runs alongside the download and is cancelled when it ends.
        val poller = DownloadProgressPoller(taskInfo, metadata, priority, params, callback)
        // Runs on IO because the poller queries DownloadManager cursors in a loop.
        val pollerJob: Job = scope.launch(Dispatchers.IO) {
            poller(this)
        }
        try {
            val task = downloadParams.download(fileInfo, tagInfo)
            return task.await()
        } finally {
            // Runs on success, failure or cancellation. Without it, the poller loops as long as
            // the scope stays active.
            pollerJob.cancel()
        }
    }
}
