package app.dictionary

/**
 * parseWordDifference always builds these with an empty subsection list.
 */
data class AiSection(
    val title: String,
    val body: String,
    val subsections: List<AiSubsection>
)
