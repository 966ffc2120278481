package app.coroutines

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Dispatches onto [handler]'s looper; the immediate form runs in place when already on that looper.
 */
@OptIn(InternalCoroutinesApi::class)
internal class HandlerDispatcher(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false
) : MainDispatcherBase() {

    override val immediate: HandlerDispatcher by lazy {
        if (invokeImmediately) this else HandlerDispatcher(handler, true)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { continuation.resume(Unit) }
        // Handler delays are capped so very long waits do not overflow uptime arithmetic.
        handler.postDelayed(block, timeMillis.coerceAtMost(Long.MAX_VALUE / 2))
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }

    override fun toString(): String = toStringInternalImpl() ?: handler.toString()
}
