/*
 * Ensures the models for a language pair are downloaded and returns the outcome as a Result.
 */
package app.translate

import com.google.mlkit.common.model.DownloadConditions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

class ModelDownloadWithConditions(
    private val callback: ((Int) -> Unit)?,
    private val translatorManager: TranslatorManager,
    private val languagePair: LanguagePair
) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        val cb = callback
        // With a progress callback, the work goes to TranslatorManager.downloadModels. Without
        // one, the translator's own downloadModelIfNeeded runs, and any exception becomes a failed
        // Result.
        if (cb != null) {
            return TranslatorManager.downloadModels(translatorManager, languagePair, cb)
        }
        return runCatching {
            translatorManager.setLanguage(languagePair)
            // A default builder places no requirements on the download.
            val conditions = DownloadConditions.Builder().build()
            val translator = TranslatorManager.obtainTranslator(translatorManager, languagePair)
            val task = translator.downloadModelIfNeeded(conditions)
            task.await()
            Unit
        }
    }
}
