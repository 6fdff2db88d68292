/*
 * Exposes a no-argument function that returns the receiver's runtime simple class name.
 */
package app.ref

class ClassNameFunction(private val receiver: Any) : () -> String {
    override fun invoke(): String = receiver::class.java.simpleName
}
