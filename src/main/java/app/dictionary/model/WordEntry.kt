/*
 * Holds one looked-up word, keeping AI-produced fields beside their dictionary-sourced
 * counterparts, with boolean flags recording which values the AI supplied. Only word,
 * partOfSpeech, definitions and examples are required; every other field defaults to empty or
 * false. The derived properties read stored fields only and hold no state, so copies made with
 * copy() recompute them.
 */
package app.dictionary.model

import app.dictionary.DictionaryDefinitionItem

/**
 * Each aiGenerated flag is stored apart from the value it describes, so replacing a list through
 * copy() leaves its flag unchanged unless it is also set.
 */
data class WordEntry(
    val word: String,
    val phonetic: String = "",
    val dictionaryPhonetic: String = "",
    val hindiPronunciation: String = "",
    val partOfSpeech: String,
    val definitions: List<String>,
    val examples: List<String>,
    val synonyms: List<String> = emptyList(),
    val antonyms: List<String> = emptyList(),
    val relatedWords: List<String> = emptyList(),
    val simpleExplanation: String = "",
    val hindiTranslation: String = "",
    val aiSummary: String = "",
    val aiProvider: String = "",
    val llamaSummary: String = "",
    val geminiSummary: String = "",
    val dictionaryDefinitions: List<String> = emptyList(),
    val dictionaryExamples: List<String> = emptyList(),
    val dictionaryDefinitionItems: List<DictionaryDefinitionItem> = emptyList(),
    val dictionarySynonyms: List<String> = emptyList(),
    val dictionaryAntonyms: List<String> = emptyList(),
    val dictionaryHindiTranslation: String = "",
    val dictionaryWordForms: List<DictionaryWordForm> = emptyList(),
    val aiGeneratedDefinitions: Boolean = false,
    val aiGeneratedExamples: Boolean = false,
    val aiGeneratedSynonyms: Boolean = false,
    val aiGeneratedAntonyms: Boolean = false,
    val aiGeneratedSummary: Boolean = false,
    val aiGeneratedDictionaryHindiTranslation: Boolean = false,
    val aiGeneratedDictionaryWordForms: Boolean = false,
    val aiFollowUpQuestion: String = "",
    val aiFollowUpAnswer: String = "",
    val aiFollowUpProvider: String = "",
    val aiFollowUpThreads: Map<String, List<AiFollowUpTurn>> = emptyMap()
) {
    // Case-sensitive substring match: "Comparison of terms" counts, "comparison" does not; a match
    // makes shouldSkipEnrichment return true.
    val isComparison: Boolean
        get() = partOfSpeech.contains("Comparison")

    // The dictionary's own synonyms and antonyms, as opposed to the AI's.
    val curatedSynonyms: List<String>
        get() = dictionarySynonyms

    // Like curatedSynonyms, a plain alias that never merges in the AI antonyms.
    val curatedAntonyms: List<String>
        get() = dictionaryAntonyms

    // Phrases, comparisons and blank words get no vocabulary enrichment.
    fun shouldSkipEnrichment(): Boolean = word.isBlank() || word.trim().contains(' ') || isComparison
}
