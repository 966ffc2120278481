package app.coroutines

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A coroutine exception handler that forwards exceptions to the thread's uncaught
 * exception pre-handler on Android API levels 26 and 27.
 */
internal class PreHandlerExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * Cached pre-handler getter; holds `this` while the lookup has not been done yet.
     */
    @Volatile
    private var preHandlerCache: Any? = this

    /**
     * Looks the getter up once; a null result is cached too, so a failed lookup is never retried.
     */
    private fun getUncaughtExceptionPreHandler(): Method? {
        val cached = preHandlerCache
        // `this` marks "not yet looked up", since null is a valid cached answer.
        if (cached !== this) return cached as Method?

        return try {
            val getter = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            // Only a public static getter can be invoked with a null receiver below.
            val isValid = Modifier.isPublic(getter.modifiers) && Modifier.isStatic(getter.modifiers)
            if (isValid) getter else null
        } catch (t: Throwable) {
            null
        }.also {
            // Races between threads only repeat the same lookup, so the volatile write needs no
            // lock.
            preHandlerCache = it
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only API levels 26 & 27: hand the exception to the pre-handler, if one is available.
        if (Build.VERSION.SDK_INT in 26..27)
            (getUncaughtExceptionPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler)
                ?.uncaughtException(Thread.currentThread(), exception)
    }
}
