package app.enrichment

import app.dictionary.model.IdleTextState
import app.dictionary.model.VocabularyEnrichment
import app.text.AppTextUtils

/**
 * All sections default to IdleTextState and enrichment to null, so EnrichmentUiState() is the
 * starting value.
 */
internal data class EnrichmentUiState(
    val enrichment: VocabularyEnrichment? = null,
    val frequencyState: AppTextUtils = IdleTextState,
    val etymologyState: AppTextUtils = IdleTextState,
    val synonymScaleState: AppTextUtils = IdleTextState,
    val contextExamplesState: AppTextUtils = IdleTextState,
    val comparisonsState: AppTextUtils = IdleTextState,
)
