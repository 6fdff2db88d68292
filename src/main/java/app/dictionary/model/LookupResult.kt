package app.dictionary.model

/**
 * Machine-readable result of a dictionary lookup.
 */
data class LookupResult(
    val success: Boolean,
    val message: String = "",
    val entry: WordEntry? = null,
    val fromCache: Boolean = false
)
