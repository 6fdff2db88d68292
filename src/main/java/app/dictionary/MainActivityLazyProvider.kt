/*
 * One class implements () -> Any and returns a different value for each index, so a single type
 * can fill many lazy slots and callbacks of the two activities. Every branch except else casts
 * owner to MainActivity, so an index from 0 to 27 with a ProcessTextActivity owner throws
 * ClassCastException, and any other index expects a ProcessTextActivity. Branches 0 and 26 run
 * side effects and return Unit. The others build or read their value again on every invoke call,
 * and callers must cast the Any result to their slot's type.
 */
package app.dictionary

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.xr.aidictionary.MainActivity
import com.xr.aidictionary.ProcessTextActivity
import com.xr.aidictionary.R
import app.enrichment.DailyMisspeltWordsViewModel
import app.enrichment.HistoryViewModel
import app.enrichment.SettingsViewModel
import app.enrichment.DailyPhrasalVerbsViewModel
import app.enrichment.WordDetailViewModel
import app.enrichment.TranslatorViewModel
import ai.AiClient
import prefs.PrefsHolder
import kotlinx.coroutines.launch
import java.io.File

// Lazy initializers and callbacks of MainActivity and ProcessTextActivity;
// [index] picks the value that is built.
class MainActivityLazyProvider(private val owner: AppCompatActivity, private val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> {
            // When the view model holds no entry, this branch does nothing.
            val viewModel = (owner as MainActivity).wordDetailViewModel.value
            val entry = viewModel.state.value.entry
            if (entry != null) {
                viewModel.reload(entry)
            }
            Unit
        }
        1 -> (owner as MainActivity).suggestions
        // Three indices share this check, and each call queries connectivity at that moment rather
        // than caching it.
        2, 3, 4 -> (owner as MainActivity).isOnline()
        // The color comes back boxed as Any. For example, index 9 yields the Int for
        // tab_chip_inactive_text.
        5 -> ContextCompat.getColor(owner as MainActivity, R.color.accent_primary)
        6 -> ContextCompat.getColor(owner as MainActivity, R.color.card_heading)
        7 -> ContextCompat.getColor(owner as MainActivity, R.color.card_body)
        8 -> ContextCompat.getColor(owner as MainActivity, R.color.card_accent)
        9 -> ContextCompat.getColor(owner as MainActivity, R.color.tab_chip_inactive_text)
        10 -> ContextCompat.getColor(owner as MainActivity, R.color.tab_chip_active_text)
        11 -> ContextCompat.getColor(owner as MainActivity, R.color.accent_primary_dark)
        12 -> ContextCompat.getColor(owner as MainActivity, R.color.chip_dict_text)
        13 -> ContextCompat.getColor(owner as MainActivity, R.color.chip_ai_text)
        // MODE_PRIVATE restricts this preference file to the app's own user ID.
        14 -> (owner as MainActivity).getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
        15 -> AiClient((owner as MainActivity).httpClient)
        16 -> PrefsHolder(owner as MainActivity)
        // ViewModelProvider keyed by class hands back the activity's existing instance when one is
        // already stored.
        17 -> ViewModelProvider(owner as MainActivity).get(WordDetailViewModel::class.java)
        18 -> ViewModelProvider(owner as MainActivity).get(HistoryViewModel::class.java)
        19 -> ViewModelProvider(owner as MainActivity).get(SettingsViewModel::class.java)
        20 -> ViewModelProvider(owner as MainActivity).get(DailyPhrasalVerbsViewModel::class.java)
        21 -> ViewModelProvider(owner as MainActivity).get(DailyMisspeltWordsViewModel::class.java)
        22 -> ViewModelProvider(owner as MainActivity).get(TranslatorViewModel::class.java)
        23 -> SpotlightRepository(owner as MainActivity)
        24 -> SpotlightWordCache(owner as MainActivity)
        // This only builds a File path; nothing is created or read here.
        25 -> File((owner as MainActivity).filesDir, "history_words.json")
        26 -> {
            val viewModel = (owner as MainActivity).translatorViewModel.value
            // invoke returns before refresh finishes; the work runs in viewModelScope and is
            // cancelled only when the view model is cleared.
            viewModel.viewModelScope.launch { viewModel.refresh() }
            Unit
        }
        27 -> (owner as MainActivity).historyListItems
        else -> AiClient((owner as ProcessTextActivity).httpClient)
    }
}
