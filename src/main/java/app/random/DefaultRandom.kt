package app.random

import kotlin.random.Random

/**
 * A random source backed by one java.util.Random per thread.
 */
internal class DefaultRandom : Random() {
    private val threadRandom = ThreadLocal.withInitial { java.util.Random() }

    // Keeps the upper bitCount bits; a bitCount of 0 gives 0.
    override fun nextBits(bitCount: Int): Int =
        threadRandom.get().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
