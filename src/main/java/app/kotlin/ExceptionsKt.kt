package app.kotlin

/**
 * Appends the specified exception to the exceptions that were suppressed
 * in order to deliver this exception.
 */
public fun Throwable.addSuppressed(exception: Throwable): Unit =
    ExceptionsBase.addSuppressed(this, exception)
