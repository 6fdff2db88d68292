/*
 * Returns one of the quiz activity's view-model pieces by kind: 0 the factory, 1 the store,
 * anything else the creation extras.
 */
package app.dictionary

import com.xr.aidictionary.QuizActivity

class ActivityViewModelSource(val activity: QuizActivity, val kind: Int) : () -> Any {

    override fun invoke(): Any {
        return when (this.kind) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
