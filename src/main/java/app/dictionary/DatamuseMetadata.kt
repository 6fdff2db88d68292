/*
 * Holds definitions, a phonetic spelling and a part of speech, each defaulting to empty.
 */
package app.dictionary

data class DatamuseMetadata(
    val definitions: List<String> = emptyList(),
    val phonetic: String = "",
    val partOfSpeech: String = ""
)
