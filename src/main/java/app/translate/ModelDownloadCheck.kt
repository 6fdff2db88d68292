package app.translate

import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import app.text2.CompatUtils
import kotlinx.coroutines.CoroutineScope

class ModelDownloadCheck(
    private val helper: TemplateConfig,
    private val languagePair: LanguagePair
) : suspend (CoroutineScope) -> Boolean {

    /**
     * True only when both the source and target models are downloaded; the target is checked only
     * if the source is ready. Any exception, including from resolving the language pair, yields
     * false.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return try {
            val (from, to) = helper.languagePair(languagePair)
            val modelManager = RemoteModelManager.getInstance()
            val sourceModel = TranslateRemoteModel.Builder(from).build()
            val sourceReady = CompatUtils.awaitTask(modelManager.isModelDownloaded(sourceModel))
            if (!sourceReady) {
                false
            } else {
                val targetModel = TranslateRemoteModel.Builder(to).build()
                CompatUtils.awaitTask(modelManager.isModelDownloaded(targetModel))
            }
        } catch (e: Throwable) {
            false
        }
    }
}
