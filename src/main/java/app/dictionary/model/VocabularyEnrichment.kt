package app.dictionary.model

/**
 * Every field has a default, so an empty enrichment at version 1 is valid.
 */
data class VocabularyEnrichment(
    val etymology: Etymology? = null,
    val synonymScale: SynonymScale? = null,
    val contextExamples: List<String> = emptyList(),
    val frequency: WordFrequency? = null,
    val confusedPairs: List<String> = emptyList(),
    val enrichmentVersion: Int = 1
)
