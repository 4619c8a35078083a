@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package LR

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs the block with [receiver] right away in the current thread, with the thread state of the
 * completion's context applied, and resumes [completion] unless the block suspended.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutine(
  receiver: R,
  completion: Continuation<T>
) {
  val continuation = probeCoroutineCreated(completion)
  val result = try {
    val context = completion.context
    // Thread context elements of the completion's context are installed for the synchronous start.
    // They are restored in finally, even when the block throws.
    val oldValue = updateThreadContext(context, null)
    try {
      startCoroutineUninterceptedOrReturn(receiver, continuation)
    } finally {
      restoreThreadContext(context, oldValue)
    }
  } catch (e: Throwable) {
    // A synchronous throw is delivered through the continuation instead of to the caller.
    // Returning prevents a second resume.
    continuation.resumeWithException(e)
    return
  }
  // A suspended block resumes the continuation itself later.
  if (result !== COROUTINE_SUSPENDED) {
    @Suppress("UNCHECKED_CAST")
    continuation.resume(result as T)
  }
}

/**
 * Runs the block with [receiver] in this scope and returns its unboxed result,
 * or [COROUTINE_SUSPENDED] while the block or the scope's children are not done.
 */
internal fun <T, R> ScopeCoroutine<T>.callInScope(receiver: R, function: suspend R.() -> T): Any? {
    val shouldSuspend = try {
        function.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (shouldSuspend === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(shouldSuspend)
    // The block finished but children are still running. The scope completes and resumes the
    // caller once they finish.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return unboxState(state)
}

/**
 * Like [callInScope], but a timeout raised for this very scope does not fail the call;
 * the block's own result is returned instead.
 */
internal fun <T, R> ScopeCoroutine<T>.callInScopeSafely(receiver: R, function: suspend R.() -> T): Any? {
    val shouldSuspend = try {
        function.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (shouldSuspend === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(shouldSuspend)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        // Only a timeout raised for this scope is absorbed. Any other failure, including a timeout
        // of an enclosing scope, is rethrown.
        if (cause !is TimeoutCancellationException || cause.coroutine !== this) {
            throw cause
        }
        if (shouldSuspend is CompletedExceptionally) {
            throw shouldSuspend.cause
        }
        // The block's own result is returned as is, not the unboxed scope state.
        return shouldSuspend
    }
    return unboxState(state)
}
