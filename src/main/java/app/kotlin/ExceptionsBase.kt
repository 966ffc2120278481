package app.kotlin

import app.errors.ThrowableHelper

internal open class ExceptionsBase {

  companion object
  {
    /**
     * Appends the specified exception to the exceptions that were suppressed
     * in order to deliver this exception.
     */
    @JvmStatic
    public fun addSuppressed(instance: Throwable, exception: Throwable)
    {
      // An exception is never added as its own suppressed exception; that case is silently
      // skipped.
      if (instance !== exception)
        ThrowableHelper.addSuppressed(instance, exception)
    }
  }

}
