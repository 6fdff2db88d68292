/*
 * Links one word to its part of speech and an example, all strings.
 */
package app.dictionary.model

data class DictionaryWordForm(val partOfSpeech: String, val word: String, val example: String)
