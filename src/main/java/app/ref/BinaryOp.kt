package app.ref

import context.Element
import common.Logger2

/**
 * Kind 0 returns p1 and kind 1 always returns null. Any other kind casts both arguments, throwing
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
                } else {
                    Logger2.reportUnexpected()
                }
                return null
            }
            else -> {
                val t = p1 as ContextState
                val u = p2 as Element
                return t
            }
        }
    }

    companion object {
        val FIRST = BinaryOp(0)
        val SECOND = BinaryOp(1)
        val THIRD = BinaryOp(2)
    }
}
