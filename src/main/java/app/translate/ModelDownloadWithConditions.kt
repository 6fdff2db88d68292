package app.translate

import com.google.mlkit.common.model.DownloadConditions
import app.text2.CompatUtils
import kotlinx.coroutines.CoroutineScope

class ModelDownloadWithConditions(
    private val callback: ((Int) -> Unit)?,
    private val helper: TemplateConfig,
    private val languagePair: LanguagePair
) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        val cb = callback
        // With a callback, downloadModels handles the download and progress reporting.
        if (cb != null) {
            return helper.downloadModels(languagePair, cb)
        }
        // Without a callback, the translator downloads with no conditions set. Failures come back
        // as a failed Result instead of being thrown.
        return runCatching {
            helper.setLanguage(languagePair)
            val conditionBuilder = DownloadConditions.Builder().build()
            val translator = helper.obtainTranslator(languagePair)
            val task = translator.downloadModelIfNeeded(conditionBuilder)
            CompatUtils.awaitTask(task)
            Unit
        }
    }
}
