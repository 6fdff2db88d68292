package app.enrichment

/**
 * What the main screen shows: the home page, a search in progress, a result or an error.
 */
enum class ScreenMode {
    HOME,
    LOADING,
    RESULT,
    ERROR,
}
