/*
 * Guards a section with one atomic state field: null when free, a locked marker when held, a
 * marked marker, or the single continuation parked in lockSuspend. tryLock claims a free mutex.
 * lockSuspend parks the caller only while the state is exactly the locked marker and otherwise
 * resumes at once. unlock hands the lock to a parked continuation or turns a plain lock into the
 * marked state. Every change goes through compare-and-set on StateUpdater, and unlock retries when
 * the state changes in between.
 */
package LR

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class SuspendMutex: ContinuationProvider() {
    @Volatile
    private var `_state$volatile`: Any? = null // null when free, else a marker or a suspended continuation

    override fun accepts(waiter: Any): Boolean = tryLock(waiter as Waiter)

    override fun getContinuations(waiter: Any): Array<Continuation<Unit>> = clearStateAndGetWaiters(waiter as Waiter)

    fun tryLock(waiter: Waiter): Boolean {
        if (StateUpdater.get(this) != null) return false
        return StateUpdater.compareAndSet(this, null, MutexStates.lockedMarker())
    }

    fun clearStateAndGetWaiters(waiter: Waiter): Array<Continuation<Unit>> = StateUpdater.run {
        set(this@SuspendMutex, null)
        EmptyWaiters
    }

    suspend fun lockSuspend() = suspendCancellableCoroutine<Unit> { cancellable ->
        if (!StateUpdater.compareAndSet(this@SuspendMutex, MutexStates.lockedMarker(), cancellable))
            cancellable.resume(Unit)
    }

    fun unlock() {
        val updater = StateUpdater
        while (true) {
            val state = updater.get(this) ?: return
            when {
                state === MutexStates.markedMarker() -> return
                state === MutexStates.lockedMarker() -> {
                    if (updater.compareAndSet(this, state, MutexStates.markedMarker())) return
                }
                else -> {
                    if (updater.compareAndSet(this, state, MutexStates.lockedMarker())) {
                        @Suppress("UNCHECKED_CAST")
                        val continuation = state as CancellableContinuation<Unit>
                        continuation.resume(Unit)
                        return
                    }
                }
            }
        }
    }

    /**
     * Sets the locked marker and reports whether the previous state was the marked marker; a null
     * previous state throws on the non-null assertion.
     */
    fun tryMarkLocked() = StateUpdater.getAndSet(this, MutexStates.lockedMarker())!! === MutexStates.markedMarker()

    companion object {
        private val StateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SuspendMutex::class.java,
            Any::class.java, "_state\$volatile")
    }
}
