/*
 * Keeps ScaleWord entries in intensityLine, with antonyms and closest alternatives as plain
 * strings.
 */
package app.dictionary.model

data class SynonymScale(
    val intensityLine: List<ScaleWord>,
    val antonyms: List<String>,
    val closestAlternatives: List<String>
)
