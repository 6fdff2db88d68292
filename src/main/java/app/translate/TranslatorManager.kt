/*
 * Wraps on-device translation between English and Hindi around one shared Translator and its
 * LanguagePair, which setLanguage and obtainTranslator swap under a Mutex by closing the old
 * client before building the new one. translate first runs downloadModels on the IO dispatcher,
 * which sets the language and then fetches each model of the pair in turn, reporting progress on
 * the main dispatcher. Only after that does it obtain the translator and translate the trimmed
 * text. translateIfDownloaded skips downloading and fails if any model of the pair is missing.
 * Both return failures as Result rather than throwing.
 */
package app.translate

import android.app.DownloadManager
import android.content.Context
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Manages on-device translation models and the underlying [Translator].
 *
 * The active translator and its language pair are only changed while holding [mutex].
 */
class TranslatorManager(context: Context?) {
    /**
     * Read by downloadModels to look up the DownloadManager system service; a null context yields
     * a null manager.
     */
    var context: Context? = context
        private set

    /**
     * Guards currentLanguage and translator; kotlinx Mutex is not reentrant, so code holding it
     * must not call setLanguage or obtainTranslator.
     */
    private val mutex = Mutex()
    private var currentLanguage = LanguagePair.EN_TO_HI
    /**
     * Built eagerly at construction for the EN_TO_HI default, so a client exists before any
     * language is chosen.
     */
    private var translator: Translator = createTranslator(currentLanguage)

    suspend fun setLanguage(pair: LanguagePair) {
        mutex.lock()
        try {
            // Comparing first avoids closing and recreating the client when the same pair is
            // requested again.
            if (pair != currentLanguage) {
                translator.close()
                currentLanguage = pair
                translator = createTranslator(pair)
            }
        } finally {
            mutex.unlock()
        }
    }

    suspend fun downloadModel(
        remoteModelManager: RemoteModelManager,
        language: String,
        downloadConditions: DownloadConditions,
        downloadManager: DownloadManager?,
        startWeighted: Int,
        endWeighted: Int,
        progressCallback: (Int) -> Unit
    ) {
        val remoteModel = TranslateRemoteModel.Builder(language).build()
        // An already present model skips the download but still reports this slice's end, so
        // progress keeps advancing.
        if (remoteModelManager.isModelDownloaded(remoteModel).await()) {
            reportProgress(progressCallback, endWeighted.coerceIn(1, 100))
            return
        }
        coroutineScope {
            // A download failure throws here and is turned into a Result.failure by runCatching in
            // downloadModels.
            remoteModelManager.download(remoteModel, downloadConditions).await()
        }
        reportProgress(progressCallback, endWeighted.coerceIn(1, 100))
    }

    suspend fun downloadModelsInBackground(
        languagePair: LanguagePair,
        onProgress: (Int) -> Unit
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            downloadModels(this@TranslatorManager, languagePair, onProgress)
        }
    }

    suspend fun translate(text: String, direction: LanguagePair, onDownloadProgress: ((Int) -> Unit)?): Result<String> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // getOrThrow rethrows a download failure inside runCatching, so translation is
                // never attempted without both models; a null callback becomes a no-op.
                downloadModelsInBackground(direction, onDownloadProgress ?: {}).getOrThrow()
                val languageTranslator = obtainTranslator(this@TranslatorManager, direction)
                languageTranslator.translate(text.trim()).await()
            }
        }
    }

    suspend fun translateIfDownloaded(text: String, pair: LanguagePair): Result<String> {
        return withContext(Dispatchers.IO) {
            val isDownloaded = withContext(Dispatchers.IO) {
                val remoteModelManager = RemoteModelManager.getInstance()
                // all stops at the first language whose model is missing, so the second check is
                // skipped in that case.
                languagePair(pair).toList().all { language ->
                    remoteModelManager.isModelDownloaded(TranslateRemoteModel.Builder(language).build()).await()
                }
            }
            if (!isDownloaded) {
                // Returned without touching the shared translator, so a missing model never swaps
                // the active language.
                Result.failure(IllegalStateException("Translation models are not downloaded"))
            } else {
                runCatching {
                    val languageTranslator = obtainTranslator(this@TranslatorManager, pair)
                    languageTranslator.translate(text.trim()).await()
                }
            }
        }
    }

    companion object {
        suspend fun downloadModels(
            translatorManager: TranslatorManager,
            pair: LanguagePair,
            progressCallback: (Int) -> Unit
        ): Result<Unit> = runCatching {
            val downloadManager =
                translatorManager.context?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
            val remoteModelManager = RemoteModelManager.getInstance()
            val downloadConditions = DownloadConditions.Builder().build()
            val languages = languagePair(pair).toList()
            // Runs before any download, so the active translator switches to the pair even if a
            // later download fails.
            translatorManager.setLanguage(pair)
            languages.forEachIndexed { index, language ->
                val startWeighted = (index * 100) / languages.size
                val endWeighted = ((index + 1) * 100) / languages.size
                translatorManager.downloadModel(
                    remoteModelManager = remoteModelManager,
                    language = language,
                    downloadConditions = downloadConditions,
                    downloadManager = downloadManager,
                    startWeighted = startWeighted,
                    endWeighted = endWeighted,
                    progressCallback = progressCallback
                )
            }
            // Reports a closing 100 after the loop, even when the last model already reported 100.
            reportProgress(progressCallback, 100)
        }

        /**
         * Returns the active [Translator], swapping it for one matching [pair] if needed.
         * Must be called from a coroutine.
         */
        suspend fun obtainTranslator(
            translatorManager: TranslatorManager,
            pair: LanguagePair
        ): Translator {
            // Same swap as setLanguage, but the translator is read while still locked so the
            // caller gets the client matching pair.
            translatorManager.mutex.lock()
            try {
                if (pair != translatorManager.currentLanguage) {
                    translatorManager.translator.close()
                    translatorManager.currentLanguage = pair
                    translatorManager.translator = createTranslator(pair)
                }
                return translatorManager.translator
            } finally {
                translatorManager.mutex.unlock()
            }
        }

        private fun createTranslator(pair: LanguagePair): Translator {
            val (source, destination) = languagePair(pair)
            val options = TranslatorOptions.Builder()
                .setSourceLanguage(source)
                .setTargetLanguage(destination)
                .build()
            return Translation.getClient(options)
        }

        /**
         * Any pair other than EN_TO_HI maps to Hindi then English.
         */
        fun languagePair(pair: LanguagePair): Pair<String, String> =
            if (pair == LanguagePair.EN_TO_HI) {
                TranslateLanguage.ENGLISH to TranslateLanguage.HINDI
            } else {
                TranslateLanguage.HINDI to TranslateLanguage.ENGLISH
            }

        suspend fun reportProgress(progressCallback: (Int) -> Unit, percent: Int) {
            // Main.immediate runs the callback without redispatching when already on the main
            // thread; clamping means 0 is never reported, e.g. percent 0 becomes 1.
            withContext(Dispatchers.Main.immediate) {
                progressCallback.invoke(percent.coerceIn(1, 100))
            }
        }
    }
}
