package app.dictionary

import android.view.View
import com.xr.aidictionary.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/**
 * The value of kind picks the job: 0 follows the word details, 1 loads hero data once, and
 * any other value rotates the spotlight.
 */
class HeroCoroutine(
    val activity: MainActivity,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            // collectLatest cancels the block still running for an older state, and the spotlight
            // refreshes only while the hero group is visible.
            0 -> activity.wordDetailViewModel.value.state.collectLatest {
                if (activity.homeHeroGroup.visibility != View.VISIBLE) return@collectLatest
                activity.showSpotlight(false)
            }
            1 -> {
                // Loads in the background, then refreshes the spotlight if the hero group is still shown
                val fetched = withContext(Dispatchers.IO, HeroDataLoader(activity))
                if (fetched && activity.homeHeroGroup.visibility == View.VISIBLE) {
                    activity.showSpotlight(false)
                }
            }
            else -> {
                // Rotates the spotlight every 25 seconds while the hero group stays visible
                while (activity.homeHeroGroup.visibility == View.VISIBLE) {
                    delay(25_000)
                    // Visibility is checked again after the delay because the group may have been
                    // hidden while waiting.
                    if (activity.homeHeroGroup.visibility == View.VISIBLE) {
                        activity.rotateSpotlight(1, animate = false)
                    }
                }
            }
        }
    }
}
