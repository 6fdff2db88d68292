package app.dictionary

import com.xr.aidictionary.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Restores the saved spotlight pool, or loads it from the seed assets into the activity's spotlight repository; true
 * when any entry was loaded.
 */
class HeroDataLoader(val activity: MainActivity) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val repository = activity.spotlightRepository.value
        // The pool and place saved before a restart win over a fresh shuffle of the seed.
        if (repository.restore()) return true
        val entries = repository.loadSeedEntries()
        repository.setEntries(entries)
        return entries.isNotEmpty()
    }
}
