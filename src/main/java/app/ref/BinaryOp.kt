package app.ref

import kotlin.coroutines.CoroutineContext.Element

/**
 * Kind 0 returns p1 and kind 1 always returns null. Any other kind casts p2 to Element, throwing
 * on mismatch, and returns p1.
 */
class BinaryOp private constructor(private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                return p1
            }
            1 -> {
                if (p1 == null) {
                    p2 as Element
                }
                return null
            }
            else -> {
                p2 as Element
                return p1
            }
        }
    }

    companion object {
        val FIRST = BinaryOp(0)
        val SECOND = BinaryOp(1)
        val THIRD = BinaryOp(2)
    }
}
