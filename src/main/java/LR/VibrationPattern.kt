package LR

/** The custom vibration, stored as [repeats, pause, length], as the platform's on/off pattern. */
object VibrationPattern {
    /** [repeats, pause, length] -> [0, length, pause, length, ...]: the pulse played `repeats` times. */
    @JvmStatic
    fun normalize(technical: LongArray): LongArray {
        // For example, [3, 200, 500] gives [0, 500, 200, 500, 200, 500]. A count below 1 plays the
        // pulse once, and an array with fewer than three entries throws.
        val repeats = technical[0].toInt().coerceAtLeast(1)
        val pattern = LongArray(repeats * 2)
        for (i in 0 until repeats) {
            pattern[i * 2] = if (i == 0) 0 else technical[1]
            pattern[i * 2 + 1] = technical[2]
        }
        return pattern
    }
}
