package app.errors

/**
 * The shared [ThrowableSupport] instance the helpers call through.
 */
internal object ThrowableHelper : ThrowableSupport()
