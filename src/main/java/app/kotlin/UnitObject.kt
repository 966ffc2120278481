/*
 * Provides a singleton whose toString returns the fixed text kotlin.Unit.
 */
package app.kotlin

public object UnitObject {
  override fun toString(): String {
    return "kotlin.Unit"
  }
}
