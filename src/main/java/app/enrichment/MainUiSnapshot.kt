/*
 * Holds the main screen's state as one value: mode, input, shown entry JSON, error and loading
 * queries, back and forward stacks, selected tabs and scroll position.
 */
package app.enrichment

/**
 * The stacks are mutable ArrayLists, so copy shares them rather than duplicating.
 */
data class MainUiSnapshot(
    val screenMode: ScreenMode,
    val inputText: String,
    val entryJson: String?,
    val lastResultFromCache: Boolean,
    val errorMessage: String?,
    val blockedQuery: String?,
    val loadingQuery: String?,
    val navigationStack: ArrayList<String>,
    val forwardStack: ArrayList<String>,
    val drawerMode: String,
    val resultContentTab: String,
    val aiProviderTab: String,
    val resultScrollY: Int,
    val optionalUpdateDismissed: Boolean,
    val startupComplete: Boolean,
)
