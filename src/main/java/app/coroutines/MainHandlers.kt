package app.coroutines

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * Creates a handler for [looper], asynchronous when [async] is set and the platform supports it.
 */
internal fun createHandler(looper: Looper, async: Boolean): Handler {
    // Async handlers skip sync barriers; below API 16 a plain handler is used.
    return if (async && Build.VERSION.SDK_INT >= 16) {
        // API 28 exposes Handler.createAsync; reflection keeps this compiling against older SDKs.
        if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, looper) as Handler
        } else {
            try {
                // Before 28 the async flag is only reachable through the hidden (Looper, Callback,
                // boolean) constructor.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(
                    looper, null, true
                )
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                Handler(looper)
            }
        }
    } else {
        Handler(looper)
    }
}

/** Dispatcher on the main looper, or null if it could not be created. */
@JvmField
internal val mainDispatcher: MainDispatcherBase? =
    try {
        // Any failure here, such as no main looper outside Android, leaves the dispatcher null
        // instead of failing class init.
        HandlerDispatcher(createHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        null
    }
