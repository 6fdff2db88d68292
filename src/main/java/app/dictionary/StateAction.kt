package app.dictionary

import android.view.View
import androidx.lifecycle.viewModelScope
import app.coroutines.CoroutineUtils
import app.enrichment.DailyMisspeltWordsLoader
import app.enrichment.DownloadRepository
import app.enrichment.PhrasalVerbsLoader
import app.enrichment.TranslationRepository
import app.text.RegexMatches
import app.ui.SectionKind
import app.util.Logger2
import com.xr.aidictionary.MainActivity
import java.util.regex.Pattern

/**
 * Runs one of three actions picked by kind; host and payload must have the types that kind casts
 * them to.
 */
class StateAction(
    val kind: Int,
    val host: Any,
    val payload: Any,
) : () -> Any? {

    /**
     * Always builds kind 1, which reveals the given section on the activity.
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
                when (payload.ordinal) {
                    0 -> {
                        activity.topicVocabularySection?.bodyLayout?.setVisibility(View.VISIBLE)
                    }

                    1 -> {
                        // Returns quietly if the panel has not been created yet.
                        val enrichmentPanel = activity.cacheStore ?: return Unit
                        enrichmentPanel.bodyLayout.setVisibility(View.VISIBLE)

                        val repository = enrichmentPanel.target as TranslationRepository
                        val flag = (enrichmentPanel.flagSource as FlagAction).invoke() as Boolean
                        // Skips the fetch while one is in flight or once daily data is loaded, so
                        // reopening the section does not request it again.
                        if (repository.state.value.isLoading || repository.state.value.daily != null) {
                            return Unit
                        }

                        // Atomically mark the state as loading before starting the request.
                        while (true) {
                            // Rereads the value on each try so a concurrent update is not
                            // overwritten; a failed compareAndSet retries against the newer state.
                            // Any earlier error is cleared.
                            val current = repository.state.value
                            if (repository.state.compareAndSet(current, current.copy(isLoading = true, error = null))) {
                                break
                            }
                        }

                        // Launched only after isLoading is set, so a second call that arrives
                        // meanwhile hits the check above and returns.
                        CoroutineUtils.launch(repository.viewModelScope, null, PhrasalVerbsLoader(
                            repository,
                            flag,
                            null,
                            0
                        ), 3)
                    }

                    2 -> {
                        val enrichmentPanel = activity.misspeltWordsSection ?: return Unit
                        enrichmentPanel.bodyLayout.setVisibility(View.VISIBLE)

                        val downloadRepository = enrichmentPanel.target as DownloadRepository
                        val flag = (enrichmentPanel.flagSource as FlagAction).invoke() as Boolean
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

                        CoroutineUtils.launch(downloadRepository.viewModelScope, null, DailyMisspeltWordsLoader(
                            downloadRepository,
                            flag,
                            null,
                            0
                        ), 3)
                    }

                    // Ordinal 3 has nothing to reveal or load.
                    3 -> {}

                    else -> {
                        // Any other ordinal is reported and yields null instead of Unit.
                        Logger2.report()
                        return null
                    }
                }
            }
            else -> {
                val matcher = this.host as kotlin.jvm.internal.n
                val input = this.payload as String
                // Searches the whole input from index 0.
                return RegexMatches.find((matcher.h as Pattern).matcher(input), 0, input)
            }
        }
        return Unit
    }
}
