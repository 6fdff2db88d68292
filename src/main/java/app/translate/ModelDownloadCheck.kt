package app.translate

import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

class ModelDownloadCheck(
    private val translatorManager: TranslatorManager,
    private val languagePair: LanguagePair
) : suspend (CoroutineScope) -> Boolean {

    /**
     * True only when both the source and target models are downloaded; the target is checked only
     * if the source is ready. Cancellation is rethrown; any other exception, including from
     * resolving the language pair, yields false.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return try {
            val (from, to) = TranslatorManager.languagePair(languagePair)
            val modelManager = RemoteModelManager.getInstance()
            val sourceModel = TranslateRemoteModel.Builder(from).build()
            val sourceReady = modelManager.isModelDownloaded(sourceModel).await()
            if (!sourceReady) {
                false
            } else {
                val targetModel = TranslateRemoteModel.Builder(to).build()
                modelManager.isModelDownloaded(targetModel).await()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            false
        }
    }
}
