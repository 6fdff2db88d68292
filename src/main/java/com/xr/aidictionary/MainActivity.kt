package com.xr.aidictionary

import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import ai.AiClient
import app.dictionary.AiProvider
import app.dictionary.ContentMode
import app.dictionary.HistoryTab
import app.dictionary.HomeInsightEntry
import app.dictionary.MainActivityLazyProvider
import app.dictionary.SingletonSupplier
import app.dictionary.SpellingSuggestion
import app.dictionary.SpotlightWordCache
import app.dictionary.model.AiFollowUpTurn
import app.dictionary.model.LookupResult
import app.dictionary.model.WordEntry
import app.enrichment.WordDetailViewModel
import app.enrichment.WordLookupViewModel
import app.translate.TranslatorManager
import app.ui.EnrichmentPanel
import app.ui.SectionKind
import app.ui.SectionSwitcher
import app.ui.TopicPanel
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import prefs.PrefsHolder
import java.io.File

class MainActivity : AppCompatActivity() {

    // views
    lateinit var inputWord: EditText
    lateinit var searchInputLayout: TextInputLayout
    lateinit var drawerLayout: DrawerLayout
    lateinit var resultScrollView: ScrollView
    lateinit var homeHeroGroup: View
    lateinit var homeBrandRow: View
    lateinit var homeLogoCompact: View
    lateinit var clearConfirmCard: View
    lateinit var clearConfirmTitle: TextView
    lateinit var btnFavorite: TextView
    lateinit var aiOverviewAskInput: EditText
    lateinit var suggestionListAdapter: ArrayAdapter<String>

    @JvmField var loadingDialog: AlertDialog? = null
    @JvmField var textToSpeech: TextToSpeech? = null
    @JvmField val httpClient: OkHttpClient = OkHttpClient()

    // search and result state
    @JvmField var currentEntry: WordEntry? = null
    var lastQuery = ""
    var currentQuery = ""
    var suggestionsDisabled = false
    var aiOverviewJobSecondary: Job? = null
    val suggestions = ArrayList<String>()

    // AI overview and follow-ups
    private var aiLoading = false
    val aiOverviewLoading: Boolean get() = aiLoading
    val isAiLoading: Boolean get() = aiLoading
    @JvmField var aiProvider = AiProvider.LLAMA
    @JvmField val followUpMessages = ArrayList<AiFollowUpTurn>()
    @JvmField var followUpIndex = -1
    @JvmField var aiFollowUpEnabled = false
    @JvmField var askJob: Job? = null
    @JvmField var followUpJob: Job? = null
    @JvmField var linkUrl = ""
    @JvmField val aiOverviewAskTintColor: Lazy<Int> = lazy { MainActivityLazyProvider(this, 5)() as Int }
    val sourceUrl = ""

    // translation and pronunciation
    val translatorManager: Lazy<TranslatorManager> = lazy(SingletonSupplier(0) as () -> TranslatorManager)
    @JvmField var ttsReady = false
    val pronunciationReady: Boolean get() = ttsReady
    @JvmField var autoSpeakEnabled = false

    // drawer: history, favorites, selection
    val historyWords = ArrayList<String>()
    val favoriteWords = ArrayList<String>()
    val selectedItems = LinkedHashSet<String>()
    val historyList2 = ArrayList<String>()
    var historyChanged = false
    var currentTab = HistoryTab.RECENT
    var pendingClearAction: HistoryTab? = null
    val historyFile: Lazy<File> = lazy { MainActivityLazyProvider(this, 25)() as File }

    // navigation
    val backHistory = ArrayList<String>()
    val examples = ArrayList<String>()

    // panels and view models
    var panelController: SectionSwitcher? = null
    var topicVocabularySection: TopicPanel? = null
    var cacheStore: EnrichmentPanel? = null
    var misspeltWordsSection: EnrichmentPanel? = null
    val entryStore: Lazy<WordDetailViewModel> = lazy { MainActivityLazyProvider(this, 17)() as WordDetailViewModel }
    val wordLookupStore: Lazy<WordLookupViewModel> = lazy { MainActivityLazyProvider(this, 22)() as WordLookupViewModel }
    @JvmField val prefsProvider: Lazy<PrefsHolder> = lazy { MainActivityLazyProvider(this, 16)() as PrefsHolder }

    fun searchWord(word: String, savePreviousToHistory: Boolean): Unit = TODO("contract")
    fun lookupWord(word: String): Unit = TODO("contract")
    fun performSearch(forceAiQuestion: Boolean): Unit = TODO("contract")
    fun getSearchQuery(): String? = TODO("contract")
    fun clearSearch(): Unit = TODO("contract")
    fun hideKeyboard(): Unit = TODO("contract")
    fun setProgressVisible(visible: Boolean): Unit = TODO("contract")
    fun setSearchHint(): Unit = TODO("contract")
    fun refreshInputState(): Unit = TODO("contract")
    fun animateHeader(hasText: Boolean, animate: Boolean): Unit = TODO("contract")
    fun showResult(entry: WordEntry, animateSoundWave: Boolean, shouldSave: Boolean): Unit = TODO("contract")
    fun showNoResults(query: String): Unit = TODO("contract")
    fun showNoResultState(message: String): Unit = TODO("contract")
    fun addRecent(word: String): Unit = TODO("contract")
    fun saveEntry(entry: WordEntry): Unit = TODO("contract")
    fun fetchDefinition(query: String): LookupResult = TODO("contract")
    fun lookupWordLocally(query: String): WordEntry? = TODO("contract")
    fun loadEntryDetails(requested: WordEntry): WordEntry = TODO("contract")

    fun updateSuggestions(text: String): Unit = TODO("contract")
    fun hideSuggestions(): Unit = TODO("contract")
    fun fetchSuggestions(url: String): List<String> = TODO("contract")
    fun hideDidYouMean(): Unit = TODO("contract")

    fun setAiOverviewLoading(loading: Boolean): Unit = TODO("contract")
    fun setSearchMode(mode: ContentMode): Unit = TODO("contract")
    fun refreshAiSummary(entry: WordEntry, fromCache: Boolean): Unit = TODO("contract")
    fun resetAiState(): Unit = TODO("contract")
    fun getTranslationRepository(): AiClient = TODO("contract")
    fun callGroqChat(prompt: String, apiKey: String, jsonMode: Boolean, systemPrompt: String?): String? = TODO("contract")
    fun getAiResponseText(): String = TODO("contract")
    fun askFollowUp(question: String): Unit = TODO("contract")
    fun renderFollowUpThread(animateLast: Boolean): Unit = TODO("contract")
    fun withFollowUpHistory(entry: WordEntry): WordEntry = TODO("contract")
    fun updateFollowUpVisibility(): Unit = TODO("contract")
    fun updateAskButtonState(): Unit = TODO("contract")
    fun restoreAiAskInput(): Unit = TODO("contract")

    fun applyTranslation(word: String, translation: String, save: Boolean): Unit = TODO("contract")

    fun toggleHistoryItem(word: String): Unit = TODO("contract")
    fun clearHistory(): Unit = TODO("contract")
    fun hideClearConfirm(): Unit = TODO("contract")
    fun refreshHistory(): Unit = TODO("contract")
    fun saveHistory(): Unit = TODO("contract")
    fun saveFavorites(): Unit = TODO("contract")
    fun containsHistoryItem(word: String): Boolean = TODO("contract")
    fun updateFavoriteButton(word: String): Unit = TODO("contract")
    fun getAppPreferences(): SharedPreferences = TODO("contract")
    fun getPreferences(): SharedPreferences = TODO("contract")
    fun getWordRepository(): SpotlightWordCache = TODO("contract")

    fun goBackToPreviousWord(): Unit = TODO("contract")
    fun updateNavButtons(): Unit = TODO("contract")
    fun handleSwipeTouch(event: MotionEvent, flag: Boolean): Boolean = TODO("contract")

    fun showQuote(animate: Boolean): Unit = TODO("contract")
    fun rotateSpotlight(step: Int, animate: Boolean): Unit = TODO("contract")
    fun bindHomeSpotlight(entry: HomeInsightEntry): Unit = TODO("contract")
    fun updateSpotlightSaveButton(): Unit = TODO("contract")

    fun dismissPanel(): Unit = TODO("contract")
    fun selectTab(type: SectionKind): Unit = TODO("contract")

    fun openPlayStore(url: String): Unit = TODO("contract")
    fun showConsentDialog(): Unit = TODO("contract")
    fun setBlurred(blurred: Boolean): Unit = TODO("contract")

    fun dpToPx(dp: Float): Float = TODO("contract")
    fun isOnline(): Boolean = TODO("contract")

    companion object {
        const val initMarker = 0

        @JvmStatic
        fun showDidYouMean(activity: MainActivity, suggestions: List<SpellingSuggestion>): Unit = TODO("contract")

        @JvmStatic
        fun startFollowUp(activity: MainActivity, answer: String, turns: List<AiFollowUpTurn>): Unit = TODO("contract")

        @JvmStatic
        fun resolveSearchResult(activity: MainActivity, query: String): LookupResult = TODO("contract")

        @JvmStatic
        fun isUsableTranslation(translation: String, word: String): Boolean = TODO("contract")
    }
}
