/*
 * Closes a nullable Closeable. When an earlier exception is given, a failure in close is added to
 * it as suppressed instead of thrown.
 */
package app.io

import java.io.Closeable

fun Closeable?.closeSafely(previousException: Throwable?) {
    if (this == null) {
        return
    }

    if (previousException == null) {
        close()
        return
    }

    try {
        close()
    } catch (closeException: Throwable) {
        previousException.addSuppressed(closeException)
    }
}
