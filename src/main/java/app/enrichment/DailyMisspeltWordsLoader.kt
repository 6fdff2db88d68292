package app.enrichment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun DownloadRepository.loadDailyMisspeltWords(refresh: Boolean) {
    // Fetched once, outside update, because update may rerun its lambda when the state changes
    // concurrently.
    val result = withContext(Dispatchers.IO) { requestDailyMisspeltWords(refresh) }
    // Success replaces the whole state and clears error; failure keeps the old daily value and
    // sets a message.
    state.update { old ->
        result.fold(
            onSuccess = { DailyMisspeltWordsUiState(isLoading = false, daily = it, error = null) },
            onFailure = { old.copy(isLoading = false, error = it.message ?: "Could not load misspelt words") },
        )
    }
}

/**
 * Same as loadDailyMisspeltWords apart from the fallback error text.
 */
suspend fun DownloadRepository.refreshDailyMisspeltWords(refresh: Boolean) {
    val result = withContext(Dispatchers.IO) { requestDailyMisspeltWords(refresh) }
    state.update { old ->
        result.fold(
            onSuccess = { DailyMisspeltWordsUiState(isLoading = false, daily = it, error = null) },
            onFailure = { old.copy(isLoading = false, error = it.message ?: "Could not refresh misspelt words") },
        )
    }
}
