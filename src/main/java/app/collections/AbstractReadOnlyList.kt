package app.collections

/**
 * Read-only list base with shared bounds checks for subclasses.
 */
public abstract class AbstractReadOnlyList<E> :
    AbstractReadOnlyCollection<E>(), kotlin.collections.List<E>
{
  companion object
  {
    /**
     * Throws if [index] is not a valid element index for a list of [size] elements.
     */
    fun checkIndex(index: Int, size: Int) {
      // Valid indices run from 0 to size - 1, so an empty list rejects every index.
      if (index < 0 || index >= size)
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }

    //like checkIndex, but also accepts an index equal to the list size
    fun checkPositionIndex(index: Int, size: Int) {
      // For size 3, index 3 passes here but fails checkIndex. -1 and 4 throw.
      if (index < 0 || index > size)
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
  }
}
