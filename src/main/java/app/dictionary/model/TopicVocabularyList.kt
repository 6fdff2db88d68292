/*
 * Keeps a topic's words in a mutable ArrayList; savedAt defaults to construction time in
 * milliseconds.
 */
package app.dictionary.model

data class TopicVocabularyList(
    val id: String,
    val topic: String,
    val words: ArrayList<String>,
    val savedAt: Long = System.currentTimeMillis()
)
