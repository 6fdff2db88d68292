package app.enrichment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun DailyPhrasalVerbsViewModel.loadPhrasalVerbs(refresh: Boolean) {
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
suspend fun DailyPhrasalVerbsViewModel.refreshPhrasalVerbs(refresh: Boolean) {
    val result = withContext(Dispatchers.IO) { requestPhrasalVerbs(refresh) }
    state.update { old ->
        result.fold(
            onSuccess = { DailyPhrasalVerbsUiState(isLoading = false, daily = it, error = null) },
            onFailure = { old.copy(isLoading = false, error = it.message ?: "Could not refresh phrasal verbs") },
        )
    }
}

/**
 * The two loaders as a coroutine body to launch: kind 0 loads (first reveal of the section: today's kept
 * list, else the AI's), any other kind refreshes (the panel's button: the AI's new list). [online] is the
 * activity's network check: offline, a refresh keeps today's list instead of failing. The continuation is
 * not used.
 */
class PhrasalVerbsLoader(
    private val repository: DailyPhrasalVerbsViewModel,
    private val online: Boolean,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) repository.loadPhrasalVerbs(false) else repository.refreshPhrasalVerbs(online)
    }
}
