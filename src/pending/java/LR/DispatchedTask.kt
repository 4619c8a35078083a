package LR

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Base for a resume handed to a dispatcher; run() reads mode to decide whether an inactive Job
 * turns the resume into a cancellation.
 */
public abstract class DispatchedTask<in T>(@JvmField public var mode: Int) : SchedulerTask() {
    public abstract val delegate: Continuation<T>

    /**
     * Returns the exception carried by the given state, or null for a successful state.
     */
    public open fun getException(state: Any?): Throwable? = (state as? Failure)?.cause

    /**
     * Returns the value that the continuation is resumed with for a successful state.
     */
    @Suppress("UNCHECKED_CAST")
    public open fun <R> getSuccessfulResult(state: Any?): R = state as R

    /**
     * Called with the taken state when this task is cancelled while it is being dispatched.
     */
    public abstract fun onCancellation(state: Any?, cause: Throwable)

    /**
     * Takes the state that the continuation is resumed with.
     */
    public abstract fun takeState(): Any?

    // checks if this task was cancelled and then propagates the cause to the
    // delegate's continuation if this dispatched task is cancellable
    public final override fun run() {
        // Declared outside the try so the finally block can report a resume failure together with
        // one from afterTask.
        var fatalException: Throwable? = null
        try {
            @Suppress("UNCHECKED_CAST")
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            withContinuationContext(continuation, delegate.countOrElement) {
                val context = continuation.context
                val state = takeState() // NOTE: Must take state in any case, even if cancelled
                val exception = getException(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation, otherwise the original exception
                 * will be silently lost.
                 */
                val job = if (exception == null && mode.isCancellableMode) context[Job] else null
                // Only a cancellable mode with no carried exception gets a job here, so an
                // inactive job never hides an exception the continuation was resumed with.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    // onCancellation receives the taken state before the continuation is resumed
                    // with the cancellation cause.
                    onCancellation(state, cause) // pre-cancel actions
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else {
                        continuation.resume(getSuccessfulResult(state))
                    }
                }
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // afterTask runs even when the resume threw, and its own failure is caught so it
            // cannot replace fatalException.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }

    /**
     * Reports an exception thrown while running this task, or while finishing its task context,
     * to the delegate's context as a [CoroutineInternalError].
     * When both exceptions are present, the second one is added to the first as suppressed.
     */
    public fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        // Nothing to report when both the resume and afterTask completed normally.
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressedThrowable(finallyException)
        }

        // The resume failure is reported as the cause; a failure from afterTask then only travels
        // along as suppressed.
        val reason = exception ?: finallyException
        val message = "Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers"
        if (reason != null) {
            handleCoroutineException(this.delegate.context, CoroutineInternalError(message, reason))
        }
    }
}
