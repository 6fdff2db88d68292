/*
 * Both suspend functions run on the caller's dispatcher, send each fetch or AI call to
 * Dispatchers.IO, and then update MainActivity when they resume. aiResponseLookup checks again
 * after each IO hop that its query still equals activity.lastQuery, ignoring case, so a stale
 * result is never shown. aiResponseFollowUp builds the AI history from activity.followUpMessages
 * and writes the answer only into the slot at followUpIndex. Its finally block resets
 * followUpIndex to -1 and refreshes the follow-up controls on every exit, including early returns
 * and exceptions.
 */
package app.dictionary

import com.xr.aidictionary.MainActivity
import app.dictionary.model.AiFollowUpTurn
import app.dictionary.model.LookupResult
import app.dictionary.model.WordEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shows the AI-parsed entry for [query], unless close-match suggestions are shown instead.
internal suspend fun aiResponseLookup(
    activity: MainActivity,
    query: String,
    parsed: WordEntry,
) {
    // The returned value is cast without a check, so a different type from this fetch throws
    // ClassCastException here.
    val result = withContext(Dispatchers.IO) {
        runSearchFetch(activity, query, 4)
    } as LookupResult
    val stillCurrent = query.equals(activity.lastQuery, ignoreCase = true)
    if (!stillCurrent) return
    // Only a failed or empty lookup leads to the suggestion check; when the suggestions are not a
    // close match, control falls through and the AI entry is still shown.
    if (!(result.success && result.entry != null)) {
        val suggestions = withContext(Dispatchers.IO) {
            runSearchFetch(activity, query, 5)
        } as List<SpellingSuggestion>
        if (!query.equals(activity.lastQuery, ignoreCase = true)) return
        if (WordSuggester.isCloseMatch(query, suggestions)) {
            MainActivity.showDidYouMean(activity, suggestions)
            activity.showNoResults(query)
            return
        }
    }
    // Checked again because the suggestion path above suspends a second time, so the user may have
    // moved on.
    if (query.equals(activity.lastQuery, ignoreCase = true)) {
        activity.hideDidYouMean()
        activity.showResult(parsed, true, true)
        activity.addRecent(parsed.word)
        activity.refreshAiSummary(parsed, true)
    }
}

// Asks the AI the follow-up [query] about [parsed] and stores the answer in the
// pending follow-up turn, if that turn is still the one being waited for.
internal suspend fun aiResponseFollowUp(
    activity: MainActivity,
    query: String,
    parsed: WordEntry,
) {
    try {
        val aiResponseText = activity.getAiResponseText()
        // toList takes a snapshot, and turns with a blank answer are left out of the history sent
        // to the AI.
        val priorExchanges = activity.followUpMessages
            .toList()
            .filter { !it.answer.isBlank() }
            .map { Pair(it.question, it.answer) }
        val explanation = withContext(Dispatchers.IO) {
            // The answer may be null; a null or blank answer is replaced below by a message for
            // the current provider.
            AiExplainCoroutine(activity, parsed, query, aiResponseText, ArrayList(priorExchanges), null).invoke(this, null) as String?
        }
        var response: String? = explanation
        if (activity.aiFollowUpEnabled) {
            val thisIndex = activity.followUpIndex
            // An out-of-range index, such as -1 after a reset, means no turn is waiting, so the
            // answer is dropped.
            if (thisIndex < 0 || thisIndex >= activity.followUpMessages.size) {
                return
            }
            val oldTurn = activity.followUpMessages.getOrNull(activity.followUpIndex)
            // A different question in that slot means this answer belongs to an older request, so
            // it is discarded.
            if (oldTurn?.question != query) return
            if (response.isNullOrBlank()) {
                response = when (activity.aiProvider) {
                    AiProvider.LLAMA -> "Llama AI response is temporarily unavailable."
                    AiProvider.GEMINI -> "Gemini AI response is temporarily unavailable."
                }
            }
            activity.followUpMessages[thisIndex] = AiFollowUpTurn(query, response)
            activity.followUpIndex = -1
            activity.renderFollowUpThread(true)
            MainActivity.typeOutFollowUpAnswer(activity, response, activity.followUpMessages.toList())
            val updatedEntry = activity.withFollowUpHistory(parsed)
            activity.currentEntry = updatedEntry
            activity.saveEntry(updatedEntry)
        }
    } finally {
        activity.followUpIndex = -1
        activity.updateFollowUpVisibility()
        activity.updateAskButtonState()
    }
}
