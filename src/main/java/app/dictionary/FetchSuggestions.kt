package app.dictionary

import com.xr.aidictionary.MainActivity

// Runs job [kind] of FetchSuggestionsCoroutine on the calling thread and returns its result.
internal fun fetchSuggestionsCoroutine(activity: MainActivity, query: String, kind: Int): Any? =
    FetchSuggestionsCoroutine(activity, query, null, kind).invoke(null, null)
