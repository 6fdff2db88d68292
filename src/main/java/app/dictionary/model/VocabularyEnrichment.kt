/*
 * Every section is optional: etymology, synonymScale and frequency default to null, the lists to
 * empty, and enrichmentVersion to 1.
 */
package app.dictionary.model

data class VocabularyEnrichment(
    val etymology: Etymology? = null,
    val synonymScale: SynonymScale? = null,
    val contextExamples: List<ContextExample> = emptyList(),
    val frequency: WordFrequency? = null,
    val confusedPairs: List<ConfusedPair> = emptyList(),
    val enrichmentVersion: Int = 1
)
