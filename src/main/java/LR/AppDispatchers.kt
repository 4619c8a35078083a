package LR

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object AppDispatchers {
    @JvmStatic
    fun background(): CoroutineDispatcher = Dispatchers.Default
}
