package app.coroutines

import n6.g0_2
import n6.h1_2

/*
 * Sealed base of the handler-backed dispatchers.
 */
@Suppress("INTERNAL_MEMBER_FROM_SUPERTYPE")
internal sealed class MainDispatcherBase : h1_2(), g0_2 {

}
