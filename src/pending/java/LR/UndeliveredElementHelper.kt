/*
 * Runs a handler on an element that was never delivered and wraps any exception it throws in an
 * UndeliveredElementException. callHandler passes that exception, with the context, to
 * CoroutineExceptionHandlers.handleException. makeHandler defers the call into a Throwable
 * callback that ignores its argument.
 */
@file:JvmName("UndeliveredElementHelper")

package LR

import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
fun <E> makeHandler(function: (E) -> Unit, element: E, coroutineContext: CoroutineContext): (Throwable) -> Unit {
    return { callHandler(function, element, coroutineContext) }
}

fun <E> callHandler(function: (E) -> Unit, element: E, coroutineContext: CoroutineContext) {
    val undeliveredException = callHandlerCatching(function, element, null)
    undeliveredException?.let { CoroutineExceptionHandlers.handleException(coroutineContext, it) }
}

fun <E> callHandlerCatching(
    function: (E) -> Unit,
    element: E,
    undeliveredException: UndeliveredElementException ? = null
) : UndeliveredElementException? {
    return try {
        function(element)
        undeliveredException
    } catch (e: Throwable) {
        // A new wrapper is made when no exception was passed in or the thrown one is already its
        // cause; otherwise the thrown one is added as suppressed.
        if (undeliveredException == null || undeliveredException.cause === e)
            UndeliveredElementException("Exception in undelivered element handler for $element", e)
        else {
            undeliveredException.addSuppressed(e)
            undeliveredException
        }
    }
}
