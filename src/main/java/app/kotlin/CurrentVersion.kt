/*
 * Builds the fixed Version that Version.CURRENT holds, creating a new instance per call.
 */
package app.kotlin

internal object CurrentVersion {
  @JvmStatic
  fun createCurrent(): Version {
    return Version(1, 8, 21)
  }
}
