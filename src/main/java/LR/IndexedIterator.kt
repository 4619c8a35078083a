/*
 * Adapts an index-addressed collection to MutableIterator: subclasses supply getItem and removeAt,
 * while the base keeps the cursor and the live size.
 */
package LR

abstract class IndexedIterator(
    var size: Int
) : Iterator<Any?>, MutableIterator<Any?> {

    var index = 0
    var canRemove = false

    abstract fun getItem(index: Int): Any?
    abstract fun removeAt(index: Int)

    override fun hasNext(): Boolean = index < size

    override fun next(): Any? {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val value = getItem(index)
        index++
        canRemove = true
        return value
    }

    override fun remove() {
        if (!canRemove) {
            throw IllegalStateException("Call next() before removing an element.")
        }
        // Stepping back makes the next call to next read the slot just vacated, and clearing
        // canRemove blocks a second remove until next runs again.
        removeAt(--index)
        size--
        canRemove = false
    }
}
