/*
 * Parses a string into a Long in a given radix, returning null instead of throwing on empty,
 * sign-only, non-digit or out-of-range input.
 */
package LR

fun String.toLongOrNull(): Long? = toLongOrNull(10)

fun String.toLongOrNull(radix: Int): Long? {
    require(radix in Character.MIN_RADIX..Character.MAX_RADIX)

    val length = this.length
    if (length == 0) return null

    var index = 0
    val isNegative: Boolean
    val limit: Long
    val firstChar = this[0]
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null
        index = 1
        when (firstChar) {
            '-' -> { isNegative = true; limit = Long.MIN_VALUE }
            '+' -> { isNegative = false; limit = -Long.MAX_VALUE }
            else -> return null
        }
    } else {
        isNegative = false
        limit = -Long.MAX_VALUE
    }
    // Digits are subtracted into a negative total so Long.MIN_VALUE fits: "-9223372036854775808"
    // lands exactly on the limit, while the same digits after "+" fail the check against
    // -Long.MAX_VALUE and give null.
    val minLimit = limit / radix
    var result = 0L
    while (index < length) {
        val digit = this[index].digitToIntOrNull(radix) ?: -1
        if (digit < 0) return null
        if (result < minLimit) return null
        result *= radix

        if (result < limit + digit) return null
        result -= digit
        index++
    }
    return if (isNegative) result else -result
}
