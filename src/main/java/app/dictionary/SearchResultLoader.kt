/*
 * Reloads a requested entry's details on the IO dispatcher and shows them only if that word is
 * still current and the result differs. A usable Hindi translation already on screen is kept when
 * the reloaded entry has none. The AI overview loading flag is cleared in finally, so it resets
 * even when loading throws.
 */
package app.dictionary

import app.dictionary.model.WordEntry
import com.xr.aidictionary.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshSearchResult(activity: MainActivity, requested: WordEntry, showSpotlight: Boolean, wasAiLoading: Boolean) {
    try {
        val entry = withContext(Dispatchers.IO) {
            activity.loadEntryDetails(requested)
        }
        val selected = activity.currentEntry?.takeIf { it.word.equals(requested.word, ignoreCase = true) }
        var finalEntry = entry
        val currentHindi = selected?.dictionaryHindiTranslation.orEmpty()
        // Keep an already shown Hindi translation when the refreshed entry has none
        if (entry.dictionaryHindiTranslation.isBlank() &&
            currentHindi.isNotBlank() &&
            MainActivity.isUsableTranslation(currentHindi, entry.word)
        ) {
            finalEntry = entry.copy(dictionaryHindiTranslation = currentHindi)
        }
        // An entry equal to the requested one is neither saved nor shown again.
        if (activity.currentEntry?.word.equals(requested.word, ignoreCase = true) && finalEntry != requested) {
            activity.saveEntry(entry = finalEntry)
            activity.showResult(finalEntry, animateSoundWave = showSpotlight, shouldSave = true)
        }
    } finally {
        if (wasAiLoading) {
            activity.setAiOverviewLoading(false)
        }
    }
}
