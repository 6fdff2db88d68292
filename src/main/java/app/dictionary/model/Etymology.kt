/*
 * Bundles root language, morphemes, original and modern meanings and related words, plus an
 * aiGenerated flag.
 */
package app.dictionary.model

data class Etymology(
    val rootLanguage: String,
    val morphemes: List<Morpheme>,
    val originalMeaning: String,
    val modernMeaning: String,
    val relatedWords: List<String>,
    val aiGenerated: Boolean
)
