/*
 * The app's single screen: it looks up a word, shows the result with its AI overview, a follow-up
 * thread and enrichment cards, and hosts the history drawer, the back/forward stacks, the home
 * spotlight and a sliding panel of four sections. A lookup runs searchWord or lookupWord, then
 * runLookup, then either showComparison or runSearchWord, and a result lands in showResult.
 * showResult starts the enrichment through WordDetailViewModel, whose state flow comes back
 * through renderEnrichment. currentEntry, lastQuery, the two navigation stacks and
 * followUpMessages are shared by most methods. Each background job is cancelled before it is
 * replaced, so a late result for an older word cannot repaint the screen. onCreate must bind the
 * views before it wires listeners or builds panels.
 */
package com.xr.aidictionary

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import ai.AiClient
import app.dailywords.VersionChecker
import app.dictionary.ActionClickListener
import app.dictionary.ActivityHolder
import app.dictionary.AiProvider
import app.dictionary.AiSubsection
import app.dictionary.BadgeSpan
import app.dictionary.ClickAction
import app.dictionary.ConsentDialogListener
import app.dictionary.ContentMode
import app.dictionary.CopyOnLongClickListener
import app.dictionary.DictionaryDefinitionItem
import app.dictionary.UnblurOnDismissListener
import app.dictionary.FocusChangeHandler
import app.dictionary.HeroCoroutine
import app.dictionary.HistoryTab
import app.dictionary.HomeInsightEntry
import app.dictionary.MainActivityLazyProvider
import app.dictionary.PhoneticParser
import app.dictionary.RemoveFollowUpClickListener
import app.dictionary.ResultHandler
import app.dictionary.ScrollRunnable
import app.dictionary.SearchActionHandler
import app.dictionary.SearchActionListener
import app.dictionary.SearchTextWatcher
import app.dictionary.SectionParser
import app.dictionary.SingletonSupplier
import app.dictionary.SpellingSuggestion
import app.dictionary.SpotlightRepository
import app.dictionary.SpotlightWordCache
import app.dictionary.StateAction
import app.dictionary.TouchListener
import app.dictionary.TtsInitListener
import app.dictionary.VisibilityRunnable
import app.dictionary.aiResponseFollowUp
import app.dictionary.applyHindiTranslation
import app.common.Resource
import app.dictionary.model.AiFollowUpTurn
import app.dictionary.model.ComparisonQuery
import app.dictionary.model.ConfusedPair
import app.dictionary.model.Failure
import app.dictionary.model.IdleTextState
import app.dictionary.model.Loading
import app.dictionary.model.Success
import app.dictionary.model.VocabularyEnrichment
import app.dictionary.model.WordFrequency
import app.dictionary.model.LookupResult
import app.dictionary.model.WordEntry
import app.dictionary.refreshSearchResult
import app.dictionary.runSearchWord
import app.dictionary.typeOut
import app.enrichment.DailyMisspeltWordsViewModel
import app.enrichment.DailyPhrasalVerbsViewModel
import app.enrichment.TranslatorUiState
import app.enrichment.WordDetailUiState
import app.enrichment.WordDetailViewModel
import app.enrichment.TranslatorViewModel
import app.text.AppTextUtils
import app.text2.CompatUtils
import app.translate.LanguagePair
import app.translate.TranslatorManager
import app.ui.EnrichmentPanel
import app.ui.InputTextWatcher
import app.ui.OfflineToastCollector
import app.ui.SectionKind
import app.ui.SectionSwitcher
import app.ui.TopicPanel
import app.ui.TranslatorActionListener
import app.ui.TranslatorViewHolder
import cards.SectionCard
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import prefs.PrefsHolder
import ui.ResultRenderer
import widget.StatusLabel
import viewmodel.TopicViewModel
import java.io.File
import app.dictionary.runSearchFetch
import java.net.URLEncoder
import java.util.Locale

/**
 * The unchecked casts turn MainActivityLazyProvider, SingletonSupplier and handler results into
 * typed functions or values. A wrong guess fails only at use, with a ClassCastException where the
 * result is read as the named type.
 */
@Suppress("UNCHECKED_CAST")
class MainActivity : AppCompatActivity() {

    // views
    lateinit var inputWord: EditText
    /**
     * These views are bound in bindViews, which onCreate calls first. Reading one of them before
     * that throws UninitializedPropertyAccessException.
     */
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
    /**
     * Backed by historyListItems. Each change to that list needs notifyDataSetChanged, which
     * refreshHistory calls.
     */
    lateinit var historyListAdapter: ArrayAdapter<String>

    private lateinit var btnClearSearch: View
    private lateinit var searchProgress: ProgressBar
    private lateinit var didYouMeanRow: View
    private lateinit var didYouMeanChips: ChipGroup
    private lateinit var suggestionList: ListView
    /**
     * Wraps the suggestions list itself, so updateSuggestions and hideSuggestions change the list
     * and then notify the adapter.
     */
    private lateinit var suggestionAdapter: ArrayAdapter<String>
    private lateinit var noResultText: TextView
    private lateinit var resultWord: TextView
    private lateinit var resultPhonetic: TextView
    private lateinit var resultPartOfSpeech: TextView
    private lateinit var resultHindi: TextView
    private lateinit var resultDefinitions: TextView
    private lateinit var resultExamplesLabel: View
    private lateinit var resultExamples: TextView
    private lateinit var synonymsLabel: View
    private lateinit var synonymChips: ChipGroup
    private lateinit var antonymsLabel: View
    private lateinit var antonymChips: ChipGroup
    private lateinit var exploreSection: View
    private lateinit var aiOverviewSection: View
    private lateinit var aiProgress: ProgressBar
    private lateinit var aiOverviewText: TextView
    private lateinit var followUpThread: LinearLayout
    private lateinit var btnAskSend: View
    private lateinit var chipAiOverview: Chip
    private lateinit var chipExplore: Chip
    private lateinit var chipLlama: Chip
    private lateinit var chipGemini: Chip
    private lateinit var btnBack: View
    private lateinit var btnForward: View
    private lateinit var spotlightLabel: TextView
    private lateinit var spotlightBody: TextView
    private lateinit var spotlightFooter: TextView
    private lateinit var spotlightRelevance: TextView
    private lateinit var btnSpotlightSave: MaterialButton
    /**
     * A linked map keeps chip order VOCAB, PHRASAL, MISSPELT. TRANSLATOR has no chip, so selecting
     * it leaves every chip styled as inactive.
     */
    private lateinit var tabChips: Map<SectionKind, Chip>
    private lateinit var tabRecent: MaterialButton
    private lateinit var tabFavorites: MaterialButton
    private lateinit var btnDeleteHistory: MaterialButton
    private lateinit var historyEmptyText: TextView
    private lateinit var mainContent: View
    private lateinit var translatorInput: EditText
    private lateinit var translatorOutput: TextView
    private lateinit var translatorProgress: ProgressBar
    private lateinit var translatorStatus: TextView
    private lateinit var translatorDirection: TextView
    private lateinit var translatorDownloadRow: View

    @JvmField var forceUpdateDialog: AlertDialog? = null
    private var consentDialog: AlertDialog? = null
    /**
     * Created in onCreate with TtsInitListener; onDestroy stops it, shuts it down and sets it to
     * null. ttsReady is a separate flag.
     */
    @JvmField var textToSpeech: TextToSpeech? = null
    /**
     * fetchDefinition and fetchSuggestions call execute on this client, which blocks, so both must
     * run off the main thread.
     */
    @JvmField val httpClient: OkHttpClient = OkHttpClient()

    // search and result state
    @JvmField var currentEntry: WordEntry? = null
    /**
     * lastQuery is the query of the newest lookup. runLookup's error handler compares its own
     * query against it, so a failure of an older lookup does not replace a newer one. currentQuery
     * starts with the same value, but restoreState sets it to the box's saved text instead.
     */
    var lastQuery = ""
    var currentQuery = ""
    /**
     * Set by every lookup so that writing the query into the box does not open suggestions.
     * updateSuggestions checks it both before and after its fetch.
     */
    var suggestionsDisabled = false
    /**
     * Cancelled and replaced on each lookup, and nulled when a comparison is shown or a lookup
     * fails.
     */
    var searchJob: Job? = null
    val suggestions = ArrayList<String>()
    private var suggestionJob: Job? = null
    private var hindiJob: Job? = null
    /**
     * Saved across recreation. showResult applies it again so a new word keeps the chosen view.
     */
    private var searchMode = ContentMode.EXPLORE

    // AI overview and follow-ups
    private var aiLoading = false
    /**
     * Both getters read aiLoading, which only setAiOverviewLoading changes.
     */
    val aiOverviewLoading: Boolean get() = aiLoading
    val isAiLoading: Boolean get() = aiLoading
    /**
     * Chooses which stored summary field summaryFor reads, and through providerLabel which
     * follow-up thread key is used.
     */
    @JvmField var aiProvider = AiProvider.LLAMA
    /**
     * followUpMessages holds the shown word's turns, oldest first. followUpIndex is the index of
     * the turn still waiting for its answer, or -1; while it is 0 or more, updateAskButtonState
     * keeps the send button disabled.
     */
    @JvmField val followUpMessages = ArrayList<AiFollowUpTurn>()
    @JvmField var followUpIndex = -1
    @JvmField var aiFollowUpEnabled = false
    @JvmField var askJob: Job? = null
    @JvmField var followUpJob: Job? = null
    @JvmField var linkUrl = ""
    @JvmField val aiOverviewAskTintColor: Lazy<Int> = lazy(MainActivityLazyProvider(this, 5) as () -> Int)
    val sourceUrl = "https://dictionaryapi.dev/"
    private var aiSummaryJob: Job? = null
    /**
     * The word whose thread is loaded in followUpMessages. showResult reloads the thread when this
     * differs from the shown word, and applyAiProvider clears it to force that reload.
     */
    private var followUpWord = ""
    /**
     * The answer view of the newest row, set by renderFollowUpThread. typeOutFollowUpAnswer writes
     * into it, and it is null when the thread is empty.
     */
    private var lastAnswerView: TextView? = null

    // translation and pronunciation
    val translatorManager: Lazy<TranslatorManager> = lazy(SingletonSupplier(0) as () -> TranslatorManager)
    @JvmField var ttsReady = false
    val pronunciationReady: Boolean get() = ttsReady
    /**
     * When true, showConsentDialog shows the long text and leaves out the "More" button.
     */
    @JvmField var showFullConsent = false

    // drawer: history, favorites, selection
    val historyWords = ArrayList<String>()
    val favoriteWords = ArrayList<String>()
    /**
     * A LinkedHashSet keeps the order of selection, but toggleSelection matches words without
     * regard to case, so "Cat" and "cat" count as one item.
     */
    val selectedItems = LinkedHashSet<String>()
    val historyListItems = ArrayList<String>()
    var selectionMode = false
    var currentTab = HistoryTab.RECENT
    /**
     * Cleared whenever hideClearConfirm runs, even if the card was already hidden.
     */
    var pendingClearTab: HistoryTab? = null
    val historyFile: Lazy<File> = lazy(MainActivityLazyProvider(this, 25) as () -> File)

    // navigation
    val backHistory = ArrayList<String>()
    val forwardHistory = ArrayList<String>()
    /**
     * Recorded on ACTION_DOWN and read on ACTION_UP by handleSwipeTouch.
     */
    private var swipeStartX = 0f
    private var swipeStartY = 0f

    // panels and view models
    var panelController: SectionSwitcher? = null
    var topicVocabularySection: TopicPanel? = null
    var phrasalVerbsSection: EnrichmentPanel? = null
    var misspeltWordsSection: EnrichmentPanel? = null
    var enrichmentCards: EnrichmentPanel? = null
    var translatorHolder: TranslatorViewHolder? = null
    /**
     * The word whose cards are in the enrichment container, or "" when there are none.
     * renderEnrichment ignores states for any other word.
     */
    private var enrichmentWord = ""
    /**
     * One entry per card, in the order the cards were added to the container; renderEnrichment
     * walks the list in that order.
     */
    private val enrichmentSections = ArrayList<EnrichmentSection>()
    val wordDetailViewModel: Lazy<WordDetailViewModel> = lazy(MainActivityLazyProvider(this, 17) as () -> WordDetailViewModel)
    val translatorViewModel: Lazy<TranslatorViewModel> = lazy(MainActivityLazyProvider(this, 22) as () -> TranslatorViewModel)
    @JvmField val prefsProvider: Lazy<PrefsHolder> = lazy(MainActivityLazyProvider(this, 16) as () -> PrefsHolder)

    // home spotlight and storage
    val spotlightRepository: Lazy<SpotlightRepository> = lazy(MainActivityLazyProvider(this, 23) as () -> SpotlightRepository)
    /**
     * The first access also fills the cache's word list from its prefs, so every caller of
     * getWordRepository sees the saved words.
     */
    private val spotlightWordCache: Lazy<SpotlightWordCache> = lazy {
        (MainActivityLazyProvider(this, 24)() as SpotlightWordCache).also { loadSavedSpotlightWords(it) }
    }
    private val appPreferences: Lazy<SharedPreferences> = lazy(MainActivityLazyProvider(this, 14) as () -> SharedPreferences)
    private val aiClient: Lazy<AiClient> = lazy(MainActivityLazyProvider(this, 15) as () -> AiClient)
    private val tabInactiveTextColor: Lazy<Int> = lazy(MainActivityLazyProvider(this, 9) as () -> Int)
    private val tabActiveTextColor: Lazy<Int> = lazy(MainActivityLazyProvider(this, 10) as () -> Int)
    /**
     * The entry bound on the home card. spotlightWord and getSearchQuery read their word from its
     * body.
     */
    private var currentSpotlight: HomeInsightEntry? = null
    /**
     * showHome starts the rotation only when this job is not active, so returning home many times
     * runs one rotation.
     */
    private var heroRotationJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The order matters: wireListeners and buildPanels use the lateinit views that bindViews
        // sets.
        bindViews()
        wireListeners()
        buildPanels()
        loadHistory()
        loadFavorites()
        // The engine starts asynchronously; TtsInitListener receives the result once start-up
        // finishes.
        textToSpeech = TextToSpeech(this, TtsInitListener(this))

        // Runs after the loads so the drawer list shows the stored words from the start.
        refreshHistory()
        updateNavButtons()
        setSearchMode(ContentMode.EXPLORE)
        updateTabChips(null)
        showHome()
        lifecycleScope.launch { HeroCoroutine(this@MainActivity, 0)(this) }
        lifecycleScope.launch { HeroCoroutine(this@MainActivity, 1)(this) }
        // Every change of the enrichment state is repainted for the shown word's cards.
        lifecycleScope.launch { wordDetailViewModel.value.state.collect { renderEnrichment(it) } }

        // Back first closes the drawer, then the open panel, and only then falls through to the
        // system's default.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    drawerLayout.isDrawerOpen(GravityCompat.START) -> drawerLayout.closeDrawer(GravityCompat.START)
                    panelController?.isVisible() == true -> dismissPanel()
                    else -> {
                        // The callback is disabled while the dispatcher runs, so the dispatcher
                        // does not call it again in a loop. It is enabled again afterwards.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        })

        // Only a first creation reads the intent; a recreated activity brings back its saved word
        // instead.
        if (savedInstanceState == null) {
            handleIntent(intent)
        } else {
            restoreState(savedInstanceState)
        }
        // The version policy and consent apply at every creation: a dialog does not survive recreation.
        VersionChecker(getPreferences()).check(ActivityHolder(this))
    }

    /**
     * Saves the shown entry as JSON, both stacks, the drawer tab, the content mode, the AI
     * provider, the scroll offset and the box text. Enum values are saved by name.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentEntry?.let { outState.putString(STATE_ENTRY, CompatUtils.toJson(it).toString()) }
        outState.putStringArrayList(STATE_BACK, ArrayList(backHistory))
        outState.putStringArrayList(STATE_FORWARD, ArrayList(forwardHistory))
        outState.putString(STATE_TAB, currentTab.name)
        outState.putString(STATE_MODE, searchMode.name)
        outState.putString(STATE_PROVIDER, aiProvider.name)
        // restoreState scrolls back to this offset after layout.
        outState.putInt(STATE_SCROLL, resultScrollView.scrollY)
        outState.putString(STATE_INPUT, inputWord.text?.toString().orEmpty())
    }

    // Brings back the shown word, the navigation stacks and the chosen tabs after recreation.
    private fun restoreState(state: Bundle) {
        // The stacks are replaced, not merged, so whatever onCreate set up before this call is
        // dropped.
        backHistory.clear()
        backHistory.addAll(state.getStringArrayList(STATE_BACK).orEmpty())
        forwardHistory.clear()
        forwardHistory.addAll(state.getStringArrayList(STATE_FORWARD).orEmpty())
        // A saved name that no longer matches a constant is ignored, and the default from the
        // field stays.
        state.getString(STATE_TAB)?.let { name -> HistoryTab.values().firstOrNull { it.name == name } }
            ?.let { currentTab = it }
        state.getString(STATE_PROVIDER)?.let { name -> AiProvider.values().firstOrNull { it.name == name } }
            ?.let { aiProvider = it }
        // The mode is applied only when an entry comes back; without one the screen stays on home.
        val mode = state.getString(STATE_MODE)?.let { name -> ContentMode.values().firstOrNull { it.name == name } }
        refreshHistory()
        // A missing or unreadable saved entry becomes null, and the home screen shows as it would
        // on first launch.
        val entry = state.getString(STATE_ENTRY)?.let {
            try { CompatUtils.parseWordResult(JSONObject(it)) } catch (e: Exception) { null }
        }
        if (entry != null) {
            suggestionsDisabled = true
            // The box's own saved text comes back after onCreate; it must not reopen suggestions.
            currentQuery = state.getString(STATE_INPUT).orEmpty()
            lastQuery = entry.word
            // shouldSave is false because the entry was already stored when it was first shown.
            showResult(entry, animateSoundWave = false, shouldSave = false)
            // Set after showResult, because showResult applies the current searchMode, which
            // onCreate reset to EXPLORE.
            if (mode != null) setSearchMode(mode)
            val scrollY = state.getInt(STATE_SCROLL)
            // Posted so the scroll happens after layout; before that the content has no height,
            // and the offset would be clamped to 0.
            resultScrollView.post { resultScrollView.scrollTo(0, scrollY) }
        }
        updateNavButtons()
    }

    /**
     * setIntent keeps getIntent in step with the intent that is handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onDestroy() {
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        super.onDestroy()
    }

    // Both entry points carry the word: the popup's "Open app" and the process-text click.
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // The first key is the class's simple name followed by "search_word", and "lookup_word" is
        // read only when it is missing. A blank or missing word ends here.
        val word = (intent.getStringExtra(MainActivity::class.java.simpleName + "search_word")
            ?: intent.getStringExtra("lookup_word"))?.trim().orEmpty()
        if (word.isBlank()) return
        // Removing both extras stops a later read of this same intent from searching again.
        intent.removeExtra(MainActivity::class.java.simpleName + "search_word")
        intent.removeExtra("lookup_word")
        // The shown word is pushed onto the back stack only when a word is on screen.
        searchWord(word, currentEntry != null)
    }

    private fun bindViews() {
        drawerLayout = findViewById(R.id.drawerLayout)
        mainContent = findViewById(R.id.mainContent)
        inputWord = findViewById(R.id.inputWord)
        searchInputLayout = findViewById(R.id.searchInputLayout)
        resultScrollView = findViewById(R.id.resultScrollView)
        homeHeroGroup = findViewById(R.id.homeHeroGroup)
        homeBrandRow = findViewById(R.id.homeBrandRow)
        homeLogoCompact = findViewById(R.id.homeLogoCompact)
        clearConfirmCard = findViewById(R.id.clearConfirmCard)
        clearConfirmTitle = findViewById(R.id.clearConfirmTitle)
        btnFavorite = findViewById(R.id.btnFavorite)
        aiOverviewAskInput = findViewById(R.id.aiOverviewAskInput)
        btnClearSearch = findViewById(R.id.btnClearSearch)
        searchProgress = findViewById(R.id.searchProgress)
        didYouMeanRow = findViewById(R.id.didYouMeanRow)
        didYouMeanChips = findViewById(R.id.didYouMeanChips)
        suggestionList = findViewById(R.id.suggestionList)
        noResultText = findViewById(R.id.noResultText)
        resultWord = findViewById(R.id.resultWord)
        resultPhonetic = findViewById(R.id.resultPhonetic)
        resultPartOfSpeech = findViewById(R.id.resultPartOfSpeech)
        resultHindi = findViewById(R.id.resultHindi)
        resultDefinitions = findViewById(R.id.resultDefinitions)
        resultExamplesLabel = findViewById(R.id.resultExamplesLabel)
        resultExamples = findViewById(R.id.resultExamples)
        synonymsLabel = findViewById(R.id.synonymsLabel)
        synonymChips = findViewById(R.id.synonymChips)
        antonymsLabel = findViewById(R.id.antonymsLabel)
        antonymChips = findViewById(R.id.antonymChips)
        exploreSection = findViewById(R.id.exploreSection)
        aiOverviewSection = findViewById(R.id.aiOverviewSection)
        aiProgress = findViewById(R.id.aiProgress)
        aiOverviewText = findViewById(R.id.aiOverviewText)
        followUpThread = findViewById(R.id.followUpThread)
        btnAskSend = findViewById(R.id.btnAskSend)
        chipAiOverview = findViewById(R.id.chipAiOverview)
        chipExplore = findViewById(R.id.chipExplore)
        chipLlama = findViewById(R.id.chipLlama)
        chipGemini = findViewById(R.id.chipGemini)
        btnBack = findViewById(R.id.btnBack)
        btnForward = findViewById(R.id.btnForward)
        spotlightLabel = findViewById(R.id.homeSpotlightLabel)
        spotlightBody = findViewById(R.id.homeSpotlightBody)
        spotlightFooter = findViewById(R.id.homeSpotlightFooter)
        spotlightRelevance = findViewById(R.id.homeSpotlightRelevance)
        btnSpotlightSave = findViewById(R.id.btnSpotlightSave)
        tabChips = linkedMapOf(
            SectionKind.VOCAB to findViewById<Chip>(R.id.chipVocab),
            SectionKind.PHRASAL to findViewById<Chip>(R.id.chipPhrasal),
            SectionKind.MISSPELT to findViewById<Chip>(R.id.chipMisspelt),
        )
        tabRecent = findViewById(R.id.tabRecent)
        tabFavorites = findViewById(R.id.tabFavorites)
        btnDeleteHistory = findViewById(R.id.btnDeleteHistory)
        historyEmptyText = findViewById(R.id.historyEmptyText)
        translatorInput = findViewById(R.id.translatorInput)
        translatorOutput = findViewById(R.id.translatorOutput)
        translatorProgress = findViewById(R.id.translatorProgress)
        translatorStatus = findViewById(R.id.translatorStatus)
        translatorDirection = findViewById(R.id.translatorDirection)
        translatorDownloadRow = findViewById(R.id.translatorDownloadRow)

        suggestionAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, suggestions)
        suggestionList.adapter = suggestionAdapter
        // Each row is styled from its word on every bind, so starring or selecting a word only
        // needs notifyDataSetChanged.
        historyListAdapter = object : ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, historyListItems) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent) as TextView
                val word = getItem(position).orEmpty()
                // The star marks rows of the favorites tab; selected rows are highlighted.
                val starred = SearchActionHandler(this@MainActivity, 1)(word) as Boolean
                row.text = if (starred) "\u2605  $word" else word
                row.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.main_text))
                // Selected rows get the highlight colour and every other row a transparent
                // background, so recycled rows do not keep an old highlight.
                val selected = SearchActionHandler(this@MainActivity, 9)(word) as Boolean
                row.setBackgroundColor(
                    if (selected) ContextCompat.getColor(this@MainActivity, R.color.main_selected_row) else android.graphics.Color.TRANSPARENT
                )
                return row
            }
        }
        findViewById<ListView>(R.id.historyList).adapter = historyListAdapter
    }

    /**
     * Each listener class takes a number that picks its action. Using the same class and number
     * elsewhere repeats that action, as handleSwipeTouch does with ActionClickListener 20, the
     * forward button's listener.
     */
    private fun wireListeners() {
        inputWord.setOnClickListener(ActionClickListener(this, 0))
        inputWord.addTextChangedListener(SearchTextWatcher(this, 1))
        inputWord.setOnEditorActionListener(SearchActionListener(this, 0))
        inputWord.onFocusChangeListener = FocusChangeHandler(0, this)
        aiOverviewAskInput.addTextChangedListener(SearchTextWatcher(this, 0))
        aiOverviewAskInput.setOnEditorActionListener(SearchActionListener(this, 1))

        // The drawer opens without its slide animation.
        findViewById<View>(R.id.btnMenu).setOnClickListener { drawerLayout.openDrawer(GravityCompat.START, false) }
        findViewById<View>(R.id.btnDrawerClose).setOnClickListener(ActionClickListener(this, 1))
        findViewById<View>(R.id.btnQuiz).setOnClickListener(ActionClickListener(this, 2))
        findViewById<View>(R.id.btnTranslator).setOnClickListener(ActionClickListener(this, 3))
        tabChips.getValue(SectionKind.VOCAB).setOnClickListener(ActionClickListener(this, 4))
        tabChips.getValue(SectionKind.PHRASAL).setOnClickListener(ActionClickListener(this, 5))
        tabChips.getValue(SectionKind.MISSPELT).setOnClickListener(ActionClickListener(this, 6))
        chipAiOverview.setOnClickListener(ActionClickListener(this, 7))
        chipExplore.setOnClickListener(ActionClickListener(this, 8))
        btnClearSearch.setOnClickListener(ActionClickListener(this, 9))
        findViewById<View>(R.id.linkLessons).setOnClickListener(ActionClickListener(this, 10))
        findViewById<View>(R.id.linkSource).setOnClickListener(ActionClickListener(this, 11))
        tabRecent.setOnClickListener(ActionClickListener(this, 12))
        tabFavorites.setOnClickListener(ActionClickListener(this, 13))
        btnSpotlightSave.setOnClickListener(ActionClickListener(this, 14))
        chipLlama.setOnClickListener(ActionClickListener(this, 15))
        chipGemini.setOnClickListener(ActionClickListener(this, 16))
        findViewById<View>(R.id.btnPronounce).setOnClickListener(ActionClickListener(this, 17))
        btnFavorite.setOnClickListener(ActionClickListener(this, 18))
        btnBack.setOnClickListener(ActionClickListener(this, 19))
        btnForward.setOnClickListener(ActionClickListener(this, 20))
        btnDeleteHistory.setOnClickListener(ActionClickListener(this, 21))
        findViewById<View>(R.id.btnClearCancel).setOnClickListener(ActionClickListener(this, 22))
        findViewById<View>(R.id.btnClearConfirm).setOnClickListener(ActionClickListener(this, 23))
        findViewById<View>(R.id.drawerHeader).setOnClickListener(ActionClickListener(this, 24))
        findViewById<View>(R.id.panelScrim).setOnClickListener(ActionClickListener(this, 25))
        findViewById<View>(R.id.btnPanelClose).setOnClickListener(ActionClickListener(this, 26))
        btnAskSend.setOnClickListener(ActionClickListener(this, 27))

        // The scroll view and, below, the selectable texts all feed handleSwipeTouch through
        // TouchListener 0.
        resultScrollView.setOnTouchListener(TouchListener(0, this))
        noResultText.setOnTouchListener(TouchListener(1, this))
        // The selectable texts take the touches that start on them, so they pass swipes on too.
        for (id in listOf(R.id.resultWord, R.id.resultDefinitions, R.id.resultExamples, R.id.aiOverviewText)) {
            findViewById<View>(id).setOnTouchListener(TouchListener(0, this))
        }

        // getOrNull ignores a tap on a position the list no longer has.
        suggestionList.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            suggestions.getOrNull(position)?.let { SearchActionHandler(this, 4)(it) }
        }
        val historyList = findViewById<ListView>(R.id.historyList)
        historyList.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            historyListItems.getOrNull(position)?.let { SearchActionHandler(this, 2)(it) }
        }
        // The handler's Boolean tells the list whether the long press was consumed; a missing row
        // returns false so it is not.
        historyList.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
            val word = historyListItems.getOrNull(position)
            if (word == null) false else SearchActionHandler(this, 3)(word) as Boolean
        }
    }

    // Builds the sliding panel with its four sections, the enrichment card builder and the translator.
    private fun buildPanels() {
        val sectionVocab = findViewById<View>(R.id.sectionVocab)
        val sectionPhrasal = findViewById<View>(R.id.sectionPhrasal)
        val sectionMisspelt = findViewById<View>(R.id.sectionMisspelt)
        val sectionTranslator = findViewById<View>(R.id.sectionTranslator)
        // The switcher knows four sections, while tabChips has chips for only three; the
        // translator is opened by its own button.
        panelController = SectionSwitcher(
            findViewById(R.id.panelScrim),
            findViewById(R.id.panelSheet),
            findViewById(R.id.headerArea),
            mapOf(
                SectionKind.VOCAB to sectionVocab,
                SectionKind.PHRASAL to sectionPhrasal,
                SectionKind.MISSPELT to sectionMisspelt,
                SectionKind.TRANSLATOR to sectionTranslator,
            ),
        )

        misspeltWordsSection = EnrichmentPanel(
            sectionMisspelt,
            MainActivityLazyProvider(this, 21)() as DailyMisspeltWordsViewModel,
            this,
            MainActivityLazyProvider(this, 2),
            SearchActionHandler(this, 5),
        )
        phrasalVerbsSection = EnrichmentPanel(
            sectionPhrasal,
            MainActivityLazyProvider(this, 20)() as DailyPhrasalVerbsViewModel,
            this,
            MainActivityLazyProvider(this, 3),
            SearchActionHandler(this, 6),
        )
        // This constructor builds the card container for the word's enrichment, unlike the two
        // daily panels above.
        enrichmentCards = EnrichmentPanel(
            this,
            findViewById(R.id.enrichmentSection),
            findViewById(R.id.enrichmentCardsContainer),
            prefsProvider.value,
            SearchActionHandler(this, 8),
            MainActivityLazyProvider(this, 0),
        )
        // Got through ViewModelProvider, so the same TopicViewModel comes back after recreation.
        val topicViewModel = ViewModelProvider(this).get(TopicViewModel::class.java)
        topicVocabularySection = TopicPanel(
            sectionVocab,
            topicViewModel,
            this,
            SearchActionHandler(this, 7),
            { topic: String -> useTopic(topic) },
        )

        val viewModel = translatorViewModel.value
        // Replaces the view model's default check, which always answers true.
        viewModel.networkCheck = MainActivityLazyProvider(this, 4)
        val holder = TranslatorViewHolder(viewModel, sectionTranslator, translatorOutput)
        translatorHolder = holder
        findViewById<View>(R.id.btnTranslatorSwap).setOnClickListener(TranslatorActionListener(holder, 0))
        findViewById<View>(R.id.btnTranslate).setOnClickListener(TranslatorActionListener(holder, 1))
        findViewById<View>(R.id.btnTranslatorClear).setOnClickListener(TranslatorActionListener(holder, 2))
        findViewById<View>(R.id.btnTranslatorRetry).setOnClickListener(TranslatorActionListener(holder, 3))
        findViewById<View>(R.id.btnTranslatorDownload).setOnClickListener(TranslatorActionListener(holder, 4))
        findViewById<View>(R.id.btnTranslatorCopy).setOnClickListener(TranslatorActionListener(holder, 5))
        // The state changes only when the text differs; renderTranslator writes the box only when
        // it differs too. Together these keep an edit from echoing back and forth.
        translatorInput.addTextChangedListener(InputTextWatcher(0, { text: String ->
            viewModel.state.update { if (it.sourceText == text) it else it.copy(sourceText = text) }
        }))
        lifecycleScope.launch { viewModel.state.collect { renderTranslator(it) } }
        // Each offline event from the view model is handled by OfflineToastCollector with the
        // panel's holder.
        lifecycleScope.launch { viewModel.offlineEventFlow.collect(OfflineToastCollector(holder)) }
    }

    // A topic chosen from a list is put into the custom topic box and generated.
    private fun useTopic(topic: String) {
        // Does nothing before the topic panel exists. performClick runs the generate button's own
        // handler, as a tap would.
        val panel = topicVocabularySection ?: return
        panel.customInput.setText(topic)
        panel.customInput.setSelection(topic.length)
        panel.generateButton.performClick()
    }

    private fun renderTranslator(state: TranslatorUiState) {
        // Only a different text is written back, so the caret stays where the user typed.
        if (translatorInput.text.toString() != state.sourceText) {
            translatorInput.setText(state.sourceText)
            translatorInput.setSelection(state.sourceText.length)
        }
        translatorDirection.text = when (state.direction) {
            LanguagePair.EN_TO_HI -> "English \u2192 Hindi"
            LanguagePair.HI_TO_EN -> "Hindi \u2192 English"
        }
        translatorOutput.text = state.resultText
        // Progress shows for downloads and for translations alike.
        val busy = state.isDownloading || state.isTranslating
        // A download shows its percentage; a translation only that it is running.
        translatorProgress.isIndeterminate = !state.isDownloading
        translatorProgress.progress = state.downloadProgress
        translatorProgress.visibility = if (busy) View.VISIBLE else View.GONE
        // Only the first matching case shows: an error, then a download, then a translation, then
        // the download prompt. With none, the status line hides.
        val status = when {
            !state.errorMessage.isNullOrBlank() -> state.errorMessage
            state.isDownloading -> "Downloading translation models\u2026 ${state.downloadProgress}%"
            state.isTranslating -> "Translating\u2026"
            state.showDownloadPrompt -> "The translation models need to be downloaded once."
            else -> ""
        }
        translatorStatus.text = status
        translatorStatus.visibility = if (status.isNullOrBlank()) View.GONE else View.VISIBLE
        // The download and retry row shows only while idle, and only when a download is needed or
        // an error is shown.
        translatorDownloadRow.visibility =
            if (!busy && (state.showDownloadPrompt || !state.errorMessage.isNullOrBlank())) View.VISIBLE else View.GONE
    }

    // ---------------------------------------------------------------- search

    fun searchWord(word: String, savePreviousToHistory: Boolean) {
        // Leading and trailing spaces are dropped, and a blank word is ignored.
        val query = word.trim()
        if (query.isEmpty()) return
        // Only a new word from the current screen is pushed. With "cat" shown and back stack [dog,
        // cat], "cat" is not pushed again; searching "Cat" while "cat" shows pushes nothing. Any
        // such search clears the forward stack.
        if (savePreviousToHistory) {
            // ClickAction already pushed the previous word; only push when it is not on top yet.
            val previous = currentEntry?.word?.trim().orEmpty()
            if (previous.isNotEmpty() && !previous.equals(query, ignoreCase = true) &&
                !previous.equals(backHistory.lastOrNull(), ignoreCase = true)
            ) {
                backHistory.add(previous)
            }
            forwardHistory.clear()
        }
        runLookup(query)
    }

    /**
     * Looks a word up without touching either stack; back navigation uses this path.
     */
    fun lookupWord(word: String) {
        val query = word.trim()
        if (query.isEmpty()) return
        runLookup(query)
    }

    private fun runLookup(query: String) {
        // These are set before setText so the box's text watcher sees suggestionsDisabled and does
        // not open suggestions for this query.
        lastQuery = query
        suggestionsDisabled = true
        currentQuery = query
        // The box is rewritten only when it differs, which keeps the caret when the user typed the
        // query.
        if (inputWord.text.toString() != query) {
            inputWord.setText(query)
            inputWord.setSelection(query.length)
        }
        hideSuggestions()
        hideDidYouMean()
        dismissPanel()
        setProgressVisible(true)
        // Only the newest lookup may run; cancelling the older job stops its result from landing.
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            try {
                // "X vs Y" style queries skip the dictionary and become a comparison entry.
                val comparison = comparisonOf(query)
                if (comparison != null) showComparison(comparison) else runSearchWord(query, this@MainActivity)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Reports the failure only while this is still the latest query, compared without
                // case.
                if (query.equals(lastQuery, ignoreCase = true)) {
                    setProgressVisible(false)
                    searchJob = null
                    showNoResultState("Error: " + (e.message ?: "Something went wrong while fetching data."))
                }
            }
        }
        updateNavButtons()
    }

    // "X vs Y": a comparison entry whose AI overview is the difference of the two words, shown as its sections.
    private fun showComparison(comparison: ComparisonQuery) {
        setProgressVisible(false)
        searchJob = null
        hideDidYouMean()
        // A stored entry for the display text is used only when it is marked as a comparison;
        // otherwise a fresh entry with no definitions is made.
        val entry = lookupWordLocally(comparison.display)?.takeIf { it.isComparison }
            ?: WordEntry(word = comparison.display, partOfSpeech = "Comparison", definitions = emptyList(), examples = emptyList())
        addRecent(entry.word)
        showResult(entry, animateSoundWave = false, shouldSave = true)
        // A comparison has no dictionary data, so the AI overview is shown straight away.
        setSearchMode(ContentMode.AI_OVERVIEW)
        refreshAiSummary(entry, true)
    }

    /**
     * Called from the model chips. Without a shown entry only the chip styles change; with
     * reloadOverview the overview and its thread are rebuilt for the new provider.
     */
    fun applyAiProvider(reloadOverview: Boolean) {
        // The model chips re-run the AI overview of the shown word with the chosen model.
        updateModelChips()
        val entry = currentEntry ?: return
        if (reloadOverview) {
            // Clearing this makes showResult load the thread stored under the new provider's
            // label.
            followUpWord = ""
            showResult(entry, animateSoundWave = false, shouldSave = false)
            refreshAiSummary(entry, false)
        }
    }

    // The spotlight word when the home card shows one, else the text in the search box.
    fun getSearchQuery(): String? {
        // For a spotlight body of "serendipity: happy chance" this returns "serendipity", whatever
        // the box holds.
        val spotlight = spotlightWord()
        if (!spotlight.isNullOrBlank()) return spotlight
        return inputWord.text?.toString()?.trim()
    }

    private fun spotlightWord(): String? {
        // A body without ':' or with nothing before it gives null. The text before the first ':'
        // is trimmed.
        val entry = currentSpotlight ?: return null
        val body = entry.body
        if (!body.contains(':')) return null
        return body.substringBefore(':').trim().takeIf { it.isNotEmpty() }
    }

    fun clearSearch() {
        // Jobs are cancelled before the state is cleared, so no late result repaints the emptied
        // screen.
        searchJob?.cancel()
        searchJob = null
        aiSummaryJob?.cancel()
        hindiJob?.cancel()
        setAiOverviewLoading(false)
        setProgressVisible(false)
        lastQuery = ""
        currentEntry = null
        hideDidYouMean()
        inputWord.setText("")
        hideSuggestions()
        showHome()
        updateNavButtons()
        // The clear button hides now, since the box is empty and no entry is shown.
        refreshInputState()
    }

    private fun showHome() {
        // Drops the old word's cards, so their late states are ignored.
        clearEnrichment()
        resultScrollView.visibility = View.GONE
        noResultText.visibility = View.GONE
        homeHeroGroup.visibility = View.VISIBLE
        setSearchHint()
        // Uses the box's current text, with no animation, so the header matches at once.
        animateHeader(inputWord.text?.toString().orEmpty().trim().isNotEmpty(), animate = false)
        showSpotlight(false)
        // A rotation still running is kept rather than started twice.
        if (heroRotationJob?.isActive != true) {
            heroRotationJob = lifecycleScope.launch { HeroCoroutine(this@MainActivity, 2)(this) }
        }
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputWord.windowToken, 0)
        inputWord.clearFocus()
    }

    fun setProgressVisible(visible: Boolean) {
        searchProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSearchHint() {
        searchInputLayout.hint = getString(R.string.main_search_hint)
        searchInputLayout.placeholderText = null
    }

    fun refreshInputState() {
        val hasText = inputWord.text?.toString().orEmpty().isNotEmpty()
        // The clear button shows while the box has text or a result is on screen.
        btnClearSearch.visibility = if (hasText || currentEntry != null) View.VISIBLE else View.GONE
    }

    // Typing collapses the brand row into the compact logo; an empty box brings it back.
    fun animateHeader(hasText: Boolean, animate: Boolean) {
        val showBrand = !hasText
        // A cancelled fade does not run its end action, so a hide that was pending cannot undo a
        // show that follows.
        homeBrandRow.animate().cancel()
        // Without animation both visibilities are set at once and the brand row is fully opaque.
        if (!animate) {
            homeBrandRow.alpha = 1f
            VisibilityRunnable(this, showBrand, 0).run()
            VisibilityRunnable(this, !showBrand, 1).run()
            return
        }
        if (showBrand) {
            // Already fully shown: nothing to do.
            if (homeBrandRow.visibility == View.VISIBLE && homeBrandRow.alpha == 1f) return
            VisibilityRunnable(this, false, 1).run()
            // The brand row is made visible at alpha 0 and then fades in over 150 ms.
            homeBrandRow.alpha = 0f
            VisibilityRunnable(this, true, 0).run()
            homeBrandRow.animate().alpha(1f).setDuration(150L).start()
        } else {
            // Already hidden: nothing to do.
            if (homeBrandRow.visibility != View.VISIBLE) return
            homeBrandRow.animate().alpha(0f).setDuration(150L)
                .withEndAction(VisibilityRunnable(this, false, 0)).start()
            // Posted, so the compact logo appears on the next frame while the brand row fades out.
            homeLogoCompact.post(VisibilityRunnable(this, true, 1))
        }
    }

    fun showResult(entry: WordEntry, animateSoundWave: Boolean, shouldSave: Boolean) {
        // Computed before currentEntry is replaced. With no entry shown it is false. It decides
        // the scroll reset, the thread reload and the Hindi fetch.
        val sameWord = currentEntry?.word.equals(entry.word, ignoreCase = true)
        currentEntry = entry
        // Stores the whole entry in the word cache, keyed by its lowercased word.
        if (shouldSave) saveEntry(entry)
        hideSuggestions()
        homeHeroGroup.visibility = View.GONE
        noResultText.visibility = View.GONE
        resultScrollView.visibility = View.VISIBLE
        animateHeader(true, animate = false)

        resultWord.text = entry.word
        // The entry's own fields come first and the dictionary copies are the fallback; the order
        // is reversed only for Hindi, where the dictionary translation comes first.
        val phonetic = entry.phonetic.ifBlank { entry.dictionaryPhonetic }
        resultPhonetic.text = phonetic
        resultPhonetic.visibility = if (phonetic.isBlank()) View.GONE else View.VISIBLE
        resultPartOfSpeech.text = entry.partOfSpeech
        resultPartOfSpeech.visibility = if (entry.partOfSpeech.isBlank()) View.GONE else View.VISIBLE
        val hindi = entry.dictionaryHindiTranslation.ifBlank { entry.hindiTranslation }
        resultHindi.text = if (hindi.isBlank()) "" else "Hindi: $hindi"
        resultHindi.visibility = if (hindi.isBlank()) View.GONE else View.VISIBLE

        // Definitions are numbered from 1: ["a", "b"] shows as "1. a" and "2. b" on two lines.
        val definitions = entry.definitions.ifEmpty { entry.dictionaryDefinitions }
        resultDefinitions.text = if (definitions.isEmpty()) "No definition available."
        else definitions.mapIndexed { i, d -> "${i + 1}. $d" }.joinToString("\n")
        val exampleList = entry.examples.ifEmpty { entry.dictionaryExamples }
        resultExamples.text = exampleList.joinToString("\n") { "\u2022 $it" }
        val examplesVisibility = if (exampleList.isEmpty()) View.GONE else View.VISIBLE
        resultExamplesLabel.visibility = examplesVisibility
        resultExamples.visibility = examplesVisibility
        bindWordChips(synonymChips, synonymsLabel, entry.synonyms.ifEmpty { entry.dictionarySynonyms })
        bindWordChips(antonymChips, antonymsLabel, entry.antonyms.ifEmpty { entry.dictionaryAntonyms })

        // A blank summary shows a loading or "none yet" line, depending on aiLoading.
        val summary = summaryFor(entry)
        aiOverviewText.text = if (summary.isBlank()) {
            if (aiLoading) "Loading the AI overview\u2026" else "No AI overview yet."
        } else overviewSections(entry, summary)

        // The thread is reloaded when the word changes or the loaded thread belongs to another
        // word. It comes from the entry's saved threads under the current provider's label, and
        // the pending index resets to -1.
        if (!sameWord || !followUpWord.equals(entry.word, ignoreCase = true)) {
            followUpJob?.cancel()
            askJob?.cancel()
            followUpMessages.clear()
            followUpMessages.addAll(entry.aiFollowUpThreads[providerLabel()].orEmpty())
            followUpIndex = -1
            aiFollowUpEnabled = followUpMessages.isNotEmpty()
            followUpWord = entry.word
            renderFollowUpThread(false)
        }
        updateFollowUpVisibility()
        updateAskButtonState()

        val word = entry.word.trim()
        updateFavoriteButton(word)
        updateModelChips()
        // Applies the current mode again, so the visible section matches it after the views were
        // refilled.
        setSearchMode(searchMode)
        updateNavButtons()
        refreshInputState()
        // Only a new word scrolls back to the top; reshowing the same word keeps the reader's
        // place.
        if (!sameWord) resultScrollView.scrollTo(0, 0)
        startEnrichment(entry)
        if (animateSoundWave) {
            resultWord.alpha = 0f
            resultWord.animate().alpha(1f).setDuration(250L).start()
        }
        // Hindi is fetched only for a new single word that has none, so "give up" is skipped. A
        // failure leaves the Hindi line hidden.
        if (!sameWord && hindi.isBlank() && word.isNotEmpty() && !word.contains(' ')) {
            hindiJob?.cancel()
            hindiJob = lifecycleScope.launch {
                try {
                    applyHindiTranslation(this@MainActivity, word)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // No translation: the result simply stays without a Hindi line.
                }
            }
        }
    }

    private fun bindWordChips(group: ChipGroup, label: View, words: List<String>) {
        group.removeAllViews()
        // Words are trimmed, blanks are dropped, exact duplicates are removed (case counts) and at
        // most 12 chips are made.
        for (word in words.map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(12)) {
            val chip = Chip(this)
            chip.text = word
            chip.setOnClickListener(ClickAction(0, this, word))
            chip.setOnLongClickListener(CopyOnLongClickListener(this, word, chip))
            group.addView(chip)
        }
        // The label follows its chip group, so an empty list hides both.
        val visibility = if (group.childCount == 0) View.GONE else View.VISIBLE
        group.visibility = visibility
        label.visibility = visibility
    }

    fun showNoResults(query: String) {
        showMessageState("No exact result for \"$query\".")
    }

    fun showNoResultState(message: String) {
        showMessageState(message.ifBlank { "No result found." })
    }

    private fun showMessageState(message: String) {
        // Clearing currentEntry and the cards makes the message screen carry no word state.
        currentEntry = null
        clearEnrichment()
        hideSuggestions()
        resultScrollView.visibility = View.GONE
        homeHeroGroup.visibility = View.GONE
        noResultText.text = message
        noResultText.visibility = View.VISIBLE
        updateNavButtons()
        refreshInputState()
    }

    fun addRecent(word: String) {
        // Case-insensitive: with ["Cat", "dog"], adding "cat" gives ["cat", "dog"]. The list is
        // then cut to MAX_HISTORY.
        val clean = word.trim()
        if (clean.isEmpty()) return
        historyWords.removeAll { it.equals(clean, ignoreCase = true) }
        historyWords.add(0, clean)
        while (historyWords.size > MAX_HISTORY) historyWords.removeAt(historyWords.size - 1)
        saveHistory()
        // The list is written both to the history file and to the "history_words" pref.
        // loadHistory reads the pref first and the file only when the pref is missing.
        getAppPreferences().edit().putString("history_words", JSONArray(historyWords).toString()).apply()
        refreshHistory()
    }

    fun saveEntry(entry: WordEntry) {
        // "  Apple " maps to "word_entry_apple". A blank word gives the bare prefix and is not
        // stored.
        val key = wordCacheKey(entry.word)
        if (key == WORD_CACHE_PREFIX) return
        getAppPreferences().edit().putString(key, CompatUtils.toJson(entry).toString()).apply()
    }

    fun lookupWordLocally(query: String): WordEntry? {
        // Returns null when nothing is stored or the stored JSON cannot be parsed.
        val raw = getAppPreferences().getString(wordCacheKey(query), null) ?: return null
        return try {
            CompatUtils.parseWordResult(JSONObject(raw))
        } catch (e: Exception) {
            null
        }
    }

    // Exact dictionary lookup (blocking, called on IO). The cached entry keeps its AI fields and
    // stands in when the dictionary cannot be reached.
    fun fetchDefinition(query: String): LookupResult {
        val word = query.trim()
        val cached = lookupWordLocally(word)
        val notFound = "No result found for \"$word\"."
        try {
            // URLEncoder encodes a space as '+', which is turned into %20 for the URL path: "ice
            // cream" becomes "ice%20cream". A '+' in the word is still encoded as %2B.
            val url = "https://api.dictionaryapi.dev/api/v2/entries/en/" + URLEncoder.encode(word, "UTF-8").replace("+", "%20")
            val request = Request.Builder().url(url).get().build()
            // use closes the response on every exit, including the early return.
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    val entry = parseDictionaryEntry(word, JSONArray(body))
                    // A fresh entry keeps the cached AI and Hindi fields through mergeCached.
                    if (entry != null) return LookupResult(true, entry = mergeCached(entry, cached))
                }
            }
        } catch (e: Exception) {
            // A network or parse error falls back to the cached entry, marked fromCache, when
            // there is one.
            if (cached != null) return LookupResult(true, entry = cached, fromCache = true)
            return LookupResult(false, "Error: " + (e.message ?: "Something went wrong while fetching data."))
        }
        // Reached after a non-success status or a body with no definitions: the cache answers, or
        // else "not found".
        if (cached != null) return LookupResult(true, entry = cached, fromCache = true)
        return LookupResult(false, notFound)
    }

    private fun parseDictionaryEntry(query: String, entries: JSONArray): WordEntry? {
        var word = ""
        var phonetic = ""
        val partsOfSpeech = LinkedHashSet<String>()
        val definitions = ArrayList<String>()
        val examples = ArrayList<String>()
        val items = ArrayList<DictionaryDefinitionItem>()
        val synonyms = LinkedHashSet<String>()
        val antonyms = LinkedHashSet<String>()
        for (i in 0 until entries.length()) {
            val item = entries.optJSONObject(i) ?: continue
            // The service lists one entry per homograph; entries of another word are not merged in.
            val itemWord = item.optString("word").trim()
            // The first entry sets the word. Later entries with another non-empty word are
            // skipped, while entries without a word are still read.
            if (word.isEmpty()) word = itemWord
            else if (itemWord.isNotEmpty() && !itemWord.equals(word, ignoreCase = true)) continue
            // The first entry that yields a phonetic supplies it.
            if (phonetic.isEmpty()) phonetic = PhoneticParser.getPhonetic(item)
            val meanings = item.optJSONArray("meanings") ?: continue
            for (m in 0 until meanings.length()) {
                val meaning = meanings.optJSONObject(m) ?: continue
                // The set keeps first-seen order without repeats, so the parts of speech read like
                // "noun, verb".
                meaning.optString("partOfSpeech").trim().takeIf { it.isNotEmpty() }?.let { partsOfSpeech.add(it) }
                addStrings(meaning.optJSONArray("synonyms"), synonyms)
                addStrings(meaning.optJSONArray("antonyms"), antonyms)
                val defs = meaning.optJSONArray("definitions") ?: continue
                for (d in 0 until defs.length()) {
                    val def = defs.optJSONObject(d) ?: continue
                    val text = def.optString("definition").trim()
                    val example = def.optString("example").trim()
                    if (text.isNotEmpty()) {
                        definitions.add(text)
                        items.add(DictionaryDefinitionItem(text, example))
                    }
                    // An example is collected even when its definition text is empty.
                    if (example.isNotEmpty()) examples.add(example)
                    addStrings(def.optJSONArray("synonyms"), synonyms)
                    addStrings(def.optJSONArray("antonyms"), antonyms)
                }
            }
        }
        // An entry with no definition counts as not found.
        if (definitions.isEmpty()) return null
        // At most 8 definitions and 6 examples are kept. Items are added one for one with
        // definitions, so their first 8 match. Synonyms and antonyms are not capped here;
        // bindWordChips shows at most 12.
        val shownDefinitions = definitions.take(MAX_DEFINITIONS)
        val shownExamples = examples.take(MAX_EXAMPLES)
        return WordEntry(
            word = word.ifEmpty { query },
            phonetic = phonetic,
            dictionaryPhonetic = phonetic,
            partOfSpeech = partsOfSpeech.joinToString(", "),
            definitions = shownDefinitions,
            examples = shownExamples,
            synonyms = synonyms.toList(),
            antonyms = antonyms.toList(),
            dictionaryDefinitions = shownDefinitions,
            dictionaryExamples = shownExamples,
            dictionaryDefinitionItems = items.take(MAX_DEFINITIONS),
            dictionarySynonyms = synonyms.toList(),
            dictionaryAntonyms = antonyms.toList(),
        )
    }

    private fun addStrings(array: JSONArray?, into: MutableSet<String>) {
        // Values are trimmed and blanks skipped. The set drops exact repeats, but entries that
        // differ only in case are both kept.
        if (array == null) return
        for (i in 0 until array.length()) {
            array.optString(i).trim().takeIf { it.isNotEmpty() }?.let { into.add(it) }
        }
    }

    // A fresh dictionary entry keeps what only the cache knows: AI summaries, Hindi, follow-ups.
    private fun mergeCached(fresh: WordEntry, cached: WordEntry?): WordEntry {
        // Definitions, examples, synonyms, antonyms and phonetics come from the fresh entry; only
        // the listed fields are taken from the cache.
        if (cached == null) return fresh
        return fresh.copy(
            hindiPronunciation = cached.hindiPronunciation,
            simpleExplanation = cached.simpleExplanation,
            hindiTranslation = cached.hindiTranslation,
            aiSummary = cached.aiSummary,
            aiProvider = cached.aiProvider,
            llamaSummary = cached.llamaSummary,
            geminiSummary = cached.geminiSummary,
            dictionaryHindiTranslation = cached.dictionaryHindiTranslation,
            aiGeneratedSummary = cached.aiGeneratedSummary,
            aiGeneratedDictionaryHindiTranslation = cached.aiGeneratedDictionaryHindiTranslation,
            aiFollowUpQuestion = cached.aiFollowUpQuestion,
            aiFollowUpAnswer = cached.aiFollowUpAnswer,
            aiFollowUpProvider = cached.aiFollowUpProvider,
            aiFollowUpThreads = cached.aiFollowUpThreads,
        )
    }

    // Completes an entry with the AI overview of the selected model (blocking, called on IO).
    fun loadEntryDetails(requested: WordEntry): WordEntry {
        // Read once, so the summary field and label used for storing match, even if the chip
        // changes during the request.
        val provider = aiProvider
        val label = providerLabel(provider)
        val existing = when (provider) {
            AiProvider.LLAMA -> requested.llamaSummary
            AiProvider.GEMINI -> requested.geminiSummary
        }
        // An already stored summary for this provider is reused without a request.
        if (existing.isNotBlank()) {
            return requested.copy(aiSummary = existing, aiProvider = label)
        }
        val comparison = if (requested.isComparison) comparisonOf(requested.word) else null
        val prompt = if (comparison != null) buildDifferencePrompt(comparison) else AppTextUtils.buildExplainPrompt(requested.word)
        var text = requestAi(provider, prompt).orEmpty().trim()
        // An explanation that looks like Roman Hindi is sent back once to be rewritten. The
        // rewrite is kept only if it is non-blank and no longer looks like Roman Hindi.
        if (comparison == null && text.isNotBlank() && AppTextUtils.looksLikeRomanHindi(text)) {
            val rewritten = requestAi(provider, AppTextUtils.buildRewritePrompt(requested.word, text)).orEmpty().trim()
            if (rewritten.isNotBlank() && !AppTextUtils.looksLikeRomanHindi(rewritten)) text = rewritten
        }
        // A blank answer leaves the entry unchanged.
        if (text.isBlank()) return requested
        // The text goes into the provider's own field and into aiSummary, labelled, so summaryFor
        // finds it either way.
        return when (provider) {
            AiProvider.LLAMA -> requested.copy(aiSummary = text, aiProvider = label, llamaSummary = text, aiGeneratedSummary = true)
            AiProvider.GEMINI -> requested.copy(aiSummary = text, aiProvider = label, geminiSummary = text, aiGeneratedSummary = true)
        }
    }

    // The overview as titled sections: a comparison's difference labels, or the explanation's sections with the
    // numbered examples as badges; text without known labels is shown as it is.
    private fun overviewSections(entry: WordEntry, summary: String): CharSequence {
        // Markdown is stripped before the labels are looked for.
        val text = SectionParser.stripMarkdown(summary)
        val sections = if (entry.isComparison) {
            SectionParser.parseWordDifference(text, comparisonOf(entry.word)).map { AiSubsection(it.title, it.body) }
        } else {
            SectionParser.buildSections(SectionParser.extractSections(text, OVERVIEW_LABELS))
        }
        // With no recognised sections, the stripped text is shown as it is.
        if (sections.isEmpty()) return text
        val out = SpannableStringBuilder()
        val accent = ContextCompat.getColor(this, R.color.accent_primary)
        for (section in sections) {
            if (out.isNotEmpty()) out.append("\n\n")
            val titleStart = out.length
            out.append(section.title)
            // Each section title is bold, and a blank line separates sections.
            out.setSpan(StyleSpan(Typeface.BOLD), titleStart, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            for (line in section.body.lines()) {
                out.append("\n")
                val start = out.length
                out.append(line)
                // Only a number at the start of a line becomes a badge: "2. She left" puts
                // BadgeSpan(2) over "2.", and "12. x" puts it over three characters.
                val number = Regex("^(\\d+)\\.").find(line)
                if (number != null) {
                    out.setSpan(BadgeSpan(number.groupValues[1].toInt(), accent, android.graphics.Color.WHITE, this),
                        start, start + number.value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return out
    }

    /**
     * A null answer from either client counts as blank in loadEntryDetails.
     */
    private fun requestAi(provider: AiProvider, prompt: String): String? = when (provider) {
        AiProvider.LLAMA -> callGroqChat(prompt, "YOUR_GROQ_API_KEY", false, null)
        AiProvider.GEMINI -> getAiClient().generate(prompt, "YOUR_GEMINI_API_KEY", false)
    }

    /**
     * The labels are stored in entries as aiProvider values and thread keys, so a different label
     * no longer matches saved entries.
     */
    private fun providerLabel(provider: AiProvider = aiProvider): String = when (provider) {
        AiProvider.LLAMA -> "Llama AI"
        AiProvider.GEMINI -> "Gemini AI"
    }

    /**
     * The provider's own field comes first. Otherwise aiSummary is used only when it was written
     * by this provider: with Gemini selected, a blank geminiSummary and an aiSummary labelled
     * "Llama AI" give "".
     */
    private fun summaryFor(entry: WordEntry): String = when (aiProvider) {
        AiProvider.LLAMA -> entry.llamaSummary
        AiProvider.GEMINI -> entry.geminiSummary
    }.ifBlank { if (entry.aiProvider == providerLabel()) entry.aiSummary else "" }

    // ---------------------------------------------------------------- enrichment cards

    // One card of the enrichment list: which part of the enrichment it shows and how.
    private class EnrichmentSection(
        val card: SectionCard,
        val part: (VocabularyEnrichment) -> Any?,
        val renderer: (Any?) -> Any?,
    )

    // A new word gets a fresh set of cards, and the word screen's view model builds its enrichment.
    private fun startEnrichment(entry: WordEntry) {
        /**
         * Does nothing before buildPanels has made the card panel, or for a blank word.
         */
        val panel = enrichmentCards ?: return
        val word = entry.word.trim()
        if (word.isEmpty()) return
        /**
         * Cards are rebuilt only for a new word (case ignored); reshowing the same word keeps
         * them. The order of the calls below is the order of the cards.
         */
        if (!enrichmentWord.equals(word, ignoreCase = true)) {
            enrichmentWord = word
            panel.itemsContainer.removeAllViews()
            enrichmentSections.clear()
            // A part that returns null, including an empty list turned into null by ifEmpty, hides
            // its card in renderEnrichment.
            addEnrichmentSection(panel.addSection("Word frequency", ""), { it.frequency }) { data ->
                frequencyView(panel, data as WordFrequency)
            }
            val etymology = panel.addSection("Etymology", "AI-generated")
            val etymologyRenderer = ResultHandler(1, StatusLabel(etymology.bodyText), panel)
            addEnrichmentSection(etymology, { it.etymology }) { data -> etymologyRenderer.invoke(data) }
            val scaleRenderer = ResultRenderer(panel, word, 0)
            addEnrichmentSection(panel.addSection("Synonym scale", ""), { it.synonymScale }) { data ->
                scaleRenderer.invoke(data)
            }
            val contextRenderer = ResultRenderer(panel, word, 1)
            addEnrichmentSection(panel.addSection("In context", ""), { it.contextExamples.ifEmpty { null } }) { data ->
                contextRenderer.invoke(data)
            }
            addEnrichmentSection(panel.addSection("Often confused", ""), { it.confusedPairs.ifEmpty { null } }) { data ->
                confusedPairsView(panel, data as List<ConfusedPair>)
            }
        }
        val store = wordDetailViewModel.value
        /**
         * The view model reloads only when it holds another word, so reshowing a word or
         * recreating the activity does not fetch again.
         */
        if (store.state.value.entry?.word?.equals(word, ignoreCase = true) != true) {
            store.reload(entry)
        }
        /**
         * Painted now, because the state collector receives nothing new when the state did not
         * change.
         */
        renderEnrichment(store.state.value)
    }

    private fun addEnrichmentSection(card: SectionCard, part: (VocabularyEnrichment) -> Any?, renderer: (Any?) -> Any?) {
        enrichmentSections.add(EnrichmentSection(card, part, renderer))
    }

    private fun clearEnrichment() {
        // Emptying enrichmentWord makes renderEnrichment ignore every state until new cards are
        // built.
        enrichmentWord = ""
        enrichmentSections.clear()
        enrichmentCards?.itemsContainer?.removeAllViews()
    }

    // Loading, then each card's part (hidden when the enrichment has none), or a retry on failure.
    private fun renderEnrichment(state: WordDetailUiState) {
        val panel = enrichmentCards ?: return
        // States for any word but the one whose cards are built are dropped.
        if (enrichmentWord.isEmpty() || state.entry?.word?.equals(enrichmentWord, ignoreCase = true) != true) return
        val enrichment = state.enrichment
        for (section in enrichmentSections) {
            // While loading, every card shows Loading. With an enrichment, each card gets its
            // part, or IdleTextState when the part is null. With neither, every card shows
            // Failure.
            val resource: Resource = when {
                state.enrichmentLoading -> Loading
                enrichment != null -> section.part(enrichment)?.let { Success(it) } ?: IdleTextState
                else -> Failure
            }
            // A part the enrichment does not have hides its whole card.
            section.card.root.visibility = if (resource === IdleTextState) View.GONE else View.VISIBLE
            panel.renderSection(section.card, resource, section.renderer)
        }
    }

    private fun frequencyView(panel: EnrichmentPanel, frequency: WordFrequency): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // Stars are clamped to 0..5: 3 gives three filled and two empty; 7 gives five filled.
        val stars = frequency.overallStars.coerceIn(0, 5)
        val overall = "\u2605".repeat(stars) + "\u2606".repeat(5 - stars)
        // A blank label is dropped, so only the stars remain.
        layout.addView(panel.createBodyText(listOf(overall, frequency.overallLabel).filter { it.isNotBlank() }.joinToString("  ")))
        layout.addView(panel.createBodyText(
            "Spoken ${frequency.spoken}/5 \u00b7 Written ${frequency.written}/5 \u00b7 Academic ${frequency.academic}/5"
        ))
        // The exams line is left out when the list is empty.
        if (frequency.examRelevance.isNotEmpty()) {
            layout.addView(panel.createBodyText("Exams: " + frequency.examRelevance.joinToString(", ")))
        }
        return layout
    }

    private fun confusedPairsView(panel: EnrichmentPanel, pairs: List<ConfusedPair>): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // Each pair adds a bold "A vs B" title and one definition block per word, then a
        // common-mistake line only when it is non-blank.
        for (pair in pairs) {
            val title = panel.createBodyText("${pair.wordA} vs ${pair.wordB}")
            title.setTypeface(title.typeface, Typeface.BOLD)
            layout.addView(title)
            val sideA = panel.createBodyText("")
            sideA.text = panel.buildDefinitionText(pair.wordA, pair.definitionA, pair.usageA, pair.exampleA)
            layout.addView(sideA)
            val sideB = panel.createBodyText("")
            sideB.text = panel.buildDefinitionText(pair.wordB, pair.definitionB, pair.usageB, pair.exampleB)
            layout.addView(sideB)
            if (pair.commonMistake.isNotBlank()) {
                val mistake = panel.createBodyText("")
                mistake.text = panel.buildHeadingSpan("Common mistake", pair.commonMistake)
                layout.addView(mistake)
            }
        }
        return layout
    }

    // ---------------------------------------------------------------- suggestions

    fun updateSuggestions(text: String) {
        val query = text.trim()
        // Each keystroke cancels the pending fetch and waits SUGGESTION_DELAY_MS again, so only a
        // pause in typing fetches.
        suggestionJob?.cancel()
        // Queries shorter than 2 characters, or typed while a lookup holds suggestions off, only
        // hide the list.
        if (suggestionsDisabled || query.length < 2) {
            hideSuggestions()
            return
        }
        suggestionJob = lifecycleScope.launch {
            delay(SUGGESTION_DELAY_MS)
            val words = try {
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.IO) { runSearchFetch(this@MainActivity, query, 6) as List<String> }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed fetch gives an empty list, which hides the list.
                emptyList()
            }
            // The box may have changed, or a search started, while the list was fetched.
            if (suggestionsDisabled || inputWord.text?.toString()?.trim() != query) return@launch
            suggestions.clear()
            suggestions.addAll(words)
            suggestionAdapter.notifyDataSetChanged()
            // The list shows only when there is at least one word.
            suggestionList.visibility = if (suggestions.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun hideSuggestions() {
        // Cancelling here stops a pending fetch from filling the list after it was hidden.
        suggestionJob?.cancel()
        suggestionJob = null
        suggestions.clear()
        suggestionAdapter.notifyDataSetChanged()
        suggestionList.visibility = View.GONE
    }

    fun fetchSuggestions(url: String): List<String> {
        val request = Request.Builder().url(url).get().build()
        // Blocking call. A non-success status gives an empty list; a body that is not a JSON array
        // throws to the caller.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return emptyList()
            val array = JSONArray(response.body?.string().orEmpty())
            val words = ArrayList<String>()
            for (i in 0 until array.length()) {
                val word = array.optJSONObject(i)?.optString("word")?.trim().orEmpty()
                // Duplicates are matched without case, so the first spelling seen is kept.
                if (word.isNotEmpty() && words.none { it.equals(word, ignoreCase = true) }) words.add(word)
            }
            return words
        }
    }

    fun hideDidYouMean() {
        didYouMeanChips.removeAllViews()
        didYouMeanRow.visibility = View.GONE
    }

    // ---------------------------------------------------------------- AI overview and follow-ups

    fun setAiOverviewLoading(loading: Boolean) {
        // The chip is dimmed while the overview loads.
        aiLoading = loading
        aiProgress.visibility = if (loading) View.VISIBLE else View.GONE
        chipAiOverview.alpha = if (loading) 0.5f else 1f
        val entry = currentEntry
        // When loading ends with no summary, the "Loading" placeholder becomes an "unavailable"
        // message. A real overview does not start with "Loading", so it is never replaced.
        if (!loading && entry != null && summaryFor(entry).isBlank() &&
            aiOverviewText.text.toString().startsWith("Loading")
        ) {
            aiOverviewText.text = "The AI overview is not available right now."
        }
    }

    fun setSearchMode(mode: ContentMode) {
        searchMode = mode
        val ai = mode == ContentMode.AI_OVERVIEW
        // The AI overview and explore sections are shown one at a time, and the two chips mark
        // which.
        aiOverviewSection.visibility = if (ai) View.VISIBLE else View.GONE
        exploreSection.visibility = if (ai) View.GONE else View.VISIBLE
        styleChip(chipAiOverview, ai)
        styleChip(chipExplore, !ai)
    }

    private fun updateModelChips() {
        styleChip(chipLlama, aiProvider == AiProvider.LLAMA)
        styleChip(chipGemini, aiProvider == AiProvider.GEMINI)
    }

    /**
     * Active chips take the accent background and the active text colour; inactive ones take the
     * input surface colour.
     */
    private fun styleChip(chip: Chip, active: Boolean) {
        chip.chipBackgroundColor = ColorStateList.valueOf(
            ContextCompat.getColor(this, if (active) R.color.accent_primary else R.color.surface_input)
        )
        chip.setTextColor(if (active) tabActiveTextColor.value else tabInactiveTextColor.value)
    }

    fun refreshAiSummary(entry: WordEntry, fromCache: Boolean) {
        // An earlier request is cancelled, so only this call's result can land.
        aiSummaryJob?.cancel()
        // A stored summary for the selected provider means no request is made.
        if (summaryFor(entry).isNotBlank()) {
            // A cached or already loaded overview is shown as it is.
            setAiOverviewLoading(false)
            return
        }
        setAiOverviewLoading(true)
        aiOverviewText.text = "Loading the AI overview\u2026"
        aiSummaryJob = lifecycleScope.launch {
            try {
                // fromCache is handed on to refreshSearchResult. A failure ends the loading state,
                // which swaps in the "unavailable" text.
                refreshSearchResult(this@MainActivity, entry, fromCache, true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                setAiOverviewLoading(false)
            }
        }
    }

    // Called on each user edit of the search box: on the home screen no old word's thread remains.
    fun resetAiState() {
        // Only on the home screen; while a word is shown its thread is kept.
        if (currentEntry != null) return
        askJob?.cancel()
        followUpJob?.cancel()
        followUpMessages.clear()
        followUpIndex = -1
        aiFollowUpEnabled = false
        followUpWord = ""
    }

    fun getAiClient(): AiClient = aiClient.value

    fun callGroqChat(prompt: String, apiKey: String, jsonMode: Boolean, systemPrompt: String?): String? =
        aiClient.value.callGroqChat(prompt, apiKey, jsonMode, systemPrompt)

    fun getAiResponseText(): String {
        val entry = currentEntry
        val summary = if (entry != null) summaryFor(entry) else ""
        // Without a stored summary this returns whatever the overview view shows, which may be a
        // placeholder or message text.
        return summary.ifBlank { aiOverviewText.text?.toString().orEmpty() }
    }

    fun askFollowUp(question: String) {
        // A blank question, no shown word, or an answer still running ends the call without a
        // change.
        val clean = question.trim()
        if (clean.isEmpty()) return
        val entry = currentEntry ?: return
        if (askJob?.isActive == true) return
        // The new turn starts with an empty answer, and followUpIndex marks it, so the thread
        // shows "Thinking…" for it.
        followUpMessages.add(AiFollowUpTurn(clean, ""))
        followUpIndex = followUpMessages.size - 1
        aiFollowUpEnabled = true
        followUpWord = entry.word
        renderFollowUpThread(false)
        aiOverviewAskInput.setText("")
        updateFollowUpVisibility()
        askJob = lifecycleScope.launch {
            try {
                aiResponseFollowUp(this@MainActivity, clean, entry)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure, the first unanswered turn with this question gets a failure answer;
                // if none exists, for example after it was removed, nothing changes.
                val index = followUpMessages.indexOfFirst { it.question == clean && it.answer.isBlank() }
                if (index >= 0) {
                    followUpMessages[index] = AiFollowUpTurn(clean, "The answer could not be loaded.")
                    renderFollowUpThread(false)
                }
            }
        }
        // Disables send while the answer is pending.
        updateAskButtonState()
    }

    fun renderFollowUpThread(animateLast: Boolean) {
        // The whole thread is rebuilt each time, so the remove buttons' indexes always match
        // followUpMessages.
        followUpThread.removeAllViews()
        lastAnswerView = null
        val pad = dpToPx(4f).toInt()
        followUpMessages.forEachIndexed { index, turn ->
            val row = LinearLayout(this)
            row.orientation = LinearLayout.VERTICAL
            row.setPadding(0, pad * 2, 0, pad)
            val header = LinearLayout(this)
            header.orientation = LinearLayout.HORIZONTAL
            val question = TextView(this)
            question.text = "Q: ${turn.question}"
            question.setTypeface(question.typeface, Typeface.BOLD)
            question.setTextColor(ContextCompat.getColor(this, R.color.card_heading))
            header.addView(question, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val remove = TextView(this)
            remove.text = "\u2715"
            remove.setPadding(pad * 3, pad, pad * 3, pad)
            remove.setTextColor(ContextCompat.getColor(this, R.color.card_muted))
            remove.contentDescription = "Remove"
            remove.setOnClickListener(RemoveFollowUpClickListener(this, index))
            header.addView(remove)
            row.addView(header)
            val answer = TextView(this)
            answer.setTextColor(ContextCompat.getColor(this, R.color.card_body))
            answer.setTextIsSelectable(true)
            val last = index == followUpMessages.size - 1
            // A pending turn shows "Thinking…". When animateLast is set, the last answer starts
            // empty so it can be typed out; every other answer shows its stripped text.
            answer.text = when {
                turn.answer.isBlank() && index == followUpIndex -> "Thinking\u2026"
                animateLast && last -> ""
                else -> SectionParser.stripMarkdown(turn.answer)
            }
            row.addView(answer)
            followUpThread.addView(row)
            if (last) lastAnswerView = answer
        }
        val lastRow = if (followUpThread.childCount > 0) followUpThread.getChildAt(followUpThread.childCount - 1) else null
        // Scrolls to the last row only when animating or when a turn is pending.
        if (lastRow != null && (animateLast || followUpIndex >= 0)) followUpThread.post(ScrollRunnable(lastRow, this))
        updateFollowUpVisibility()
    }

    fun withFollowUpHistory(entry: WordEntry): WordEntry {
        val label = providerLabel()
        // Only answered turns are stored. With none, this provider's thread is removed. The last
        // answered turn is copied into the single question/answer fields, which are emptied when
        // there is none.
        val answered = followUpMessages.filter { it.answer.isNotBlank() }
        val threads = LinkedHashMap(entry.aiFollowUpThreads)
        if (answered.isEmpty()) threads.remove(label) else threads[label] = answered
        val last = answered.lastOrNull()
        return entry.copy(
            aiFollowUpThreads = threads,
            aiFollowUpQuestion = last?.question.orEmpty(),
            aiFollowUpAnswer = last?.answer.orEmpty(),
            aiFollowUpProvider = if (last != null) label else "",
        )
    }

    fun updateFollowUpVisibility() {
        followUpThread.visibility = if (followUpMessages.isEmpty()) View.GONE else View.VISIBLE
    }

    fun updateAskButtonState() {
        val hasText = aiOverviewAskInput.text?.toString().orEmpty().isNotBlank()
        // Send needs text in the box, no pending turn and a shown word.
        val pending = followUpIndex >= 0 || askJob?.isActive == true
        btnAskSend.isEnabled = hasText && !pending && currentEntry != null
    }

    fun restoreAiAskInput() {
        aiOverviewAskInput.isEnabled = true
        aiOverviewAskInput.hint = getString(R.string.main_ask_hint)
        updateAskButtonState()
    }

    // ---------------------------------------------------------------- Hindi

    fun applyTranslation(word: String, translation: String, save: Boolean) {
        // A late translation for a word that is no longer shown is dropped; matching ignores case.
        val entry = currentEntry ?: return
        if (!entry.word.equals(word, ignoreCase = true)) return
        val updated = entry.copy(dictionaryHindiTranslation = translation)
        currentEntry = updated
        resultHindi.text = "Hindi: $translation"
        resultHindi.visibility = View.VISIBLE
        if (save) saveEntry(updated)
    }

    // ---------------------------------------------------------------- drawer: history and favorites

    fun toggleSelection(word: String) {
        // Matching ignores case. Removing the last selected word also leaves selection mode.
        val existing = selectedItems.firstOrNull { it.equals(word, ignoreCase = true) }
        if (existing != null) selectedItems.remove(existing) else selectedItems.add(word)
        if (selectedItems.isEmpty()) selectionMode = false
        refreshHistory()
    }

    // Leaves multi-select mode; it deletes nothing.
    fun exitSelectionMode() {
        selectionMode = false
        selectedItems.clear()
        refreshHistory()
    }

    fun hideClearConfirm() {
        pendingClearTab = null
        // The pending tab is cleared even when the card is already hidden. Otherwise the card
        // fades and slides 8 dp before it goes GONE.
        if (clearConfirmCard.visibility != View.VISIBLE) return
        clearConfirmCard.animate().cancel()
        clearConfirmCard.animate().alpha(0f).translationY(dpToPx(8f)).setDuration(140L)
            .withEndAction { clearConfirmCard.visibility = View.GONE }.start()
    }

    fun refreshHistory() {
        historyListItems.clear()
        // The list is copied from the active tab's words, so the adapter does not show later
        // changes until the next refresh.
        historyListItems.addAll(if (currentTab == HistoryTab.RECENT) historyWords else favoriteWords)
        historyListAdapter.notifyDataSetChanged()
        val recent = currentTab == HistoryTab.RECENT
        styleTab(tabRecent, recent)
        styleTab(tabFavorites, !recent)
        historyEmptyText.text = if (recent) "No recent words yet." else "No favorites yet."
        historyEmptyText.visibility = if (historyListItems.isEmpty()) View.VISIBLE else View.GONE
        // In selection mode the button counts the selected words; otherwise it names the tab's
        // clear action.
        btnDeleteHistory.text = if (selectionMode) "Delete selected (${selectedItems.size})"
        else if (recent) "Clear history" else "Clear favorites"
        btnDeleteHistory.isEnabled = historyListItems.isNotEmpty()
    }

    private fun styleTab(button: MaterialButton, active: Boolean) {
        button.setTextColor(
            ContextCompat.getColor(this, if (active) R.color.accent_primary else R.color.card_muted)
        )
        button.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
    }

    fun saveHistory() {
        // Written to the history file as a JSON array of strings.
        CompatUtils.writeFileText(historyFile.value, JSONArray(historyWords).toString())
    }

    fun saveFavorites() {
        getAppPreferences().edit().putString(FAVORITES_KEY, JSONArray(favoriteWords).toString()).apply()
    }

    private fun loadHistory() {
        historyWords.clear()
        val stored = getAppPreferences().getString("history_words", null)
        // The pref is read first. The file is read only when the pref is missing, and an
        // unreadable file counts as empty.
        val raw = stored ?: historyFile.value.takeIf { it.exists() }?.let {
            try { CompatUtils.readFileText(it) } catch (e: Exception) { null }
        }
        historyWords.addAll(parseWordList(raw))
    }

    private fun loadFavorites() {
        favoriteWords.clear()
        favoriteWords.addAll(parseWordList(getAppPreferences().getString(FAVORITES_KEY, null)))
    }

    private fun loadSavedSpotlightWords(cache: SpotlightWordCache) {
        cache.words.clear()
        cache.words.addAll(parseWordList(cache.prefs.getString("saved_spotlight_words", null)))
    }

    private fun parseWordList(raw: String?): List<String> {
        // Blank or invalid JSON gives an empty list. Entries are trimmed and blanks dropped, but
        // repeats are kept.
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            val array = JSONArray(raw)
            (0 until array.length()).map { array.optString(it).trim() }.filter { it.isNotEmpty() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Is the word a favorite.
    fun isFavorite(word: String): Boolean = favoriteWords.any { it.equals(word, ignoreCase = true) }

    fun updateFavoriteButton(word: String) {
        // Filled star for a favorite, empty star otherwise, with a matching spoken description.
        btnFavorite.text = if (isFavorite(word)) "\u2605" else "\u2606"
        btnFavorite.contentDescription = if (isFavorite(word)) "Remove from favorites" else "Add to favorites"
    }

    /**
     * Both getters return the same lazily created prefs object.
     */
    fun getAppPreferences(): SharedPreferences = appPreferences.value

    fun getPreferences(): SharedPreferences = appPreferences.value

    fun getWordRepository(): SpotlightWordCache = spotlightWordCache.value

    // ---------------------------------------------------------------- back and forward

    fun goBackToPreviousWord() {
        if (backHistory.isEmpty()) return
        // Example: back [a, b] with c shown gives back [a] and forward [c], then looks up b. The
        // current word is not pushed when it is empty or equals the popped one.
        val previous = backHistory.removeAt(backHistory.size - 1)
        currentEntry?.word?.trim()?.takeIf { it.isNotEmpty() && !it.equals(previous, ignoreCase = true) }
            ?.let { forwardHistory.add(it) }
        lookupWord(previous)
        updateNavButtons()
    }

    fun updateNavButtons() {
        btnBack.isEnabled = backHistory.isNotEmpty()
        // An empty stack disables its button and dims it to 35%.
        btnBack.alpha = if (backHistory.isNotEmpty()) 1f else 0.35f
        btnForward.isEnabled = forwardHistory.isNotEmpty()
        btnForward.alpha = if (forwardHistory.isNotEmpty()) 1f else 0.35f
    }

    // A horizontal swipe over the result (or the not-found message) goes back (right) or forward (left).
    fun handleSwipeTouch(event: MotionEvent, fromNoResultText: Boolean): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                swipeStartX = event.x
                swipeStartY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - swipeStartX
                val dy = event.y - swipeStartY
                // A swipe needs more than SWIPE_MIN_DP sideways and more than twice its vertical
                // travel. At density 2, dx = -200 px and dy = 60 px passes (200 > 160 and 200 >
                // 120) and goes forward.
                if (Math.abs(dx) > dpToPx(SWIPE_MIN_DP) && Math.abs(dx) > 2 * Math.abs(dy)) {
                    if (dx > 0) {
                        if (backHistory.isNotEmpty()) {
                            goBackToPreviousWord()
                            return true
                        }
                    } else if (forwardHistory.isNotEmpty()) {
                        // Forward runs the forward button's listener, given the view that took the
                        // touch.
                        ActionClickListener(this, 20).onClick(if (fromNoResultText) noResultText else resultScrollView)
                        return true
                    }
                }
            }
        }
        // Taps, scrolls and swipes with nothing to go to return false, so the view handles them as
        // usual.
        return false
    }

    // ---------------------------------------------------------------- home spotlight

    fun showSpotlight(animate: Boolean) {
        // The pool is restored or loaded by HeroCoroutine 1 (HeroDataLoader), which calls back here.
        val entry = spotlightRepository.value.currentEntry()
        // With an empty pool, the card shows a prompt and hides its footer, relevance line and
        // save button.
        if (entry == null) {
            currentSpotlight = null
            spotlightLabel.text = getString(R.string.main_spotlight_label)
            spotlightBody.text = "Type a word above to look it up."
            spotlightFooter.visibility = View.GONE
            spotlightRelevance.visibility = View.GONE
            updateSpotlightSaveButton()
            return
        }
        // Only a change of entry animates: the body fades out over 150 ms, StateAction binds the
        // new entry, and the body fades back in.
        if (animate && entry != currentSpotlight) {
            spotlightBody.animate().cancel()
            spotlightBody.animate().alpha(0f).setDuration(150L).withEndAction {
                StateAction(0, this, entry)()
                spotlightBody.animate().alpha(1f).setDuration(150L).start()
            }.start()
        } else {
            bindHomeSpotlight(entry)
        }
    }

    fun rotateSpotlight(step: Int, animate: Boolean) {
        val repository = spotlightRepository.value
        // A negative step counts as 0, which shows the current entry again.
        repository.advance(step.coerceAtLeast(0))
        showSpotlight(animate)
    }

    fun bindHomeSpotlight(entry: HomeInsightEntry) {
        currentSpotlight = entry
        spotlightLabel.text = entry.label
        spotlightBody.text = entry.body
        spotlightBody.alpha = 1f
        spotlightFooter.text = entry.footer
        // Blank footer and relevance texts hide their lines.
        spotlightFooter.visibility = if (entry.footer.isBlank()) View.GONE else View.VISIBLE
        spotlightRelevance.text = entry.examRelevance
        spotlightRelevance.visibility = if (entry.examRelevance.isBlank()) View.GONE else View.VISIBLE
        updateSpotlightSaveButton()
    }

    fun updateSpotlightSaveButton() {
        val word = spotlightWord()
        // The save button shows only when the body names a word, and its text tells whether the
        // word is already saved.
        if (word.isNullOrBlank()) {
            btnSpotlightSave.visibility = View.GONE
            return
        }
        btnSpotlightSave.visibility = View.VISIBLE
        btnSpotlightSave.text = getString(
            if (getWordRepository().containsWord(word)) R.string.main_spotlight_saved else R.string.main_spotlight_save
        )
    }

    // ---------------------------------------------------------------- panels

    fun dismissPanel() {
        val controller = panelController ?: return
        // Chips are reset even when the panel is already closed.
        updateTabChips(null)
        if (!controller.isVisible()) return
        val sheet = controller.slideView
        val scrim = controller.fadeView
        // Cleared before the slide-out. The end action hides the views only if this is still null,
        // so a section opened during the 180 ms slide-out stays visible.
        controller.currentSection = null
        sheet.animate().cancel()
        scrim.animate().cancel()
        sheet.animate().translationY(sheet.height.toFloat()).setDuration(PANEL_ANIMATION_MS).start()
        scrim.animate().alpha(0f).setDuration(PANEL_ANIMATION_MS).withEndAction {
            if (controller.currentSection == null) {
                scrim.visibility = View.GONE
                sheet.visibility = View.GONE
                sheet.translationY = 0f
            }
            controller.animating = false
        }.start()
        hideKeyboard()
    }

    fun selectTab(type: SectionKind) {
        val controller = panelController ?: return
        // Tapping the open section's tab again closes the panel.
        if (controller.isVisible() && controller.currentSection == type) return dismissPanel()
        hideSuggestions()
        updateTabChips(type)
        // StateAction with the chosen kind is handed to the switcher as the section's action.
        controller.show(type, StateAction(type, this))
    }

    private fun updateTabChips(selected: SectionKind?) {
        for ((kind, chip) in tabChips) styleChip(chip, kind == selected)
    }

    // ---------------------------------------------------------------- version policy and consent

    fun openPlayStore(url: String) {
        // A blank URL opens the store page for this package. A target that no app can open falls
        // back to the https store page.
        val target = url.trim().ifBlank { "https://play.google.com/store/apps/details?id=$packageName" }
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
        } catch (e: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun showConsentDialog() {
        // Once the consent is accepted, the dialog is never shown again.
        if (getPreferences().getBoolean("consent_accepted_v1", false)) return
        val message = if (showFullConsent) CONSENT_FULL_TEXT else CONSENT_SHORT_TEXT
        val builder = AlertDialog.Builder(this)
            .setTitle("Before you start")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Accept", ConsentDialogListener(this, 3))
            .setNegativeButton("Decline", ConsentDialogListener(this, 0))
        // The neutral "More" button is offered only with the short text.
        if (!showFullConsent) builder.setNeutralButton("More", ConsentDialogListener(this, 1))
        val dialog = builder.create()
        dialog.setOnDismissListener(UnblurOnDismissListener(this))
        consentDialog = dialog
        // Blurred before the dialog shows; UnblurOnDismissListener handles the dismissal.
        setBlurred(true)
        dialog.show()
    }

    // "More" shows the next consent dialog before the last one's dismissal clears the blur: it stays while one shows.
    fun setBlurred(blurred: Boolean) {
        mainContent.alpha = if (blurred || consentDialog?.isShowing == true) 0.4f else 1f
    }

    fun dpToPx(dp: Float): Float = SectionParser.dpToPx(this, dp)

    @Suppress("DEPRECATION")
    fun isOnline(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Asks the connectivity service whether there is an active connected network.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Locale.ROOT keeps the key the same on every device locale; a locale such as Turkish would
     * change how "I" is lowercased.
     */
    private fun wordCacheKey(word: String): String = WORD_CACHE_PREFIX + word.trim().lowercase(Locale.ROOT)

    companion object {
        const val initMarker = 0

        // One saved WordEntry (CompatUtils.toJson) per word, in the "ai_dictionary_cache" prefs.
        const val WORD_CACHE_PREFIX = "word_entry_"
        // Favorites are stored in the app preferences as a JSON array.
        const val FAVORITES_KEY = "favorite_words"
        // Keys of the instance state written in onSaveInstanceState and read in restoreState.
        private const val STATE_ENTRY = "main_entry"
        private const val STATE_BACK = "main_back_stack"
        private const val STATE_FORWARD = "main_forward_stack"
        private const val STATE_TAB = "main_history_tab"
        private const val STATE_MODE = "main_content_mode"
        private const val STATE_PROVIDER = "main_ai_provider"
        private const val STATE_SCROLL = "main_result_scroll"
        private const val STATE_INPUT = "main_input_text"
        // Cap on historyWords, applied in addRecent.
        private const val MAX_HISTORY = 100
        // Caps applied in parseDictionaryEntry to definitions, definition items and examples.
        private const val MAX_DEFINITIONS = 8
        private const val MAX_EXAMPLES = 6
        // Pause after the last keystroke before suggestions are fetched.
        private const val SUGGESTION_DELAY_MS = 250L
        // Slide-out and fade time of dismissPanel.
        private const val PANEL_ANIMATION_MS = 180L
        // Minimum sideways travel of a swipe, converted with dpToPx.
        private const val SWIPE_MIN_DP = 80f
        private const val CONSENT_SHORT_TEXT =
            "AI Dictionary sends the words you look up to online dictionary and AI services to show their meanings."
        // The long consent text shown after "More"; it begins with the short text.
        private const val CONSENT_FULL_TEXT = CONSENT_SHORT_TEXT +
            "\n\nLookups go to the dictionary service, word suggestions to Datamuse, and AI overviews, follow-up " +
            "questions and enrichment to the AI model you choose (Llama or Gemini). Your history, favorites and " +
            "saved words stay on this device."

        // Labels that overviewSections looks for in an explanation, in addition to the parser's
        // own section titles.
        private val OVERVIEW_LABELS = listOf("Hindi Meaning", "Hinglish Explanation") + SectionParser.SECTION_TITLES

        // "affect vs effect", "affect versus effect", "(the) difference between affect and effect".
        @JvmStatic
        fun comparisonOf(query: String): ComparisonQuery? {
            // Whitespace runs collapse to single spaces before matching.
            val text = query.trim().replace(Regex("\\s+"), " ")
            // The "difference" form is tried first and the lazy group splits at the first
            // connector: "Difference between affect and effect" gives left "affect" and right
            // "effect", shown as "affect vs effect". "salt and pepper vs sugar" matches the second
            // pattern with left "salt and pepper". A query with no connector returns null.
            val match = Regex("(?i)^(?:the )?differences? (?:between )?(.+?) (?:and|vs\\.?|versus) (.+)$").find(text)
                ?: Regex("(?i)^(.+?) (?:vs\\.?|versus|v/s) (.+)$").find(text) ?: return null
            val left = match.groupValues[1].trim()
            val right = match.groupValues[2].trim()
            if (left.isEmpty() || right.isEmpty()) return null
            return ComparisonQuery(left, right, "$left vs $right")
        }

        // The difference question; SectionParser.parseWordDifference reads its labels (its "Tip" becomes "Easy Tip").
        @JvmStatic
        fun buildDifferencePrompt(comparison: ComparisonQuery): String {
            val left = comparison.left
            val right = comparison.right
            // The example labels carry the two words themselves, so the parser must be given the
            // same comparison to find them.
            return """
                You write for Indian students in natural classroom Hinglish.
                STRICT SCRIPT RULE: Hindi must use Devanagari only (देवनागरी). Roman Hindi is forbidden.

                Explain the difference between the English words '$left' and '$right' for Indian learners.

                Return plain text with each label on its own line, exactly in this order:
                Hindi Difference: <the difference in 1-2 short Hindi sentences>
                English Difference: <the difference in 1-2 short English sentences>
                $left Example: <one English sentence using '$left'>
                $right Example: <one English sentence using '$right'>
                Tip: <one short line on when to use which word>

                No markdown bullets or bold. No extra commentary outside the labels.
            """.trimIndent()
        }

        @JvmStatic
        fun showDidYouMean(activity: MainActivity, suggestions: List<SpellingSuggestion>) {
            activity.didYouMeanChips.removeAllViews()
            // At most 5 chips are shown; the row hides when there are none.
            for (suggestion in suggestions.take(5)) {
                val chip = Chip(activity)
                chip.text = suggestion.word
                chip.setOnClickListener(ClickAction(1, activity, suggestion))
                activity.didYouMeanChips.addView(chip)
            }
            activity.didYouMeanRow.visibility =
                if (activity.didYouMeanChips.childCount == 0) View.GONE else View.VISIBLE
        }

        // Types the new answer out in the last turn of the thread.
        @JvmStatic
        fun typeOutFollowUpAnswer(activity: MainActivity, answer: String, turns: List<AiFollowUpTurn>) {
            // A typing animation still running is cancelled first.
            activity.followUpJob?.cancel()
            val body = activity.lastAnswerView ?: return
            // When the answer is not the last turn's, it is set at once, with no typing.
            if (turns.lastOrNull()?.answer != answer) {
                body.text = SectionParser.stripMarkdown(answer)
                return
            }
            val text = SectionParser.stripMarkdown(answer)
            activity.followUpJob = activity.lifecycleScope.launch {
                // Typing out and the final scroll run inside followUpJob, so a newer call cancels
                // both.
                typeOut(text, activity, body)
                activity.resultScrollView.post(ScrollRunnable(body, activity))
            }
        }

        // Phrase lookup: the dictionary knows many multi-word entries; the cache stands in offline.
        @JvmStatic
        fun resolveSearchResult(activity: MainActivity, query: String): LookupResult =
            activity.fetchDefinition(query)

        // A usable Hindi translation is one short line that is not the English word or an explanation.
        @JvmStatic
        fun isUsableTranslation(translation: String, word: String): Boolean {
            val clean = translation.trim()
            // Empty, longer than 80 characters, multi-line, or the English word itself (case
            // ignored) is rejected. So is any text that contains one of the explanation phrases,
            // whatever its case.
            if (clean.isEmpty() || clean.length > 80 || clean.contains('\n')) return false
            if (clean.equals(word.trim(), ignoreCase = true)) return false
            val lower = clean.lowercase(Locale.ROOT)
            return !lower.contains("hindi meaning") && !lower.contains("english explanation") &&
                !lower.contains("hinglish explanation") && !lower.contains("teacher")
        }
    }
}
