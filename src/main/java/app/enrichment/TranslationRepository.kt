package app.enrichment

import androidx.lifecycle.ViewModel
import app.dictionary.model.DailyPhrasalVerbs
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Today's phrasal verbs.
 */
class TranslationRepository : ViewModel() {
    val state = MutableStateFlow(DailyPhrasalVerbsUiState(false, null, null))
    fun requestPhrasalVerbs(refresh: Boolean): Result<DailyPhrasalVerbs> = TODO("contract")
}
