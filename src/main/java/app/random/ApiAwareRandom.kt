/*
 * Chooses the default Random: PlatformRandom from API level 34 up, otherwise whatever the base
 * class picks.
 */
package app.random

import kotlin.random.Random

internal open class ApiAwareRandom : RandomSourceBase() {
    override fun defaultRandom(): Random =
        if (isApiAtLeast(34)) {
            PlatformRandom()
        } else {
            super.defaultRandom()
        }

    private fun isApiAtLeast(level: Int): Boolean {
        val apiLevel = SdkVersionHolder.sdkInt
        return apiLevel == null || apiLevel >= level
    }

    private object SdkVersionHolder {
        /**
         * Read by reflection, so off Android the class lookup fails and this is null. A level of 0
         * or less also becomes null, and isApiAtLeast treats null as new enough.
         */
        val sdkInt: Int? = try {
            val versionClass = Class.forName("android.os.Build\$VERSION")
            val field = versionClass.getField("SDK_INT")
            (field.get(null) as? Int)?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }
}
