package app.dictionary

import com.xr.aidictionary.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the spotlight pool from the seed assets into the activity's spotlight repository; true
 * when any entry was loaded.
 */
class HeroDataLoader(val activity: MainActivity) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val repository = activity.spotlightRepository.value
        val entries = repository.loadSeedEntries()
        repository.setEntries(entries)
        return entries.isNotEmpty()
    }
}
