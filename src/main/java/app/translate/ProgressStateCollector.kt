package app.translate

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dictionary.ClickAction
import com.xr.aidictionary.R
import kotlinx.coroutines.CoroutineScope
import app.ui.EnrichmentPanel
import app.ui.TopicPanel
import app.enrichment.DailyMisspeltWordsViewModel
import app.enrichment.DailyMisspeltWordsUiState
import app.enrichment.DailyPhrasalVerbsUiState
import app.enrichment.TopicVocabularyUiState
import app.enrichment.DailyPhrasalVerbsViewModel

// Runs one of four coroutine bodies, chosen by [kind].
class ProgressStateCollector private constructor(
    private val kind: Int,
    private val target: Any,
    private val percent: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Kinds 1 and 2 need an EnrichmentPanel whose model is a DailyMisspeltWordsViewModel or
     * DailyPhrasalVerbsViewModel respectively. Any other nonzero kind needs a TopicPanel. A mismatched
     * target throws ClassCastException.
     */
    constructor(target: Any, kind: Int) : this(kind, target, 0)

    /**
     * Always kind 0. The percent is clamped at call time, so 130 reports 100 and -5 reports 0.
     */
    constructor(callback: (Int) -> Unit, percent: Int) : this(0, callback, percent)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> reportPercent()
            1 -> collectMisspeltWords(target as EnrichmentPanel)
            2 -> collectPhrasalVerbs(target as EnrichmentPanel)
            else -> collectTopics(target as TopicPanel)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun reportPercent() {
        val callback = target as (Int) -> Unit
        val clamped = percent.coerceIn(0, 100)
        callback.invoke(clamped)
    }

    private suspend fun collectMisspeltWords(panel: EnrichmentPanel) {
        val flow = (panel.model as DailyMisspeltWordsViewModel).state
        flow.collect { renderMisspelt(panel, it) }
    }

    private suspend fun collectPhrasalVerbs(panel: EnrichmentPanel) {
        val flow = (panel.model as DailyPhrasalVerbsViewModel).state
        flow.collect { renderPhrasal(panel, it) }
    }

    private suspend fun collectTopics(panel: TopicPanel) {
        val flow = panel.viewModel.state
        flow.collect { renderTopic(panel, it) }
    }

    // Each item shows wrong -> correct, then its hint and example, and searches the correct spelling when tapped.
    private fun renderMisspelt(panel: EnrichmentPanel, state: DailyMisspeltWordsUiState) {
        val daily = state.daily
        renderPanel(panel, state.isLoading, state.error, daily?.let { "Commonly misspelt words \u00b7 ${it.date}" })
        panel.itemsContainer.removeAllViews()
        daily?.items?.forEach { item ->
            val body = item.hint + (if (item.example.isBlank()) "" else "\n${item.example}")
            val title = "${item.wrong} \u2192 ${item.correct}"
            panel.itemsContainer.addView(itemView(panel.itemsContainer.context, title, body, ClickAction(2, panel, item)))
        }
    }

    // Each item shows the phrase with its meaning and example, and searches the phrase when tapped.
    private fun renderPhrasal(panel: EnrichmentPanel, state: DailyPhrasalVerbsUiState) {
        val daily = state.daily
        renderPanel(panel, state.isLoading, state.error, daily?.let { "Phrasal verbs \u00b7 ${it.date}" })
        panel.itemsContainer.removeAllViews()
        daily?.items?.forEach { item ->
            val body = item.meaning + (if (item.example.isBlank()) "" else "\n${item.example}")
            panel.itemsContainer.addView(itemView(panel.itemsContainer.context, item.phrase, body, ClickAction(3, panel, item)))
        }
    }

    // Loading shows the progress and disables the refresh button; an error shows its text; the
    // results row (heading and refresh) shows once there is a list or an error to retry.
    private fun renderPanel(panel: EnrichmentPanel, isLoading: Boolean, error: String?, heading: String?) {
        (panel.loadingView as View).visibility = if (isLoading) View.VISIBLE else View.GONE
        (panel.refreshButton as View).isEnabled = !isLoading
        val errorText = panel.errorView as TextView
        errorText.text = error ?: ""
        errorText.visibility = if (error != null) View.VISIBLE else View.GONE
        (panel.resultsRow as View).visibility = if (heading != null || error != null) View.VISIBLE else View.GONE
        (panel.headingView as TextView).text = heading ?: ""
    }

    // The topic's words, each searched when tapped.
    private fun renderTopic(panel: TopicPanel, state: TopicVocabularyUiState) {
        panel.loadingView.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        panel.generateButton.isEnabled = !state.isLoading
        panel.errorView.text = state.error ?: ""
        panel.errorView.visibility = if (state.error != null) View.VISIBLE else View.GONE
        val list = state.currentList
        panel.headingView.text = if (list == null) "" else "Words for ${list.topic}"
        panel.headingView.visibility = if (list != null) View.VISIBLE else View.GONE
        panel.wordsContainer.removeAllViews()
        list?.words?.forEach { word ->
            panel.wordsContainer.addView(itemView(panel.wordsContainer.context, word, null, View.OnClickListener { panel.state.invoke(word) }))
        }
    }

    // A tappable item: the title in bold heading colour, then each body line; a tap on any line acts.
    private fun itemView(context: Context, title: String, body: String?, onClick: View.OnClickListener): View {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
        val item = LinearLayout(context)
        item.orientation = LinearLayout.VERTICAL
        item.setPadding(0, padding, 0, padding)
        item.setOnClickListener(onClick)
        val heading = SpannableStringBuilder(title)
        heading.setSpan(StyleSpan(Typeface.BOLD), 0, heading.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        heading.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.card_heading)), 0, heading.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val lines = listOf<CharSequence>(heading) + body.orEmpty().lines().filter { it.isNotBlank() }
        for (line in lines) {
            val view = TextView(context)
            view.text = line
            view.setTextColor(ContextCompat.getColor(context, R.color.card_body))
            view.textSize = 14f
            view.setOnClickListener(onClick)
            item.addView(view)
        }
        return item
    }
}
