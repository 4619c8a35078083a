package LR

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Yields the thread (or thread pool) of the current coroutine dispatcher to other coroutines on
 * the same dispatcher to run if possible.
 *
 * The current context is checked with [ensureActive] first.
 * If the continuation is not a [DispatchedContinuation], this function does nothing.
 */
public suspend fun yieldNow(): Unit = suspendCoroutineUninterceptedOrReturn { uCont ->
    val context = uCont.context
    // A cancelled coroutine throws here instead of yielding.
    context.ensureActive()
    // Without a dispatched continuation there is nothing to yield to, so the call returns at once
    // without suspending.
    val cont = uCont.intercepted() as? DispatchedContinuation<Unit> ?: return@suspendCoroutineUninterceptedOrReturn Unit
    if (cont.dispatcher.isDispatchNeeded(context)) {
        // the dispatcher needs a dispatch - force dispatch of Unit and suspend
        cont.dispatchYield(context, Unit)
        COROUTINE_SUSPENDED
    } else {
        // dispatch with a marker context that records whether the dispatch ran unconfined
        val yieldContext = YieldContext()
        cont.dispatchYield(context + yieldContext, Unit)
        // The marker reports an unconfined dispatcher; yieldUndispatched then decides whether this
        // call suspends or returns Unit.
        if (yieldContext.dispatcherWasUnconfined) {
            if (yieldUndispatched(cont)) COROUTINE_SUSPENDED else Unit
        } else {
            COROUTINE_SUSPENDED
        }
    }
}
