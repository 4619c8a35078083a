/*
 * Lets a thread block until a coroutine finishes. joinBlocking runs an optional event loop and
 * parks between its events, while afterCompletion unparks that thread when the coroutine completes
 * on another thread. The final state is then unboxed, rethrowing a CompletedExceptionally cause or
 * returning the value as T.
 */
package LR

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

class BlockingCoroutine<T>(
    context: CoroutineContext,
    private val blockingThread: Thread,
    private val eventLoop: EventLoop?
) : AbstractCoroutine<T>(context, true, true) {
    override val isScopedCoroutine: Boolean get() = true

    override fun afterCompletion(state: Any?) {
        // wake up blocked thread
        if (Thread.currentThread() != blockingThread) {
            TimeSourceProvider.current()
            LockSupport.unpark(blockingThread)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun joinBlocking(): T {
        // the current time source is looked up, its value is not used here
        TimeSourceProvider.current()
        try {
            eventLoop?.incrementUseCount()
            try {
                while (true) {
                    @Suppress("DEPRECATION")
                    if (Thread.interrupted()) throw InterruptedException().also { cancelCoroutine(it) }
                    // Without an event loop the park has no timeout and ends only through the
                    // unpark in afterCompletion or through an interrupt, which cancels the
                    // coroutine.
                    val parkNanos = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
                    if (isCompleted) break
                    TimeSourceProvider.current()
                    LockSupport.parkNanos(this, parkNanos)
                }
            } finally {
                eventLoop?.decrementUseCount()
            }
        } finally {
            TimeSourceProvider.current()
        }
        // now return result
        val state = this.state.unboxState()
        (state as? CompletedExceptionally)?.let { throw it.cause }
        return state as T
    }
}
