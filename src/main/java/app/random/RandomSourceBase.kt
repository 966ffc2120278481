package app.random

import kotlin.random.Random

/**
 * Supplies the default random source; subclasses pick a better one where the platform has it.
 */
internal open class RandomSourceBase {
    open fun defaultRandom(): Random = DefaultRandom()
}
