/*
 * Keeps a rotating pool of home insight cards, loaded from bundled JSON assets and saved in shared
 * preferences so the rotation survives restarts. Callers seed it with loadSeedEntries and
 * setEntries, or recover saved state with restore, then read currentEntry and move on with
 * advance. entriesByKey holds the cards by cacheKey, shuffleKeys the display order and
 * currentIndex the position in it. recentKeys holds recently passed keys, which reshuffle pushes
 * to the back. Every change made by setEntries or advance is written back by persist.
 */
package app.dictionary

import android.content.Context

class SpotlightRepository(private val context: Context) {

    private val prefs = context.getSharedPreferences("ai_dictionary_cache", Context.MODE_PRIVATE)
    /**
     * Keyed by cacheKey, so cards with equal label, body and footer collapse into one; insertion
     * order is kept.
     */
    private var entriesByKey = LinkedHashMap<String, HomeInsightEntry>()
    private var shuffleKeys = ArrayList<String>()
    private var currentIndex = 0
    /**
     * Oldest first; advance caps it at half the pool size, with a minimum of one.
     */
    private var recentKeys = ArrayList<String>()

    fun currentEntry(): HomeInsightEntry? {
        if (shuffleKeys.isEmpty()) return null
        // coerceIn guards an out-of-range index; a key missing from the map yields null.
        val key = shuffleKeys.getOrNull(currentIndex.coerceIn(0, shuffleKeys.size - 1))
        return key?.let { entriesByKey[it] }
    }

    /**
     * The home insights fallback is used only when the vocabulary asset is absent or unparsable,
     * not when it parses to an empty list.
     */
    fun loadSeedEntries(): List<HomeInsightEntry> =
        vocabularySeedEntries() ?: homeInsightEntries().filter { it.label.equals("VOCABULARY SPOTLIGHT", ignoreCase = true) }

    private fun readAssetText(name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }

    private fun vocabularySeedEntries(): List<HomeInsightEntry>? {
        val raw = try {
            readAssetText("advanced_vocabulary_seed.json")
        } catch (_: Exception) {
            return null
        }
        return try {
            val arr = org.json.JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    val word = obj.optString("word").trim()
                    val definition = obj.optString("definition").trim()
                    val level = obj.optString("level").trim()
                    if (word.isNotBlank() && definition.isNotBlank()) {
                        // Footer is left empty and the body reads "word: definition", e.g. word
                        // "terse" with definition "brief" gives "terse: brief".
                        add(HomeInsightEntry("VOCABULARY SPOTLIGHT", "$word: $definition", "", examRelevanceForLevel(level)))
                    }
                }
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun homeInsightEntries(): List<HomeInsightEntry> {
        val raw = try {
            readAssetText("home_insights.json")
        } catch (_: Exception) {
            return emptyList()
        }
        return try {
            val arr = org.json.JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    val label = obj.optString("label").trim()
                    val body = obj.optString("body").trim()
                    val footer = obj.optString("footer").trim()
                    // Entries missing a label, body or footer, and LITERATURE LINE cards, are
                    // dropped.
                    if (label.isNotBlank() && body.isNotBlank() && footer.isNotBlank() &&
                        !label.equals("LITERATURE LINE", ignoreCase = true)
                    ) {
                        add(HomeInsightEntry(label, body, footer, ""))
                    }
                }
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun reshuffle(excludeKey: String?) {
        val all = entriesByKey.keys.toList()
        if (all.isEmpty()) {
            shuffleKeys.clear()
            return
        }
        val recent = recentKeys.toSet()
        // Example: pool A,B,C,D with recent C,D gives A,B in random order followed by C,D in
        // random order.
        val fresh = all.filter { it !in recent }.shuffled()
        val older = all.filter { it in recent }.shuffled()
        shuffleKeys = ArrayList(fresh + older)
        // Moves the excluded key off the front so the card just shown does not come up again right
        // after a reshuffle; a one-entry pool keeps it.
        if (!excludeKey.isNullOrBlank() && shuffleKeys.firstOrNull() == excludeKey && shuffleKeys.size > 1) {
            val first = shuffleKeys.removeAt(0)
            shuffleKeys.add(first)
        }
    }

    fun setEntries(entries: List<HomeInsightEntry>) {
        // When two entries share a cacheKey, the later one's value is stored at the earlier one's
        // position.
        entriesByKey = LinkedHashMap<String, HomeInsightEntry>().apply {
            entries.forEach { put(it.cacheKey(), it) }
        }
        recentKeys.clear()
        // Recent keys are cleared first so the new pool is shuffled without bias; the position
        // then starts at the front and the state is saved.
        reshuffle(excludeKey = null)
        currentIndex = 0
        persist()
    }

    /**
     * Moves forward by step entries and remembers the ones left behind as recent (about half the
     * pool); past the end the pool is reshuffled, recent keys last and the last one not first.
     */
    fun advance(step: Int) {
        if (shuffleKeys.isEmpty()) return
        repeat(step) {
            shuffleKeys.getOrNull(currentIndex)?.let { key ->
                recentKeys.remove(key)
                recentKeys.add(key)
                // With 5 entries at most 2 keys stay recent, and the oldest is dropped first.
                while (recentKeys.size > (entriesByKey.size / 2).coerceAtLeast(1)) recentKeys.removeAt(0)
            }
            currentIndex++
            if (currentIndex >= shuffleKeys.size) {
                // Excludes the key just passed so the new order does not begin with it.
                reshuffle(excludeKey = recentKeys.lastOrNull())
                currentIndex = 0
            }
        }
        persist()
    }

    /**
     * Reads back the pool, order, place and recent keys that persist() wrote; false when none were
     * saved.
     */
    fun restore(): Boolean {
        return try {
            // A missing pool string makes restore return false directly; any JSON error reaches
            // the catch, which also returns false.
            val poolArr = org.json.JSONArray(prefs.getString("spotlight_pool_json", null) ?: return false)
            val pool = LinkedHashMap<String, HomeInsightEntry>()
            for (i in 0 until poolArr.length()) {
                val obj = poolArr.optJSONObject(i) ?: continue
                val entry = HomeInsightEntry(obj.optString("label"), obj.optString("body"), obj.optString("footer"), obj.optString("examRelevance"))
                pool[entry.cacheKey()] = entry
            }
            if (pool.isEmpty()) return false
            // The saved order is trimmed to keys still in the pool, and pool keys it lacks are
            // appended next, so shuffleKeys lists every entry exactly once.
            val order = savedKeys("spotlight_shuffle_keys").filter { it in pool }.distinct()
            entriesByKey = pool
            shuffleKeys = ArrayList(order + pool.keys.filter { it !in order })
            recentKeys = ArrayList(savedKeys("spotlight_recent_keys").filter { it in pool })
            // The pool is non-empty here, so size - 1 is at least 0 and coerceIn cannot throw.
            currentIndex = prefs.getInt("spotlight_current_index", 0).coerceIn(0, shuffleKeys.size - 1)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun savedKeys(name: String): List<String> {
        // A missing preference gives an empty list; malformed JSON throws into restore's catch.
        val arr = org.json.JSONArray(prefs.getString(name, null) ?: return emptyList())
        return (0 until arr.length()).map { arr.optString(it) }
    }

    /**
     * Writes pool, order, index and recent keys in one edit whose apply() saves them
     * asynchronously.
     */
    private fun persist() {
        val poolArr = org.json.JSONArray()
        entriesByKey.values.forEach { entry ->
            poolArr.put(org.json.JSONObject().apply {
                put("label", entry.label)
                put("body", entry.body)
                put("footer", entry.footer)
                put("examRelevance", entry.examRelevance)
            })
        }
        val orderArr = org.json.JSONArray()
        shuffleKeys.forEach { orderArr.put(it) }
        val recentArr = org.json.JSONArray()
        recentKeys.forEach { recentArr.put(it) }
        prefs.edit()
            .putString("spotlight_pool_json", poolArr.toString())
            .putString("spotlight_shuffle_keys", orderArr.toString())
            .putInt("spotlight_current_index", currentIndex)
            .putString("spotlight_recent_keys", recentArr.toString())
            .apply()
    }

}
