package app.dictionary

import com.xr.aidictionary.MainActivity
import app.dictionary.model.LookupResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Looks up [query]. A single word tries the exact lookup and then close-match
// suggestions; a phrase goes to the phrase lookup. Every step stops once the
// user has moved on to another query.
internal suspend fun CoroutineScope.runSearchWord(query: String, activity: MainActivity) {
    if (!query.contains(' ')) {
        // Mode 0 yields a LookupResult, and the cast throws if that mode's result type changes.
        val exact = withContext(Dispatchers.IO) { runSearchFetch(activity, query, 0) } as LookupResult

        // Guard: stale lookup for a query the user has since changed.
        if (!query.equals(activity.lastQuery, ignoreCase = true)) return

        val exactEntry = exact.entry
        if (exact.success && exactEntry != null) {
            // A cancelled coroutine must not touch the UI, even when the query still matches.
            if (!isActive) return
            activity.setProgressVisible(false)
            activity.searchJob = null
            activity.addRecent(exactEntry.word)
            activity.saveEntry(exactEntry)
            activity.showResult(exactEntry, false, true)
            activity.refreshAiSummary(exactEntry, false)
            return
        }

        val closeMatches = withContext(Dispatchers.IO) {
            runSearchFetch(activity, query, 2)
        } as List<SpellingSuggestion>

        // Checked again because the second IO call can outlast the query it was started for.
        if (!query.equals(activity.lastQuery, ignoreCase = true)) return
        if (WordSuggester.isCloseMatch(query, closeMatches)) {
            if (!isActive) return
            activity.setProgressVisible(false)
            activity.searchJob = null
            MainActivity.showDidYouMean(activity, closeMatches)
            activity.showNoResults(query)
            return
        }
    }

    // Phrases (containing whitespace) get the phrase lookup; a single word without
    // a match falls back to a not-found result.
    val phase1 = if (!query.contains(' ')) {
        // No IO here: the exact lookup already failed, and this message is shown at the end if no
        // close match turns up.
        LookupResult(false, "No result found for \"$query\".")
    } else {
        withContext(Dispatchers.IO) { runSearchFetch(activity, query, 1) } as LookupResult
    }

    // One check after the IO switch covers both cancellation and a changed query.
    if (!isActive || !query.equals(activity.lastQuery, ignoreCase = true)) return

    activity.setProgressVisible(false)
    activity.searchJob = null

    val entry = phase1.entry
    if (phase1.success && entry != null) {
        activity.hideDidYouMean()
        activity.addRecent(entry.word)
        activity.saveEntry(entry)
        activity.showResult(entry, phase1.fromCache, true)
        activity.refreshAiSummary(entry, phase1.fromCache)
        return
    }

    if (query.contains(' ')) {
        // Phrase path had no further fallback.
        activity.hideDidYouMean()
        activity.showNoResultState(phase1.message)
        return
    }

    // Phase 2 (IO): the suggester fallback.
    val suggestions = withContext(Dispatchers.IO) {
        // Mode 3 is a second suggester pass, reached only when the mode 2 matches were not close.
        runSearchFetch(activity, query, 3)
    } as List<SpellingSuggestion>

    if (!query.equals(activity.lastQuery, ignoreCase = true)) return
    if (WordSuggester.isCloseMatch(query, suggestions)) {
        MainActivity.showDidYouMean(activity, suggestions)
        activity.showNoResults(query)
        return
    }
    activity.hideDidYouMean()
    // For a single word, this is the not-found text built above.
    activity.showNoResultState(phase1.message)
}
