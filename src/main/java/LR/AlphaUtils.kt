package LR

import kotlin.math.roundToInt

/**
 * Rounds, then clamps: 255.6 gives 255 and -3.2 gives 0. NaN throws.
 */
object AlphaUtils {
    /** An alpha value 0-255 from a computed one. */
    @JvmStatic
    fun getAlpha(value: Float): Int = value.roundToInt().coerceIn(0, 255)
}
