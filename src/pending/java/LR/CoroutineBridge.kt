/*
 * Hands a value to a Suspendable from non-suspending code, trying tryPut first and blocking on a
 * suspending put only when that fails.
 */
package LR

object CoroutineBridge {

    fun runBlocking(flag: Suspendable, second: Any?): Outcome<Unit> {
        val coutcome = flag.tryPut(second)
        // Any outcome other than Failed counts as success.
        if (coutcome !is Outcome.Failed) {
            return Outcome.success(Unit)
        }

        // The immediate attempt failed, so block until the suspending one completes.
        val coroutine = CoroutineRunner.runBlocking {
            // runCatching turns an exception thrown by put into a failure Outcome instead of
            // letting it propagate.
            val result = runCatching { flag.put(second) }
            when {
                result.isSuccess -> Outcome.success(Unit)
                else -> Outcome.failure(result.exceptionOrNull())
            }
        }

        return coroutine
    }
}
