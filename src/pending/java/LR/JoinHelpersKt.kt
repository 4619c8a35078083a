/*
 * Suspending helpers that join each Job in turn or await every Deferred's result.
 */
package LR

public suspend fun Array<out Deferred<Any>>.awaitAll(): List<Any> = if (isEmpty()) emptyList() else AwaitAll(this).await()

suspend fun Collection<Job>.joinAll() = forEach { it.join() }

public suspend fun Array<out Job>.joinAll() = forEach { it.join() }
