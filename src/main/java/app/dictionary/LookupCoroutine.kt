/*
 * Runs English-to-Hindi translation and spelling-suggestion work on the IO dispatcher, then acts
 * on MainActivity only when the result still fits. translateWord tries the downloaded language
 * pack before a full translation and returns null when both fail. applyHindiTranslation applies a
 * translation only while the same word is still current and the text contains Devanagari.
 */
package app.dictionary

import app.translate.LanguagePair
import com.xr.aidictionary.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun translateWord(activity: MainActivity, word: String): String? {
    val translator = activity.translatorManager.value
    val langPair = LanguagePair.EN_TO_HI

    // Try the downloaded pack first
    val localResult = translator.translateIfDownloaded(word, langPair).getOrNull()
    if (localResult != null) return localResult
    
    // Fall back to a full translation
    return translator.translate(word, langPair, null).getOrNull()
}

suspend fun applyHindiTranslation(activity: MainActivity, word: String) {
    val translation = withContext(Dispatchers.IO) {
        translateWord(activity, word)
    }
    if (activity.currentEntry?.word.equals(word, ignoreCase = true) && !translation.isNullOrBlank()) {
        // 0x0900..0x097F is the Unicode Devanagari block, so text without any such character is
        // rejected.
        val hasDevanagari = translation.any { it.code in 0x0900..0x097F }
        if (hasDevanagari && MainActivity.isUsableTranslation(translation, word)) {
            activity.applyTranslation(word, translation.trim(), true)
        }
    }
}

suspend fun showSpellingSuggestions(activity: MainActivity, word: String) {
    val suggestions = withContext(Dispatchers.IO) {
        runSearchFetch(activity, word, 7) as List<SpellingSuggestion>
    }
    if (WordSuggester.isCloseMatch(word, suggestions)) {
        MainActivity.showDidYouMean(activity, suggestions)
    }
}
