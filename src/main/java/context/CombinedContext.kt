/*
 * An immutable chain of context elements, where left holds the older elements and element the
 * newest. Lookups walk from newest to oldest. plus and minusKey build new chains instead of
 * mutating, and fold visits elements oldest first. Equality treats chains as sets of elements,
 * using size and mutual lookup.
 */
package context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

public class CombinedContext(
    val left: CoroutineContext,
    val element: Element
) : CoroutineContext, Serializable {

    override operator fun <E : Element> get(key: Key<E>): E? {
        // Walks the chain in a loop rather than recursing, and the newest match wins.
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The innermost left is a plain context, so it answers the lookup itself.
                return next[key]
            }
        }
    }

    override operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyCoroutineContext) this else context.fold<CoroutineContext>(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            // Each incoming element is removed by key and then appended at the newest end, so it
            // replaces an earlier element with the same key.
            if (removed === EmptyCoroutineContext) element else CombinedContext(removed, element)
        }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: Key<*>): CoroutineContext {
        // If the newest element has the key, dropping it leaves exactly the left chain.
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged left means the key was absent, so this node is reused.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    // Number of elements in this chain; the innermost context counts as one element
    private fun size(): Int {
        var cur = this
        // Starts at 2 because each node holds its element plus at least one on the left; for
        // example, CombinedContext(CombinedContext(A, B), C) has size 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    // Every element of [context] must be present in this context
    private fun contains(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (get(cur.element.key) != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                next as Element
                return get(next.key) == next
            }
        }
    }

    /**
     * Summing hashes down the chain adds up all element hashes, so the result does not depend on
     * order, matching the set-like equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Equal sizes, plus every element of this being found in other, make the two equal regardless
     * of order.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is CombinedContext && other.size() == size() && other.contains(this))

    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
