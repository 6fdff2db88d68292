package app.translate

import com.google.mlkit.common.model.DownloadConditions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

class ModelDownloadWithConditions(
    private val callback: ((Int) -> Unit)?,
    private val helper: TranslatorManager,
    private val languagePair: LanguagePair
) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        val cb = callback
        // With a callback, downloadModels handles the download and progress reporting.
        if (cb != null) {
            return TranslatorManager.downloadModels(helper, languagePair, cb)
        }
        // Without a callback, the translator downloads with no conditions set. Failures come back
        // as a failed Result instead of being thrown.
        return runCatching {
            helper.setLanguage(languagePair)
            val conditionBuilder = DownloadConditions.Builder().build()
            val translator = TranslatorManager.obtainTranslator(helper, languagePair)
            val task = translator.downloadModelIfNeeded(conditionBuilder)
            task.await()
            Unit
        }
    }
}
