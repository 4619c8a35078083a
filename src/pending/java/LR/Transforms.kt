package LR

/**
 * An already wrapped flow comes back unchanged; any other flow is wrapped with the shared identity
 * and equality functions.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> DataFlow<T>.wrap(): DataFlow<T> =
    this as? WrappedFlow<T> ?: this.wrapWith(IdentityFunction as (T) -> T, EqualsFunction as (T, T) -> Boolean)

internal fun <T> DataFlow<T>.wrapWith(
    transform: (T) -> T,
    equality: (T, T) -> Boolean,
): DataFlow<T> =
    if (this is TransformedFlow<*, T> && this.transform === transform && this.equality === equality) {
        // if transformation and equality is the same we can reuse the old transformed flow
        this
    } else {
        TransformedFlow(this, transform, equality)
    }

/**
 * Single shared instances, so the identity checks in wrapWith can match flows produced by wrap().
 */
@JvmField
val IdentityFunction: (Any?) -> Any? = { a -> a }

@JvmField
val EqualsFunction: (Any?, Any?) -> Boolean = { a, b -> a == b }
