/*
 * One word on a scale, where hint defaults to empty and isSearchedWord to false.
 */
package app.dictionary.model

data class ScaleWord(
    val word: String,
    val hint: String = "",
    val isSearchedWord: Boolean = false
)
