package app.coroutines

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/*
 * Sealed base of the handler-backed dispatchers.
 */
@Suppress("INTERNAL_MEMBER_FROM_SUPERTYPE")
@OptIn(InternalCoroutinesApi::class)
internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay {

}
