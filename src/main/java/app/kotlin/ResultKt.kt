@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.kotlin

/**
 * Creates an instance of the [Result.Failure] marker class holding [exception].
 */
@PublishedApi
internal fun createFailure(exception: Throwable): Any = Result.Failure(exception)

/**
 * Rethrows the held exception only for a failure. Any other value, null included, passes through.
 */
@PublishedApi
internal fun throwOnFailure(value: Any?) { if (value is Result.Failure) throw value.exception }
