/*
 * Phrasal-verbs panel state; a failed load keeps the old list and sets only the error.
 */
package app.enrichment

import app.dictionary.model.DailyPhrasalVerbs

data class DailyPhrasalVerbsUiState(
    val isLoading: Boolean,
    val daily: DailyPhrasalVerbs?,
    val error: String?,
)
