/*
 * Holds one word's part of speech, meanings, synonyms, antonyms and Hindi translation.
 */
package app.dictionary

data class CachedQuizEntry(
    val word: String,
    val partOfSpeech: String,
    val definitions: List<String>,
    val synonyms: List<String>,
    val antonyms: List<String>,
    val hindiTranslation: String,
)
