package app.enrichment

import androidx.lifecycle.ViewModel

/**
 * The history screen's view model; it holds no state of its own.
 */
class HistoryViewModel : ViewModel()
