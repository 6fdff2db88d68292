package app.dictionary.model

/**
 * One part of a word (a root, prefix or suffix) and what it means.
 */
data class Morpheme(val root: String, val meaning: String)
