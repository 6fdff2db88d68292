/*
 * Translator screen state: input and result text, language direction, model download progress and
 * prompt flags, translation status and error.
 */
package app.enrichment

import app.translate.LanguagePair

data class TranslatorUiState(
    val sourceText: String,
    val resultText: String,
    val direction: LanguagePair,
    val isDownloading: Boolean,
    val isTranslating: Boolean,
    val downloadProgress: Int,
    val modelsReady: Boolean,
    val showDownloadPrompt: Boolean,
    val downloadPromptDismissed: Boolean,
    val errorMessage: String?,
)
