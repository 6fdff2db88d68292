package app.dictionary

import android.view.View
import com.xr.aidictionary.MainActivity
import panel.PanelEntry

/**
 * The type of target depends on kind: MainActivity for 0, PanelEntry for 1; other values do
 * nothing. A mismatch throws ClassCastException.
 */
class FocusChangeHandler(
    val kind: Int,
    val target: Any,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> { val activity = target as MainActivity
            // On focus, suggestions open only with at least 2 trimmed characters. Losing focus
            // always hides them, and input state is refreshed either way.
            if (hasFocus && activity.suggestionsDisabled.not() && activity.inputWord.text?.toString().orEmpty().trim().length >= 2) {
                activity.updateSuggestions(activity.inputWord.text?.toString().orEmpty())
            } else if (!hasFocus) {
                activity.hideSuggestions()
            }
            activity.refreshInputState() }
            1 -> {
                val entry = target as PanelEntry
                if (hasFocus) entry.onFocus(entry.item, true)
            }
        }
    }
}
