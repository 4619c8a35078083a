package LR

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Returns a flow that collects this flow and, if it fails, passes the exception together with
 * the downstream collector to [function].
 */
inline internal fun DataFlow.catchFlow(
    crossinline function: suspend (DataCollector, Throwable?) -> Unit
): DataFlow = object : DataFlow
        {
            override suspend fun collect(collector: DataCollector) {
                // Failures thrown by the collector are rethrown inside collectSafely, so function
                // only sees upstream failures.
                val e = collectSafely(collector)
                if (e != null)
                    function(collector, e)
            }
        }

internal suspend fun DataFlow.collectSafely(collector: DataCollector): Throwable? {
    var thrownException: Throwable? = null

    return try {
        collect(object : DataCollector {
            override suspend fun emit(value: Any?) {
                try {
                    collector.emit(value)
                } catch (e: Throwable) {
                    // Remembered so the outer catch can tell a downstream failure from an upstream
                    // one.
                    thrownException = e
                    throw e
                }
            }
        })
        null // completed normally
    } catch (e: Throwable) {
        val knownException = thrownException
        // If `thrownException` != null then it contains the exception thrown by the downstream collector
        if (isSameException(e, knownException)) {
            throw e // Rethrow as is if this exception came from the collector
        } else if (isCancellationOf(e, currentContext())) {
            throw e
        } else if (knownException == null) {
            e // Upstream failure, handed back to the caller
        } else {
            // Both upstream and downstream failed, keep one as suppressed in the other
            if (e is CancellationException) {
                // A downstream failure wins over an upstream cancellation. Otherwise the upstream
                // exception wins and carries the downstream one as suppressed.
                knownException.addSuppressed(e)
                throw knownException
            }
            e.addSuppressed(knownException)
            throw e
        }
    }
}

private suspend fun currentContext(): CoroutineContext = coroutineContext

// True if [e] is the cancellation cause of the cancelled job in [context]
private fun isCancellationOf(e: Throwable, context: CoroutineContext) : Boolean {
    val job = context.get(CoroutineJob)
    return if (job == null || !job.isCancelled) {
        false
    } else isSameException(e, job.getCancellationException())
}

private fun isSameException(e: Throwable, caughtException: Throwable?): Boolean {
    // Uses equals, which for Throwable is reference identity unless a subclass overrides it.
    return caughtException != null && caughtException == e
}
