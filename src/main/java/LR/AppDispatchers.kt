/*
 * Gives Java callers static access to the coroutine dispatchers, so each thread choice is made in
 * one place.
 */
package LR

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object AppDispatchers {
    @JvmStatic
    fun background(): CoroutineDispatcher = Dispatchers.Default

    @JvmField
    val io: CoroutineDispatcher = Dispatchers.IO

    @JvmField
    val main: CoroutineDispatcher = Dispatchers.Main
}
