/*
 * Declares an empty abstract base for read-only Kotlin collections.
 */
package app.collections

public abstract class AbstractReadOnlyCollection<E> :
    kotlin.collections.Collection<E>
{
}
