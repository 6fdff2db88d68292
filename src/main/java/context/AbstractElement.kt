/*
 * A coroutine context element that also serves as a context holding just itself. Lookup returns it
 * only for its own key, and removing that key gives the empty context. Adding another context
 * folds in that context's elements, and each one replaces any existing element with the same key.
 */
package context

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

public abstract class AbstractElement(final override val key: Key<*>) : Element {
    override operator fun <E : Element> get(key: Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        return if (this.key == key) this as E else null
    }

    final override operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyCoroutineContext) this else context.fold<CoroutineContext>(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            // When the incoming element has this element's key, removal leaves the empty context,
            // so the result is just the incoming element.
            if (removed === EmptyCoroutineContext) element else CombinedContext(removed, element)
        }

    final override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(initial, this)

    override fun minusKey(key: Key<*>): CoroutineContext =
        if (this.key == key) EmptyCoroutineContext else this
}
