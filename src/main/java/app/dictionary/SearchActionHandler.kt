package app.dictionary

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.xr.aidictionary.MainActivity

// Word callbacks of the history, suggestion and search views; [actionId] picks the callback.
internal class SearchActionHandler(
    private val activity: MainActivity,
    private val actionId: Int,
) : (String) -> Any {
    /**
     * The result type depends on the id (Boolean, or Unit), so callers must know what to cast to.
     */
    override fun invoke(s: String): Any = when (actionId) {
        // True only while the favorites tab is showing.
        1 ->
            activity.currentTab == HistoryTab.FAVORITES &&
            activity.isFavorite(s)
        2 -> {
            if (!s.isBlank()) {
                // Once selectionMode is set, a tap toggles the item instead of starting a search.
                if (activity.selectionMode) {
                    activity.toggleSelection(s)
                } else {
                    activity.searchWord(s, activity.currentEntry != null)
                    activity.drawerLayout.closeDrawers()
                }
            }
            Unit
        }
        3 -> {
            if (!s.isBlank()) {
                // Turns on selectionMode, so later id 2 taps toggle items.
                if (!activity.selectionMode) activity.selectionMode = true
                activity.toggleSelection(s)
            }
            true
        }
        4 -> {
            // Trimmed first, so surrounding spaces never reach runSearchWord, where a space turns
            // a word into a phrase.
            val query = s.trim()
            if (!query.isBlank()) {
                activity.hideSuggestions()
                activity.inputWord.clearFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.inputWord.windowToken, 0)
                activity.searchWord(query, activity.currentEntry != null)
            }
            Unit
        }
        5, 6, 7, 8 -> {
            // Unlike ids 2 and 4, no blank check or trim is applied here.
            activity.searchWord(s, true)
            Unit
        }
        // 0, 9 and any other id: whether the history holds the word, ignoring case.
        else -> activity.selectedItems.any { it.equals(s, ignoreCase = true) }
    }
}
