/*
 * Represents a three-part version whose parts are packed into one integer, so comparison, equality
 * and hashing all use that packed code, while toString shows the dotted parts.
 */
package app.kotlin

public class Version(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version> {
    companion object {
        @JvmField
        val CURRENT = CurrentVersion.createCurrent()
    }

    private val versionCode: Int
    init {
        versionCode = encode(major, minor, patch)
    }

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Each part gets eight bits, so 1.8.21 packs to 65536 + 2048 + 21 = 67605.
        return (major.shl(16)) + (minor.shl(8)) + patch
    }

    override fun compareTo(other: Version): Int = versionCode - other.versionCode

    override fun equals(other: Any?): Boolean = other is Version && this.versionCode == other.versionCode

    override fun hashCode(): Int = versionCode

    override fun toString(): String = "$major.$minor.$patch"
}
