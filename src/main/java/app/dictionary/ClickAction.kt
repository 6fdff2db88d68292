/*
 * Routes a click on a row or chip to a search or a callback, choosing the branch by kind and
 * casting host and payload to the types that branch expects. Kinds 0 and 1 start a word search on
 * the main screen. Kinds 2 and 3 and the fallback hand a word to a SearchActionHandler held by the
 * enrichment panel. Kinds 4 and 5 act on the topic panel, and 6 to 9 forward a word to a glossary
 * or word-list callback. A kind paired with the wrong host or payload type throws a cast exception
 * when clicked.
 */
package app.dictionary

import android.view.View
import app.dictionary.model.MisspeltWordItem
import app.dictionary.model.PhrasalVerbItem
import app.dictionary.model.ScaleWord
import app.dictionary.model.TopicVocabularyList
import app.glossary.Glossary
import app.glossary.GlossaryPanel
import app.ui.EnrichmentPanel
import app.ui.TopicPanel
import ui.WordListView
import com.xr.aidictionary.MainActivity

class ClickAction(val kind: Int, val host: Any, val payload: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (this.kind) {
            0 -> {
                val activity = this.host as MainActivity
                val word = this.payload as String
                // Only a non-blank current word that differs from the clicked one, ignoring case,
                // goes onto the back history, so clicking the word already shown adds nothing.
                val previous = activity.currentEntry?.word?.takeIf { it.isNotBlank() && !it.equals(word, ignoreCase = true) }
                if (previous != null) {
                    activity.backHistory.add(previous)
                }
                activity.inputWord.setText(word)
                activity.inputWord.setSelection(word.length)
                // savePreviousToHistory is true whenever an entry is shown, even when the push
                // above was skipped.
                activity.searchWord(word, savePreviousToHistory = activity.currentEntry != null)
            }
            1 -> {
                val activity = this.host as MainActivity
                val suggestion  = this.payload as SpellingSuggestion
                activity.hideDidYouMean()
                activity.searchWord(suggestion.word, true)
            }
            2 -> {
                val panel = this.host as EnrichmentPanel
                val item = this.payload as MisspeltWordItem
                (panel.dispatcher as SearchActionHandler).invoke(item.correct)
            }
            3 -> {
                val panel = this.host as EnrichmentPanel
                val item = this.payload as PhrasalVerbItem
                (panel.dispatcher as SearchActionHandler).invoke(item.phrase)
            }
            4 -> {
                val panel = this.host as TopicPanel
                val word = this.payload as String
                // Fills the custom topic input and moves the cursor to its end rather than
                // starting a search.
                panel.customInput.setText(word)
                panel.customInput.setSelection(word.length)
            }
            5 -> {
                val panel = this.host as TopicPanel
                val item = this.payload as TopicVocabularyList
                panel.useTopic.invoke(item.topic)
            }
            6 -> {
                val panel = this.host as GlossaryPanel
                val word = this.payload as String
                panel.onWordClick.invoke(word)
            }
            7 -> {
                val panel = this.host as Glossary
                val word = this.payload as String
                panel.onWordClick.invoke(word)
            }
            8 -> {
                val view = this.host as WordListView
                val word = this.payload as String
                // onWordClick is nullable, so the click does nothing when no listener is set.
                view.onWordClick?.invoke(word)
            }
            9 -> {
                val view = this.host as WordListView
                val item = this.payload as ScaleWord
                view.onWordClick?.invoke(item.word)
            }
            else -> {
                // Any kind above 9, or a negative one, lands here, and it uses the panel's model
                // rather than its dispatcher as the handler.
                val enrichmentPanel = this.host as EnrichmentPanel
                val word = this.payload as String
                (enrichmentPanel.model as SearchActionHandler).invoke(word)
            }
        }
    }
}
