/*
 * Bundles one word's enrichment with a separate load state for each section and two interaction
 * states; every field has a default, so EnrichmentUiState() is a blank starting state and each
 * section can change alone through copy.
 */
package app.enrichment

import app.dictionary.model.IdleTextState
import app.dictionary.model.InteractionState
import app.dictionary.model.VocabularyEnrichment
import app.common.Resource

data class EnrichmentUiState(
    val enrichment: VocabularyEnrichment? = null,
    val frequencyState: Resource = IdleTextState,
    val etymologyState: Resource = IdleTextState,
    val synonymScaleState: Resource = IdleTextState,
    val contextExamplesState: Resource = IdleTextState,
    val comparisonsState: Resource = IdleTextState,
    val scaleInteraction: InteractionState = InteractionState(),
    val pairInteraction: InteractionState = InteractionState(),
)
