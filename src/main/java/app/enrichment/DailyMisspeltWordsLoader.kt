package app.enrichment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun DailyMisspeltWordsViewModel.loadDailyMisspeltWords(refresh: Boolean) {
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
suspend fun DailyMisspeltWordsViewModel.refreshDailyMisspeltWords(refresh: Boolean) {
    val result = withContext(Dispatchers.IO) { requestDailyMisspeltWords(refresh) }
    state.update { old ->
        result.fold(
            onSuccess = { DailyMisspeltWordsUiState(isLoading = false, daily = it, error = null) },
            onFailure = { old.copy(isLoading = false, error = it.message ?: "Could not refresh misspelt words") },
        )
    }
}

/**
 * The two loaders as a coroutine body to launch: kind 0 loads (first reveal of the section: today's kept
 * list, else the AI's), any other kind refreshes (the panel's button: the AI's new list). [online] is the
 * activity's network check: offline, a refresh keeps today's list instead of failing. The continuation is
 * not used.
 */
class DailyMisspeltWordsLoader(
    private val repository: DailyMisspeltWordsViewModel,
    private val online: Boolean,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) repository.loadDailyMisspeltWords(false) else repository.refreshDailyMisspeltWords(online)
    }
}
