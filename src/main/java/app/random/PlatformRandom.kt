package app.random

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A random source backed by the platform's ThreadLocalRandom.
 */
internal class PlatformRandom : Random() {
    // Keeps the upper bitCount bits; a bitCount of 0 gives 0.
    override fun nextBits(bitCount: Int): Int =
        ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
