package config

/**
 * Defaults of the cloud-storage progress circle, used where its layout leaves an attribute out.
 * Sizes are in pixels.
 */
object CircleProgressDefaults {
    fun defaultAntiAlias() = true
    fun defaultShowDot() = true
    fun defaultProportional() = false
    fun defaultPrecision() = 0
    fun defaultTrackWidth() = 10f
    fun defaultProgressWidth() = 10f
    fun defaultDotRadius() = 20f
    fun defaultDuration() = 1000
    fun defaultMaxValue() = 100
    fun defaultStartAngle() = 270f
    fun defaultSweepAngle() = 360f
    fun defaultShadowEnabled() = false
    fun defaultShadowRadius() = 15f
    fun defaultUseGradient() = true
}
