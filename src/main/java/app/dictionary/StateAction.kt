/*
 * Wraps three deferred actions chosen by kind. Kind 0 binds a home insight to the spotlight. Kind
 * 1 opens a main-screen section by SectionKind. Any other kind runs a regex search and returns the
 * match. For the phrasal verbs and misspelt words sections, opening also starts a load on the
 * section's view model. Nothing is started if that model is already loading or already holds a
 * daily result. Otherwise its state switches to loading with the error cleared, and a loader
 * coroutine is launched in the view model's scope.
 */
package app.dictionary

import android.view.View
import androidx.lifecycle.viewModelScope
import app.enrichment.DailyMisspeltWordsLoader
import app.enrichment.DailyMisspeltWordsViewModel
import app.enrichment.PhrasalVerbsLoader
import app.enrichment.DailyPhrasalVerbsViewModel
import app.ui.SectionKind
import com.xr.aidictionary.MainActivity
import kotlinx.coroutines.launch

class StateAction(
    val kind: Int,
    val host: Any,
    val payload: Any,
) : () -> Any? {

    /**
     * This constructor always builds the section-opening action.
     */
    constructor(section: SectionKind, activity: MainActivity) : this(
        kind = 1,
        host = activity,
        payload = section,
    )

    override fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                val activity = this.host as MainActivity
                val entry = this.payload as HomeInsightEntry
                activity.bindHomeSpotlight(entry)
            }
            1 -> {
                val payload = this.payload as SectionKind
                val activity = this.host as MainActivity
                // Branches on the ordinal, so reordering the SectionKind constants changes which
                // section each branch handles.
                when (payload.ordinal) {
                    0 -> {
                        // The topic section is only made visible, and nothing is loaded for it.
                        activity.topicVocabularySection?.bodyLayout?.setVisibility(View.VISIBLE)
                    }

                    1 -> {
                        // A section that is not present ends the action with Unit.
                        val enrichmentPanel = activity.phrasalVerbsSection ?: return Unit
                        enrichmentPanel.bodyLayout.setVisibility(View.VISIBLE)

                        val repository = enrichmentPanel.model as DailyPhrasalVerbsViewModel
                        // The Boolean from the panel's provider is read before the early return
                        // and passed to the loader along with null and 0.
                        val flag = (enrichmentPanel.pendingCheck as MainActivityLazyProvider).invoke() as Boolean
                        if (repository.state.value.isLoading || repository.state.value.daily != null) {
                            return Unit
                        }

                        // Atomically mark the state as loading before starting the request.
                        while (true) {
                            val current = repository.state.value
                            if (repository.state.compareAndSet(current, current.copy(isLoading = true, error = null))) {
                                break
                            }
                        }

                        repository.viewModelScope.launch(block = PhrasalVerbsLoader(
                            repository,
                            flag,
                            null,
                            0
                        ))
                    }

                    2 -> {
                        val enrichmentPanel = activity.misspeltWordsSection ?: return Unit
                        enrichmentPanel.bodyLayout.setVisibility(View.VISIBLE)

                        // Follows the same steps as the phrasal verbs branch, using the misspelt
                        // words view model and loader.
                        val downloadRepository = enrichmentPanel.model as DailyMisspeltWordsViewModel
                        val flag = (enrichmentPanel.pendingCheck as MainActivityLazyProvider).invoke() as Boolean
                        if (downloadRepository.state.value.isLoading || downloadRepository.state.value.daily != null) {
                            return Unit
                        }

                        // Atomically mark the state as loading before starting the request.
                        while (true) {
                            val current = downloadRepository.state.value
                            if (downloadRepository.state.compareAndSet(current, current.copy(isLoading = true, error = null))) {
                                break
                            }
                        }

                        downloadRepository.viewModelScope.launch(block = DailyMisspeltWordsLoader(
                            downloadRepository,
                            flag,
                            null,
                            0
                        ))
                    }

                    // Ordinal 3 needs no action.
                    3 -> {}

                    else -> {
                        // SectionKind has no other ordinal.
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
            else -> {
                // Searches from index 0 and returns the first MatchResult, or null when nothing
                // matches.
                val regex = this.host as Regex
                val input = this.payload as String
                return regex.find(input, 0)
            }
        }
        // Kinds 0 and 1 return Unit.
        return Unit
    }
}
