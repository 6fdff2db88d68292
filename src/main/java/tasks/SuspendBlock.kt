package tasks

import kotlinx.coroutines.CoroutineScope
import viewmodel.TopicViewModel
import kotlin.coroutines.Continuation

/**
 * The topic panel's generate button as a coroutine body to launch. Kind 5, the only kind the app
 * launches, generates the topic's word list. The continuation is not used.
 */
class SuspendBlock(
    private val viewModel: TopicViewModel,
    private val topic: String,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.generate(topic)
    }
}
