package LR

/**
 * Exception tagged with a type; the optional description becomes its message.
 */
internal sealed class TypedException(
    open val type: String,
    val description: CharSequence? = null
) : Exception(description?.toString())
