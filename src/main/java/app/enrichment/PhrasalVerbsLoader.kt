package app.enrichment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun TranslationRepository.loadPhrasalVerbs(refresh: Boolean) {
    // Fetched once, outside update, because update may rerun its lambda on contention.
    val result = withContext(Dispatchers.IO) { requestPhrasalVerbs(refresh) }
    // Failure keeps the previous daily value, clears isLoading and falls back to fixed text when
    // message is null.
    state.update { old ->
        result.fold(
            onSuccess = { DailyPhrasalVerbsUiState(isLoading = false, daily = it, error = null) },
            onFailure = { old.copy(isLoading = false, error = it.message ?: "Could not load phrasal verbs") },
        )
    }
}

/**
 * Same as loadPhrasalVerbs apart from the fallback error text.
 */
suspend fun TranslationRepository.refreshPhrasalVerbs(refresh: Boolean) {
    val result = withContext(Dispatchers.IO) { requestPhrasalVerbs(refresh) }
    state.update { old ->
        result.fold(
            onSuccess = { DailyPhrasalVerbsUiState(isLoading = false, daily = it, error = null) },
            onFailure = { old.copy(isLoading = false, error = it.message ?: "Could not refresh phrasal verbs") },
        )
    }
}
