package app.dictionary

import com.xr.aidictionary.MainActivity

// Runs job [kind] of SearchFetchCoroutine on the calling thread and returns its result.
internal fun runSearchFetch(activity: MainActivity, query: String, kind: Int): Any? =
    SearchFetchCoroutine(activity, query, null, kind).invoke(null, null)
