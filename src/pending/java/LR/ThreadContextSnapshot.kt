/*
 * Records thread-state elements with their saved values in call order and later restores each one,
 * last saved first, against a coroutine context.
 */
package LR

import kotlin.coroutines.CoroutineContext

class ThreadContextSnapshot(
    val context: CoroutineContext,
    size: Int,
) {

    var count = 0
    val values = arrayOfNulls<Any>(size)
    val elements = arrayOfNulls<ThreadStateElement<Any?>>(size)

    fun save(element: ThreadStateElement<*>, value: Any?) {
        values[count] = value
        elements[count++] = element as ThreadStateElement<Any?>
    }

    fun restore(context: CoroutineContext) {
        // Restore in reverse order of saving
        for (i in elements.size - 1 downTo 0) {
            elements[i]!!.restoreState(context, values[i])
        }
    }
}
