/*
 * Provides an overridable hook that attaches a suppressed exception to a throwable by reflection,
 * plus a factory that returns a DefaultRandom.
 */
package app.errors

import app.random.DefaultRandom
import java.lang.reflect.Method
import kotlin.random.Random

open class ThrowableSupport {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching method was found, the safe call makes this a no-op.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = DefaultRandom()

    // Throwable's suppression methods, looked up by reflection
    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods: Array<Method> = Throwable::class.java.methods
            // Only the public addSuppressed overload taking exactly one Throwable qualifies.
            addSuppressedMethod = throwableMethods.find {m -> m.name == "addSuppressed" && m.parameterTypes.singleOrNull() == Throwable::class.java}
            getSuppressedMethod = throwableMethods.find { m -> m.name == "getSuppressed" }
        }
    }
}
