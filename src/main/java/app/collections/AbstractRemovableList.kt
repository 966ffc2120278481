/*
 * Routes the list's removeAt and size through two abstract hooks, so subclasses implement
 * computeSize and removeElementAt instead of the final overrides.
 */
package app.collections

import java.util.AbstractList

/*
 * AbstractList<E> is already a MutableList<E>.
 */
public abstract class AbstractRemovableList<E> protected constructor() :
  AbstractList<E>()
{
  public final override fun removeAt(index: Int): E = removeElementAt(index)

  public final override val size: Int get() = computeSize()

  public abstract fun computeSize(): Int

  public abstract fun removeElementAt(index: Int): E
}
