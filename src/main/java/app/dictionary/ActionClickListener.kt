/*
 * Sends each click from many MainActivity views to one action chosen by the kind given at
 * construction. Each branch reads or changes activity state (search input, panel controller,
 * history and favorite lists, word repository, back and forward stacks, confirmation card), then
 * calls activity methods to save and redraw. Branches that change a list keep one order: change
 * it, save it, then refresh history and buttons. Clearing a whole tab takes two clicks: kind 21
 * records pendingClearTab and shows the confirmation card, kind 23 clears that tab, and kinds 22
 * and 24 can hide the card instead.
 */
package app.dictionary

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.Toast
import androidx.core.view.GravityCompat
import com.xr.aidictionary.MainActivity
import com.xr.aidictionary.QuizActivity
import com.xr.aidictionary.R
import org.json.JSONArray
import app.ui.SectionKind

/**
 * One listener class for many views; kind chooses the action, and any value above 26 sends a
 * follow-up question.
 */
class ActionClickListener(
    val activity: MainActivity,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Suggestions need at least two characters after trimming, so input "a " hides them.
            // The text passed on is untrimmed.
            0 -> { if (activity.suggestionsDisabled || activity.inputWord.text?.toString().orEmpty().trim().length < 2) {
                activity.hideSuggestions()
            } else {
                activity.updateSuggestions(activity.inputWord.text?.toString().orEmpty())
            } }
            1 -> activity.drawerLayout.closeDrawer(GravityCompat.START)
            2 -> activity.startActivity(Intent(activity, QuizActivity::class.java))
            3 -> {
                val controller = activity.panelController
                // A second tap on the open translator panel closes it
                if (controller != null && controller.isVisible() && activity.panelController?.currentSection == SectionKind.TRANSLATOR) {
                    activity.dismissPanel()
                } else {
                    // When panelController is null, the safe call makes this click do nothing.
                    activity.panelController?.show(SectionKind.TRANSLATOR, MainActivityLazyProvider(activity, 26))
                }
            }
            4 -> activity.selectTab(SectionKind.VOCAB)
            5 -> activity.selectTab(SectionKind.PHRASAL)
            6 -> activity.selectTab(SectionKind.MISSPELT)
            // The overview mode opens only after loading ends and an entry exists; otherwise a
            // toast is shown and the mode stays as it is.
            7 -> if (activity.aiOverviewLoading || activity.currentEntry == null) Toast.makeText(activity, "AI overview is still loading", Toast.LENGTH_SHORT).show() else activity.setSearchMode(ContentMode.AI_OVERVIEW)
            8 -> activity.setSearchMode(ContentMode.EXPLORE)
            9 -> activity.clearSearch()
            10 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vocabulary-lessons.example")))
            11 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.sourceUrl)))
            // Selection mode ends before the tab changes, so kind 21 never works on a selection
            // made under the other tab.
            12 -> { activity.exitSelectionMode(); activity.currentTab = HistoryTab.RECENT; activity.refreshHistory() }
            13 -> { activity.exitSelectionMode(); activity.currentTab = HistoryTab.FAVORITES; activity.refreshHistory() }
            14 -> { val word = (activity.getSearchQuery() ?: "").trim()
                // A blank query does nothing, not even a toast.
                if (word.isNotEmpty()) {
                    val repository = activity.getWordRepository()
                    val words = repository.words
                    val candidate = word.trim()
                    // Saves the word at the front, or removes it when it is already saved
                    var added = true
                    if (candidate.isNotBlank()) {
                        if (!repository.containsWord(candidate)) {
                            // Matching entries are dropped before the insert at index 0, so the
                            // word ends up once, at the front. The cast throws ClassCastException
                            // if the filter returns anything other than a Boolean.
                            words.removeAll { EqualsIgnoreCaseFilter(candidate, 3)(it) as Boolean }
                            words.add(0, candidate)
                            repository.save()
                        } else {
                            words.removeAll { EqualsIgnoreCaseFilter(candidate, 2)(it) as Boolean }
                            repository.save()
                            added = false
                        }
                    } else {
                        added = false
                    }
                    activity.updateSpotlightSaveButton()
                    activity.refreshHistory()
                    // added picks the message: saved after an insert, removed after a removal.
                    Toast.makeText(activity, activity.getString(if (added) R.string.spotlight_word_saved else R.string.spotlight_word_removed), Toast.LENGTH_SHORT).show()
                } }
            // The provider is set before applyAiProvider runs, so the reload uses the new choice.
            15 -> { activity.aiProvider = AiProvider.LLAMA; activity.applyAiProvider(reloadOverview = true) }
            16 -> { activity.aiProvider = AiProvider.GEMINI; activity.applyAiProvider(reloadOverview = true) }
            17 -> { val word = activity.currentEntry?.word?.trim().orEmpty()
                if (word.isEmpty()) {
                    Toast.makeText(activity, "Search a word first", Toast.LENGTH_SHORT).show()
                } else if (activity.pronunciationReady) activity.textToSpeech?.speak(word, TextToSpeech.QUEUE_FLUSH, null, "dictionary_pronounce") else Toast.makeText(activity, "Pronunciation is not ready yet", Toast.LENGTH_SHORT).show() }
            18 -> { val word = activity.currentEntry?.word?.trim().orEmpty()
                if (word.isNotEmpty()) {
                    if (activity.isFavorite(word)) {
                        // Removing and inserting at index 0 makes each click toggle the favorite
                        // and puts a newly added word first.
                        activity.favoriteWords.removeAll { EqualsIgnoreCaseFilter(word, 0)(it) as Boolean }
                        Toast.makeText(activity, "Removed from favorites", Toast.LENGTH_SHORT).show()
                    } else {
                        activity.favoriteWords.add(0, word)
                        Toast.makeText(activity, "Added to favorites", Toast.LENGTH_SHORT).show()
                    }
                    activity.saveFavorites()
                    activity.refreshHistory()
                    activity.updateFavoriteButton(word)
                    // These two lines run after updateFavoriteButton, so their white color and
                    // filled or empty star are what stays on the button.
                    activity.btnFavorite.setTextColor(Color.WHITE)
                    activity.btnFavorite.text = if (activity.isFavorite(word)) "\u2605" else "\u2606"
                } }
            19 -> activity.goBackToPreviousWord()
            20 -> { if (activity.forwardHistory.isNotEmpty()) {
                    // forwardHistory works as a stack whose last item is popped. The current word goes
                    // to backHistory unless it equals the popped word ignoring case.
                    val previous = activity.forwardHistory.removeAt(activity.forwardHistory.size - 1)
                    activity.currentEntry?.let { current ->
                        current.word?.trim()?.takeIf { it.isNotEmpty() && !it.equals(previous, ignoreCase = true) }?.let { activity.backHistory.add(it) }
                    }
                    activity.inputWord.setText(previous)
                    // The cursor goes to the end of the restored word before lookupWord loads its
                    // entry.
                    activity.inputWord.setSelection(previous.length)
                    activity.lookupWord(previous)
                    activity.updateNavButtons()
                } }
            // With selectionMode set, this deletes the selected items from the current tab, and
            // an empty selection only calls exitSelectionMode. Otherwise it asks for confirmation to
            // clear the whole tab.
            21 -> { if (activity.selectionMode) {
                    val history = activity.historyWords
                    val selected = activity.selectedItems
                    if (selected.isEmpty()) {
                        activity.exitSelectionMode()
                    } else {
                        when (activity.currentTab) {
                            HistoryTab.RECENT -> {
                                // Recent history is saved twice: through saveHistory and as a JSON
                                // array of strings under the preferences key "history_words".
                                history.removeAll { SearchActionHandler(activity, 9)(it) as Boolean }
                                activity.saveHistory()
                                activity.getAppPreferences().edit().putString("history_words", JSONArray(history).toString()).apply()
                            }
                            HistoryTab.FAVORITES -> {
                                activity.favoriteWords.removeAll { SearchActionHandler(activity, 10)(it) as Boolean }
                                activity.saveFavorites()
                                val repository = activity.getWordRepository()
                                if (selected.isNotEmpty()) {
                                    // Deleting favorites also removes the same words from the
                                    // repository. The check is exact and case-sensitive, unlike
                                    // the other removals.
                                    repository.words.removeAll { it in selected }
                                    repository.save()
                                }
                                activity.updateSpotlightSaveButton()
                            }
                        }
                        // The count is read before exitSelectionMode, so the toast gives the size
                        // of the selection that was deleted.
                        val count = selected.size
                        activity.exitSelectionMode()
                        activity.refreshHistory()
                        activity.historyListAdapter.notifyDataSetChanged()
                        Toast.makeText(activity, "Deleted $count item(s)", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val tab = activity.currentTab
                    // Kind 23 later reads pendingClearTab to know which tab to clear, even if
                    // currentTab has changed by then.
                    activity.pendingClearTab = tab
                    activity.clearConfirmTitle.text = when (tab) {
                        HistoryTab.RECENT -> "Delete History?"
                        HistoryTab.FAVORITES -> "Delete Favorites?"
                    }
                    activity.clearConfirmCard.visibility = View.VISIBLE
                    activity.clearConfirmCard.alpha = 0f
                    // The card starts invisible and 8 dp lower, then fades and slides into place
                    // over 140 ms.
                    activity.clearConfirmCard.translationY = activity.dpToPx(8f)
                    activity.clearConfirmCard.animate().alpha(1f).translationY(0f).setDuration(140L).start()
                } }
            22 -> activity.hideClearConfirm()
            23 -> { val historyFile = activity.historyFile
                // If no tab was recorded, the tab shown now is cleared.
                val tab = activity.pendingClearTab ?: activity.currentTab
                // The card is hidden before any data is cleared.
                activity.hideClearConfirm()
                when (tab) {
                    HistoryTab.RECENT -> {
                        activity.historyWords.clear()
                        activity.getAppPreferences().edit().remove("history_words").apply()
                        // An existing file is overwritten with an empty JSON array; a missing file
                        // is not created.
                        if (historyFile.value.exists()) {
                            historyFile.value.writeText("[]")
                        }
                        activity.refreshHistory()
                        activity.historyListAdapter.notifyDataSetChanged()
                        Toast.makeText(activity, "History cleared", Toast.LENGTH_SHORT).show()
                    }
                    HistoryTab.FAVORITES -> {
                        activity.favoriteWords.clear()
                        activity.saveFavorites()
                        val repository = activity.getWordRepository()
                        // Clearing favorites also empties the repository's saved words, matching
                        // the per-item delete in kind 21.
                        repository.words.clear()
                        repository.save()
                        activity.refreshHistory()
                        activity.updateSpotlightSaveButton()
                        Toast.makeText(activity, "Favorites cleared", Toast.LENGTH_SHORT).show()
                    }
                }
                // Selection mode ends after either tab is cleared.
                activity.exitSelectionMode() }
            // Closes the confirmation card first; only when it is hidden does this call
            // exitSelectionMode while selectionMode is set.
            24 -> if (activity.clearConfirmCard.visibility == View.VISIBLE) activity.hideClearConfirm() else if (activity.selectionMode) activity.exitSelectionMode()
            25 -> activity.dismissPanel()
            // Kinds 25 and 26 do the same thing.
            26 -> activity.dismissPanel()
            else -> { val question = activity.aiOverviewAskInput.text?.toString()?.trim()
                // The text is trimmed only to test for blank input; the untrimmed text is passed
                // to askFollowUp.
                if (!(question ?: "").isBlank()) {
                    val job = activity.askJob
                    // Only one follow-up question runs at a time
                    if (job == null || !job.isActive) {
                        // A click while a question is still running is dropped, not queued.
                        activity.askFollowUp(activity.aiOverviewAskInput.text?.toString().orEmpty())
                    }
                } }
        }
    }
}
