/*
 * Misspelt-words panel state; a failed load keeps the old list and sets only the error.
 */
package app.enrichment

import app.dictionary.model.DailyMisspeltWords

data class DailyMisspeltWordsUiState(
    val isLoading: Boolean,
    val daily: DailyMisspeltWords?,
    val error: String?,
)
