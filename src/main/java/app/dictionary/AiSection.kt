/*
 * Holds one titled block of AI answer text and its AiSubsection parts.
 */
package app.dictionary

data class AiSection(
    @JvmField val title: String,
    @JvmField val body: String,
    val subsections: List<AiSubsection>
)
