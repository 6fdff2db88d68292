/*
 * Reacts to edits of the search field. Kind 0 only updates the ask button after each change, while
 * any other kind resets the AI state, the hint, the header and the suggestions in onTextChanged.
 */
package app.dictionary

import android.text.Editable
import android.text.TextWatcher
import com.xr.aidictionary.MainActivity

class SearchTextWatcher(
    val activity: MainActivity,
    val kind: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> Unit
            else -> { if (activity.isAiLoading) return
                val text = s?.toString() ?: ""
                if (text.trim().isNotEmpty()) {
                    activity.inputWord.hint = ""
                    activity.searchInputLayout.placeholderText = ""
                } else if (activity.currentEntry == null) { activity.setSearchHint() }
                if (activity.suggestionsDisabled) {
                    // While suggestions are off, an edit that leaves the text equal to
                    // currentQuery is ignored. Any other edit turns suggestions back on and clears
                    // currentQuery.
                    if (text == activity.currentQuery) return
                    activity.suggestionsDisabled = false
                    activity.currentQuery = ""
                }
                activity.resetAiState()
                // The header moves only while no entry is shown: it is raised for non-blank text
                // and lowered for blank text.
                if (activity.currentEntry == null) activity.animateHeader(
                    text.trim().isNotEmpty(), animate = true)
                activity.updateSuggestions(text)
                activity.refreshInputState() }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> { activity.updateAskButtonState() }
            else -> Unit
        }
    }
}
