package app.translate

import a5.k_2
import androidx.lifecycle.p_2
import kotlinx.coroutines.CoroutineScope
import app.ui.EnrichmentPanel
import app.ui.TopicPanel
import app.enrichment.DownloadRepository
import app.enrichment.TranslationRepository

// Runs one of four coroutine bodies, chosen by [kind].
class ProgressStateCollector private constructor(
    private val kind: Int,
    private val target: Any,
    private val percent: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Kinds 1 and 2 need an EnrichmentPanel whose model is a DownloadRepository or
     * TranslationRepository respectively. Any other nonzero kind needs a TopicPanel. A mismatched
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
            1 -> collectDownloads(target as EnrichmentPanel)
            2 -> collectTranslations(target as EnrichmentPanel)
            else -> collectTopics(target as TopicPanel)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun reportPercent() {
        val callback = target as (Int) -> Unit
        val clamped = percent.coerceIn(0, 100)
        callback.invoke(clamped)
    }

    private suspend fun collectDownloads(panel: EnrichmentPanel) {
        val flow = (panel.model as DownloadRepository).state
        k_2.a(flow, p_2(panel, null, 4))
    }

    private suspend fun collectTranslations(panel: EnrichmentPanel) {
        val flow = (panel.model as TranslationRepository).state
        k_2.a(flow, p_2(panel, null, 5))
    }

    private suspend fun collectTopics(panel: TopicPanel) {
        val flow = panel.viewModel.state
        k_2.a(flow, p_2(panel, null, 6))
    }
}
