/*
 * Handles editor actions for two input fields, chosen by mode. In mode 0, a search action or an
 * Enter key-down strips conversational wording from the typed text and passes the result to the
 * activity's searchWord, or shows a toast if the input is empty. Any other mode sends the
 * ask-input text to askFollowUp on the send action. Returning true consumes the action, and false
 * lets default handling go on.
 */
package app.dictionary

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import com.xr.aidictionary.MainActivity

class SearchActionListener(
    val activity: MainActivity,
    val mode: Int
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (mode) {
            0 -> {
                val actionSearch = actionId == EditorInfo.IME_ACTION_SEARCH
                // Enter may arrive without the search action id, so key-down Enter is checked
                // separately; key-up is ignored so one press fires once.
                val enterPressed = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
                if (actionSearch || enterPressed) {
                    val rawInput = activity.inputWord.text.toString().trim()
                    activity.hideKeyboard()
                    // Sanitize common conversational queries (e.g. "manifest meaning" -> "manifest")
                    val sanitizedQuery = rawInput.trim()
                        .replace(Regex("[?.,!]+$"), "")
                        .trim()
                        .lowercase()
                    
                    // Prefixes are tried once each in list order, so later ones can strip what
                    // earlier ones exposed: "define what is x" loses "define " and then "what is
                    // ", leaving "x".
                    val prefixes = listOf("meaning of ", "definition of ", "define ", "definition ", "explain ", "what is ", "what's ", "what does ", "tell me the meaning of ", "tell me about ")
                    val suffixes = listOf(" meaning", " definition", " mean", " means")
                    
                    var cleaned = sanitizedQuery
                    for (p in prefixes) {
                        if (cleaned.startsWith(p)) {
                            cleaned = cleaned.removePrefix(p).trim()
                        }
                    }
                    // Suffixes are applied after prefixes, so "what is love meaning" becomes
                    // "love".
                    for (s in suffixes) {
                        if (cleaned.endsWith(s)) {
                            cleaned = cleaned.removeSuffix(s).trim()
                        }
                    }
                    
                    // Collapse internal whitespace to single spaces
                    cleaned = cleaned.replace(Regex("\\s+"), " ").trim()
                    // Falls back to the trimmed raw input, with its original case, when cleaning
                    // leaves nothing; for example, "?" loses its trailing punctuation and becomes
                    // blank, so "?" itself is searched.
                    val finalQuery = if (cleaned.isNotBlank()) cleaned else rawInput.trim()
    
                    // Emptiness is judged on the raw input, not the cleaned query, so
                    // punctuation-only input is still searched.
                    if (rawInput.isNotEmpty()) {
                        // The second argument tells searchWord whether an entry is already being
                        // shown.
                        activity.searchWord(finalQuery, activity.currentEntry != null)
                    } else {
                        Toast.makeText(activity, "Please enter a word or phrase", Toast.LENGTH_SHORT).show()
                    }
                    return true
                }
            }
            else -> {
                // In this mode only the send action counts, so Enter key events fall through to
                // false.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    activity.askFollowUp(activity.aiOverviewAskInput.text?.toString() ?: "")
                    return true
                }
            }
        }
        return false
    }
}
