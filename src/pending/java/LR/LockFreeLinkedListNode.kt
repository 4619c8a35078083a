/*
 * Implements a doubly linked list node whose links change only through atomic field updaters, so
 * threads can unlink nodes without locks. The next link is null at the tail, another node, or
 * closedMarker, which nextNode reports as null. trySetNext and markClosed succeed only while next
 * is still null, so a tail is either extended or closed, not both. Subclasses define isRemoved,
 * and remove splices removed nodes out by linking their nearest alive neighbours.
 */
package LR

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class LockFreeLinkedListNode(prev: LockFreeLinkedListNode?) {
    // both links are read and written only through the updaters below
    @Volatile
    private var `_next$volatile`: Any? = null

    @Volatile
    private var `_prev$volatile`: Any? = prev

    val nextRaw: Any? get() = nextUpdater.get(this)

    fun clearPrev() { prevUpdater[this] = null }

    abstract val isRemoved: Boolean

    /**
     * Follows prev links past removed nodes and returns null once a node has no prev.
     */
    fun findAlivePrev(): LockFreeLinkedListNode? {
        var cur = prevRaw
        while (cur != null && cur.isRemoved) cur = prevUpdater.get(cur) as LockFreeLinkedListNode?
        return cur
    }

    /**
     * The !! throws if next is null or closed, so callers such as remove first rule out a tail; a
     * removed last node is returned as is, since nothing lies beyond it.
     */
    fun findAliveNext(): LockFreeLinkedListNode {
        var cur = nextNode!!
        while (cur.isRemoved) {
            cur = cur.nextNode ?: return cur
        }
        return cur
    }

    val isTail: Boolean get() = nextNode == null

    fun markClosed(): Boolean = nextUpdater.compareAndSet(this, null, closedMarker)

    fun trySetNext(node: LockFreeLinkedListNode?): Boolean = nextUpdater.compareAndSet(this, null, node)

    /**
     * Unlinks this node by joining its nearest alive neighbours; a tail node stays.
     */
    fun remove() {
        if (isTail) return
        // The splice repeats if the chosen next turned out removed and is not the tail, or if prev
        // turned out removed, so a neighbour removed concurrently is not left linked in.
        do {
            val prev = findAlivePrev()
            val next = findAliveNext()
            // point next back to prev, unless its prev link was already cleared
            while (true) {
                val old = prevUpdater.get(next)
                if (prevUpdater.compareAndSet(next, old, if (old == null) null else prev)) break
            }
            if (prev != null) nextUpdater.set(prev, next)
        } while (next.isRemoved && !next.isTail || prev != null && prev.isRemoved)
    }

    val prevRaw: LockFreeLinkedListNode? get() = prevUpdater.get(this) as LockFreeLinkedListNode?

    val nextNode: LockFreeLinkedListNode?
        get() {
            val next = nextRaw
            if (next === closedMarker) return null
            return next as LockFreeLinkedListNode?
        }

    companion object {
        /**
         * The updaters find the backing fields by name, so renaming those fields makes newUpdater
         * throw when the class initializes.
         */
        @JvmField
        val nextUpdater: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Any::class.java, "_next\$volatile")

        @JvmField
        val prevUpdater: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Any::class.java, "_prev\$volatile")
    }
}
